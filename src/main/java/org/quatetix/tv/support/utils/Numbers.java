/*
 * Null-tolerant helpers for boxed numbers. They supply defaults for null, convert between Integer
 * and Long, compare with a fixed place for nulls, and parse text leniently.
 */
package org.quatetix.tv.support.utils;

public class Numbers {

    public static String toStr(Number value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static long def(Long value) {
        return def(value, 0);
    }

    public static int def(Integer value) {
        return def(value, 0);
    }

    public static int def(Integer value, int def) {
        return value == null ? def : value;
    }

    public static long def(Long value, long def) {
        return value == null ? def : value;
    }

    public static Integer toInteger(Long value) {
        // intValue keeps only the low 32 bits, so Long values outside the int range wrap around.
        return value == null ? null : value.intValue();
    }

    public static Long toLong(Integer value) {
        return value == null ? null : value.longValue();
    }


    /**
     * Non-null values are always compared in ascending order. isAsc only sets where null goes:
     * compare(null, 5, true) is positive (null after every value), and compare(null, 5, false) is
     * negative (null before every value).
     */
    public static int compare(Integer lvalue, Integer rvalue, boolean isAsc) {
        return isAsc
                ? Integer.compare(def(lvalue, Integer.MAX_VALUE), def(rvalue, Integer.MAX_VALUE))
                : Integer.compare(def(lvalue, Integer.MIN_VALUE), def(rvalue, Integer.MIN_VALUE));
    }

    public static Integer toInteger(String value) {
        try {
            // parseInt does not trim, so " 5" throws. Any parse failure is printed and yields
            // null.
            return Strs.isBlank(value) ? null : Integer.parseInt(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
