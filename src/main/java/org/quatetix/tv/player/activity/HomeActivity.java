/*
 * Drives the home screen of a TV player. It inflates the layout, binds views through one
 * HomeViewBinding, and builds four list adapters that share that binding. It then wires D-pad key
 * handlers so remote-control focus moves between the menu bar, region box, left menu, filter box,
 * paging bar, stream list and side panels. Lifecycle callbacks redraw the login banner and version
 * label through initBinding, register and unregister a broadcast receiver, and start a delayed
 * polling chain that asks the STATUS service whether a pending membership expiry date has been
 * settled. Locale, data-version and user-info callbacks redraw the binding and reload adapter
 * data.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.util.Locale;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.adapter.HomeMenuListAdapter;
import org.quatetix.tv.player.activity.adapter.HomeRegionListAdapter;
import org.quatetix.tv.player.activity.adapter.HomeSideListAdapter;
import org.quatetix.tv.player.activity.adapter.HomeStreamListAdapter;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.activity.utils.HomeUtils;
import org.quatetix.tv.player.activity.utils.PrivacyUtils;
import org.quatetix.tv.player.ads.GoogleAdsManager;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.ads.support.AdPlaceSetting;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiModel;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.CardDialog;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.UseDialog;
import org.quatetix.tv.player.dialog.param.CardParam;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.param.UseParam;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Privacy;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Status;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.receiver.TVBroadcastReceiver;
import org.quatetix.tv.player.support.GroupViewKeyHandler;
import org.quatetix.tv.player.support.LinearLayoutCompatKeyHandler;
import org.quatetix.tv.player.support.RecyclerViewKeyHandler;
import org.quatetix.tv.player.utils.Apks;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.Dialogs;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.PermissionError;
import org.quatetix.tv.support.enums.SettingItemType;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.enums.UserFlag;
import org.quatetix.tv.support.type.Orientation;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class HomeActivity extends TVCompatActivity {
    private static final String TAG = "\u3010Home\u3011";
    /**
     * Assigned in onCreateInternal and read by most methods and all four adapters, so nothing that
     * touches views may run before onCreateInternal has filled it.
     */
    private HomeViewBinding mBinding;

    /**
     * The menu adapter is given the stream adapter in its constructor, and it is the source of the
     * current stream type and region for the rest of this class.
     */
    private HomeMenuListAdapter mMenuListAdapter;
    private HomeStreamListAdapter mStreamListAdapter;
    private HomeSideListAdapter mSideListAdapter;
    private HomeRegionListAdapter mRegionListAdapter;

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        // The layout must be set before Bindings.init looks up views, and init needs a filled
        // binding.
        setContentView(R.layout.activity_home);
        mBinding = Bindings.init(this, new HomeViewBinding());
        init();
        // Focus is requested only after init has registered every key handler, so the navigator
        // can map the focused view to its handler.
        mKeyNavigator.requestFocus(getCurrentFocus(), null);
        // Paired with stopTVMainService in onDestroy.
        startTVMainService();
    }

    private void init() {
        // Order matters: the stream adapter comes first because the menu adapter takes it as an
        // argument, and initBinding must follow the menu adapter's construction because it calls
        // mMenuListAdapter.getCurrentStreamType().
        mStreamListAdapter = new HomeStreamListAdapter(this, mBinding);
        mMenuListAdapter = new HomeMenuListAdapter(this, mBinding, mStreamListAdapter);
        mSideListAdapter = new HomeSideListAdapter(this, mBinding);
        mRegionListAdapter = new HomeRegionListAdapter(this, mBinding);
        initBinding();
        mMenuListAdapter.init();
        mSideListAdapter.init();
        mRegionListAdapter.init();
        // Runs after the adapters exist because the handlers read
        // mStreamListAdapter.getPreloadDistance and call into all four adapters.
        registerKeyHandlers();
    }

    /**
     * Redraws the setting rows and the login banner. It is called again on resume, login changes,
     * locale and data-version changes. Exceptions are logged, not rethrown, so a failed redraw
     * does not abort those callbacks.
     */
    private void initBinding() {
        try {
            mBinding.addSettingItems(getLayoutInflater());
            String dataVersionName = getTvPreferences().getStreamDataVersionName(mMenuListAdapter.getCurrentStreamType());
            // In real-time mode the banner shows the real-time permissions text. Otherwise it
            // shows the stored data version name for the stream type now selected in the menu.
            final boolean realTimeAccessApis = ApiContext.getInstance().isRealTimeAccessApis();
            mBinding.initLoginStatus(isLogin(), realTimeAccessApis ? I18nProperty.REAL_TIME_PERMS.getValue() : dataVersionName);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s initBinding: %s", TAG(), e.getMessage()), e); //$NON-NLS-1$
        }
    }

    /**
     * The synchronized check of isExpireSynchronizing keeps a second chain from starting while one
     * is running. A chain starts at attempt 1 with a limit of 60.
     */
    private synchronized void startCheck_PENDING_MEMBER_EXPIRE_DATE() {
        if(!mBinding.isExpireSynchronizing()) {
            retryCheck_PENDING_MEMBER_EXPIRE_DATE(1, 60);
        }
    }

    /**
     * retries is the attempt about to run. Reaching maxRetries hides the sync indicator and stops.
     * If the user is missing or no longer has the PENDING_MEMBER_EXPIRE_DATE flag, it hides the
     * sync indicator and returns.
     */
    public void retryCheck_PENDING_MEMBER_EXPIRE_DATE(final int retries, final int maxRetries) {
        // Example: starting at 1 with a limit of 60, attempts 1 to 59 each send a request, and the
        // call with retries 60 only hides the indicator. That is at most 59 polls with at least
        // 3000 ms between them, about three minutes.
        if(retries >= maxRetries) {
            mBinding.showUserExpireSync(false);
            return;
        }
        final User user = ApiContext.getInstance().getUser();
        // The flag is checked again on every attempt, so a user update that clears it ends the
        // chain at the next step.
        if (user == null || !UserFlag.PENDING_MEMBER_EXPIRE_DATE.isInBits(user.getFlags())) {
            mBinding.showUserExpireSync(false);
            return;
        }
        mBinding.showUserExpireSync(true);
        // Each attempt waits 3000 ms, then calls STATUS. Its callback either finishes or calls
        // this method again with retries + 1. The repetition is a chain of delayed callbacks
        // rather than a loop, so it does not block the caller.
        MessageHandler.delay(3000, () -> requestServiceOnUiThread(
                Service.STATUS, ApiParams.create_status_params("PENDING_MEMBER"),
                Status.class, (result) -> {
                    XLog.i("%s retry user expire date: ok: %b, retries: %d/%d, msg: %s, data: %s", TAG(), //$NON-NLS-1$
                            result.ok(), retries, maxRetries, result.getMsg(), Strs.format(result.getData()));
                    Status status = result.getData();
                    // A null or incomplete status counts as not done and schedules the next
                    // attempt.
                    if(status != null && status.isComplete()) {
                        Trys.run(() -> {
                            mBinding.showUserExpireSync(false);
                            User newUser = ApiModel.parseUser0(status.getPayload());
                            // The parsed payload replaces the stored user only when it has an id
                            // and a non-blank regid. Otherwise the indicator is hidden but the old
                            // user stays shown.
                            if(newUser != null && newUser.getId() != null && Strs.isNotBlank(newUser.getRegid())) {
                                ApiContext.getInstance().setUser(newUser);
                                mBinding.setUserInfo(newUser);
                            }
                        });
                    } else {
                        retryCheck_PENDING_MEMBER_EXPIRE_DATE(retries + 1, maxRetries);
                    }
                }));
    }

    /**
     * Makes the menu bar as tall as the header bar.
     */
    private void adjustHeight() {
        try {
            // The read is posted so it runs after layout. A height of 0, as before the first
            // layout pass, is skipped and leaves the menu bar at its layout height.
            mBinding.bar_header_layout.post(() -> {
                int height = mBinding.bar_header_layout.getHeight();
                if (height > 0) {
                    ViewGroup.LayoutParams layoutParams = mBinding.menu_option_bar.getLayoutParams();
                    layoutParams.height = height;
                    mBinding.menu_option_bar.setLayoutParams(layoutParams);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The static version code is refreshed on every start.
        ApiParams.APK_VERSION_CODE = Apks.getVersionCode(this);
        TVBroadcastReceiver.registerReceiver(this);
        User user = ApiContext.getInstance().getUser();
        // A fetch happens only for a missing or expired user. The banner is redrawn only when the
        // result is ok and carries a User.
        if(user == null || user.isExpired()) {
            getUserInfo((result) -> {
                if(result.ok() && result.getData() instanceof User) {
                    initBinding();
                }
            });
        }
        // The APK version check is deferred 5000 ms after each start.
        MessageHandler.delay(5000, () -> HomeUtils.checkApkVersion(this));
    }

    @Override
    protected void onResume() {
        // Each resume redraws the banner, re-measures the menu bar against the header and restarts
        // the expiry poll, which the isExpireSynchronizing check turns into a no-op while one is
        // already running.
        Trys.run(() -> {
            super.onResume();
            initBinding();
            adjustHeight();
            startCheck_PENDING_MEMBER_EXPIRE_DATE();
        });
    }

    @Override
    protected void onStopInternal() {
        // The receiver is unregistered here and again in onDestroy, and registered again in
        // onStart.
        TVBroadcastReceiver.unregisterReceiver(this);
    }

    @Override
    protected void onDestroy() {
        stopTVMainService();//stop service
        TVBroadcastReceiver.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onLocaleChanged(Locale newLocale, Locale oldLocale) {
        // The API context learns the new locale first. Then Bindings.init runs again on the
        // existing binding so view texts are looked up anew, the menu and stream adapters reload
        // their labels, and privacy is fetched again.
        runOnUiThread(() -> {
            ApiContext.getInstance().onLocaleChanged(newLocale);
            Bindings.init(this, mBinding);
            initBinding();
            mMenuListAdapter.onLocaleChanged();
            mStreamListAdapter.onLocaleChanged();
            loadPrivacy(); // 支持多语言
        });
    }

    @Override
    public boolean allowNotifyDataVersionChanged(StreamType streamType) {
        // Returns true only for the type selected in the menu. Example: a VOD data update is
        // refused while LIVE is selected.
        return streamType == getCurrentStreamType();
    }

    @Override
    public void onDataVersionChanged(int dataVersion, StreamType streamType) {
        // dataVersion and streamType are not read. The label, menus and stream list are simply
        // reloaded in that order.
        initBinding();
        mMenuListAdapter.refreshMenus();
        mStreamListAdapter.reloadStreams();
    }

    @Override
    public void onUserInfoChanged() {
        mBinding.setUserInfo(ApiContext.getInstance().getUser());
        // The new user may carry the pending-expiry flag, so the poll is started again.
        startCheck_PENDING_MEMBER_EXPIRE_DATE();
    }

    /**
     * Dispatches Enter on the user-info buttons by id and returns true for the three known
     * buttons, false otherwise. The extend dialog redraws the user only on PermissionError.OK. The
     * card and use dialogs hand their result to ApiContext.use before redrawing. Only the combined
     * recharge-and-extend path restarts the expiry poll.
     */
    private boolean onUserAction(View view) {
        if(view.getId() == R.id.user_extend_btn) {
            openExtendDialog(0, (code) -> {
                if (code == PermissionError.OK) {
                    mBinding.setUserInfo(ApiContext.getInstance().getUser());
                }
            });
            return true;
        } else if(view.getId() == R.id.user_recharge_btn) {
            CardParam param = new CardParam();
            show(new CardDialog(this, param), () -> {
                ApiContext.getInstance().use(param.getResult());
                mBinding.setUserInfo(ApiContext.getInstance().getUser());
            });
            return true;
        } else if(view.getId() == R.id.user_recharge_and_extend_btn) {
            UseParam param = new UseParam();
            show(new UseDialog(this, param), () -> {
                ApiContext.getInstance().use(param.getResult());
                mBinding.setUserInfo(ApiContext.getInstance().getUser());
                startCheck_PENDING_MEMBER_EXPIRE_DATE();
            });
            return true;
        }
        return false;
    }

    private void loadIntroAds() {
        // The INTRO place setting is read now, but preloading starts 3000 ms later. The callback
        // only logs the status and the number of ads.
        AdPlaceSetting setting = GoogleAdsManager.getInstance(this).getAdPlaceSetting(AdPlace.INTRO);
        MessageHandler.delay(3000, () -> preloadAds(setting, (result, ads) -> {
            XLog.i("%s Preload intro ads: status: %d, total: %d", TAG(), //$NON-NLS-1$
                    result, Lists.size(ads));
        }));
    }

    private void loadPrivacy() {
        requestServiceOnUiThread(Service.PRIVACY, PrivacyUtils.build_privacy_params(getContext()),
                Privacy.class, result -> {
            XLog.i("%s load privacy: ok: %b(%d), msg: %s", TAG(), result.ok(), result.getCode(), result.getMsg()); //$NON-NLS-1$
            // Only a successful response is saved locally. A failure is just logged and does not
            // call savePrivacyToLocal.
            if (result.ok()) {
                Privacy data = result.getData();
                PrivacyUtils.savePrivacyToLocal(data);
            }
        });
    }

    /**
     * Both getters read from the menu adapter, which holds the selected stream type and region.
     */
    public StreamType getCurrentStreamType() {
        return mMenuListAdapter.getCurrentStreamType();
    }

    public Region getCurrentRegion() {
        return mMenuListAdapter.getCurrentRegion();
    }

    public void hideRightSlideSide() {
        mBinding.hideRightSlideSide();
        // Closing the right panel returns focus to the drop-down action bar, where the collect,
        // history and setting panels are opened.
        mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.dropDownActionBar, null);
    }

    /**
     * Builds one handler per focus area and links them with up, left and down hops. A handler must
     * exist before another names it as a hop target, which fixes the order below.
     */
    private void registerKeyHandlers() {
        // Created first because the paging bar's Enter calls pageDown and pageUp on it. Its own
        // hops are set at the end, once the filter, user-info and paging handlers exist.
        final RecyclerViewKeyHandler streamListHandler = (RecyclerViewKeyHandler) mKeyNavigator.handle(mBinding.right_stream_list);
        final KeyHandler collectBarHandler, historyTitleHandler, sideListHandler, langTitleHandler, settingHandler,
                menuOptionHandler, regionOptionHandler, leftMenuHandler, filterBoxHandler, filterGridHandler,
                dropDownHandler, pagingHandler, loginHandler, userInfoHandler, regionPopupHandler;
        historyTitleHandler = mKeyNavigator.handle(mBinding.history_title_bar)
                .onEnter((view, event, handler) -> {
                    if (view.getId() == R.id.history_delete_all) {
                        mSideListAdapter.onDeleteAllHistories();
                    }
                });
        collectBarHandler = mKeyNavigator.handle(mBinding.collect_option_bar)
                .onFocusChanged((state, view, focused) -> {
                    // Any other state, with focus still inside the bar, clears the marks and
                    // switches the side list: 0 for the VOD button, 1 for the live button.
                    if (state == -1) { // focus-in
                        Views.setSelectedAndClearOthers(view, mBinding.collect_option_bar, true);
                    } else if (Views.isFocusIn(mBinding.collect_option_bar, focused)) {
                        Views.clearSelected(mBinding.collect_option_bar);
                        if(focused.getId() == R.id.collect_option_vod) {
                            mSideListAdapter.switchListType(0);
                        } else if(focused.getId() == R.id.collect_option_live) {
                            mSideListAdapter.switchListType(1);
                        }
                    }
                });
        langTitleHandler = mKeyNavigator.handle(mBinding.lang_list_title_bar)
                .onEnter((view, event, handler) -> {
                    if(view.getId() == R.id.lang_list_switch) {
                        mSideListAdapter.onTranslateLang();
                    }
                });
        // The right key goes into an item's children, such as its delete button. Up can reach any
        // of the three title bars. The child index of the pressed view selects which item is
        // deleted or opened.
        sideListHandler = ((GroupViewKeyHandler) mKeyNavigator.handle(mBinding.side_list_view))
                .deepChildKey(KeyEvent.KEYCODE_DPAD_RIGHT)
                .up(true, historyTitleHandler, collectBarHandler, langTitleHandler)
                .onEnter((view, event, handler) -> {
                    if(view.getId() == R.id.collect_delete_item) {
                        mSideListAdapter.onDeleteFavItem(Views.getChildIndex(view, mBinding.side_list_view));
                    } else {
                        mSideListAdapter.onClickedItem(Views.getChildIndex(view, mBinding.side_list_view));
                    }
                });
        settingHandler = mKeyNavigator.add(new LinearLayoutCompatKeyHandler(mBinding.setting_items))
                .onEnter((view, event, handler) -> {
                    // Setting rows are matched by comparing the row id with SettingItemType
                    // ordinals, so a row whose id is not one of these ordinals does nothing on
                    // Enter.
                    View item = Views.getChildView(view, mBinding.setting_items);
                    if (item != null) {
                        if (item.getId() == SettingItemType.USER_LANG.ordinal()) {
                            mSideListAdapter.onLangSetting();
                        } else if (item.getId() == SettingItemType.CHIP_LOCK.ordinal()) {
                            mSideListAdapter.onLockSetting();
                        } else if (item.getId() == SettingItemType.PASSWORD.ordinal()) {
                            navTo(PasswordActivity.class);
                        } else if (item.getId() == SettingItemType.LOGOUT.ordinal()) {
                            // The panel is hidden before the confirm dialog opens. The dialog is
                            // set to close itself after 6 seconds, and its callback logs out and
                            // redraws the banner.
                            hideRightSlideSide();
                            show(new ConfirmDialog(this, new ConfirmParam()
                                            .content(I18nProperty.EXIT_LOGIN_CONFIRM.getValue())
                                            .autoCloseSecs(6)),
                                    () -> {
                                        ApiContext.getInstance().logout();
                                        initBinding();
                                    });
                        } else if (item.getId() == SettingItemType.PRIVACY.ordinal()) {
                            Dialogs.showPrivacy(this, () -> {
                            });
                        }
                    }
                });
        menuOptionHandler = mKeyNavigator.handle(mBinding.menu_option_bar)
                .onFocus((view, event, handler) -> {
                    if(view.getId() == R.id.menu_live) {
                        mMenuListAdapter.onSwitchMenuType(StreamType.LIVE);
                    } else if(view.getId() == R.id.menu_vod) {
                        mMenuListAdapter.onSwitchMenuType(StreamType.VOD);
                    } else if(view.getId() == R.id.menu_series) {
                        mMenuListAdapter.onSwitchMenuType(StreamType.SERIES);
                    }
                })
                .onFocusChanged((state, view, focused) -> {
                    if (state == -1) {
                        Views.setSelectedAndClearOthers(view, mBinding.menu_option_bar, true);
                    } else {
                        Views.clearSelected(mBinding.menu_option_bar);
                    }
                });
        regionPopupHandler = (RecyclerViewKeyHandler) mKeyNavigator.handle(mBinding.region_popup_list)
                .onEnter((view, event, handler) -> mRegionListAdapter.onItemClick(view));
        // Enter opens the region popup. Back closes it and puts focus back on this box.
        regionOptionHandler = mKeyNavigator.handle(mBinding.region_option_box)
                .up(true, menuOptionHandler)
                .onEnter((view, event, handler) -> mRegionListAdapter.open());
        leftMenuHandler = mKeyNavigator.handle(mBinding.left_menu_list)
                .up(true, regionOptionHandler)
                .onFocus((view, event, handler) -> {
                    mMenuListAdapter.OnMenuFocused(view);
                    Views.clearSelected(mBinding.left_menu_list);
                })
                .onFocusChanged((state, view, focused) -> {
                    if(state == -1) {
                        Views.setSelectedAndClearOthers(view, mBinding.left_menu_list, true);
                    }
                });
        // The login and user-info areas both hop left to the menu bar. Enter on login opens
        // GuideActivity, and Enter on user info goes to onUserAction.
        loginHandler = mKeyNavigator.handle(mBinding.login_layout)
                .left(true, menuOptionHandler)
                .onEnter((view, event, handler) -> navTo(GuideActivity.class));
        userInfoHandler = ((GroupViewKeyHandler) mKeyNavigator.handle(mBinding.user_info_layout))
                .orientation(Orientation.HORIZONTAL)
                .left(true, menuOptionHandler)
                .onEnter((view, event, handler) -> onUserAction(view));
        dropDownHandler = mKeyNavigator.handle(mBinding.dropDownActionBar)
                .left(true, loginHandler, userInfoHandler)
                .onEnter((view, event, handler) -> {
                    if (view.getId() == R.id.icon_search) {
                        navTo(SearchActivity.class);
                    } else if (view.getId() == R.id.icon_collect) {
                        mSideListAdapter.showView(0);
                        // The collect bar gets focus at once, while the history list's focus
                        // request is posted. This way it runs after the UI work queued by
                        // showView(1).
                        collectBarHandler.requestFocus(event);
                    } else if (view.getId() == R.id.icon_history) {
                        mSideListAdapter.showView(1);
                        sideListHandler.getView().post(() -> sideListHandler.requestFocus(event));
                    } else if (view.getId() == R.id.icon_setting) {
                        mBinding.showSettingSide();
                        settingHandler.requestFocus(event);
                    }
                });
        filterGridHandler = mKeyNavigator.handle(mBinding.filter_option_grid);

        // Reset clears every grid option and reloads the stream list. Down moves into the grid.
        mKeyNavigator.handle(mBinding.filter_reset_btn)
                .down(true, filterGridHandler)
                .onEnter((view, event, handler) -> {
                    mBinding.filter_option_grid.onClearAll();
                    mStreamListAdapter.onFilterOptionChanged();
                });
        // Up hops to the login or user-info area, left to the region box or menu bar. Enter opens
        // the option grid.
        filterBoxHandler = ((GroupViewKeyHandler) mKeyNavigator.handle(mBinding.filter_option_box))
                .orientation(Orientation.NONE)
                .up(true, loginHandler, userInfoHandler)
                .left(true, regionOptionHandler, menuOptionHandler)
                .onEnter((view, event, handler) -> {
                    mStreamListAdapter.showFilterOptionGrid();
                });
        // The grid's Enter is attached here because the reset button above already needed the
        // handler. Only views inside the grid toggle options, and only TextView options reload the
        // stream list.
        filterGridHandler.onEnter((view, event, handler) -> {
                    if (Views.isFocusIn(mBinding.filter_option_grid, view)) {
                        mBinding.filter_option_grid.onOptionClicked(view);
                        if (view instanceof TextView) {
                            mStreamListAdapter.onFilterOptionChanged();
                        }
                    }
                });

        // Page buttons scroll the stream list through its handler rather than through the adapter.
        pagingHandler = ((GroupViewKeyHandler) mKeyNavigator.handle(mBinding.video_paging_nav))
                .orientation(Orientation.HORIZONTAL)
                .up(true, dropDownHandler)
                .left(true, filterBoxHandler, regionOptionHandler)
                .onEnter((view, event, handler) -> {
                    if(view.getId() == R.id.page_down) {
                        streamListHandler.pageDown();
                    } else if(view.getId() == R.id.page_up) {
                        streamListHandler.pageUp();
                    }
                });
        // Moves and load-more requests are forwarded to the stream adapter. The preload distance
        // is read once, at registration.
        streamListHandler
                .setOnMovedItem(() -> mStreamListAdapter.onItemScroll())
                .setPreloadDistance(mStreamListAdapter.getPreloadDistance())
                .setLoadMore((more, callback) -> mStreamListAdapter.onLoadMore(more, callback))
                .up(true, filterBoxHandler, userInfoHandler, pagingHandler)
                .left(true, leftMenuHandler)
                .onEnter((view, event, handler) -> mStreamListAdapter.onItemClick(view));
        // The menu bar handler is the fallback the navigator is given for any key event.
        mKeyNavigator.setDefaultHandlerSelector((event) -> menuOptionHandler);
        mKeyNavigator.setLastActionInterceptor((event) -> {
            // A left key closes the right side panel when it is open and reports the key as
            // handled. Otherwise false lets the event pass.
            if(EventKeys.isLeft(event.getKeyCode()) && mBinding.isShowRightSlideSide()) {
                hideRightSlideSide();
                return true;
            }
            return false;
        });
        // Back closes the innermost layer first. The region popup closes with focus to the region
        // box. Then focus leaves the left menu for the menu bar, then the right panel closes, then
        // the filter layer with focus to the filter box. Only when none of these apply does it ask
        // to exit the app.
        mKeyNavigator.setDefaultBack(() -> {
            View currentFocus = getCurrentFocus();
            if(Views.isVisible(mBinding.region_popup_layer)) {
                mRegionListAdapter.close();
                Views.requestFocus(mBinding.region_option_box);
            } else if(Views.isFocusIn(mBinding.left_menu_list, currentFocus)) {
                menuOptionHandler.requestFocus(null);
            } else if(mBinding.isShowRightSlideSide()) {
                hideRightSlideSide();
            } else if(Views.isVisible(mBinding.filter_option_layer)) {
                mBinding.filter_option_layer.setVisibility(View.GONE);
                filterBoxHandler.requestFocus(null);
            } else {
                onExit(I18nProperty.EXIT_APP_CONFIRM);
            }
        });
    }

    @Override
    public String TAG() {
        return TAG;
    }
}
