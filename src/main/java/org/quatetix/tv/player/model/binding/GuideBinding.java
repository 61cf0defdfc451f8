/*
 * Binds the guide screen's tip text and its login and register buttons, each to a layout id with a
 * localized text property.
 */
package org.quatetix.tv.player.model.binding;

import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;

public class GuideBinding {

    /**
     * 消息提示
     */
    @Binding(id = R.id.guide_tips, i18n_prop = I18nProperty.GUIDE_TEXT_TIP)
    public TextView guide_tips;

    /**
     * 登录按钮
     */
    @Binding(id = R.id.guide_login, i18n_prop = I18nProperty.LOGIN_BTN_TEXT)
    public TextView guide_login;

    /**
     * 注册按钮
     */
    @Binding(id = R.id.guide_register, i18n_prop = I18nProperty.REGISTER_BTN_TEXT)
    public TextView guide_register;

}
