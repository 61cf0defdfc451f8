package org.quatetix.tv.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.quatetix.tv.support.enums.DBVersion;

/**
 * 实体类注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {

    /**
     * 值, 名称
     *
     * @return the string
     */
    String value() default "";

    /**
     * 表名
     *
     * @return the string
     */
    String table();

    /**
     * 数据库版本
     * <p>
     * 默认值第一个版本
     *
     * @return the default
     */
    DBVersion version() default DBVersion.INIT;
}
