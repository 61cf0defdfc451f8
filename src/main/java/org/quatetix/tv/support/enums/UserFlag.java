/*
 * Defines user permission flags packed into an int mask, with flag code n using bit n-1 and code 0
 * using none, plus helpers to test, add and validate bits.
 */
package org.quatetix.tv.support.enums;

/**
 * 状态：
 * 一个标记值，每一位记录是否具备某种权限。
 */
public enum UserFlag implements JEnum {
    UNK(0,                  "无标记"),
    REAL_TIME(1,            "实时访问接口权限"),
    NON_DISABLE(2,          "非禁止区域"),
    NOT_TRIM_NAME(3,        "不过滤名称"),
    TESTER(4,               "内测人员"),
    PENDING_MEMBER_EXPIRE_DATE(28, "待确认会员过期时间"),
    ;

    private int code;
    private String title;

    UserFlag(int code, String title) {
        // Codes above 30 are refused, so 1 << (code-1) is at most 1 << 29 and stays a positive
        // int.
        if(code < 0) throw new ExceptionInInitializerError("code < 0");
        if(code > 30) throw new ExceptionInInitializerError("code > 30");
        this.code = code;
        this.title = title;
    }

    public int getBits() {
        return code == 0 ? 0 : 1 << (code - 1);
    }

    public boolean isInBits(Integer bits) {
        return bits != null && (bits & getBits()) != 0;
    }

    /**
     * A null mask yields only this flag's bit; TESTER (code 4, bit 8) added to 1 gives 9.
     */
    public int addToBits(Integer bits) {
        return bits == null ? getBits() : bits | getBits();
    }

    public boolean isNotInBits(Integer bits) {
        return !isInBits(bits);
    }

    /**
     * Takes a long mask and passes null or 0; any bit left after clearing every defined flag makes
     * it false, for example 16, since no code 5 is defined.
     */
    public static boolean isAllDefinitionIfNotNull(Long bits) {
        boolean ok = true;
        if (bits != null && bits != 0L) {
            long left = bits;
            for (UserFlag flag : values()) {
                left &= ~flag.getBits();
            }
            ok = left == 0L;
        }
        return ok;
    }

    public static UserFlag byCode(Integer code) {
        return Enums.getByCode(code, UserFlag.class);
    }

    public boolean isCode(Integer code) {
        return code != null && this.code == code.intValue();
    }

    public boolean isCode(int code) {
        return this.code == code;
    }

    public boolean isNotCode(Integer code) {
        return !isCode(code);
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
