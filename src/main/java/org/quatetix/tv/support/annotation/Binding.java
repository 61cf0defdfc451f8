package org.quatetix.tv.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;

/**
 * 控件数据绑定
 * <p class="detail">
 * 功能: 动态获取控件数据并绑定
 * </p>
 * 只能作用在字段或方法上
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Binding {

    //==========================================================================
    //  控件id描述
    //==========================================================================

    /**
     * 控件id传值
     *
     * @return the int
     */
    int id() default 0;

    /**
     * 控件资源id唯一标识
     * <p>
     * 示例值ui_choose_way等....
     *
     * @return the string
     */
    String i18n_key() default "";

    /**
     * i18n外部资源唯一标识
     *
     * @return the i18n property
     */
    I18nProperty i18n_prop() default I18nProperty.EMPTY;

    //==========================================================================
    //  值描述
    //==========================================================================

    /**
     * 用户自设值
     *
     * @return the string
     */
    String value() default "";

    /**
     * 类型
     * <p>
     * 默认ResId.AUTO
     *
     * @return the res id
     */
    ResId type() default ResId.AUTO;

    //==========================================================================
    //  属性描述
    //==========================================================================

    /**
     * 设置控件属性`属性值`方法
     * 示例值text等....
     *
     * @return the string
     */
    String setter() default "";

    /**
     * 控件属性
     *
     * @return the string
     */
    String title() default "";
}
