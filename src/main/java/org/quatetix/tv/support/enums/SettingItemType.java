/*
 * Rows of the settings screen, from version and language to privacy and logout, each tied to the
 * I18nProperty key that supplies its label text.
 */
package org.quatetix.tv.support.enums;

/**
 * The enum Setting item type.
 */
public enum SettingItemType {

    /**
     * 版本
     */
    APP_VERSION(I18nProperty.HOME_SETTING_VERSION_LABEL),

    /**
     * 语言
     */
    USER_LANG(I18nProperty.HOME_SETTING_LANG_LABEL),

    /**
     * 数据版本
     */
    DATA_VERSION(I18nProperty.HOME_SETTING_DATA_VERSION_LABEL),

    /**
     * 锁定
     */
    CHIP_LOCK(I18nProperty.HOME_SETTING_LOCK_LABEL),

    /**
     * 设置密码
     */
    PASSWORD(I18nProperty.HOME_SETTING_PWD_LABEL),

    /**
     * 隐私协议
     */
    PRIVACY(I18nProperty.HOME_SETTING_PRIVACY_LABEL),

    /**
     * 注销
     */
    LOGOUT(I18nProperty.HOME_SETTING_LOGOUT_LABEL),
    ;

    /**
     * Label key for the row, fixed per constant and returned unchanged by getProperty.
     */
    private I18nProperty property;

    SettingItemType(I18nProperty property) {
        this.property = property;
    }

    /**
     * Gets property.
     *
     * @return the property
     */
    public I18nProperty getProperty() {
        return property;
    }
}
