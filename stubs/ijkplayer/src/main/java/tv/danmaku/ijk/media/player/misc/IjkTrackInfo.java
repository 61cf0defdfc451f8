/*
 * Stand-in for ijkplayer's misc.IjkTrackInfo, written for this project (the library is not served
 * here). It holds only a type and a language: the stand-in player decodes nothing, so a track has
 * no format (getFormat returns null).
 */
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {
    private static final String[] TYPE_NAMES = {"UNKNOWN", "VIDEO", "AUDIO", "TIMEDTEXT", "SUBTITLE"};

    private final int mTrackType;
    private final String mLanguage;

    public IjkTrackInfo(int trackType, String language) {
        mTrackType = trackType;
        mLanguage = language;
    }

    @Override
    public IMediaFormat getFormat() {
        return null;
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public int getTrackType() {
        return mTrackType;
    }

    @Override
    public String getInfoInline() {
        return TYPE_NAMES[mTrackType] + ", " + mLanguage;
    }
}
