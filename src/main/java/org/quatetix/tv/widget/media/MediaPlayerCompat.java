package org.quatetix.tv.widget.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class MediaPlayerCompat {

    /**
     * Returns null when the player is not an IjkMediaPlayer.
     */
    public static IjkMediaPlayer getIjkMediaPlayer(IMediaPlayer mp) {
        return mp instanceof IjkMediaPlayer ? (IjkMediaPlayer) mp : null;
    }

    /**
     * key is a MediaFormat key such as MediaFormat.KEY_MIME. Returns null when the track has no
     * format.
     */
    public static String getTrackFormatValue(ITrackInfo track, String key) {
        IMediaFormat format = track.getFormat();
        return format == null ? null : format.getString(key);
    }
}
