/*
 * Boots the app process. On creation it records itself as the process-wide instance, starts
 * logging, message and crash handling, then runs setup that applies the saved locale, prepares
 * cache storage, records the APK version code, initializes the API context from saved preferences,
 * preloads the icon typeface and initializes image loading. Failures in either stage are logged
 * and swallowed, so the process keeps running with whatever was set up before the failure. Other
 * code reaches this object through getInstance, and resetRegionAndDataFile uses it to switch the
 * current stream data file for one stream type and clear that type's caches.
 */
package org.quatetix.tv;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.elvishew.xlog.XLog;

import java.util.Locale;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.cache.MenuCache;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.api.cache.StreamFileFormat;
import org.quatetix.tv.player.utils.Apks;
import org.quatetix.tv.player.utils.CrashHandler;
import org.quatetix.tv.player.utils.DataStorage;
import org.quatetix.tv.player.utils.Images;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.XLogBuilder;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class TVApplication extends Application {
    private static final String TAG = "【APP】";
    private static final String TV_TYPEFACE_FILE_NAME = "tv_icon_font.ttf";
    /**
     * Set in onCreate and null before then; while null, getInstance returns null and
     * resetRegionAndDataFile does nothing.
     */
    private static TVApplication instance;
    /**
     * Static so every caller shares one loaded font; it stays null after a failed load, so the
     * next getDefaultTypeface call tries again.
     */
    private static Typeface tvTypeface;

    public void onCreate() {
        super.onCreate();
        // Assigned before any setup step so code running during setup can already reach the
        // application through getInstance.
        instance = this;
        try {
            // Logging starts first so the later steps, and any exception they throw, can be
            // logged.
            XLogBuilder.init();
            MessageHandler.getInstance();
            CrashHandler.getInstance().init(this);
            setupSettings();
            XLog.i("【APP】 Starting...");
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("【APP】 onCreate Exception", e);
        }
    }

    public static TVApplication getInstance() {
        return instance;
    }

    private void setupSettings() {
        try {
            TVPreferences pref = new TVPreferences(this);
            setDefaultLocale();
            DataStorage.createDefaultDataStorage(getExternalCacheDir());
            ApiParams.APK_VERSION_CODE = Apks.getVersionCode(this);
            // The id passed here can be empty or null; see getGoogleADApplicationId.
            ApiContext.init(getApplicationContext(), getGoogleADApplicationId());
            ApiContext.setup(pref);
            // Called only to load and cache the typeface; the returned value is not needed here.
            getDefaultTypeface();
            Images.init(getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.e("【APP】 SetupSettings exception", e);
        }
    }

    public void setDefaultLocale() {
        Trys.run(() -> {
            TVPreferences pref = new TVPreferences(this);
            String localeTag = pref.getAppLocale();
            // A blank or unset stored tag leaves the API locale as it is; only a non-blank tag
            // such as "pt-BR" is parsed and passed on.
            if (Strs.isNotBlank(localeTag)) {
                Locale appLocale = Locale.forLanguageTag(localeTag);
                if (appLocale != null) {
                    ApiContext.onLocaleChanged(appLocale);
                }
            }
        });
    }

    public Typeface getDefaultTypeface() {
        if (tvTypeface == null) {
            try {
                tvTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), TV_TYPEFACE_FILE_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tvTypeface;
    }

    public long getVersionCode() {
        return Apks.getVersionCode(getApplicationContext());
    }

    public String getVersionName() {
        // Stays null when there is no package manager, when the package is not found, or when no
        // package info comes back.
        String versionName = null;
        PackageManager pkgManager = getPackageManager();
        PackageInfo packageInfo = null;
        if (pkgManager != null) {
            try {
                packageInfo = pkgManager.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return versionName;
            }
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public String getGoogleADApplicationId() {
        String applicationId = "";
        try {
            // 128 is PackageManager.GET_META_DATA, which is required for appInfo.metaData to be
            // filled in.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 128);
            if (appInfo != null) {
                // Gives null when the key is absent; when the manifest has no meta-data at all,
                // the exception is caught and the empty string is returned.
                applicationId = appInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            }
        } catch (Exception e) {
        }
        return applicationId;
    }

    /**
     * Synchronized on the class so two calls cannot interleave their switch-and-clean steps.
     */
    public static synchronized void resetRegionAndDataFile(StreamFileFormat streamFile) {
        try {
            // Skips everything before onCreate has run, for a null file, and (below) when the
            // file's region type code maps to no StreamType.
            if (!(instance == null || streamFile == null)) {
                StreamType cat = StreamType.byCode(streamFile.getRegionType());
                if (cat != null) {
                    // Marks the file as current for its type, then clears that type's stream and
                    // menu caches.
                    StreamCacheV2.useAsCurrentStreamFile(streamFile, new TVPreferences(instance), true);
                    StreamCacheV2.doCleanCache(cat);
                    MenuCache.doCleanCache(cat);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.e("%s resetRegionAndDataFile exception: %s", TAG, e.getMessage());
        }
    }
}
