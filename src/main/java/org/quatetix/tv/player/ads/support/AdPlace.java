/*
 * Screens where ads can be placed, each with a numeric code and a display title.
 */
package org.quatetix.tv.player.ads.support;

public enum AdPlace {
    UND(0, "未定义"),
    INTRO(5, "详情页"),
    PLAYER(6, "播放页"),
    ;

    private int code;
    private String title;
    AdPlace(int code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * Returns null, not UND, for a null or unknown code; 6 gives PLAYER, 1 gives null.
     */
    public static AdPlace byCode(Integer code) {
        if (code != null) {
            for (AdPlace uot : AdPlace.values()) {
                if (uot != null && uot.code == code.intValue())
                    return uot;
            }
        }
        return null;
    }

    /**
     * A null code never matches.
     */
    public boolean isCode(Integer code) {
        return code != null && code.intValue() == this.code;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
