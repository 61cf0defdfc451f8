/*
 * Drives video playback for the player screen around a VideoView. init wires the view's error,
 * prepared and completion callbacks; play runs the activity's safe-lock check before loading the
 * source URL; and onPrepared starts playback, shows the duration, builds subtitle options and then
 * seeks to the position saved in the play log. Each call of onTimedTask, while playing, refreshes
 * progress, saves the position every six seconds, draws the current subtitle, checks whether a
 * trial preview has ended and reports a newly watched source. Counters and flags shared by these
 * callbacks live in one PlayerStatus, and repeated failures lead to confirmReplay, which stops
 * playback and offers a retry or an exit.
 */
package org.quatetix.tv.player.activity.support;

import android.net.Uri;
import android.view.View;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.activity.utils.PlayerUtils;
import org.quatetix.tv.player.activity.utils.SubtitleDisplay;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Subtitle;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Models;
import org.quatetix.tv.player.utils.Objs;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.PermissionError;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.enums.TVFlag;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.PlaySeekBar;
import org.quatetix.tv.widget.media.VideoView;
import org.quatetix.tv.widget.model.PlaySource;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Registers itself as the seek-complete listener in onPrepared, so playback resumes after every
 * seek.
 */
public class PlayerController implements IMediaPlayer.OnSeekCompleteListener {
    private static final String TAG = "【Player.Controller】";

    /**
     * Retry counters, trial-check state and timing shared by the callbacks below; stopPlay and
     * confirmReplay clear the counters through resetErrors.
     */
    private PlayerStatus mStatus = new PlayerStatus();

    private PlayerActivity mActivity;
    private PlayerBinding mBinging;
    private VideoView mPlayView;
    private PlaySource mPlaySource;

    /**
     * Subtitle and track choices built once per source by getSubtitleOptions; null means they must
     * be rebuilt.
     */
    private List<Option> mSubtitleOptions;
    /**
     * The chosen option, whose data is a Subtitle or an ITrackInfo; onTimedTask draws only the
     * Subtitle kind.
     */
    private Option mCurrentSubtitleOption;

    /**
     * Stores references only; init must run before playback so that the listeners and native
     * libraries are set up.
     */
    public PlayerController(PlayerActivity playerActivity, PlayerBinding binding, PlaySource playSource){
        mActivity = playerActivity;
        mBinging = binding;
        mPlayView = binding.play_video_view;
        mPlaySource = playSource;
    }

    public void init() {
        try {
            mPlayView.setHudView(mBinging.play_hud_view, mBinging.tcp_speed);

            setOnSeekBarChangeListener();

            // The native player libraries are loaded before the view creates a player, and the
            // profiling begun on the next line is ended in stopPlay.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");

            // Errors go to onErrorOccurred, which retries play up to five times before asking the
            // user.
            mPlayView.setOnErrorListener((mp, what, extra) -> onErrorOccurred(mp, what, extra));
            mPlayView.setOnVideoSizeChangedListener((mp, width, height, sar_num, sar_den) -> onVideoSizeChanged(width, height, sar_num, sar_den));
            mPlayView.setOnPreparedListener(player -> onPrepared(player));
            mPlayView.setOnCompletionListener((it) -> {
                XLog.i("%s 播放完成: video-width: %d, video-height: %d, duration: %d, current-position: %d",
                        TAG, it.getVideoWidth(), it.getVideoHeight(), it.getDuration(), it.getCurrentPosition());
                onCompleted();
            });
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mPlayView.isPlaying();
    }

    public boolean isInPlaybackState() {
        return mPlayView.isInPlaybackState();
    }

    /**
     * Does nothing when there is no source or its URL is blank; otherwise playback starts only
     * after the safe-lock check reports OK, with a null tvopts passed as 0.
     */
    public void play(){
        if (mPlaySource != null && Strs.isNotBlank(mPlaySource.getPlay_url())) {
            Long tvopts = mPlaySource.getTvopts() == null ? 0L : mPlaySource.getTvopts();
            // The callback may run later, so the URL is read again from mPlaySource at that time
            // rather than captured now.
            mActivity.check_safe_lock(tvopts, mPlaySource.getId(), (e) -> {
                if (e == PermissionError.OK) {
                    doPlayUrl(mPlaySource.getPlay_url());
                    // Dropping the cache makes getSubtitleOptions in onPrepared rebuild the
                    // options for this source, and the selection with them.
                    mSubtitleOptions = null;
                    mCurrentSubtitleOption = null;
                    mActivity.getPlayerAds().onPlay();
                }
            });
        }
    }

    /**
     * A null source is ignored; replacing an existing source stops and releases the current
     * playback first, but the new one is not started until play is called.
     */
    public void setPlaySource(PlaySource playSource) {
        if (playSource != null) {
            if (mPlaySource != null) {
                stopPlay();
            }

            mPlaySource = playSource;
        }
    }

    /**
     * Sets the URI and starts the view; exceptions are logged with the URL instead of being
     * thrown, so play never fails from here.
     */
    private void doPlayUrl(String play_url) {
        try{
            if (Strs.isNotBlank(play_url)) {
                mPlayView.setVideoURI(Uri.parse(play_url));
                mPlayView.start();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            XLog.e(String.format("%s 启动播放错误: url: %s, error: %s", TAG, play_url, ex.getMessage()), ex);
        }
    }

    public void setBackPressed(boolean back_pressed) {
        mStatus.backPressed = back_pressed;
    }

    /**
     * Resumes only when the view is in a playback state, then hides the status button with its
     * label set to pause; it is also called after each seek and after a trial permission check
     * passes.
     */
    public void startPlay() {
        try{
            if (mPlayView.isInPlaybackState()){
                mPlayView.start();
                mBinging.status_btn.setText(mBinging.font_pause);
                mBinging.status_btn.setVisibility(View.GONE);

                mActivity.getPlayerAds().onStart();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            XLog.e(String.format("%s Start play exception: %s", TAG, ex.getMessage()), ex);
        }
    }

    /**
     * Acts only if the video is actually playing, so repeated calls neither show the button again
     * nor notify the ads twice.
     */
    public void pausePlay() {
        try{
            if (mPlayView.isInPlaybackState()){
                if (mPlayView.isPlaying()){
                    mPlayView.pause();
                    mBinging.status_btn.setText(mBinging.font_play);
                    mBinging.status_btn.setVisibility(View.VISIBLE);

                    mActivity.getPlayerAds().onPause();
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            XLog.e(String.format("%s Pause play exception: %s", TAG, ex.getMessage()), ex);
        }
    }

    /**
     * Clears the error counters, including prepared_time_millis, which keeps onTimedTask and
     * checkTrialEndPermissions idle until the next onPrepared; then stops and releases the player
     * and ends native profiling.
     */
    public void stopPlay() {
        try{
            mStatus.resetErrors();

            // Read before stopPlayback so that the log shows where playback stopped.
            int current_position = mPlayView.getCurrentPosition();

            XLog.d("%s Stop play: duration: %d, currentPosition: %d", TAG, mPlayView.getDuration(), current_position);

            mPlayView.stopPlayback();
            mPlayView.release(true);
            mPlayView.stopBackgroundPlay();

            IjkMediaPlayer.native_profileEnd();
        }catch (Exception ex) {
            ex.printStackTrace();
            XLog.e(String.format("%s Stop play exception: %s", TAG, ex.getMessage()), ex);
        }
    }

    /**
     * Duration and position are read once, before start, and reused by the delayed seek below; a
     * duration of 0 or less hides the duration display.
     */
    private void onPrepared(IMediaPlayer player) {
        long duration = player.getDuration();
        long current_position = player.getCurrentPosition();

        try {
            XLog.i("%s onPrepared: video-width: %d, video-height: %d, duration: %d, current-position: %d, is-playing: %b",
                    TAG, player.getVideoWidth(), player.getVideoHeight(), duration, current_position, player.isPlaying());

            PlayerUtils.printTracks(player);

            mActivity.getPlayerAds().onPrepared();

            // The start time drives the trial-end check and enables onTimedTask; resetting the
            // retry count gives later errors a fresh six tries.
            mStatus.prepared_time_millis = System.currentTimeMillis();
            mStatus.playing_retry_errors = 0;

            if (duration > 0) {
                setPlayDuration(duration, current_position);
            }else{
                hidePlayDuration();
            }

            player.start();

            player.setOnSeekCompleteListener(this);

            mBinging.setPlayStatus(true);

            // Passing null builds or reuses the options without a follow-up; because play clears
            // the cache, a new source gets fresh options.
            getSubtitleOptions(null);

            // Focus moves to the video only when no side or bottom panel is open, so an open panel
            // keeps focus.
            if (!mBinging.isShowLeftLayout() && !mBinging.isShowBottomLayout()) {
                Views.requestFocus(mPlayView);
            }

            //延迟设置资源播放的位置
            MessageHandler.delay(10, () -> {
                // logPlay records this play and returns the saved position to resume from, or 0 or
                // -1 when there is none; the seek is applied only strictly inside the duration, so
                // 90000 with a duration of 120000 resumes there, while 120000 is ignored.
                long position = logPlay(duration, current_position);
                if(duration > 0 && position > 0 && position < duration) {
                    player.seekTo(position);
                }
            });

        }catch(Exception ex){
            ex.printStackTrace();
            XLog.e(String.format("%s 播放就绪|发生异常: video-width: %d, video-height: %d, duration: %d, current-position: %d, error: %s",
                    TAG, player.getVideoWidth(), player.getVideoHeight(), duration, current_position, ex.getMessage()), ex);
        }
    }

    /**
     * Only for series: moves to the next episode of the same season, or to the first episode of
     * the next season after the last one; nothing happens at the very end or when the season or
     * episode is not found (index -1).
     */
    private void onCompleted() {
        try {
            if (mPlaySource != null && StreamType.SERIES.isCode(mPlaySource.getType())) {
                List<Season> seasons = mPlaySource.getSeasons();
                if (seasons != null && !seasons.isEmpty()) {
                    int season_index = Models.getSeasonAt(seasons, mPlaySource.getSeason_num());
                    if (season_index >= 0) {
                        Season season = seasons.get(season_index);
                        int episode_index = Models.getEpisodeAt(season.getEpisodes(), mPlaySource.getEpisode_num());
                        if (episode_index >= 0) {
                            // size - 1 > index means another episode follows: with 10 episodes,
                            // index 8 moves to 9, but index 9 falls through to the next season.
                            if (season.getEpisodes().size() - 1 > episode_index) {
                                Episode next_episode = season.getEpisodes().get(episode_index + 1);
                                mActivity.switchEpisode(next_episode);
                            } else if (seasons.size() - 1 > season_index) {
                                Season next_season = seasons.get(season_index + 1);
                                // An empty next season ends the chain instead of skipping further
                                // ahead.
                                if (next_season.getEpisodes() != null && !next_season.getEpisodes().isEmpty()) {
                                    Episode next_episode = next_season.getEpisodes().get(0);
                                    mActivity.switchEpisode(next_episode);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            XLog.e(String.format("%s 播放完成|发生异常: %s",
                    TAG, ex.getMessage()), ex);
        }
    }

    private void onVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
    }

    /**
     * Every error increments playing_retry_errors: the first five replay after 500 ms, and the
     * sixth stops playback and shows the replay dialog; onPrepared resets the count, so only
     * errors without a successful prepare between them add up.
     */
    private boolean onErrorOccurred(IMediaPlayer mp, int what, int extra) {
        XLog.e("%s OnErrorListener: what: %d, extra: %d", TAG, what, extra);

        if (++mStatus.playing_retry_errors >= 6) {
            confirmReplay(I18nProperty.PLAYER_ERR_PLAYING_TITLE, I18nProperty.PLAYER_ERR_PLAYING_DESC);
        }else{
            MessageHandler.delay(500, () -> {
                // Replays the same source, including the safe-lock check and the subtitle cache
                // reset.
                play();
            });
        }
        return true;
    }

    public void onTimedTask(long currentSystemMillis, long timer) {
        // Works only after onPrepared has set prepared_time_millis and while the view reports
        // playing.
        boolean _isPlaying = (mStatus.prepared_time_millis > 0 && isPlaying()) ? true : false;
        if (_isPlaying) {

            long duration = mPlayView.getDuration();
            if (duration > 0) {
                long current_position = mPlayView.getCurrentPosition();

                setPlayDuration(duration, current_position);

                if(timer - mStatus.lastSetDurationTimeMs >= 6 * 1000) { //每6秒保存一次播放的时长及位置
                    // The timer value is the reference, not system time: with
                    // lastSetDurationTimeMs at 0, the first save happens once timer reaches 6000.
                    mStatus.lastSetDurationTimeMs = timer;
                    setLogPlayPosition(duration, current_position);
                }
            }

            if (duration > 0) {
                // A selected ITrackInfo draws nothing here; only an external Subtitle is rendered
                // at the current position.
                if (mCurrentSubtitleOption != null && (mCurrentSubtitleOption.data instanceof Subtitle)) {
                    long current_position = mPlayView.getCurrentPosition();
                    if (current_position > 0) {
                        SubtitleDisplay.display((Subtitle) mCurrentSubtitleOption.data, mPlayView, current_position);
                    }
                }
            }

            //检查是否需要暂停播放，然后显示续费提示信息
            checkTrialEndPermissions();

            //发送新的播放信息
            if (mStatus.is_new_play_source && !mStatus.send_new_play_source) {
                // The in-flight flag blocks repeat requests until the reply arrives;
                // is_new_play_source is cleared only on success, so a failed report is sent again
                // on a later tick.
                mStatus.send_new_play_source = true;
                Map<String, String> params = ApiParams.create_stream_watching_params(mPlaySource.getId(), mPlaySource.getType(), mPlaySource.getXeid0());
                mActivity.requestServiceOnUiThread(Service.WATCHING, params, (watching) -> {
                    XLog.i("%s send watching: ok: %b(%d), msg: %s", TAG, watching.ok(), watching.getCode(), watching.getMsg());
                    mStatus.send_new_play_source = false;
                    if (watching.ok()) {
                        mStatus.is_new_play_source = false;
                    }
                });
            }
        }
    }

    public Option getCurrentSubtitleOption() {
        return mCurrentSubtitleOption;
    }

    /**
     * Null options and any whose data is neither a Subtitle nor an ITrackInfo are ignored, keeping
     * the previous selection.
     */
    public void setCurrentSubtitleOption(Option option) {
        if (option != null) {
            if (option.data instanceof Subtitle || option.data instanceof ITrackInfo) {
                if (option.data instanceof Subtitle) {
                    ((Subtitle) option.data).srt = null; //下次需要重新加载字幕srt
                }

                mCurrentSubtitleOption = option;
            }
        }
    }

    /**
     * Hands the cached list to then when present; otherwise builds it asynchronously, caches it,
     * adopts its selected entry as current and then calls then. onPrepared passes null here.
     */
    public void getSubtitleOptions(Callback<List<Option>> then) {
        if(mSubtitleOptions != null) {
            Trys.run(then, mSubtitleOptions);
        }else {
            PlayerUtils.createSubtitleAndTracksOptions(mActivity, opts -> {
                mSubtitleOptions = opts;
                setCurrentSubtitleOption(Option.getSelected(mSubtitleOptions));

                Trys.run(then, mSubtitleOptions);
            });
        }
    }

    /**
     * Returns -1 when there is no view.
     */
    public int getSelectedTrack(int type) {
        return mPlayView == null ? -1 : mPlayView.getSelectedTrack(type);
    }

    /**
     * Returns null if the view throws, so callers must handle null.
     */
    public ITrackInfo[] getTrackStreams() {
        try
        {
            return mPlayView.getTrackStreams();
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs only while playing after prepare and when checkTrialEndPermissionsDoing is 0. That
     * field is 1 while the stream request is pending and 9 after an OK result, after which this
     * method keeps returning early.
     */
    private void checkTrialEndPermissions() {
        boolean prepared_play = false;
        if(mStatus.checkTrialEndPermissionsDoing == 0 && mStatus.prepared_time_millis > 0){
            prepared_play = isPlaying();
        }
        if(!prepared_play){ return; }

        long minutes = ApiContext.getInstance().getPreviewDurationInMinutes();
        Long tvopts = mPlaySource.getTvopts() == null ? 0 : mPlaySource.getTvopts();
        boolean need_check = false;
        if(mPlaySource != null && mPlaySource.getId() != null) {
            // Only sources whose tvopts carry TVFlag.NEED_PAY or pass TVFlag.isNeedLevel1to3 are
            // checked.
            need_check = TVFlag.NEED_PAY.isInBits(tvopts) || TVFlag.isNeedLevel1to3(tvopts);
        }
        // Counts whole minutes since prepare: with a 5-minute preview, 299 s gives 4 and does not
        // trigger, while 300 s gives 5 and does.
        boolean is_trial_end = (System.currentTimeMillis() - mStatus.prepared_time_millis) / 60000 >= minutes;

        if(need_check && is_trial_end) { //当前使用试看功能
            mStatus.checkTrialEndPermissionsDoing = 1; //进入检查中
            mActivity.requestServiceOnUiThread(Service.GET_STREAM, ApiParams.create_get_stream_params(mPlaySource.getId()), Stream.class, (result) -> {
                // A failed request returns the state to idle so the next tick retries; the sixth
                // failure in a row, counted since the last success, shows the replay dialog.
                if(result.nok()){
                    mStatus.checkTrialEndPermissionsDoing = 0;

                    if(++mStatus.checkTrialEndGetStreamErrors >= 6) {
                        confirmReplay(I18nProperty.PLAYER_ERR_GET_STREAM_TITLE, I18nProperty.PLAYER_ERR_GET_STREAM_DESC);
                    }

                    return;
                }

                // Copies the display name onto the fetched stream before it is passed to the
                // permission check.
                result.getData().setName(mPlaySource.getName());

                mStatus.checkTrialEndGetStreamErrors = 0;
                mActivity.checkPlayPermissions(tvopts, true, result.getData(), e ->  {
                    // Only OK marks the check as done (9); every other outcome returns to 0, so
                    // the check repeats on later ticks while playing.
                    mStatus.checkTrialEndPermissionsDoing = PermissionError.OK == e ? 9 : 0;

                    if(PermissionError.OK == e){
                        startPlay();
                    }else if(PermissionError.PREPARE == e) {
                        pausePlay();
                    }else if(PermissionError.NAV_TO_LOGIN == e) {
                        stopPlay();
                    }else if(PermissionError.QRY_PAY_ERR == e) {
                        // Payment-status query errors leave playback running and retry on later
                        // ticks; the sixth since the last resetErrors shows the replay dialog.
                        if (++mStatus.checkTrialEndQryPaystsErrors >= 6) {
                            confirmReplay(I18nProperty.PLAYER_ERR_GET_PAY_STATUS_TITLE, I18nProperty.PLAYER_ERR_GET_PAY_STATUS_DESC);
                        }
                    }else{
                        stopPlay();
                    }
                });
            });
        }
    }

    /**
     * Stops playback, which also clears the counters, then shows a confirm dialog; cancel exits
     * the activity, while the callback passed to show clears the counters again and calls play.
     */
    private void confirmReplay(I18nProperty title, I18nProperty content) {
        stopPlay();

        ConfirmParam param = (ConfirmParam) new ConfirmParam().title(title.getValue()).content(content.getValue()).setCancelCallback(() -> {
            mActivity.onExit();
        });

        mActivity.show(new ConfirmDialog(mActivity, param), () -> {
            mStatus.resetErrors();
            play();
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        try {
            startPlay();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void hidePlayDuration() {
    }

    /**
     * Posts the update to the UI thread so that callers on any thread can change the binding.
     */
    private void setPlayDuration(long duration, long current_position) {
        mActivity.runOnUiThread(() -> {
            mBinging.setPlayDuration(duration, current_position);
        });
    }

    private void setOnSeekBarChangeListener(){
        // Acts when the seek bar is released and treats its progress as milliseconds; the seek is
        // applied only when progress lies within 0..duration and the video is playing, so a seek
        // while paused does nothing.
        mBinging.play_seek_bar.setOnSeekBarChangeListener((PlaySeekBar.OnSeekBarChangeDefaultListener) seekBar -> {
            long durationMs = mPlayView.getDuration();
            int progress = seekBar.getProgress();

            XLog.d("%s onStopTrackingTouch: durationMs: %d, max: %d, progressMs: %d", TAG, durationMs, seekBar.getMax(), progress);

            if (progress >= 0 && progress <= durationMs) {
                if (mPlayView.isPlaying()) {
                    mPlayView.seekTo(progress);
                }
            }
        });
    }

    /**
     * Records this play in the Playlog table, mirrors it into any Favlog row with the same id and
     * returns where to resume. A first play inserts a log, marks the source as new for the
     * watching report and returns the current position. A known source returns the saved position
     * only if the duration matches, and for series the season and episode too; otherwise 0. It
     * returns -1 with no id, a null value or an exception.
     */
    private long logPlay(Long duration, Long position) {
        try {
            if (mPlaySource.getId() != null) {
                DaoService dao = DaoService.getInstance(mActivity);

                Playlog playlog = dao.getPlaylog(mPlaySource.getId());
                if (playlog == null) {
                    dao.addPlaylog(Models.createPlaylog(mPlaySource, duration == null ? 0L : duration, position == null ? 0 : position));

                    Favlog favlog = dao.getFavlog(mPlaySource.getId()); //同步设置到favlog表
                    if (favlog != null) {
                        Models.updatePlaylog(favlog, mPlaySource, duration, position);
                        dao.updateFavlog(favlog);
                    }

                    mStatus.is_new_play_source = true;
                    return position;
                } else {
                    mStatus.is_new_play_source = false;

                    // The old values are read before updatePlaylog overwrites them, since they
                    // decide the resume position below.
                    Long last_duration = playlog.getDuration();
                    Long last_position = playlog.getPosition();

                    Integer last_season_num = playlog.getSeason_num();
                    Integer last_episode_num = playlog.getEpisode_num();

                    Models.updatePlaylog(playlog, mPlaySource, duration, position);
                    dao.updatePlaylog(playlog);

                    Favlog favlog = dao.getFavlog(mPlaySource.getId()); //同步设置到favlog表
                    if (favlog != null) {
                        Models.updatePlaylog(favlog, mPlaySource, duration, position);
                        dao.updateFavlog(favlog);
                    }

                    if (duration == null || position == null) {
                        return -1;
                    }

                    if (StreamType.SERIES.isCode(mPlaySource.getType())) {
                        long p = Objs.isEQ(mPlaySource.getSeason_num(), last_season_num)
                                && Objs.isEQ(mPlaySource.getEpisode_num(), last_episode_num)
                                && Objs.isEQ(duration, last_duration)
                                ? last_position : 0;

                        return p;
                    } else {
                        // For example, a stored duration of 5400000 and position of 1200000, with
                        // the same duration now, resumes at 1200000; any other duration gives 0.
                        return Objs.isEQ(duration, last_duration) ? last_position : 0;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            XLog.e(String.format("logPlay: duration: %d, position: %d", duration, position), ex);
        }

        return -1;
    }

    /**
     * Writes to both tables by id and is skipped when any input is null.
     */
    private void setLogPlayPosition(Long duration, Long position) {
        try {
            if (mPlaySource != null && mPlaySource.getId() != null && duration != null && position != null) {
                DaoService dao = DaoService.getInstance(mActivity);
                dao.setPlaylogDurationAndPosition(mPlaySource.getId(), duration, position);
                dao.setFavlogDurationAndPosition(mPlaySource.getId(), duration, position);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            XLog.e(String.format("%s setLogPlayPosition exception: duration: %d, position: %d", TAG, duration, position), ex);
        }
    }
}
