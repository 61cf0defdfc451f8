package org.quatetix.tv;

/**
 * Player settings of one VideoView, kept in memory. The player choice uses the codes of
 * PlayerUtils.createPlayerOptions (0 default, 1 Android, 2 Ijk, 3 Exo). The ijk options that
 * IjkMediaPlayerOption reads are fixed: software decoding, no OpenSL ES, and an empty pixel format,
 * which IjkMediaPlayerOption turns into RV32.
 */
public class TVSettings {
    private int player;

    public int getPlayer() {
        return player;
    }

    public void setPlayer(int player) {
        this.player = player;
    }

    public boolean getUsingMediaCodec() {
        return false;
    }

    public boolean getUsingMediaCodecAutoRotate() {
        return false;
    }

    public boolean getMediaCodecHandleResolutionChange() {
        return false;
    }

    public boolean getUsingOpenSLES() {
        return false;
    }

    public String getPixelFormat() {
        return "";
    }
}
