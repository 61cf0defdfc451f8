package org.quatetix.tv.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.quatetix.tv.TVSettings;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.utils.Trys;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Holds the media player of the current URI and a subtitle line over the video. Every player
 * choice in getSettings() plays through IjkMediaPlayer, the only player the app has. start() and
 * seekTo() given before the player is prepared take effect once it is.
 */
public class VideoView extends FrameLayout {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private final TVSettings mSettings = new TVSettings();
    private final TextView mSubtitleView;

    private Uri mUri;
    private IMediaPlayer mMediaPlayer;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private int mSeekWhenPrepared;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);

        mSubtitleView = new TextView(context);
        mSubtitleView.setTextColor(Color.WHITE);
        mSubtitleView.setBackgroundColor(0x99000000);
        mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mSubtitleView.setGravity(Gravity.CENTER);
        mSubtitleView.setVisibility(GONE);
        addView(mSubtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * The player reports no decoder statistics (bit rate, tcp speed), so the HUD views are left as
     * the layout has them.
     */
    public void setHudView(TableLayout hudView, TextView tcpSpeedView) {
    }

    public TVSettings getSettings() {
        return mSettings;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (mUri == null) return;
        release(false);

        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(mPreparedListener);
        player.setOnCompletionListener(mCompletionListener);
        player.setOnErrorListener(mErrorListener);
        player.setOnVideoSizeChangedListener(mSizeChangedListener);
        player.setDataSource(getContext(), mUri);
        player.prepareAsync();

        mMediaPlayer = player;
        mCurrentState = STATE_PREPARING;
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = mp -> {
        mCurrentState = STATE_PREPARED;
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
        if (mSeekWhenPrepared != 0) seekTo(mSeekWhenPrepared);
        if (mTargetState == STATE_PLAYING) start();
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = mp -> {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = (mp, what, extra) -> {
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = (mp, width, height, sar_num, sar_den) -> {
        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * -1 until the player is prepared.
     */
    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release(true);
    }

    /**
     * Releases the player and hides the subtitle line. With clearTargetState false, a start()
     * asked for before still applies to the next URI.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) mTargetState = STATE_IDLE;
        }
        mSubtitleView.setVisibility(GONE);
    }

    /**
     * No player is kept playing in the background (no service holds one), so there is nothing to
     * stop.
     */
    public void stopBackgroundPlay() {
    }

    public void setSpeed(float speed) {
        IjkMediaPlayer player = MediaPlayerCompat.getIjkMediaPlayer(mMediaPlayer);
        if (player != null) player.setSpeed(speed);
    }

    /**
     * The index in getTrackStreams() of the selected track of this type, or -1 (also without a
     * player).
     */
    public int getSelectedTrack(int trackType) {
        IjkMediaPlayer player = MediaPlayerCompat.getIjkMediaPlayer(mMediaPlayer);
        return player == null ? -1 : player.getSelectedTrack(trackType);
    }

    /**
     * Null without a prepared player.
     */
    public ITrackInfo[] getTrackStreams() {
        return mMediaPlayer == null ? null : mMediaPlayer.getTrackInfo();
    }

    public void selectTrack(int track) {
        IjkMediaPlayer player = MediaPlayerCompat.getIjkMediaPlayer(mMediaPlayer);
        if (player != null) player.selectTrack(track);
    }

    /**
     * callback gets true when a player deselected the track, false without a player. It runs on a
     * later main-thread pass.
     */
    public void deselectTrack(int track, Callback<Boolean> callback) {
        IjkMediaPlayer player = MediaPlayerCompat.getIjkMediaPlayer(mMediaPlayer);
        if (player != null) player.deselectTrack(track);
        MessageHandler.runOnUiThread(() -> Trys.run(callback, player != null));
    }

    /**
     * Shows text, and subText on a second line when it is not null, over the bottom of the video;
     * a null text hides the line. The view has one subtitle line, so index is not used.
     */
    public void setSrtText(int index, String text, String subText) {
        if (text == null) {
            mSubtitleView.setVisibility(GONE);
        } else {
            mSubtitleView.setText(subText == null ? text : text + "\n" + subText);
            mSubtitleView.setVisibility(VISIBLE);
        }
    }
}
