/*
 * Splash screen that runs the startup checks before opening the home or login screen. onRefresh
 * asks SplashTasker to load, and its callback, loadCompleteCallback, either shows a login or
 * refresh button or starts a fixed chain: crash-log report, APK update, stream data files, login
 * or trial check, then HomeActivity. Each step receives the next step as a Runnable and runs it
 * only when it does not halt the chain with a button, an error tip or a jump to login. mRefreshing
 * blocks overlapping loads, and mDownloadStartMs keeps the data-download progress visible for a
 * minimum time.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.TVApplication;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.activity.utils.SplashTasker;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.api.cache.StreamFileFormat;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.model.binding.SplashViewBinding;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.utils.Apks;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.CrashHandler;
import org.quatetix.tv.player.utils.DataDownloadChainManager;
import org.quatetix.tv.player.utils.DownloadService;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.enums.UserFlag;
import org.quatetix.tv.support.enums.VersionType;
import org.quatetix.tv.support.utils.Files;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class SplashActivity extends TVCompatActivity {

    private static final String TAG = "【Splash】";
    /**
     * Minimum time the data-download progress stays on screen. The wait is max(0, 3000 - elapsed)
     * ms, so a download phase that took 1200 ms waits 1800 ms more, and one that took 4000 ms
     * waits none.
     */
    public static final int DELAY_MS = 3000;

    /**
     * A single service instance serves every APK attempt (primary, backup and fallback URL), and
     * Back cancels it.
     */
    private DownloadService mDownloadApkService = new DownloadService();
    private SplashTasker mSplashTasker;
    private SplashViewBinding mBinding;
    /**
     * Set by onRefresh and cleared at the start of loadCompleteCallback, so a second Enter on
     * refresh during a load is ignored.
     */
    private boolean mRefreshing;
    private long mDownloadStartMs;

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        mBinding = Bindings.init(this, new SplashViewBinding());
        // The tasker reports one overall success flag, which drives the three branches in
        // loadCompleteCallback.
        mSplashTasker = new SplashTasker(this, mBinding, success -> loadCompleteCallback(success));
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Every start cleans the tasker and begins a new load, so returning to this screen
            // reruns the whole chain; any exception is only printed.
            mSplashTasker.clean();
            onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyDownEventInternal(KeyEvent event) {
        if (EventKeys.isBack(event)) {
            // Back tells a running APK download to cancel before closing the splash screen.
            if (mDownloadApkService != null) {
                mDownloadApkService.cancel();
            }
            finish();
            return true;
        }
        if (EventKeys.isEnter(event)) {
            // The three button actions are handed to the binding, which picks one by the focused
            // button; its result decides whether Enter is consumed.
            return mBinding.isBtnFocused(this::onLogin, this::onRefresh, this::onInstall);
        }
        if (EventKeys.isDownOrUp(event.getKeyCode()) || EventKeys.isLeftOrRight(event)) {
            // Any arrow key asks the binding to focus a button, and its result tells whether the
            // key was handled.
            return mBinding.requestBtnFocus();
        }
        return super.dispatchKeyDownEventInternal(event);
    }

    private void loadCompleteCallback(boolean success) {
        try {
            // Cleared before branching, so the refresh button works again whichever outcome
            // follows.
            mRefreshing = false;
            // 加载失败且自动登录失败
            boolean loginFailed = !success && mSplashTasker.isServiceFailed(Service.AUTO_LOGIN);
            XLog.i("%s loadCompleteCallback: success: %b, loginFailed: %b", TAG, success, loginFailed);
            // 1、业务流程和信息加载完成，检查登录
            if (success) {
                // Nested in fixed order: crash log, APK version, data files, login, home. A later
                // step runs only if the earlier one calls its Runnable.
                checkCrashLog(() -> checkApkVersion(() -> checkDataFile(() -> checkLogin(this::navTo))));
            }
            // 2、业务流程加载失败，未登录，但是信息数据加载完成
            //   展示登录按钮
            else if (loginFailed && !mSplashTasker.hasOtherFailed(Service.AUTO_LOGIN)) {
                mBinding.showLoginBtn();
            }
            // 3、业务流程和信息加载全部失败
            else {
                mBinding.showRefreshBtn();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure inside any branch is shown to the user as the error tip text.
            mBinding.setErrTips(e.getMessage());
        }
    }

    private void navTo() {
        // Finishing after navigating removes the splash screen from the back stack, so Back on
        // home does not come back here.
        navTo(HomeActivity.class);
        finish();
    }

    private void navToLogin() {
        // The guide screen serves as the login entry point.
        navTo(GuideActivity.class);
        finish();
    }

    private void onLogin() {
        navToLogin();
    }

    private void onRefresh() {
        // 不在刷新状态中，防止重复点击
        if (!mRefreshing) {
            mRefreshing = true;
            // 隐藏所有按钮
            mBinding.hideErrTips();
            mBinding.hideAllButtons();
            mBinding.showLineLoadingProgress(true);
            // Buttons are hidden and the progress bar shown first; the load itself runs 10 ms
            // later through MessageHandler.
            MessageHandler.delay(10, () -> mSplashTasker.load());
        }
    }

    private void onInstall() {
        String newest_apk_path = getTvPreferences().getNewest_apk_path();
        // Install permission is requested only when the stored newest APK path points to an APK
        // file; otherwise the path is shown in a toast.
        if (Apks.isApkFile(newest_apk_path)) {
            requestInstallApkPermission();
        } else {
            toast("Invalid APK installation package: " + newest_apk_path);
        }
    }

    private void checkCrashLog(Runnable runnable) {
        try {
            // 检查异常日志
            Map<String, String> extras = new HashMap<>();
            // The current user name is attached to the crash report as an extra.
            extras.put("TV_CRASH_USER", ApiContext.getInstance().getUserName());
            CrashHandler.getInstance().checkIfHasErrors(extras);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // In finally, so the APK check still runs when the crash check throws.
            Trys.run(runnable);
        }
    }

    private void checkApkVersion(Runnable runnable) {
        // 1、判断用户是否有权限安装更新
        if (!Apks.canInstallApk(this)) {
            XLog.e("%s apk: can not install apk", TAG);
            Trys.run(runnable);
            return;
        }
        // 2、版本信息不可用
        List<Version> versions = ApiContext.getInstance().getVersions();
        if (Lists.isEmpty(versions)) {
            XLog.e("%s apk: versions empty", TAG);
            Trys.run(runnable);
            return;
        }
        // 3、获取比较各个渠道的版本信息
        Version version = Lists.find(versions, version_ -> VersionType.PLAYER_APK.isCode(version_.getType()) && version_.isOk());
        Version testVersion = Lists.find(versions, version_ -> VersionType.TEST_APK.isCode(version_.getType()) && version_.isOk());
        User user = ApiContext.getInstance().getUser();
        if (user == null || !UserFlag.TESTER.isInBits(user.getFlags())) {
            testVersion = null;
        }
        // 4、比较版本获取最新可下载的APK版本信息
        if (version != null && testVersion != null) {
            // The higher code wins and a tie goes to the test build: player 120 and test 120 picks
            // test; player 121 and test 120 picks player.
            if (version.getCode() > testVersion.getCode()) {
                checkIfNeedDownloadApkFile(version, runnable);
            } else {
                checkIfNeedDownloadApkFile(testVersion, runnable);
            }
        } else if (version != null) {
            checkIfNeedDownloadApkFile(version, runnable);
        } else if (testVersion != null) {
            checkIfNeedDownloadApkFile(testVersion, runnable);
        } else {
            Trys.run(runnable);
        }
    }

    private void checkIfNeedDownloadApkFile(Version version, Runnable runnable) {
        // 1、当前版本不低于服务器版本时直接跳过
        long versionCode = Apks.getVersionCode(this);
        XLog.i("%s checkIfNeedDownloadApkFile: current: %d, server: %d, %s", TAG, versionCode, version.getCode(), version.getName());
        // Skip when the installed code is not lower than the server's, for example installed 105
        // and server 104.
        if (versionCode >= Numbers.def(version.getCode())) {
            Trys.run(runnable);
            return;
        }
        // 2、当APK更新忽略时直接跳过
        Setting setting = ApiContext.getInstance().getSetting();
        int option = setting == null ? 0 : setting.getPlayer_upgrade_option();
        // Values 0 and 1, including 0 when settings are missing, skip the download; any other
        // value goes on to download.
        if (option == 0 || option == 1) {
            XLog.i("%s checkIfNeedDownloadApkFile: option: %d", TAG, option);
            Trys.run(runnable);
            return;
        }
        // 3、判断是否已经下载有最新APK，直接跳出安装界面
        TVPreferences tvPreferences = getTvPreferences();
        String newest_apk_path = tvPreferences.getNewest_apk_path();
        long apkFileVersionCode = Apks.getApkFileVersionCode(this, newest_apk_path);
        // A stored APK with a code at least the server's is offered for install right away. The
        // chain stops here and waits for the install button.
        if (Strs.isNotBlank(newest_apk_path) && apkFileVersionCode > 0 && apkFileVersionCode >= version.getCode()) {
            mBinding.setProgressTip(I18nProperty.SPLASH_INSTALL_TIP.getValue(),
                    Apks.getApkFileShowName(this, newest_apk_path)
            );
            mBinding.showInstallBtn();
            return;
        }
        // 4、立即下载有最新APK刷新界面显示下载提示和安装按钮
        tvPreferences.setNewest_apk_version_path(0L, "");
        // Success shows the install button and halts the chain; only failure of all URLs continues
        // to the data-file check.
        downloadApkFile(version, () -> {
            mBinding.setProgressTip(I18nProperty.SPLASH_INSTALL_TIP.getValue(),
                    Apks.getApkFileShowName(this, tvPreferences.getNewest_apk_path())
            );
            mBinding.showInstallBtn();
        }, () -> {
            XLog.i("%s checkIfNeedDownloadApkFile: download failed", TAG);
            Trys.run(runnable);
        });
    }

    private void downloadApkFile(Version version, Runnable runnable, Runnable failed) {
        String playUrl = ApiContext.getInstance().getDownloadV1Url(version);

        // Tries dwn_url, then bak_url, then the URL built by ApiContext. Each failure, a blank URL
        // included, starts the next try, and the third failure runs failed.
        downloadApkOnce(version, version.getDwn_url(), runnable, () ->
                downloadApkOnce(version, version.getBak_url(), runnable, () ->
                        downloadApkOnce(version, playUrl, runnable, () ->
                                Trys.run(failed))));
    }

    private void downloadApkOnce(Version version, String fileUrl, Runnable runnable, Runnable failed) {
        // 获取下载保存地址
        String apkName = VersionType.getPlayerApkName(version);
        // The download goes to a .tmp file in the cache directory, deleted first so each attempt
        // starts from no file.
        File file = Apks.getApkDownloadFileAtCacheDir(getContext(), apkName + ".tmp");
        Files.deleteFile(file);
        if (Strs.isBlank(fileUrl)) {
            Trys.run(failed);
            return;
        }
        String versionShowName = VersionType.getVersionShowName(version);
        mBinding.setUpgradeApkDownloadingProgress(versionShowName, 0);
        mBinding.showDownloadProgress();

        // 执行异步下载APK文件
        mDownloadApkService.url(fileUrl)
                .file(file)
                .async(true)
                .progress((total, done) -> runOnUiThread(() -> {
                    // Updates only when the total is known. Percent is done/total*100 capped at
                    // 100, e.g. 5 of 20 MB gives 25.
                    if (total > 0) {
                        mBinding.setUpgradeApkDownloadingProgress(versionShowName,
                                Math.min(done * 1.0F / total * 100.0F, 100.0F));
                    }
                }))
                // 下载完成
                .complete(result -> runOnUiThread(() -> {
                    String apkPath = result.getData() == null ? "" : result.getData();
                    XLog.i("%s Download apk completed: ok: %b, msg: %s, path: %s, url: %s",
                            TAG, result.ok(), result.getMsg(), apkPath, fileUrl);
                    // 下载APK文件
                    if (result.ok()) {
                        if (!Apks.isApkFile(apkPath)) {
                            Trys.run(failed);
                            return;
                        }
                        // 解包判断获取APK版本
                        long versionCode = Apks.getApkFileVersionCode(getContext(), apkPath);
                        // APK版本不对
                        if (versionCode < version.getCode()) {
                            Trys.run(failed);
                        }
                        // 版本正确，移动到正式文件
                        else {
                            // The .tmp file replaces the final-named file, and its path and code
                            // are stored for onInstall and the stored-APK check.
                            File apkTo = Apks.getApkDownloadFileAtCacheDir(getContext(), apkName);
                            Files.deleteFile(apkTo);
                            File apkFrom = new File(apkPath);
                            apkFrom.renameTo(apkTo);
                            // 记录最新APK版本和路径
                            getTvPreferences().setNewest_apk_version_path(versionCode, apkTo.getAbsolutePath());
                            Trys.run(runnable);
                        }
                    }
                    // 下载APK文件失败
                    else {
                        Trys.run(failed);
                    }
                }))
                // 开始下载
                .start();
    }

    private void checkDataFile(Runnable runnable) {
        List<Region> regions = ApiContext.getInstance().getRegions();
        // No regions means no data can be checked, so an error tip and the refresh button halt the
        // chain.
        if (Lists.isEmpty(regions)) {
            mBinding.setErrTipsIfGone(I18nProperty.SPLASH_NO_REGIONS.getValue());
            mBinding.showRefreshBtn();
            return;
        }
        // 1、本地需要判断的字段数据
        TVPreferences tvPreferences = getTvPreferences();
        StreamType[] types = {StreamType.LIVE, StreamType.VOD, StreamType.SERIES};
        // 2、需要重新下载的数据
        Map<StreamType, Region> downloadRegions = new HashMap<>();
        // Types whose local file is current are marked here and skip downloading.
        Map<StreamType, Boolean> ignoreCheckLangs = new HashMap<>();

        // 3、判断本地数据需要重新下载
        Version version = Lists.find(ApiContext.getInstance().getVersions(), version1 -> version1 != null && version1.isOk() && VersionType.STREAM_FILE.isCode(version1.getType()));
        for (StreamType type : types) {
            // 3.1、本地没有检测过数据，重新下载数据
            Integer region_id = tvPreferences.getStreamDataRegionId(type);
            XLog.i("%s check(info): type: %s, region_id: %d", TAG, type.name(), region_id);
            // With no stored region, the type lands in neither map and is downloaded from all its
            // regions.
            if (region_id == null) {
                continue;
            }
            // 3.2、本地区域无法匹配，重新下载数据
            Region region = Lists.find(regions, r -> r != null && r.getId() != null && r.getId().equals(region_id));
            if (region == null) {
                XLog.i("%s check(loss): type: %s, region_id: %d", TAG, type.name(), region_id);
                // The stored region no longer exists, so the type's stored region is reset and the
                // type downloads from all its regions.
                StreamCacheV2.resetStreamDataRegion(type, tvPreferences);
                continue;
            }
            // 3.3、本地数据缺失或文件已经丢失，重新下载数据
            String streamDataFilePath = tvPreferences.getStreamDataFilePath(type);
            File file = Strs.isBlank(streamDataFilePath) ? null : new File(streamDataFilePath);
            if (file == null || !file.exists() || !file.isFile()) {
                XLog.i("%s check(file): type: %s, path: %s", TAG, type.name(), streamDataFilePath);
                StreamCacheV2.resetStreamDataRegion(type, tvPreferences);
                continue;
            }

            // 3.4、本次访问无法解析数据，重新下载数据
            StreamFileFormat file_format = StreamCacheV2.parseFile(file, e -> StreamCacheV2.resetStreamDataRegion(type, tvPreferences));
            if (file_format == null) {
                continue;
            }
            // 3.5、本地数据文件版本变化，重新下载数据
            if (version != null && (!version.getCode().equals(file_format.getVersionCode()) || !version.getName().equals(file_format.getVersionName()))) {
                XLog.i("%s version(changed): type: %s, region_id: %d, version: %d -> %d, name: %s -> %s",
                        TAG, type.name(), region.getId(), file_format.getVersionCode(), version.getCode(), file_format.getVersionName(), version.getName());
                // 当前服务器上数据版本变化了，需要重新从服务器上获取数据
                downloadRegions.put(type, region);
                continue;
            }
            // 3.6、数据正常，本次不需要重新下载数据
            ignoreCheckLangs.put(type, true);
        }

        // 3.7、重新下载不影响使用的区域数据
        mDownloadStartMs = System.currentTimeMillis();
        // The three types share the bar in equal bands (0 to 33.333, 33.333 to 66.666, 66.666 to
        // 100) and run one after another, each starting the next.
        downloadStreamFile(0, 33.333F, StreamType.LIVE, ignoreCheckLangs.get(StreamType.LIVE), downloadRegions.get(StreamType.LIVE), regions, () ->
                downloadStreamFile(33.333F, 66.666F, StreamType.VOD, ignoreCheckLangs.get(StreamType.VOD), downloadRegions.get(StreamType.VOD), regions, () ->
                        downloadStreamFile(66.666F, 100, StreamType.SERIES, ignoreCheckLangs.get(StreamType.SERIES), downloadRegions.get(StreamType.SERIES), regions, () -> {
                            mBinding.setStreamDataDownloadingProgress(100F);
                            if (mBinding.isShowDownloadProgress()) {
                                // Waits out the rest of DELAY_MS only when the progress bar was
                                // shown; otherwise the login check runs at once.
                                MessageHandler.delay(Math.max(0, DELAY_MS - (System.currentTimeMillis() - mDownloadStartMs)), () -> Trys.run(runnable));
                            } else {
                                Trys.run(runnable);
                            }
                        })));
    }

    private void downloadStreamFile(float progress0, float progress1,
                                    StreamType type,
                                    Boolean ignoreCheckLang,
                                    Region downloadRegion,
                                    List<Region> regions,
                                    Runnable runnable) {
        try {
            // 1、判断是否跳过检测
            if (ignoreCheckLang != null && ignoreCheckLang) {
                XLog.i("%s Download ignore: type: %s, all regions: %d", TAG, type.name(), Lists.size(regions));
                Trys.run(runnable);
                return;
            }
            // 2、改变下载状态
            String language = ApiContext.getLanguage();
            mBinding.setStreamDataDownloadingProgress(progress0);
            mBinding.showDownloadProgress();

            // 3、筛选符合语言和直播流类型的数据区域
            List<Region> available = Lists.copy(regions, r -> r != null && type.isCode(r.getType()));
            Region.sortByLang(language, available);
            // 无需下载
            if (Lists.isEmpty(available)) {
                XLog.i("%s Download skip: type: %s, all regions: %d", TAG, type.name(), Lists.size(regions));
                Trys.run(runnable);
                return;
            }
            List<Region> sequence;
            // 3.1、之前下载过区域，排重后插入队列
            if (downloadRegion != null) {
                sequence = new ArrayList<>(available.size() + 10);
                sequence.add(downloadRegion);
                for (int i = 0; i < available.size(); i++) {
                    Region r = available.get(i);
                    if (!downloadRegion.getId().equals(r.getId())) {
                        sequence.add(r);
                    }
                }
            }
            // 3.2、之前没有下载过区域，执行原始循环
            else {
                sequence = available;
            }

            startDownloadStreamFile(progress0, progress1, type, sequence, runnable);
        } catch (Throwable throwable) {
            // An exception is only logged; the next type is not started from here.
            XLog.e("%s Download exception: type: %s, msg: %s", TAG, type.name(), throwable.getMessage());
        }
    }

    private void startDownloadStreamFile(float progress0, float progress1,
                                         StreamType type,
                                         List<Region> downloads,
                                         Runnable next) {
        new DataDownloadChainManager(downloads)
                .onStart(s -> runOnUiThread(() -> mBinding.setStreamDataDownloadingProgress(progress0)))
                .onProgress((total, done) -> runOnUiThread(() -> {
                    if (total > 0) {
                        // Progress within a band: done/total*33.333 added to the band start and
                        // capped at its end, so VOD at half done shows about 50.
                        float inc = (done * 1.0F / total) * 33.333F;
                        float tmp = inc + progress0;
                        mBinding.setStreamDataDownloadingProgress(Math.min(tmp, progress1));
                    }
                }))
                // 下载继续
                .onContinue((result, download) -> {
                    XLog.w("%s Download continue: type: %s, name: %s(%d), lang: %s, def: %d, seq: %d", TAG,
                            type.name(), download.getZh_name(), download.getId(), download.getLang(), download.getDef(), download.getSeq());
                    // Logs the region just tried and passes result.nok() back to the chain
                    // manager.
                    return result.nok();
                })
                // 下载失败
                .onFailure((result, download) -> runOnUiThread(() -> {
                    XLog.e("%s Download failure: type: %s, name: %s(%d), lang: %s, def: %d, seq: %d", TAG,
                            type.name(), download.getZh_name(), download.getId(), download.getLang(), download.getDef(), download.getSeq());
                    // Failure still fills the band and starts the next type, so one type's failure
                    // does not block the others.
                    mBinding.setStreamDataDownloadingProgress(progress1);
                    Trys.run(TAG, String.format("Download failure %s", type.name()), next);
                }))
                // 下载成功
                .onSuccess((download, format) -> runOnUiThread(() -> {
                    XLog.i("%s Download success: type: %s, name: %s(%d), lang: %s, def: %d, seq: %d", TAG,
                            type.name(), download.getZh_name(), download.getId(), download.getLang(), download.getDef(), download.getSeq());
                    mBinding.setStreamDataDownloadingProgress(progress1);
                    // 1、重置本地下载状态
                    TVApplication.resetRegionAndDataFile(format);
                    Trys.run(TAG, String.format("Download success %s(%d): version: %d/%s",
                            type.name(), format.getRegionType(), format.getVersionCode(), format.getVersionName()), next);
                }))
                .start();
    }

    private void checkLogin(Runnable runnable) {
        TVPreferences tvPreferences = getTvPreferences();
        // 1、获取记录的首次启动时间
        long trialPeriodStartMillis = tvPreferences.getTrial_period_start_millis();
        // The first run stores the current time as the trial start; later runs reuse the stored
        // value.
        if (trialPeriodStartMillis <= 0) {
            trialPeriodStartMillis = System.currentTimeMillis();
            tvPreferences.setTrial_period_start_millis(trialPeriodStartMillis);
        }
        // Whole minutes since the trial start: a start 90.5 minutes ago gives 90.
        long duration = (System.currentTimeMillis() - trialPeriodStartMillis) / (1000 * 60);
        // 2、判断加载设置信息是否失败
        Setting setting = ApiContext.getInstance().getSetting();
        if (setting == null) {
            mBinding.setErrTipsIfGone(I18nProperty.SPLASH_NO_SETTINGS.getValue());
            mBinding.showRefreshBtn();
            return;
        }
        // 3、未登录，以匿名用户登录，判断试用时间配置
        if (!ApiContext.getInstance().isLogin()) {
            // 3.1、播放器需要登录，跳转登录界面
            if (setting.isRequiredLogin()) {
                // When settings require login, anonymous users go straight to the login screen.
                navToLogin();
            }
            // 3.2、已经超过设置的试用时长
            else if (isTrialPeriodExpired(setting.getAnonymous_dur_minutes(), duration)) {
                mBinding.showLoginBtn();
                // 弹出提示，之后跳转登录界面
                ToastParam param = new ToastParam()
                        .content(I18nProperty.TRIAL_PERIOD_EXPIRED_LOGIN.getValue())
                        .autoCloseSecs(6);
                // The toast closes after 6 seconds, then the login screen opens; the login button
                // stays shown behind it.
                show(new ToastDialog(this, param), this::navToLogin);
            }
            // 3.3、未超过试用时长，执行检测下一步
            else {
                Trys.run(TAG, "checkNavToNext", runnable);
            }
        }
        // 4、已登录，执行检测下一步
        else {
            Trys.run(TAG, "checkNavToNext", runnable);
        }
    }

    private boolean isTrialPeriodExpired(Integer anonymousDuration, long duration) {
        // A null or non-positive setting means no trial limit. With a 60-minute setting, 60 or 90
        // elapsed minutes count as expired and 59 does not.
        return anonymousDuration != null && anonymousDuration > 0 && duration >= anonymousDuration;
    }

}
