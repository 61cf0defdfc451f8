/*
 * Stand-in for ijkplayer's misc.IMediaFormat, written for this project (the library is not served
 * here): a track's format values by MediaFormat key.
 */
package tv.danmaku.ijk.media.player.misc;

public interface IMediaFormat {
    String getString(String name);
}
