/*
 * Platform kinds, each with a numeric code and a Chinese title, resolvable by code through JEnum.
 */
package org.quatetix.tv.support.enums;

/**
 * 平台类型
 */
public enum PlatformType implements JEnum {
    UNK(0, "未定义"),

    SELF(1, "自营平台"),
    XTREAM(2, "Xtream平台"),
    ;

    private int code;

    private String title;

    PlatformType(int code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * Determine if the code has been defined
     *
     * @param code the code
     * @return true if a non-zero code matches a type
     */
    public static boolean isDefine(Integer code) {
        // Zero is rejected before the loop, so UNK never counts as defined even though its code is
        // 0; only 1 and 2 return true.
        if (code == null || code == 0) {
            return false;
        }
        PlatformType[] rss = PlatformType.values();
        for (PlatformType platformType : rss) {
            // The Integer is unboxed here; null was already excluded above.
            if (platformType.code == code) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public boolean isCode(Integer code) {
        // Null means no match.
        return code != null && isCode(code.intValue());
    }

    @Override
    public boolean isCode(int code) {
        return this.code == code;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
