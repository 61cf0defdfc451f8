package org.quatetix.tv.database.support;

import java.lang.reflect.Field;

/**
 * 列对应模型
 */
public class DBColumnDefinition {

    /**
     * 列名称
     */
    private String name;

    /**
     * 数据库字段类型
     */
    private String dbType;

    /**
     * Java语言对应类型
     */
    private Class javaType;

    /**
     * 字段信息
     */
    private Field field;

    /**
     * 是否是主键
     */
    private boolean PK;

    /**
     * 排序
     */
    private int order;


    /**
     * 获取字段值
     *
     * @param receiver 字段持有者
     * @return 字段值
     */
    public Object getFieldValue(Object receiver) {
        // Without a bound Field there is nothing to read, so this fails with
        // IllegalArgumentException instead of a NullPointerException inside reflection.
        if (this.field == null) {
            throw new IllegalArgumentException("Field is null");
        }

        // Reflection failures such as a receiver of the wrong class are rethrown as
        // IllegalArgumentException, so callers see one exception type.
        try {
            return this.field.get(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 设置字段值
     *
     * @param receiver 字段持有者
     * @param value    字段值
     */
    public void setFieldValue(Object receiver, Object value) {
        if (this.field == null) {
            throw new IllegalArgumentException("Field is null");
        }

        // Wrapped like getFieldValue; a null value for a primitive field or a mismatched type ends
        // up here as IllegalArgumentException.
        try {
            this.field.set(receiver, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 获取列名
     *
     * @return 列名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置列名
     *
     * @param name 列名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取Table字段在数据库中的type
     *
     * @return 数据库类型
     */
    public String getDbType() {
        return dbType;
    }

    /**
     * 设置Table字段在数据库中的type
     *
     * @param dbType 数据库类型
     */
    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    /**
     * 获取Table字段在JAVA环境下的类型
     *
     * @return JAVA字段类型
     */
    public Class getJavaType() {
        return javaType;
    }

    /**
     * 设置Table字段在JAVA环境下的类型
     *
     * @param javaType JAVA字段类型
     */
    public void setJavaType(Class javaType) {
        this.javaType = javaType;
    }

    /**
     * 获取字段信息
     *
     * @return 字段信息
     */
    public Field getField() {
        return field;
    }

    /**
     * 设置字段信息
     *
     * @param field 字段信息
     */
    public void setField(Field field) {
        this.field = field;
    }

    /**
     * 是否是主键
     *
     * @return 是否是主键
     */
    public boolean isPK() {
        return PK;
    }

    /**
     * 设置字段是否是主键
     *
     * @param PK 是否是主键
     */
    public void setPK(boolean PK) {
        this.PK = PK;
    }

    /**
     * 获取排序
     *
     * @return 排序
     */
    public int getOrder() {
        return order;
    }

    /**
     * 设置排序
     *
     * @param order 排序
     */
    public void setOrder(int order) {
        this.order = order;
    }
}
