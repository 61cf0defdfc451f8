package org.quatetix.tv.support.enums;

/**
 * 资源id类型(不包括本地文件属性,仅提供包含的外部资源)
 * <p class="detail">
 * 功能: 定义取值的类型
 * </p>
 */
public enum ResId {

    /**
     * 自动获取
     * <p>
     * 由固定规则决定
     */
    AUTO,

    /**
     * 获取ui控件id
     * <p>
     * 需要参数`value`值为该控件在该ui的唯一R常量类id值<br/>
     * 示例R.id.ID
     */
    VIEW,

    /**
     * 获取string值
     * <p>
     * 需要参数`value`值为该控件在string.xml中的唯一!!!id值<br/>
     * <strong>该值是string的id,并非多语言`key`值标识</strong><br/>
     * 示例`wizard_split_bend`,`测试中`
     */
    STRING,

    /**
     * 获取dimens值
     * <p>
     * 需要参数`value`值为该控件在dimens.xml中的唯一id值<br/>
     * 示例`wizard_t1`
     */
    DIMEN,

    /**
     * 获取color值
     * <p>
     * 需要参数`value`值为该控件在color.xml中的唯一id值<br/>
     * 示例`disabled_card_divider`
     */
    COLOR,




}
