/*
 * Runs the splash screen's startup requests side by side and reports once every one has finished.
 * createTasks builds one Tasker per service, and load resets their flags and starts each runner.
 * Every runner ends by passing its Tasker, carrying the request's outcome, to loadCompleted.
 * loadCompleted marks the task done on the UI thread, recounts successes, failures and pending
 * tasks, and moves the progress bar. When nothing is pending it calls loadComplete, which prepares
 * the stream cache and then invokes the caller's callback with whether no task failed. Most
 * loaders also store what they fetched in the shared ApiContext.
 */
package org.quatetix.tv.player.activity.utils;

import com.elvishew.xlog.XLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.activity.SplashActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiModel;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.SplashViewBinding;
import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.player.model.data.I18n;
import org.quatetix.tv.player.model.data.Keyboard;
import org.quatetix.tv.player.model.data.Privacy;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Status;
import org.quatetix.tv.player.model.data.Tag;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.utils.Androids;
import org.quatetix.tv.player.utils.Apks;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.ErrorCode;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.UserFlag;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.I18nStrings;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class SplashTasker {

    /**
     * Result code meaning the region is disabled: autologin matches it from the server, and
     * isDisableRegion sets it itself when the disable value is exactly 1.
     */
    public static final int PERMISSION_DENIED = 50015;
    private static final String TAG = "【Tasker】";

    /**
     * One startup step: the service it covers, the runner that performs it, and its outcome. load
     * resets ok and completed, setResult fills ok, errCode and msg, and loadCompleted sets
     * completed. The query methods count a task as failed only once it is completed.
     */
    public static class Tasker {
        private Service service;
        private boolean ok;
        private boolean completed;
        private Callback<Tasker> run;
        private int errCode;
        private String msg;

        public Tasker(Service service, Callback<Tasker> run) {
            this.service = service;
            this.run = run;
            this.ok = false;
            this.completed = false;
        }

        /**
         * Copies ok, code and message from the result and returns this, so runners can pass the
         * call straight into loadCompleted.
         */
        public Tasker setResult(Result<?> result) {
            ok = result.ok();
            errCode = result.getCode();
            msg = result.getMsg();
            return this;
        }

    }

    private SplashActivity mActivity;
    private SplashViewBinding mBinding;
    private Callback<Boolean> mLoadCompleteCallback;
    private List<Tasker> mAllTasks;
    /**
     * Set in both the constructor and load; loadComplete measures the minimum splash time from it.
     */
    private long startMs;


    public SplashTasker(SplashActivity activity, SplashViewBinding binding, Callback<Boolean> loadCompleteCallback) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mLoadCompleteCallback = loadCompleteCallback;

        // Runs before the tasks exist so that loadI18nProperties and loadVersion see cleared
        // strings and a null version list rather than state left from an earlier splash.
        clean();
        startMs = System.currentTimeMillis();
        mAllTasks = createTasks();
    }

    public void clean() {
        I18nStrings.cleanAll();
        ApiContext.getInstance().setVersions(null);
    }

    /**
     * Eleven tasks; this is the order load starts them, but they complete in whatever order the
     * responses arrive. The AUTO_LOGIN task covers either the login or, when no token is stored,
     * only the region-disable check.
     */
    private List<Tasker> createTasks() {
        List<Tasker> all = new ArrayList<>(20);
        all.add(new Tasker(Service.AUTO_LOGIN, (tasker) -> {
            autologin(tasker);
        }));
        all.add(new Tasker(Service.MENU, (tasker) -> {
            loadMenu(tasker);
        }));
        all.add(new Tasker(Service.I18N, (tasker) -> {
            loadI18nProperties(tasker);
        }));
        all.add(new Tasker(Service.VERSIONS, (tasker) -> {
            loadVersion(tasker);
        }));
        all.add(new Tasker(Service.SETTING, (tasker) -> {
            loadSetting(tasker);
        }));
        all.add(new Tasker(Service.KEYBOARDS, (tasker) -> {
            loadKeyboards(tasker);
        }));
        all.add(new Tasker(Service.TAGS, (tasker) -> {
            loadTags(tasker);
        }));
        all.add(new Tasker(Service.COUNTRIES, (tasker) -> {
            loadCountries(tasker);
        }));
        all.add(new Tasker(Service.ADS, (tasker) -> {
            loadAds(tasker);
        }));
        all.add(new Tasker(Service.REGIONS, (tasker) -> {
            loadRegions(tasker);
        }));
        all.add(new Tasker(Service.PRIVACY, (tasker) -> {
            loadPrivacy(tasker);
        }));
        return all;
    }

    /**
     * True only when a task for this service has completed and failed; a running task, or a
     * service with no task, gives false.
     */
    public boolean isServiceFailed(Service service) {
        int size = Lists.size(mAllTasks);
        for (int i = 0; i < size; i++) {
            Tasker tasker = mAllTasks.get(i);
            if (tasker.service != service)
                continue;
            if (tasker.completed && !tasker.ok)
                return true;
        }
        return false;
    }

    /**
     * True when any task for a different service has completed and failed; pending tasks don't
     * count.
     */
    public boolean hasOtherFailed(Service service) {
        int size = Lists.size(mAllTasks);
        for (int i = 0; i < size; i++) {
            Tasker tasker = mAllTasks.get(i);
            if (tasker.service == service)
                continue;
            if (tasker.completed && !tasker.ok)
                return true;
        }
        return false;
    }

    /**
     * True when every other task has completed; the given service's own state is ignored.
     * retryCheck_PENDING_MEMBER_EXPIRE_DATE uses this to show its retry tip only when login is the
     * last thing still running.
     */
    public boolean isOnlyRunning(Service service) {
        int size = Lists.size(mAllTasks);
        for (int i = 0; i < size; i++) {
            Tasker tasker = mAllTasks.get(i);
            if (tasker.service == service)
                continue;
            if (!tasker.completed)
                return false;
        }
        return true;
    }

    /**
     * Can be called again to retry. The progress bar's maximum is the task count, and progress
     * counts only successful tasks.
     */
    public void load() {
        startMs = System.currentTimeMillis();
        int size = mAllTasks.size();
        mBinding.line_progress_bar.setMax(size);
        mBinding.line_progress_bar.setProgress(0);
        mBinding.setProgressTip(I18nProperty.SPLASH_LOADING_TIP);
        // All flags are reset in a separate pass before any runner starts, so a task that
        // completes during the start loop is never counted alongside stale flags from an earlier
        // round.
        for (int i = 0; i < size; i++) {
            Tasker tasker = mAllTasks.get(i);
            tasker.ok = false;
            tasker.completed = false;
        }
        for (int i = 0; i < size; i++) {
            Tasker tasker = mAllTasks.get(i);
            Trys.run(TAG, String.format("%s loading ...", tasker.service.name()), tasker.run, tasker);
        }
    }

    /**
     * synchronized only guards posting the runnable; marking the task and counting run inside it
     * on the UI thread, so every change to completed happens on one thread in posting order.
     * Example with 11 tasks: 9 ok, 1 failed and 1 pending sets progress 9 and waits; when the last
     * one then succeeds, incomplete becomes 0 and loadComplete(false) runs because errorCount is
     * 1.
     */
    private synchronized void loadCompleted(Tasker tasker) {
        mActivity.runOnUiThread(() -> {
            tasker.completed = true;
            if (!tasker.ok) {
                // Each failure replaces the shown error, so the most recent failing task's message
                // is the one visible.
                mBinding.setErrTips(tasker.msg);
            }
            int total = mAllTasks.size();
            int completed = 0;
            int incomplete = 0;
            int errorCount = 0;
            int size = mAllTasks.size();
            for (int i = 0; i < size; i++) {
                Tasker task = mAllTasks.get(i);
                if (task.completed) {
                    if (task.ok) {
                        completed++;
                    } else {
                        errorCount++;
                    }
                } else
                    incomplete++;
            }

            mBinding.line_progress_bar.setProgress(completed);
            XLog.d("%s %s loaded: %d/%d, incomplete: %d, errors: %d",
                    TAG, tasker.service.name(), completed, total, incomplete,errorCount
            );
            // loadComplete is reached only from here, once no task is pending.
            if (incomplete == 0) {
                loadComplete(errorCount == 0);
            }
        });
    }

    /**
     * completed is true only when no task failed; with no callback nothing here runs. The cache's
     * error argument is ignored. The callback waits for whatever remains of 3000 ms since startMs:
     * after 1200 ms of loading it waits 1800 ms, and after 3000 ms or more it waits 0.
     */
    private void loadComplete(boolean completed) {
        if (mLoadCompleteCallback != null) {
            // APK cleanup goes through Trys.run before the cache is initialised and the callback
            // is scheduled.
            Trys.run(() -> {
                Apks.cleanApkDownloadDir(mActivity, mActivity.getTvPreferences());
            });

            // 实例化缓存
            StreamCacheV2.initializing(mActivity.getTvPreferences(), (error) -> {
                // 至少显示3秒的logo
                MessageHandler.delay(Math.max(0, 3000 - (System.currentTimeMillis() - startMs)), () -> mLoadCompleteCallback.doWith(completed));
            });
        }

    }

    /**
     * Without a stored token, the task becomes only the region-disable check. With one, auto-login
     * is sent with the ANDROID_ID. On success the token held in ApiContext is saved to
     * preferences. A null user fails the task with 404, and a user flagged
     * PENDING_MEMBER_EXPIRE_DATE delays completion for status polling. A PERMISSION_DENIED code
     * gets the localized region tip as its message; every other result is passed through
     * unchanged.
     */
    private void autologin(Tasker tasker) {
        String access_token = mActivity.getTvPreferences().getAccess_token();
        if (Strs.isBlank(access_token)) {
            // The asOk result is only a carrier: isDisableRegion overwrites its code and message
            // with the disable response's.
            isDisableRegion(tasker, Result.asOk());
        } else {
            Map<String, String> context = ApiParams.create_autologin_params(access_token);
            String androidId = Androids.get_android_id(mActivity);
            context.put("ANDROID_ID", androidId);
            mActivity.requestServiceOnUiThread(Service.AUTO_LOGIN, context, User.class, (result) -> {
                XLog.i("%s auto login: ok: %b(%d), msg: %s", TAG, result.ok(), result.getCode(), result.getMsg());
                Trys.run(() -> {
                    if (result.ok()) {
                        mActivity.getTvPreferences().setAccess_token(ApiContext.getInstance().getAccess_token());
                        User user = result.getData();
                        if (user == null) {
                            loadCompleted(tasker.setResult(Result.asNotOk(HttpURLConnection.HTTP_NOT_FOUND, "Unknown user information")));
                        } else if (UserFlag.PENDING_MEMBER_EXPIRE_DATE.isInBits(user.getFlags())) {
                            // Polling starts at attempt 1 of a limit of 10.
                            retryCheck_PENDING_MEMBER_EXPIRE_DATE(tasker, result, 1, 10);
                        } else {
                            loadCompleted(tasker.setResult(result));
                        }
                    } else if (result.getCode() == PERMISSION_DENIED) {
                        result.setMsg(I18nProperty.DISABLE_REGION_TIPS.getValue());
                        loadCompleted(tasker.setResult(result));
                    } else if (ErrorCode.isNetworkErrors(result.getCode())) {
                        loadCompleted(tasker.setResult(result));
                    } else {
                        // 鉴权失败
                        loadCompleted(tasker.setResult(result));
                    }
                });
            });
        }
    }

    /**
     * Polls the STATUS service for "PENDING_MEMBER" every 3000 ms. With retries starting at 1 and
     * total_retries 10, attempts 1 to 9 poll, and on reaching 10 it gives up, about 27 s at most.
     * Either way the task completes with the original login result, so running out of retries
     * doesn't fail it. A complete status whose payload parses to a user with an id and a non-blank
     * regid replaces the user in ApiContext.
     */
    private void retryCheck_PENDING_MEMBER_EXPIRE_DATE(Tasker tasker, Result<?> user_info_result, int retries, int total_retries) {
        if (retries >= total_retries) { // 超过重试的次数
            loadCompleted(tasker.setResult(user_info_result));
        } else {
            // Shows the retry count only when every other task is done, so the general loading tip
            // isn't replaced while other tasks still run.
            if (isOnlyRunning(Service.AUTO_LOGIN)) {
                mBinding.setProgressTip(mBinding.addAppendRetries(I18nProperty.SPLASH_INITIAL_TIP.getValue(), retries), null);
            }
            MessageHandler.delay(3000, () -> {
                mActivity.requestServiceOnUiThread(Service.STATUS, ApiParams.create_status_params("PENDING_MEMBER"), Status.class, (result) -> {
                    XLog.i("%s load status: ok: %b(%d), retries: %d, msg: %s", TAG, result.ok(), result.getCode(), retries, result.getMsg());
                    Status status = result.getData();
                    if (status != null && status.isComplete()) {
                        Trys.run(() -> {
                            User user = ApiModel.parseUser0(status.getPayload());
                            if (user != null && user.getId() != null && !Strs.isBlank(user.getRegid())) {
                                ApiContext.getInstance().setUser(user);
                            }
                        });
                        loadCompleted(tasker.setResult(user_info_result));
                    } else {
                        retryCheck_PENDING_MEMBER_EXPIRE_DATE(tasker, user_info_result, retries + 1, total_retries);
                    }
                });
            });
        }
    }

    private void loadMenu(Tasker tasker) {
        // The menu list isn't stored here; only the request's outcome is recorded.
        mActivity.requestServiceOnUiThread(Service.MENU, ApiParams.create_menu_params(null, null), (Result<List<TabMenu>> result) -> {
            XLog.i("%s load menu: ok: %b(%d), count: %d, msg: %s", TAG, result.ok(), result.getCode(), result.getDataSize(), result.getMsg());
            List data = result.getData();
            loadCompleted(tasker.setResult(result));
        });
    }

    /**
     * Skips the request when strings are already present, which after the constructor's clean
     * happens only on a repeated load. A failed response adds nothing but still completes the task
     * as failed.
     */
    private void loadI18nProperties(Tasker tasker) {
        if (!I18nStrings.isEmpty()) {
            loadCompleted(tasker.setResult(Result.asOk()));
        } else {
            mActivity.requestServiceOnUiThread(Service.I18N, ApiParams.create_i18n_params(), (Result<List<I18n>> result) -> {
                XLog.i("%s load i18n: ok: %b(%d), count: %d, msg: %s", TAG, result.ok(), result.getCode(), result.getDataSize(), result.getMsg());
                if (result.ok() && result.getData() instanceof List) {
                    I18nStrings.addProperties(result.getData());
                }
                loadCompleted(tasker.setResult(result));
            });
        }
    }

    /**
     * Same rule as loadI18nProperties: an existing non-empty version list is reused and counts as
     * success.
     */
    private void loadVersion(Tasker tasker) {
        if (!Lists.isEmpty(ApiContext.getInstance().getVersions())) {
            loadCompleted(tasker.setResult(Result.asOk()));
        } else {
            mActivity.requestServiceOnUiThread(Service.VERSIONS, ApiParams.create_version_params(null, null), (Result<List<Version>> result) -> {
                XLog.i("%s load version: ok: %b(%d), count: %d, msg: %s", TAG, result.ok(), result.getCode(), result.getDataSize(), result.getMsg());
                if (result.ok() && result.getData() instanceof List) {
                    ApiContext.getInstance().setVersions(result.getData());
                }
                loadCompleted(tasker.setResult(result));
            });
        }
    }

    private void loadSetting(Tasker tasker) {
        mActivity.requestServiceOnUiThread(Service.SETTING, ApiParams.create_setting_params(), Setting.class, (result) -> {
            XLog.i("%s load setting: ok: %b(%d), msg: %s", TAG, result.ok(), result.getCode(), result.getMsg());
            // Stores the setting only when the response is ok and carries data.
            if (result.ok() && result.getData() != null) {
                ApiContext.getInstance().setSetting(result.getData());
            }
            loadCompleted(tasker.setResult(result));
        });
    }

    private void loadKeyboards(Tasker tasker) {
        mActivity.requestServiceOnUiThread(Service.KEYBOARDS, ApiParams.create_keyboard_params(), (Result<List<Keyboard>> result) -> {
            XLog.i("%s load keyboards: ok: %b(%d), msg: %s", TAG, result.ok(), result.getCode(), result.getMsg());
            // Unlike loadSetting, there is no null check: an ok response passes its data, even
            // null, to ApiContext.
            if (result.ok()) {
                ApiContext.getInstance().setKeyboards(result.getData());
            }
            loadCompleted(tasker.setResult(result));
        });
    }

    private void loadTags(Tasker tasker) {
        mActivity.requestServiceOnUiThread(Service.TAGS, ApiParams.create_tags_params(), (Result<List<Tag>> result) -> {
            XLog.i("%s load tags: ok: %b(%d), msg: %s", TAG, result.ok(), result.getCode(), result.getMsg());
            if (result.ok()) {
                ApiContext.getInstance().setTags(result.getData());
            }
            loadCompleted(tasker.setResult(result));
        });
    }

    private void loadCountries(Tasker tasker) {
        // Goes through ApiGateway directly with empty parameters and stores nothing. loadCompleted
        // posts to the UI thread itself, so the thread this callback runs on doesn't affect the
        // counting.
        ApiGateway.getInstance().request(Service.COUNTRIES, new HashMap<>(), (result) -> {
            XLog.i("%s load countries: ok: %b(%d), msg: %s", TAG, result.ok(), result.getCode(), result.getMsg());
            loadCompleted(tasker.setResult(result));
        });
    }

    private void loadAds(Tasker tasker) {
        mActivity.requestServiceOnUiThread(Service.ADS, ApiParams.create_ads_params(), (Result<List<Admob>> result) -> {
            XLog.i("%s load ads: ok: %b(%d), msg: %s", TAG, result.ok(), result.getCode(), result.getMsg());
            if (result.ok()) {
                ApiContext.getInstance().setAds(result.getData());
            }
            loadCompleted(tasker.setResult(result));
        });
    }

    private void loadRegions(Tasker tasker) {
        mActivity.requestServiceOnUiThread(Service.REGIONS, ApiParams.create_regions_params(), (Result<List<Region>> result) -> {
            XLog.i("%s load regions: ok: %b(%d), count: %d, msg: %s", TAG, result.ok(), result.getCode(), result.getDataSize(), result.getMsg());
            if (result.ok()) {
                ApiContext.getInstance().setRegions(result.getData());
            }
            loadCompleted(tasker.setResult(result));
        });
    }

    /**
     * The passed result takes the disable response's code and message before the task completes
     * with it. On an ok response, a non-Integer value counts as 0. Any non-zero value marks the
     * region disabled in ApiContext, but only 1 also sets PERMISSION_DENIED with the localized
     * tip, so a value of 2 sets the flag and leaves the code unchanged.
     */
    private void isDisableRegion(Tasker tasker, Result<?> result) {
        mActivity.requestServiceOnUiThread(Service.DISABLE, ApiParams.create_disable_params(), Integer.class, (disable_result) -> {
            XLog.i("%s disable: ok: %b(%d), msg: %s", TAG, disable_result.ok(), disable_result.getCode(), disable_result.getMsg());
            if (disable_result.ok()) {
                int disable = disable_result.getData() instanceof Integer ? (Integer) disable_result.getData() : 0; // 0表示正常
                ApiContext.getInstance().setDisableRegion(disable != 0);
                if (disable == 1) {
                    disable_result.set(PERMISSION_DENIED, I18nProperty.DISABLE_REGION_TIPS.getValue());
                }
            }
            result.setCode(disable_result.getCode());
            result.setMsg(disable_result.getMsg());
            loadCompleted(tasker.setResult(result));
        });
    }

    /**
     * Always completes the task with asOk, so a privacy failure never adds to the error count or
     * blocks the splash; the privacy data is saved locally only on an ok response.
     */
    private void loadPrivacy(Tasker tasker) {
        mActivity.requestServiceOnUiThread(Service.PRIVACY, PrivacyUtils.build_privacy_params(mActivity.getContext()), Privacy.class, (result) -> {
            XLog.i("%s load privacy: ok: %b(%d), msg: %s", TAG, result.ok(), result.getCode(), result.getMsg());
            if (result.ok()) {
                PrivacyUtils.savePrivacyToLocal(result.getData());
            }
            loadCompleted(tasker.setResult(Result.asOk()));
        });
    }

}
