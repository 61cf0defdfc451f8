/*
 * Maps integer stream-type codes to constants with display titles. It also offers null-safe checks
 * on raw Integer codes for common groupings of live, on-demand and series types.
 */
package org.quatetix.tv.support.enums;

public enum StreamType implements JEnum {
    UNK(0, "未定义"),
    LIVE(1, "直播流"),
    VOD(2, "点播流"),
    SERIES(3, "电视剧"),
    EPG(4, "电视节目"),
    MULTI(9, "综合"),
    ;

    private int code;
    private String title;

    StreamType(int code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * The Integer is unboxed against each int code, so null is rejected first; for example 2 (VOD)
     * yields true and 3 (SERIES) yields false.
     */
    public static boolean is_live_or_vod(Integer type) {
        return type != null && (type == LIVE.code || type == VOD.code);
    }

    public static boolean is_vod_or_series(Integer type) {
        return type != null && (type == VOD.code || type == SERIES.code);
    }

    public static boolean is_live_or_vod_or_series(Integer type) {
        return type != null && (type == LIVE.code || type == VOD.code || type == SERIES.code);
    }

    /**
     * Scans the constants in order, and an unknown code such as 5 returns null; the Integer
     * overload instead maps null to UNK.
     */
    public static StreamType byCode(int code) {
        for (StreamType one : values()) {
            if (one.code == code)
                return one;
        }
        return null;
    }

    public static StreamType byCode(Integer code) {
        return code == null ? UNK : byCode(code.intValue());
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean isCode(Integer code) {
        return code != null &&  isCode(code.intValue());
    }

    @Override
    public boolean isCode(int code) {
        return this.code == code;
    }

    public String getTitle() {
        return title;
    }
}
