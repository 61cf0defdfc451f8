/*
 * Region access flags that double as bit positions: each non-zero code maps to one bit, so several
 * flags can share one Integer mask.
 */
package org.quatetix.tv.support.enums;

public enum RegionFlag implements JEnum {

    UNK(0, "无标记"),
    PWD(1, "密码访问"),
    SUB(2, "订阅付费");

    private final int code;
    private final String title;

    RegionFlag(int code, String title) {
        this.code = code;
        this.title = title;
    }

    public static RegionFlag byCode(Integer code) {
        // Resolves by code through Enums; a null or unknown code returns null.
        return Enums.getByCode(code, RegionFlag.class);
    }

    /**
     * @return boolean
     */
    public static boolean isAllDefine(Integer rst) {
        boolean allDefine = false;
        if (null == rst) {
            return allDefine;
        }
        int value = rst;
        for (RegionFlag status : RegionFlag.values()) {
            // Clears every known bit; e.g. 3 leaves 0 and returns true, while 5 leaves 4 and
            // returns false; 0 also returns true.
            value &= (~status.getBits());
        }
        return 0 == value ? true : allDefine;
    }

    /**
     * @return the int
     */
    public int getBits() {
        // Code n maps to bit n-1: PWD is 1, SUB is 2 and UNK is 0.
        return 0 == code ? 0 : 1 << (code - 1);
    }

    /**
     * @param rst the rst
     * @return the boolean
     */
    public boolean isInBits(Integer rst) {
        if (null != rst) {
            // UNK has no bit, so it is never reported as set.
            if (0 != (rst & getBits())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCode(Integer code) {
        return code != null && isCode(code.intValue());
    }

    @Override
    public boolean isCode(int code) {
        return this.code == code;
    }

    /**
     * Is not code boolean.
     *
     * @param code the code
     * @return the boolean
     */
    public boolean isNotCode(Integer code) {
        return !isCode(code);
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
