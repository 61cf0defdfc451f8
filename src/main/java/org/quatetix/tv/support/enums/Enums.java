package org.quatetix.tv.support.enums;

/**
 * 枚举工具
 */
public class Enums {

    /**
     * 根据代码获取枚举项
     *
     * @param <T>   the type parameter
     * @param code  代码
     * @param clazz 枚举类
     * @return 枚举项对象 t
     */
    public static <T extends Enum> T getByCode(Integer code, Class<T> clazz) {
        // A null code returns null instead of failing on unboxing.
        if (code == null) {
            return null;
        }
        return getByCode(code.intValue(), clazz);
    }

    /**
     * 根据代码获取枚举项
     *
     * @param <T>   the type parameter
     * @param code  代码
     * @param clazz 枚举类
     * @return 枚举项对象 t
     */
    public static <T extends Enum> T getByCode(int code, Class<T> clazz) {
        // JEnum types match on getCode(); other enums match the code against the ordinal, so
        // reordering their constants changes lookups.
        if (JEnum.class.isAssignableFrom(clazz)) {
            // 可映射的枚举
            for (Object t : clazz.getEnumConstants()) {
                JEnum jEnum = (JEnum) t;
                // The first constant with this code wins, so a duplicate code hides later ones.
                if (jEnum.getCode() == code) {
                    return (T) t;
                }
            }
        } else {
            // 普通枚举
            for (Object t : clazz.getEnumConstants()) {
                Enum tEnum = (Enum) t;
                if (tEnum.ordinal() == code) {
                    return (T) t;
                }
            }
        }
        // No match gives null, never an exception.
        return null;
    }

    /**
     * 根据名称获取枚举
     *
     * @param <T>  the type parameter
     * @param name 枚举名称
     * @param type 枚举类型
     * @return 枚举项对象 t
     */
    public static <T extends Enum> T getByName(String name, Class<T> type) {
        for (Object item : type.getEnumConstants()) {
            T t = (T) item;
            // The match is case-sensitive; a null name matches nothing and ends in null.
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }
}
