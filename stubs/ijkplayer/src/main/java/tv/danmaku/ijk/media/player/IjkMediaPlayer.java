/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java), written for this
 * project because the library (a native media player) is not served by the registries here.
 *
 * What it does: it decodes nothing and opens no connection, but it walks the player's states so
 * the app's player code runs its whole path. setDataSource takes a URI; prepareAsync reports
 * prepared (then a 1280x720 video size) through the listeners on the Android main looper, as the
 * library reports its events on a Handler; start plays by advancing the position with
 * SystemClock.uptimeMillis() (times the speed set by setSpeed); pause holds the position; seekTo
 * moves it and reports seek complete on the main looper; at the duration it reports completion
 * (a start after that plays again from 0). Nothing is reported before prepared.
 *
 * What it is given: the duration is the URI's query value "dur" in milliseconds, else 60000 ms; a
 * live channel (a path with a "live" segment, as the catalogue's and Xtream's live URLs have) has no
 * duration (0, as the library reports for live streams) and plays on without end.
 * The tracks are one video and one audio track (language "und", selected), then one timed-text
 * track per language in the URI's comma-separated query value "text" (e.g. ?dur=5000&text=eng,fre),
 * none selected until selectTrack.
 *
 * What it does not do: no decoding, rendering, network, buffering, errors or info events; the
 * native library calls (loadLibrariesOnce, native_profileBegin/End, native_setLogLevel) and
 * setOption do nothing.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_ERROR = 6;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    public static final long DEFAULT_DURATION_MS = 60000;
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompletion = this::complete;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private ITrackInfo[] mTracks;
    private final int[] mSelectedTracks = new int[5];
    private long mDuration;
    private boolean mPrepared, mPlaying;
    /** The position at mStartUptime; while playing it grows by the elapsed time times mSpeed. */
    private long mPosition, mStartUptime;
    private float mSpeed = 1f;

    /** The library loads its native libraries here (with an optional loader); there are none. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        String dur = uri.isHierarchical() ? uri.getQueryParameter("dur") : null;
        String text = uri.isHierarchical() ? uri.getQueryParameter("text") : null;
        boolean live = uri.isHierarchical() && uri.getPathSegments().contains("live");
        mDuration = dur != null ? Long.parseLong(dur) : live ? 0 : DEFAULT_DURATION_MS;

        List<ITrackInfo> tracks = new ArrayList<>();
        tracks.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"));
        tracks.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, "und"));
        if (text != null) {
            for (String language : text.split(",")) {
                tracks.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, language));
            }
        }
        mTracks = tracks.toArray(new ITrackInfo[0]);
        Arrays.fill(mSelectedTracks, -1);
        mSelectedTracks[ITrackInfo.MEDIA_TRACK_TYPE_VIDEO] = 0;
        mSelectedTracks[ITrackInfo.MEDIA_TRACK_TYPE_AUDIO] = 1;
    }

    @Override
    public void prepareAsync() {
        mHandler.post(() -> {
            mPrepared = true;
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
            if (mOnVideoSizeChangedListener != null)
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
        });
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying) return;
        if (mDuration > 0 && mPosition >= mDuration) mPosition = 0;
        mPlaying = true;
        restartClock();
    }

    @Override
    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        restartClock();
    }

    @Override
    public void stop() {
        pause();
        mPrepared = false;
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPrepared = false;
        mPlaying = false;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
    }

    @Override
    public void seekTo(long msec) {
        if (!mPrepared) return;
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        restartClock();
        mHandler.post(() -> {
            if (mOnSeekCompleteListener != null) mOnSeekCompleteListener.onSeekComplete(this);
        });
    }

    public void setSpeed(float speed) {
        mPosition = getCurrentPosition();
        mSpeed = speed;
        restartClock();
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) return mPosition;
        long position = mPosition + (long) ((SystemClock.uptimeMillis() - mStartUptime) * mSpeed);
        return mDuration > 0 ? Math.min(mDuration, position) : position;
    }

    @Override
    public long getDuration() {
        return mPrepared ? mDuration : 0;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public int getVideoWidth() {
        return mPrepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPrepared ? VIDEO_HEIGHT : 0;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return mPrepared ? mTracks : null;
    }

    /** The index in getTrackInfo() of the selected track of this type, or -1. */
    public int getSelectedTrack(int trackType) {
        return mSelectedTracks[trackType];
    }

    public void selectTrack(int track) {
        mSelectedTracks[mTracks[track].getTrackType()] = track;
    }

    public void deselectTrack(int track) {
        int type = mTracks[track].getTrackType();
        if (mSelectedTracks[type] == track) mSelectedTracks[type] = -1;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /** Kept for the interface: the stand-in reports no errors. */
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /** Restarts the clock at mPosition and, while playing, schedules completion at the duration (if any). */
    private void restartClock() {
        mStartUptime = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mCompletion);
        if (mPlaying && mDuration > 0) mHandler.postDelayed(mCompletion, (long) Math.ceil((mDuration - mPosition) / mSpeed));
    }

    private void complete() {
        mPosition = mDuration;
        mPlaying = false;
        if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(this);
    }
}
