/*
 * Runs the full-screen TV player screen. It takes the play source from the "source" intent extra,
 * or from test data when there is none. The adapters, option manager, ad controller and playback
 * controller all share one PlayerBinding, and the key handlers registered on mKeyNavigator route
 * remote-control keys between them. A 200 ms timer reschedules itself to tick the controller and
 * the ads and to auto-hide the bottom panel. The mExitPlay flag is set on stop, destroy or exit
 * and cleared in onStart; the timer, source switching and restart all check it.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elvishew.xlog.XLog;

import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Thmlog;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.adapter.PlayerInfoListAdapter;
import org.quatetix.tv.player.activity.adapter.PlayerMenuListAdapter;
import org.quatetix.tv.player.activity.adapter.PlayerStreamListAdapter;
import org.quatetix.tv.player.activity.support.PlayerController;
import org.quatetix.tv.player.activity.support.PlayerOptionManager;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.activity.utils.PlayerAds;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.ApiTestData;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.support.DefaultKeyHandler;
import org.quatetix.tv.player.support.LinearLayoutKeyHandler;
import org.quatetix.tv.player.support.NativeAdViewKeyHandler;
import org.quatetix.tv.player.support.RecyclerViewKeyHandler;
import org.quatetix.tv.player.support.TextViewKeyHandler;
import org.quatetix.tv.player.utils.Androids;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Models;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.model.PlaySource;

public class PlayerActivity extends TVCompatActivity {
    /**
     * Prefix put on every log line and passed to Trys.run from this activity.
     */
    private static final String TAG = "【Player】";

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    protected AdPlace getAdPlace() {
        return AdPlace.PLAYER;
    }

    /**
     * Used both for the first timer delay and for each reschedule, so the tick period is this
     * value plus the time each run takes.
     */
    private int mTimeDispatcherIntervalMs = 200;
    /**
     * Passed as the previous-tick time to the onTimedTask calls. It stays 0 until the first run
     * finishes.
     */
    private long mLastDistributeTimeMs = 0; // 上一次时钟事件发生时间
    /**
     * The timer measures the bottom panel's idle time from this value. It is reset when the panel
     * opens and on each key-up while the panel shows.
     */
    private long mControllerLayoutActionTimeMs = 0; // 播放控制面板最后操作时时间

    /**
     * Set in onStopInternal, onDestroy and the exit confirmation, and cleared in onStart. The
     * timer stops rescheduling while it is true, and switchSource and switchEpisode ignore calls.
     */
    private boolean mExitPlay = false;
    private PlaySource mPlaySource; // 当前播放的源
    /**
     * This instance is passed to Bindings.init, and the returned value replaces it in
     * onCreateInternal.
     */
    private PlayerBinding mBinging = new PlayerBinding();
    private PlayerAds mPlayerAds; // 广告控制器
    private PlayerController mPlayerController; // 播放控制器
    private PlayerMenuListAdapter mMenuListAdapter; // 播放器主菜单列表适配器
    private PlayerStreamListAdapter mStreamListAdapter; // 播放器副列表适配器
    private PlayerInfoListAdapter mInfoListAdapter;
    private PlayerOptionManager mOptionManager;

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_player);

        // 初始化绑定数据
        mBinging = Bindings.init(this, mBinging);

        // 初始化播放源
        PlaySource source = (PlaySource) getIntent().getSerializableExtra("source");
        // With no "source" extra, a test source is built, so the screen still opens and plays
        // something.
        this.mPlaySource = source != null ? source : ApiTestData.createTestPlaySource();
        this.mBinging.setPlaySource(mPlaySource);

        // 初始化播放器设置
        init();

        // 请求初始焦点
        if (!mKeyNavigator.requestFocus(getCurrentFocus(), null) && mBinging.main_layer != null) {
            Views.requestFocus(mBinging.main_layer);
        }

        // 开始播放
        if ((this.mPlaySource != null) && Strs.isNotBlank(this.mPlaySource.getPlay_url())) {
            XLog.i("%s onCreateInternal, source id: %d, type: %d, tab_id: %d, url: %s", TAG, this.mPlaySource.getId(), this.mPlaySource.getType(), this.mPlaySource.getTab_id(), this.mPlaySource.getPlay_url());
            // play() is scheduled with a 1 ms delay instead of being called inline, so it runs
            // after onCreateInternal has finished init and focus setup.
            MessageHandler.delay(1L, () -> play());
        } else if (this.mPlaySource == null) {
            XLog.i("%s onCreateInternal, source is null", TAG);
        } else {
            XLog.i("%s onCreateInternal, source is black url", TAG);
        }
    }

    // 初始化播放器设置
    private void init() {
        // 创建UI管理器
        this.mStreamListAdapter = new PlayerStreamListAdapter(this, mBinging);
        // The menu adapter gets the stream adapter so that menu focus can drive the source list.
        this.mMenuListAdapter = new PlayerMenuListAdapter(this, mBinging, mStreamListAdapter);
        this.mInfoListAdapter = new PlayerInfoListAdapter(this, mBinging);
        this.mOptionManager = new PlayerOptionManager(this, mBinging);
        this.mPlayerAds = new PlayerAds(this, mBinging);
        // The controller gets the source chosen in onCreateInternal; switchSource passes later
        // sources through setPlaySource.
        this.mPlayerController = new PlayerController(this, mBinging, mPlaySource);

        // 初始化按键映射
        registerKeyHandlers();

        // 初始化视图属性
        this.mPlayerController.init();
        // Key handlers are registered before these init calls, and the menus are loaded only after
        // every component is initialized.
        this.mMenuListAdapter.init();
        this.mStreamListAdapter.init();
        this.mOptionManager.init();
        this.mInfoListAdapter.init();

        // 初始化菜单列表
        this.mMenuListAdapter.loadMenus(StreamType.byCode(mPlaySource == null ? null : mPlaySource.getType()));

        // 启动定时器
        MessageHandler.delay(mTimeDispatcherIntervalMs, mTimeDispatcher);

        // The EPG list is first loaded with id 0; play() reloads it with the real source id for
        // live streams.
        this.mInfoListAdapter.loadEPGList(0L);
    }

    // 处理按键事件
    @Override
    public boolean dispatchKeyDownEventInternal(KeyEvent event) {
        // Key-downs are checked in priority order: the ad placeholder, then the volume tag, then
        // the seek bar, and the navigator last.
        View focusView = getCurrentFocus();

        // 如果广告占位符已显示且未获得焦点，设置焦点
        if (Views.isVisible(mBinging.ad_placeholder) && !Views.isFocusIn(mBinging.ad_placeholder, focusView)) {
            // While an ad shows and focus is outside it, the first key only pulls focus back into
            // the ad and is consumed.
            Views.requestFocus(mBinging.ad_placeholder);
            return true;
        }
        // 如果音量标签在显示，处理音量控制
        if (Views.isVisible(mBinging.volume_tag)) {
            // Every key is consumed while the volume tag is visible, even keys onControlVolume
            // ignores.
            onControlVolume(event);
            return true;
        }

        // 优先处理播放进度条
        if (getPlayerController().isInPlaybackState() && mBinging.play_seek_bar.isFocused()) {
            // The seek bar gets the key only during playback and while it has focus. A key it does
            // not handle falls through to the navigator.
            if (mBinging.play_seek_bar.onKeyPressed(event)) {
                return true;
            }
        }

        return super.dispatchKeyDownEventInternal(event);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        // 优先处理播放进度条
        mBinging.play_seek_bar.onKeyUnpressed(event);

        boolean ret = super.dispatchKeyUpEventInternal(event);

        // 记录界面操作的时间
        if (mBinging.isShowBottomLayout()) {
            // A key-up while the bottom panel shows restarts its auto-hide countdown in
            // TimedRunnable.
            mControllerLayoutActionTimeMs = System.currentTimeMillis();
        }

        return ret;
    }

    public boolean isCurrentPlaySource(Long pid) {
        // Compares boxed Longs with equals. The result is false when either id is null or there is
        // no source.
        return mPlaySource != null
                && mPlaySource.getId() != null
                && mPlaySource.getId().equals(pid);
    }

    public boolean isCurrentPlayTabId(Integer tabId) {
        // Same null rules as isCurrentPlaySource, applied to the tab id.
        return mPlaySource != null
                && mPlaySource.getTab_id() != null
                && mPlaySource.getTab_id().equals(tabId);
    }

    public PlaySource getPlaySource() {
        return mPlaySource;
    }

    /**
     * Stops the current playback, hands the new source to the controller, then plays it. The
     * binding is updated first, so the UI shows the new source.
     */
    public void switchSource(PlaySource source) {
        // 如果播放源为空或已退出播放，直接返回
        if (source == null || mExitPlay) {
            return;
        }

        // 更新播放源
        this.mPlaySource = source;
        this.mBinging.setPlaySource(source);

        // 终止当前播放并开始新的播放
        mPlayerController.stopPlay();
        mPlayerController.setPlaySource(mPlaySource);
        play();
    }

    /**
     * Edits the current PlaySource in place instead of building a new one, then switches to that
     * same object. play_url takes the episode's play_url1.
     */
    public void switchEpisode(Episode episode) {
        if (episode == null || mExitPlay) {
            return;
        }
        // 延迟10ms操作
        MessageHandler.delay(10L, () -> {
            // The flag is checked again inside the delayed task, because the activity may stop
            // during the 10 ms wait.
            if (!mExitPlay) {
                mPlaySource.setSeason_num(episode.getSeason_num());
                mPlaySource.setEpisode_num(episode.getNum());
                mPlaySource.setEpisode_id(episode.getId());
                mPlaySource.setXeid0(episode.getXeid0());
                mPlaySource.setPlay_url(episode.getPlay_url1());
                mPlaySource.setPlay_url2(episode.getPlay_url2());
                switchSource(mPlaySource);
            }
        });
    }

    public void play() {
        // play() does nothing until a source exists.
        if (mPlaySource != null) {
            mPlayerController.play();
            // 获取频道信息
            if (StreamType.LIVE.isCode(mPlaySource.getType())) {
                mInfoListAdapter.loadEPGList(mPlaySource.getId());
            }
        }
    }

    public PlayerController getPlayerController() {
        return mPlayerController;
    }

    public PlayerAds getPlayerAds() {
        return mPlayerAds;
    }

    // 提示退出应用
    @Override
    public void onExit(String content) {
        // 显示确认对话框
        ConfirmParam param = new ConfirmParam().autoCloseSecs(6).title(content);
        // The dialog closes itself after 6 seconds. Confirming stops playback before the inherited
        // no-argument onExit runs.
        show(new ConfirmDialog(this, param), () -> {
            mPlayerController.stopPlay();
            // 退出应用
            onExit();
        });
    }

    @Override
    public void onBackPressed() {
        // The controller is flagged before the default back handling runs.
        mPlayerController.setBackPressed(true);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only after onStopInternal has set mExitPlay. On the first start the flag is false
        // and play() comes from onCreateInternal instead.
        if (mExitPlay) {
            this.mExitPlay = false;
            // 重新启动定时器
            MessageHandler.delay(mTimeDispatcherIntervalMs, mTimeDispatcher);
            // 重新开始播放
            if ((this.mPlaySource != null) && Strs.isNotBlank(this.mPlaySource.getPlay_url())) {
                play();
            }
        }
    }

    @Override
    protected void onStopInternal() {
        Trys.run(TAG, "onStop", () -> {
            // The flag is set first, so a timer run already queued returns at once.
            this.mExitPlay = true;
            // 停止定时器任务
            MessageHandler.cleanCallbacks(mTimeDispatcher);
            // 停止播放
            mPlayerController.stopPlay();
        });
    }

    @Override
    protected void onDestroy() {
        // Same teardown as onStopInternal. super.onDestroy is called last, inside the same
        // Trys.run.
        Trys.run(TAG, "onDestroy", () -> {
            this.mExitPlay = true;
            // 停止定时器任务
            MessageHandler.cleanCallbacks(mTimeDispatcher);
            // 停止播放
            mPlayerController.stopPlay();
            super.onDestroy();
        });
    }

    // 定时任务
    private TimedRunnable mTimeDispatcher = new TimedRunnable();

    /**
     * Runs on each tick: it forwards the previous and current times to the controller and the ads,
     * then auto-hides the idle bottom panel.
     */
    private class TimedRunnable implements Runnable {
        @Override
        public void run() {
            // Returns without rescheduling, which ends the timer until onStart posts it again.
            if (mExitPlay) {
                return;
            }
            try {
                long now = System.currentTimeMillis();
                mPlayerController.onTimedTask(mLastDistributeTimeMs, now);
                mPlayerAds.onTimedTask(mLastDistributeTimeMs, now);

                // 控制播放器页面停留的时长，单位：秒
                if (mBinging.isShowBottomLayout()) {
                    boolean focusedOpt = Views.isFocusIn(mBinging.bottom_layout, getCurrentFocus());
                    // Idle seconds use integer division. The panel hides after more than 15 s when
                    // focus is inside bottom_layout, otherwise after more than 6 s. For example,
                    // 6999 ms gives 6 and keeps the panel, while 7000 ms gives 7 and hides it.
                    if ((now - mControllerLayoutActionTimeMs) / 1000 > (focusedOpt ? 15 : 6)) {
                        mBinging.hideMainLayerIfShow();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed tick is logged and the timer keeps going, because rescheduling happens
                // in finally.
                XLog.e(String.format("%s TimeDispatcher Exception: %s", TAG, e.getMessage()), e);
            } finally {
                if (!mExitPlay) {
                    // The stored time is taken after the tick's work, not the value of now used
                    // above.
                    mLastDistributeTimeMs = System.currentTimeMillis();
                    MessageHandler.delay(mTimeDispatcherIntervalMs, mTimeDispatcher);
                }
            }
        }
    }

    // 显示退出播放确认对话框
    private void onExitPlayer() {
        // 创建确认对话框
        ConfirmParam param = new ConfirmParam().autoCloseSecs(6).title(I18nProperty.EXIT_PLAY_CONFIRM.getValue());
        // Used as the navigator's default back action. Confirming stops the timer and playback and
        // hides the ads before exiting.
        show(new ConfirmDialog(this, param), () -> {
            mExitPlay = true;
            // 停止定时器任务
            MessageHandler.cleanCallbacks(mTimeDispatcher);
            // 停止播放
            mPlayerController.stopPlay();
            // 隐藏广告
            mPlayerAds.hideAds();
            // 退出应用
            onExit();
        });
    }

    // 打开控制面板
    private void openControllerLayout() {
        // Resets the idle clock so the newly opened panel gets the full auto-hide time.
        mControllerLayoutActionTimeMs = System.currentTimeMillis();
        mOptionManager.showPlayInfoBar();
        mBinging.showBottomLayout();
        // Refreshes the button states in a task posted to info_bar, after the show calls above.
        // Errors are caught by Trys.run.
        mBinging.info_bar.post(() -> {
            Trys.run(TAG, "openControllerLayout", () -> {
                if (mPlaySource != null && mPlaySource.getId() != null) {
                    DaoService dao = DaoService.getInstance(this);
                    Favlog favlog = dao.getFavlog(mPlaySource.getId());
                    // The favourite button is selected whenever a stored record exists for this
                    // source id.
                    mBinging.fav_btn.setSelected(favlog != null);
                    Thmlog thmlog = dao.getThmlog(mPlaySource.getId());
                    // The thumb button is selected only when the stored thumb_up equals exactly 1.
                    mBinging.thumb_btn.setSelected(thmlog != null && thmlog.getThumb_up() != null && thmlog.getThumb_up() == 1);
                }

                // 重置按钮焦点
                Views.clearSelected(mBinging.option_menu_bar);
                // Clears the menu bar's selection and resets its key handler, so each opening
                // starts from the same state.
                mKeyNavigator.getViewKeyHandler(mBinging.option_menu_bar).requestReset(null, false);

                // 初始化声音按钮文本
                mBinging.sound_btn.setText(Androids.isStreamMute(this) ? mBinging.font_mute : mBinging.font_sound);

                // 初始化播放状态
                mBinging.setPlayStatus(mPlayerController.isPlaying());
            });
        });
    }

    // 切换播放/停止
    private void togglePlayStatus() {
        // Does nothing unless the controller reports a playback state.
        if (mPlayerController.isInPlaybackState()) {
            if (mPlayerController.isPlaying()) {
                mPlayerController.pausePlay();
            } else {
                mPlayerController.startPlay();
            }
        }
    }

    // 切换收藏或点赞
    private void toggleFavOrTum(int viewId) {
        // Both toggles work on the local DAO keyed by the source id, and exceptions are logged,
        // not thrown.
        try {
            if (mPlaySource != null && mPlaySource.getId() != null) {
                DaoService dao = DaoService.getInstance(this);
                if (viewId == R.id.fav_btn) { // 收藏
                    Favlog favlog = dao.getFavlog(mPlaySource.getId());
                    // A favourite is added when none exists and deleted when one does, and the
                    // button selection follows.
                    if (favlog == null) {
                        dao.addFavlog(Models.createFavlog(mPlaySource));
                        mBinging.fav_btn.setSelected(true);
                    } else {
                        dao.deleteFavlog(favlog.getId());
                        mBinging.fav_btn.setSelected(false);
                    }
                } else if (viewId == R.id.thumb_btn) { // 点赞
                    Thmlog thmlog = dao.getThmlog(mPlaySource.getId());
                    // The first thumb-up creates a local record and sends a THUMB_UP request with
                    // that record's id. The request's result is not used.
                    if (thmlog == null) {
                        Thmlog onlineThmlog = Models.createThmlog(mPlaySource);
                        dao.addThmlog(onlineThmlog);
                        mBinging.thumb_btn.setSelected(true);
                        // 提交点赞
                        requestServiceOnUiThread(Service.THUMB_UP, ApiParams.create_thumb_up_params(onlineThmlog.getId()), result -> {
                        });
                    } else {
                        // Later toggles only flip thumb_up between 0 and 1 locally. Any non-null,
                        // non-zero value counts as up here.
                        boolean isUp = thmlog.getThumb_up() != null && thmlog.getThumb_up() != 0;
                        dao.setThmlog_up(thmlog.getId(), isUp ? 0 : 1);
                        mBinging.thumb_btn.setSelected(!isUp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s toggleFavOrTum exception: %s", TAG, e.getMessage()), e);
        }
    }

    // 切换音量标签
    private void toggleVolumeTag() {
        // Hides the tag when it shows; otherwise shows it with the current volume percent.
        if (Views.isVisible(mBinging.volume_tag)) {
            mBinging.volume_tag.setVisibility(View.GONE);
        } else {
            // 设置音量条
            int volume = Androids.getVolumePercent(this);
            mBinging.showVolumeInPercent(volume);
        }
    }

    private void onControlVolume(KeyEvent event) {
        // Enter or Back closes the tag. Volume, D-pad up/right and down/left change the volume one
        // step and redraw the percent.
        if (EventKeys.isEnter(event.getKeyCode())
                || EventKeys.isBack(event.getKeyCode())) {
            mBinging.volume_tag.setVisibility(View.GONE);
        } else if (EventKeys.isVolumeUp(event.getKeyCode())
                || EventKeys.isUp(event.getKeyCode())
                || EventKeys.isRight(event.getKeyCode())) {
            Androids.incVolume(this, true);
            mBinging.showVolumeInPercent(Androids.getVolumePercent(this));
        } else if (EventKeys.isVolumeDown(event.getKeyCode())
                || EventKeys.isDown(event.getKeyCode())
                || EventKeys.isLeft(event.getKeyCode())) {
            Androids.incVolume(this, false);
            mBinging.showVolumeInPercent(Androids.getVolumePercent(this));
        } else if (EventKeys.isVolumeMute(event.getKeyCode())) {
        }
    }

    /**
     * Builds the focus graph: each handler lists where focus moves in each direction, and the two
     * callbacks set at the end pick handlers and take keys no handler consumed.
     */
    private void registerKeyHandlers() {
        // 左侧菜单选择
        RecyclerViewKeyHandler leftMenuHandler = (RecyclerViewKeyHandler) mKeyNavigator.add(new RecyclerViewKeyHandler(mBinging.left_menu_view).firstFocusSelected(true));
        // 左侧播放源列表选择
        RecyclerViewKeyHandler leftSrcListHandler = (RecyclerViewKeyHandler) mKeyNavigator.add(new RecyclerViewKeyHandler(mBinging.left_src_view).firstFocusSelected(true));
        // Moving right from the left menu enters the source list, and focusing a menu item tells
        // the menu adapter.
        leftMenuHandler.right(true, leftSrcListHandler).onFocus(((v, e, h) -> mMenuListAdapter.OnMenuFocused(v)));
        leftSrcListHandler.onEnter(((v, e, h) -> {
            int pos = Views.getChildIndex(v, mBinging.left_src_view);
            // Views.getChildIndex returns a negative index for a view outside left_src_view, and
            // that Enter is ignored.
            if (pos >= 0) {
                mStreamListAdapter.onClicked(pos);
            }
        }));

        // 底部播放按钮
        TextViewKeyHandler playBtnHandler = (TextViewKeyHandler) mKeyNavigator.handle(mBinging.play_btn).onEnter((v, e, h) -> {
            // The play button icon is refreshed right after toggling, from the controller's
            // reported state.
            togglePlayStatus();
            mBinging.setPlayStatus(mPlayerController.isPlaying());
        });
        // 底部播放按钮右指的工具选框
        LinearLayoutKeyHandler actionBar = (LinearLayoutKeyHandler) mKeyNavigator.handle(mBinging.action_bar).left(true, playBtnHandler).onEnter((v, e, h) -> {
            if (v.getId() == R.id.fav_btn) {
                toggleFavOrTum(v.getId());
            } else if (v.getId() == R.id.thumb_btn) {
                toggleFavOrTum(v.getId());
            } else if (v.getId() == R.id.sound_btn) {
                toggleVolumeTag();
            }
        });
        // 底部播放按钮下指的进度条
        DefaultKeyHandler playSeekBarHandler = (DefaultKeyHandler) mKeyNavigator.add(new DefaultKeyHandler<>(mBinging.play_seek_bar)).up(true, playBtnHandler).right(false, actionBar);
        // 底部播放按钮下指的播放信息
        RecyclerViewKeyHandler playInfoHandler = (RecyclerViewKeyHandler) mKeyNavigator.add(new RecyclerViewKeyHandler(mBinging.info_list)).up(true, playBtnHandler);
        // 控制面板选项列表
        RecyclerViewKeyHandler optionItemHandler = (RecyclerViewKeyHandler) mKeyNavigator.handle(mBinging.option_item_list).onEnter((v, e, h) -> mOptionManager.onOptionSelected(v)).onFocusChanged((p, c, n) -> {
            // A -1 in the first callback argument clears the menu bar's selection.
            if (p == -1) {
                Views.clearSelected(mBinging.option_menu_bar);
            }
        });
        // 控制面板选项分类
        RecyclerViewKeyHandler optionTypeHandler = (RecyclerViewKeyHandler) mKeyNavigator.handle(mBinging.option_type_list).up(true, optionItemHandler).onFocus((v, e, h) -> mOptionManager.onTypeSelected(v));
        // 控制面板菜单栏
        LinearLayoutKeyHandler optionMenuHandler = (LinearLayoutKeyHandler) mKeyNavigator.handle(mBinging.option_menu_bar).up(true, optionTypeHandler, optionItemHandler, playSeekBarHandler, playBtnHandler, actionBar).right(true, actionBar).onFocus((v, e, h) -> {
            // Each focus move on the menu bar resets the option item list before showing the panel
            // for the focused id.
            optionItemHandler.requestReset(e, false);
            if (v.getId() == R.id.option_back) {
                mOptionManager.showPlayInfoBar();
            } else if (v.getId() == R.id.option_episode) {
                mOptionManager.showEpisodeOptions();
            } else if (v.getId() == R.id.option_speed) {
                mOptionManager.showSpeedOptions();
            } else if (v.getId() == R.id.option_lang) {
                mOptionManager.showLangOptions();
            } else if (v.getId() == R.id.option_player) {
                mOptionManager.showPlayerOptions();
            }
        }).onFocusChanged((p, c, n) -> {
            if (p == -1) {
                // The focused menu entry stays selected while focus is in option_content_bar.
                if (c != null && Views.isFocusIn(mBinging.option_content_bar, n)) {
                    c.setSelected(true);
                }
            }
        }).onEnter((v, e, h) -> {
            // Enter on the menu bar calls the inherited two-argument onExit, passing whether the
            // entry is option_back.
            onExit(v.getId() == R.id.option_back, I18nProperty.EXIT_PLAY_CONFIRM);
        });
        // 广告控制按键
        NativeAdViewKeyHandler adHandler = (NativeAdViewKeyHandler) mKeyNavigator.add(new NativeAdViewKeyHandler<>(mBinging.ad_placeholder)).onEnter((v, e, h) -> {
            // Enter clicks a view only when the ad handler indexes its id.
            if (((NativeAdViewKeyHandler) h).index(v.getId()) != -1) {
                v.callOnClick();
            }
        });

        // Picks a handler only for navigation keys. The ad comes first, then the left menu, then
        // the bottom panel. With the bottom panel open, left/right go to the seek bar when focus
        // is outside bottom_layout, and other keys go to the play button.
        mKeyNavigator.setDefaultHandlerSelector(event -> {
            if (EventKeys.isNav(event)) {
                // 广告Handler
                if (Views.isVisible(mBinging.ad_placeholder)) {
                    return adHandler;
                }

                // 左侧菜单
                if (mBinging.isShowLeftLayout()) {
                    return leftMenuHandler;
                }

                // 底部控制面板
                if (mBinging.isShowBottomLayout()) {
                    if (EventKeys.isLeftOrRight(event) && !Views.isFocusIn(mBinging.bottom_layout, getCurrentFocus())) {
                        return playSeekBarHandler;
                    } else {
                        return playBtnHandler;
                    }
                }
            }
            // Null for any key that matches none of the cases above.
            return null;
        });

        // 监听未被处理的事件
        mKeyNavigator.setLastActionInterceptor(event -> {
            // 广告按键
            if (Views.isVisible(mBinging.ad_placeholder)) {
                // While an ad shows, every unhandled key is consumed. Back hides the ads when the
                // handler allows it or when focus cannot return to the ad.
                if (EventKeys.isBack(event)) {
                    if (adHandler.canBack() || !Views.requestFocus(mBinging.ad_placeholder)) {
                        mPlayerAds.hideAds();
                    }
                }
                return true;
            }

            // 播放/暂停
            if (EventKeys.isEnter(event.getKeyCode())
                    && !mBinging.isShowLeftLayout()
                    && !mBinging.isShowBottomLayout()) {
                // Enter with no panel open toggles play and pause.
                togglePlayStatus();
                return true;
            }

            // 左右弹出菜单
            if (EventKeys.isLeftOrRight(event.getKeyCode())
                    && !mBinging.isShowLeftLayout()
                    && !mBinging.isShowBottomLayout()) {
                // Left/right with no panel open shows the channel menu for live streams. Other
                // streams get the control panel with focus on the seek bar.
                if (StreamType.LIVE.isCode(mPlaySource.getType())) {
                    mMenuListAdapter.openMenuLayout();
                } else {
                    openControllerLayout();
                    mBinging.play_seek_bar.requestFocus();
                }
                return true;
            }

            // 上下弹出控制面板
            if (EventKeys.isDownOrUp(event.getKeyCode())
                    && !mBinging.isShowLeftLayout()
                    && !mBinging.isShowBottomLayout()) {
                // Up/down with no panel open shows the control panel.
                openControllerLayout();
                return true;
            }

            // 右键关闭菜单
            if (EventKeys.isRight(event.getKeyCode()) && mBinging.isShowLeftLayout()) {
                // Each of these close cases returns hideMainLayerIfShow's result as the consumed
                // flag.
                return mBinging.hideMainLayerIfShow();
            }

            // 上键关闭控制面板
            if (EventKeys.isUp(event.getKeyCode()) && mBinging.isShowBottomLayout()) {
                return mBinging.hideMainLayerIfShow();
            }

            // 返回键关闭菜单或面板
            if (EventKeys.isBack(event.getKeyCode())) {
                return mBinging.hideMainLayerIfShow();
            }

            return false;
        });

        // A back press that reaches the default action shows the exit-play confirmation.
        mKeyNavigator.setDefaultBack(this::onExitPlayer);
    }

}
