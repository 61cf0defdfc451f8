/*
 * Runs a background loop that periodically fetches data version records from the API and hands
 * them to the service dispatcher. onCreate records the app version code and starts a single-thread
 * executor running the task; onDestroy shuts it down, which ends the loop at its next check.
 * Within the task an atomic state flag lets only one fetch or one dispatch be in flight: a tick
 * with no stored versions fetches them once the polling interval has passed, and a tick with
 * stored versions dispatches them and clears them when dispatch completes. The binder exposes the
 * service instance to bound clients.
 */
package org.quatetix.tv.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.service.support.ServiceContext;
import org.quatetix.tv.player.service.support.ServiceDispatcher;
import org.quatetix.tv.player.utils.Apks;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.VersionType;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Threads;
import org.quatetix.tv.support.utils.Trys;

public class TVMainService extends Service implements ServiceContext {

    public static final String ACTION = "org.quatetix.tv.player.service.TVMainService";

    private static final String TAG = "【TVMain】";
    /**
     * Five minutes in milliseconds, the floor for the polling interval.
     */
    private static final long DEFAULT_MIN_REQUEST_INTERVAL_IN_MILLIS = 5 * 60 * 1000;

    /**
     * Static so other code can read it; set from the installed package in onCreate.
     */
    public static long APK_VERSION_CODE = 0;
    private TVMainBinder mBinder = new TVMainBinder();

    private ExecutorService mExecutor;

    /**
     * Checkpoint sent with each version request, updated from the last non-null lastChkVersion in
     * a sorted response.
     */
    private Long mLastChkVersion;

    @Override
    public IBinder onBind(Intent intent) {
        XLog.i("%s onBind ...", TAG);
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XLog.i("%s onStartCommand: flags: %d, startId: %d", TAG, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        XLog.i("%s onCreate ...", TAG);
        // Any previous executor is shut down before a new one is created and given a fresh task.
        Trys.run(TAG, "onCreate", () -> {
            APK_VERSION_CODE = Apks.getVersionCode(this);
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
            mExecutor = Executors.newSingleThreadExecutor();
            mExecutor.execute(new TVMainTask());
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XLog.i("%s onDestroy ...", TAG);
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
    }

    @Override
    public TVPreferences getTvPreferences() {
        return new TVPreferences(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public class TVMainBinder extends Binder {
        public TVMainService getService() {
            return TVMainService.this;
        }
    }

    private class TVMainTask implements Runnable {

        /**
         * 0 means idle, 1 a version fetch in flight, 2 a dispatch in flight. The value 9, or the
         * executor shut down in onDestroy, ends the run loop.
         */
        private AtomicInteger loading = new AtomicInteger(0);
        private List<Version> mVersions;

        /**
         * Starts at task creation, so the first fetch waits a full interval, at least five
         * minutes, after the service starts.
         */
        private long lastGetDataVersionsInMillis = System.currentTimeMillis();

        /**
         * 判断是否获取版本
         * @return true-可以获取，false-等待下次
         */
        private boolean isCanGetDataVersions() {
            try {
                Setting setting = ApiContext.getInstance().getSetting();
                // Polling seconds become milliseconds and never go below the floor: 600 seconds
                // gives max(300000, 600000) = 600000 ms, while 60 seconds still gives 300000 ms. A
                // missing setting falls back to the floor, and an exception returns false.
                int mins = setting == null || setting.getPolling_interval_secs() == null ? 0 : setting.getPolling_interval_secs();
                long interval = Math.max(DEFAULT_MIN_REQUEST_INTERVAL_IN_MILLIS, mins * 1000);

                long chkInMillis = System.currentTimeMillis() - lastGetDataVersionsInMillis;

                return chkInMillis >= interval;
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            return false;
        }

        @Override
        public void run() {
            boolean isRun = true;
            while (isRun) {
                try {
                    // The loop ends when the state is 9 or the executor has been shut down;
                    // otherwise it ticks every 6 seconds.
                    if (loading.get() == 9 || mExecutor.isShutdown()) {
                        isRun = false;
                        break;
                    }

                    XLog.i("%s Task run(apk-version: %d)...", TAG, APK_VERSION_CODE);

                    // Only an idle state advances; while a fetch or dispatch is in flight the tick
                    // just sleeps.
                    if (loading.compareAndSet(0, 1)) {
                        if (this.mVersions == null || this.mVersions.isEmpty()) {
                            if (isCanGetDataVersions()) {
                                this.getDataVersions(versions -> {
                                    this.loading.set(0);
                                    // The callback also runs on failure with null versions, so the
                                    // timestamp still resets and a failed fetch is retried only
                                    // after another full interval.
                                    lastGetDataVersionsInMillis = System.currentTimeMillis();
                                    this.mVersions = versions;
                                });
                            } else {
                                this.loading.set(0);
                            }
                        } else {
                            // The state is returned to idle first because dispatcher claims it
                            // with its own compare-and-set from 0 to 2.
                            this.loading.set(0);
                            this.dispatcher();
                        }
                    }

                    Threads.sleep(6000);
                } catch (Exception e) {
                    XLog.i("%s Task run: %s", TAG, e.getMessage());
                }
            }
        }

        private void dispatcher() {
            try {
                if (loading.compareAndSet(0, 2)) {
                    if (this.mVersions == null || this.mVersions.isEmpty()) {
                        this.loading.set(0);
                        return;
                    }
                    // The state stays at 2 until the dispatcher's completion callback resets it
                    // and clears the versions, so the next tick fetches again.
                    ServiceDispatcher.getInstance().dispatcher(TVMainService.this, this.mVersions, () -> {
                        this.loading.set(0);
                        this.mVersions = null;
                    });
                }
            } catch (Exception e) {
                // On an exception the state and versions are reset so the loop does not stay
                // blocked.
                e.printStackTrace();
                this.loading.set(0);
                this.mVersions = null;
            }
        }

        private void getDataVersions(Callback<List<Version>> callback) {
            Map<String, String> params = ApiParams.create_version_params(null, mLastChkVersion);
            ApiGateway.getInstance().request(org.quatetix.tv.player.api.enums.Service.VERSIONS, params, (Result<List<Version>> result) -> {
                if (result.nok()) {
                    XLog.e("%s task.getDataVersions: %b(%d): %s", TAG, result.ok(), result.getCode(), result.getMsg());
                    // Each early return still calls back with null, which releases the loading
                    // state held by the caller.
                    Trys.run(callback, (List<Version>) null);
                    return;
                }
                if (result.getData() == null) {
                    XLog.e("%s task.getDataVersions: data is null", TAG);
                    Trys.run(callback, (List<Version>) null);
                    return;
                }
                if (!(result.getData() instanceof List)) {
                    XLog.e("%s task.getDataVersions: data is not list", TAG);
                    Trys.run(callback, (List<Version>) null);
                    return;
                }

                List<?> data = result.getData();
                XLog.e("%s task.getDataVersions: version loaded: size: %d", TAG, Lists.size(data));
                List<Version> versions = new ArrayList<>();
                for (int i = 0, s = data.size(); i < s; i++) {
                    Object o = data.get(i);
                    Version version = o instanceof Version ? (Version) o : null;
                    // Elements that are not Version objects or fail isOk are dropped.
                    if (version != null && version.isOk()) {
                        versions.add(version);
                    }
                }

                if (!versions.isEmpty()) {
                    Version[] arr = versions.toArray(new Version[versions.size()]);
                    // Stream file versions sort ahead of all others, and ties are ordered by
                    // ascending id; for example ids 5 (other), 3 (stream file) and 1 (other) end
                    // up as 3, 1, 5.
                    Arrays.sort(arr, (v1, v2) -> {
                        boolean s1 = VersionType.STREAM_FILE.isCode(v1.getType());
                        boolean s2 = VersionType.STREAM_FILE.isCode(v2.getType());
                        if (s1 != s2){
                            return s1 ? -1 : 1;
                        }
                        return v1.getId().compareTo(v2.getId());
                    });
                    versions.clear();
                    for (Version v : arr) {
                        // A later version in sorted order overwrites an earlier checkpoint, so the
                        // last non-null value wins.
                        if (v.lastChkVersion != null) {
                            mLastChkVersion = v.lastChkVersion;
                        }
                        versions.add(v);
                    }
                }

                XLog.e("%s task.getDataVersions: version checked: size: %d", TAG, Lists.size(versions));
                Trys.run(callback, versions);
            });
        }
    }
}
