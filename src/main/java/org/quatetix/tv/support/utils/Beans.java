/*
 * Reflection helpers that write a field or call a one-argument setter once isSafeValue accepts the
 * value's type, plus a helper to read a field. A type passes on an exact or subclass match, or for
 * a primitive target when the value is its matching wrapper. No widening is allowed, so an Integer
 * never goes into a long. Failures are logged through XLog or printed and returned as false or
 * null instead of thrown.
 */
package org.quatetix.tv.support.utils;

import com.elvishew.xlog.XLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Beans {

    /**
     * 设置对象的字段值
     *
     * @param field	承载执行反射操作的字段
     * @param dest	字段的拥有者，如果字段为静态，传null
     * @param value	待设置的值
     * @return 设置是否成功
     */
    public static boolean setValue(Field field, Object dest, Object value) {
        try {
            // A value of the wrong type is logged and reported as false instead of reaching
            // Field.set.
            if (isSafeValue(value, field.getType())) {
                if (!field.isAccessible()) {
                    // Lets private fields be written; the flag stays set on this Field object for
                    // later calls.
                    field.setAccessible(true);
                }
                field.set(dest, value);
                return true;
            } else {
                XLog.e("【Beans】 setValue(Non safety value): require_type: %s, value_type: %s",
                        field.getType().getName(), value == null ? "null" : value.getClass().getName());
            }
        } catch (Exception e) {
            // Any reflection failure ends here, and the method returns false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 尝试调用 dest 对象的承载 field 字段的方法，将 value 设置到该字段上
     *
     * @param field	待设置字段
     * @param dest	字段拥有者
     * @param value	待设置值
     * @return 设置成功与否
     */
    public static boolean setValue(Method field, Object dest, Object value) {
        try {
            Class<?>[] parameters = field.getParameterTypes();
            // Methods with no parameters or with several are refused before any call is made.
            if (parameters == null || parameters.length != 1) {
                XLog.e("【Beans】 setValue(parameters error): require_parameters: %d, value_type: %s",
                        (parameters == null ? 0 : parameters.length), (dest == null ? "null" : dest.getClass().getName()));
                return false;
            }

            if (isSafeValue(value, field.getParameterTypes()[0])) {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                // An exception thrown inside the setter arrives wrapped in
                // InvocationTargetException and is caught below.
                field.invoke(dest, value);
                return true;
            } else {
                XLog.e("【Beans】 setValue(Non safety value): require_type: %s, value_type: %s",
                        parameters[0].getName(), (value == null ? "null" : value.getClass().getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取对象的字段值
     *
     * @param field	承载执行反射操作的字段
     * @param dest	字段的拥有者，为null时直接返回null
     * @return 字段值
     */
    @SuppressWarnings("unchecked")
    public static <V> V getValue(Field field, Object dest) {
        V value;

        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            // A null dest returns null without reading, so a static field reads as null through
            // this method.
            value = (V) (dest == null ? null : field.get(dest));
        } catch (Exception e) {
            e.printStackTrace();
            // A failure gives null, which callers cannot tell apart from a field that holds null.
            value = null;
        }
        return value;
    }

    /**
     *
     * 安全设置值
     *
     * @param value 待设置的值
     * @param targetType 目标字段值类型
     * @return 是否能够转换成功
     */
    public static boolean isSafeValue(Object value, Class<?> targetType) {
        if (value == null) {
            // Null fits any reference type but no primitive: null for an int field gives false.
            return !targetType.isPrimitive();
        }

        Class<?> sourceType = value.getClass();
        // 考虑目标字段类型与源对象类型直接赋值类型
        // 1. 一样的，2. 子对象实例
        if (targetType.isAssignableFrom(sourceType)) {
            return true;
        }

        // 以下为基本类型对应的包装器对象的处理
        if (targetType.isPrimitive()) {
            if (targetType == boolean.class) {
                return sourceType == boolean.class || sourceType == Boolean.class;
            } else if (targetType == byte.class) {
                return sourceType == byte.class || sourceType == Byte.class;
            } else if (targetType == char.class) {
                return sourceType == char.class || sourceType == Character.class;
            } else if (targetType == short.class) {
                return sourceType == short.class || sourceType == Short.class;
            } else if (targetType == int.class) {
                return sourceType == int.class || sourceType == Integer.class;
            } else if (targetType == long.class) {
                return sourceType == long.class || sourceType == Long.class;
            } else if (targetType == float.class) {
                return sourceType == float.class || sourceType == Float.class;
            } else if (targetType == double.class) {
                return sourceType == double.class || sourceType == Double.class;
            }
        }

        return false;
    }

    /**
     *
     * 强制转换 value 类型，从 sourceType 到 targetType
     *
     * @param targetType 目标类型
     * @param value 待转换的值
     * @return 转换后的值
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Class<T> targetType, Object value) {
        // A primitive target returns null whether or not the value is a String.
        if (targetType.isPrimitive()) {
            if (value instanceof String) {
                // 字符串到基本类型的转换尚未实现
            }
            return null;
        } else {
            if (value == null) {
                return null;
            }

            // A reference target gets the value back cast only if it is assignable, otherwise
            // null: convert(Number.class, 5) returns 5 and convert(String.class, 5) returns null.
            if (targetType.isAssignableFrom(value.getClass())) {
                return (T) value;
            } else {
                return null;
            }
        }
    }
}
