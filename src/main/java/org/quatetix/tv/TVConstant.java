/*
 * Fixed layout values: an install request code, plus an aspect ratio and grid column count chosen
 * by whether the list is live.
 */
package org.quatetix.tv;

public class TVConstant {
    public static final int INSTALL_APK_REQUEST_CODE = 2023;
    /**
     * Width over height: about 5/3 for live tiles and 2/3 for other tiles.
     */
    public static final float LIVE_ASPECT_RATIO_WH = 1.6666666f;
    public static final float MOVIE_ASPECT_RATIO_WH = 0.6666667f;

    public static float getAspectRatioWH(boolean listTypeLive) {
        if (listTypeLive) {
            return LIVE_ASPECT_RATIO_WH;
        }
        return MOVIE_ASPECT_RATIO_WH;
    }

    public static int getStreamGridColumns(boolean listTypeLive) {
        if (listTypeLive) {
            return 4;
        }
        return 5;
    }
}
