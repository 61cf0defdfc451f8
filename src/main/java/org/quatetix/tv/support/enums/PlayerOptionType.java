/*
 * Kinds of options the player offers.
 */
package org.quatetix.tv.support.enums;

public enum PlayerOptionType {

    /**
     * 未定义
     */
    UNDEFINED,

    /**
     * 季数
     */
    SEASON,

    /**
     * 分集
     */
    EPISODE,

    /**
     * 速度
     */
    SPEED,

    SUBTITLE_TEXT,

    SUBTITLE_TRACK,


    TRACK_VIDEO,

    TRACK_AUDIO,

    TRACK_TIMED_TEXT,




    PLAYER;

    public static boolean isSubtitleType(int value) {
        // Compares raw ordinals, currently 4, 5 and 8; reordering the constants changes which ints
        // count as subtitle types.
        return value == SUBTITLE_TEXT.ordinal() || value == SUBTITLE_TRACK.ordinal() || value == TRACK_TIMED_TEXT.ordinal();
    }

}
