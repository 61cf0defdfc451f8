/*
 * Ad formats, each identified by a numeric code with a display title.
 */
package org.quatetix.tv.player.ads.support;

public enum AdType {
    UND(0, "未定义"),
    OPEN(1, "开屏广告"),
    BANNER(2, "横幅广告"),
    INTERSTITIAL(3, "插页广告"),
    REWARDED(4, "激励广告"),
    REWARDED_INTERSTITIAL(5, "激励插页"),
    NATIVE(6, "原生广告"),
    NATIVE_VIDEO(7, "原生视频"),
    ;

    private int code;
    private String title;
    AdType(int code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * Returns null, not UND, for a null or unknown code; 7 gives NATIVE_VIDEO and 8 gives null.
     */
    public static AdType byCode(Integer code) {
        if (code != null) {
            for (AdType uot : AdType.values()) {
                if (uot != null && uot.code == code.intValue())
                    return uot;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
