/*
 * Named ad display options, each code mapped to one bit of an int flag mask.
 */
package org.quatetix.tv.player.ads.support;

public enum AdFlags {
    UND(0, "默认设置"),
    ALLOW_SKIP_1ST(1, "允许跳过第1条"),
    ALLOW_SKIP_2ST(2, "允许跳过第2条"),
    UNINTERRUPTED(3, "自动不间断投放"),
    MUTE(5, "静音播放"),
    PLAY(6, "进入显示广告"),
    PAUSE(7, "暂停显示广告"),
    ;

    private int code;
    private String title;
    AdFlags(int code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * Code n maps to bit n-1 and UND maps to 0, so UND never matches a mask; MUTE, code 5, gives 1
     * << 4 = 16, found in masks such as 16 or 17.
     */
    public int getBits() {
        return code == 0 ? 0 : (int) (1 << (code - 1));
    }

    /**
     * A null mask never contains a flag.
     */
    public boolean isInBits(Integer v) {
        return v != null && isInBits(v.intValue());
    }

    public boolean isInBits(int v) {
        return (getBits() & v) != 0;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
