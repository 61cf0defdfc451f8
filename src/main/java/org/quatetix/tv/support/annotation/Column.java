package org.quatetix.tv.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.quatetix.tv.support.enums.DBVersion;

/**
 * 数据实体字段注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * 主键
     */
    boolean PK() default false;

    /**
     * 字符最大长度
     */
    int max_len() default 120;

    /**
     * 值, 名称
     *
     * @return the string
     */
    String value() default "";

    /**
     * 序号
     */
    int order() default 0;

    /**
     * 数据库版
     */
    DBVersion version() default DBVersion.INIT;

    /**
     * 描述
     */
    String comment() default "";
}
