/*
 * Reads and writes app settings in one private SharedPreferences file, with a typed getter and
 * setter per setting. Most values, numbers included, are stored as strings and parsed back through
 * Objs.toLong or Objs.toInteger; only the trial start time is stored as a long. Every write goes
 * through an editor and commit, so it is saved before the setter returns. Stream data settings
 * exist once per stream type under separate keys, and the StreamType-based methods pick the key. A
 * StreamType other than LIVE, VOD or SERIES is ignored by setters and gets null (or -1 for region
 * ids) from getters.
 */
package org.quatetix.tv;

import android.content.Context;
import android.content.SharedPreferences;

import org.quatetix.tv.player.utils.Objs;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.utils.Strs;

public class TVPreferences {
    public static final String APP_LOCALE = "app_locale";
    private static final String FILE_NAME = "tv.preferences";
    public static final String LAST_LOGIN_ACCOUNT = "last_login_account";
    public static final String LAST_SEARCH_KEYWORDS = "last_search_keywords";
    public static final String NEWEST_APK_PATH = "newest_apk_path";
    public static final String NEWEST_APK_VERSION = "newest_apk_version";
    public static final String PREF_KEY_ACCESS_TOKEN = "access_token";
    public static final String PREF_KEY_ACTIVATION_CODE = "activation_code";
    public static final String PREF_KEY_DOWNLOAD_APK_TASK_STATUS = "download_apk_task_status";
    public static final String PREF_KEY_SAFE_LOCK_PASSWORD = "safe_lock_password";
    public static final String STREAM_DATA_LIVE_FILE_PATH = "stream_data_live_file_path";
    public static final String STREAM_DATA_LIVE_REGION_ID = "stream_data_live_region_id";
    public static final String STREAM_DATA_LIVE_VERSION_NAME = "stream_data_live_version_name";
    public static final String STREAM_DATA_MOVIE_FILE_PATH = "stream_data_movie_file_path";
    public static final String STREAM_DATA_MOVIE_REGION_ID = "stream_data_movie_region_id";
    public static final String STREAM_DATA_MOVIE_VERSION_NAME = "stream_data_movie_version_name";
    public static final String STREAM_DATA_SERIES_FILE_PATH = "stream_data_series_file_path";
    public static final String STREAM_DATA_SERIES_REGION_ID = "stream_data_series_region_id";
    public static final String STREAM_DATA_SERIES_VERSION_NAME = "stream_data_series_version_name";
    public static final String STREAM_DATA_VERSION_CODE = "stream_file_version_code";
    public static final String STREAM_DATA_VERSION_FILE = "stream_file_version_file";
    public static final String STREAM_DATA_VERSION_NAME = "stream_file_version_name";
    public static final String TRIAL_PERIOD_START_MILLIS = "trial_period_start_millis";
    private Context mAppContext;
    private SharedPreferences mSharedPreferences;

    /**
     * Any Context works; the file is opened in private mode (0), and only the application context
     * is kept.
     */
    public TVPreferences(Context appContext) {
        this.mAppContext = appContext.getApplicationContext();
        this.mSharedPreferences = appContext.getSharedPreferences(FILE_NAME, 0);
    }

    /**
     * Stores any value as a string: an Integer 42 becomes "42", and null becomes "". After a null
     * write the getters therefore return "" rather than their null default, which they give only
     * for a key never written.
     */
    private void setPropertyValue(String key, Object value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString(key, value == null ? "" : value.toString());
        // commit writes synchronously and returns a success flag, which is ignored here.
        edit.commit();
    }

    public long getTrial_period_start_millis() {
        // 0 when no trial start has been stored.
        return this.mSharedPreferences.getLong(TRIAL_PERIOD_START_MILLIS, 0);
    }

    public void setTrial_period_start_millis(long trial_period_start) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong(TRIAL_PERIOD_START_MILLIS, trial_period_start);
        edit.commit();
    }

    public String getActivation_code() {
        return this.mSharedPreferences.getString(PREF_KEY_ACTIVATION_CODE, null);
    }

    public void setActivation_code(String activation_code) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        String str = PREF_KEY_ACTIVATION_CODE;
        // Null is stored as "", so a later read returns "" instead of null.
        if (activation_code == null) {
            activation_code = "";
        }
        edit.putString(str, activation_code);
        edit.commit();
    }

    public String getAccess_token() {
        return this.mSharedPreferences.getString(PREF_KEY_ACCESS_TOKEN, null);
    }

    public void setAccess_token(String access_token) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        String str = PREF_KEY_ACCESS_TOKEN;
        if (access_token == null) {
            access_token = "";
        }
        edit.putString(str, access_token);
        edit.commit();
    }

    public String getAppLocale() {
        return this.mSharedPreferences.getString(APP_LOCALE, null);
    }

    public void setAppLocale(String appLocale) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        String str = APP_LOCALE;
        if (appLocale == null) {
            appLocale = "";
        }
        edit.putString(str, appLocale);
        edit.commit();
    }

    public String getSafe_Lock_password() {
        return this.mSharedPreferences.getString(PREF_KEY_SAFE_LOCK_PASSWORD, null);
    }

    public void setSafe_Lock_password(String safe_lock_password) {
        setPropertyValue(PREF_KEY_SAFE_LOCK_PASSWORD, safe_lock_password);
    }

    public String getDownload_apk_task_status() {
        return this.mSharedPreferences.getString(PREF_KEY_DOWNLOAD_APK_TASK_STATUS, null);
    }

    public void setDownload_apk_task_status(String download_apk_task_status) {
        setPropertyValue(PREF_KEY_DOWNLOAD_APK_TASK_STATUS, download_apk_task_status);
    }

    public String getLast_search_keywords() {
        return this.mSharedPreferences.getString(LAST_SEARCH_KEYWORDS, null);
    }

    public void setLast_search_keywords(String last_search_keywords) {
        setPropertyValue(LAST_SEARCH_KEYWORDS, last_search_keywords);
    }

    public String getLast_login_account() {
        return this.mSharedPreferences.getString(LAST_LOGIN_ACCOUNT, null);
    }

    public void setLast_login_account(String last_login_account) {
        setPropertyValue(LAST_LOGIN_ACCOUNT, Strs.def(last_login_account));
    }

    /**
     * Parses the string written by setNewest_apk_version_path, for example "57" becomes 57L.
     */
    public Long getNewest_apk_version() {
        return Objs.toLong(this.mSharedPreferences.getString(NEWEST_APK_VERSION, null));
    }

    public String getNewest_apk_path() {
        return this.mSharedPreferences.getString(NEWEST_APK_PATH, null);
    }

    /**
     * Version and path are written in one editor and one commit, so they are saved together.
     */
    public void setNewest_apk_version_path(long newest_apk_version, String newest_apk_path) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        // Stored as a decimal string, not a long, to match the string read in
        // getNewest_apk_version.
        edit.putString(NEWEST_APK_VERSION, Long.toString(newest_apk_version));
        String str = NEWEST_APK_PATH;
        if (newest_apk_path == null) {
            newest_apk_path = "";
        }
        edit.putString(str, newest_apk_path);
        edit.commit();
    }

    public Long __getStreamDataVersion() {
        return Objs.toLong(this.mSharedPreferences.getString(STREAM_DATA_VERSION_CODE, null));
    }

    public String __getStreamDataVersionFile() {
        return this.mSharedPreferences.getString(STREAM_DATA_VERSION_FILE, null);
    }

    public String __getStreamDataVersionName() {
        return null;
    }

    /**
     * Unlike the three-argument form, this one leaves the stored version file untouched.
     */
    public void __setCurrentStreamDataVersionAndName(long current_stream_data_version, String current_version_name) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString(STREAM_DATA_VERSION_CODE, Long.toString(current_stream_data_version));
        edit.putString(STREAM_DATA_VERSION_NAME, Strs.def(current_version_name));
        edit.commit();
    }

    /**
     * Writes code, name and file in one commit, so the three are saved together.
     */
    public void __setCurrentStreamDataVersionAndName(long current_stream_data_version, String current_version_name, String current_version_file) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString(STREAM_DATA_VERSION_CODE, Long.toString(current_stream_data_version));
        edit.putString(STREAM_DATA_VERSION_NAME, Strs.def(current_version_name));
        edit.putString(STREAM_DATA_VERSION_FILE, Strs.def(current_version_file));
        edit.commit();
    }

    /**
     * Known types default to "" when never set, for example a fresh install asking for VOD gets
     * "". Any other type, including null, gets null.
     */
    public String getStreamDataVersionName(StreamType cat) {
        if (cat == StreamType.LIVE) {
            return this.mSharedPreferences.getString(STREAM_DATA_LIVE_VERSION_NAME, "");
        }
        if (cat == StreamType.VOD) {
            return this.mSharedPreferences.getString(STREAM_DATA_MOVIE_VERSION_NAME, "");
        }
        if (cat == StreamType.SERIES) {
            return this.mSharedPreferences.getString(STREAM_DATA_SERIES_VERSION_NAME, "");
        }
        return null;
    }

    /**
     * Writes nothing for a type other than LIVE, VOD or SERIES, including null.
     */
    public void setStreamDataVersionName(StreamType cat, String version_name) {
        if (cat == StreamType.LIVE) {
            setPropertyValue(STREAM_DATA_LIVE_VERSION_NAME, version_name);
        } else if (cat == StreamType.VOD) {
            setPropertyValue(STREAM_DATA_MOVIE_VERSION_NAME, version_name);
        } else if (cat == StreamType.SERIES) {
            setPropertyValue(STREAM_DATA_SERIES_VERSION_NAME, version_name);
        }
    }

    /**
     * Delegates to the per-type getter; any other type, including null, gets -1, which callers can
     * tell apart from a stored id.
     */
    public Integer getStreamDataRegionId(StreamType cat) {
        if (cat == StreamType.LIVE) {
            return getStreamDataLiveRegionId();
        }
        if (cat == StreamType.VOD) {
            return getStreamDataMovieRegionId();
        }
        if (cat == StreamType.SERIES) {
            return getStreamDataSeriesRegionId();
        }
        return -1;
    }

    /**
     * Other types, including null, are ignored. A null id is stored as "", since setPropertyValue
     * turns null into the empty string.
     */
    public void setStreamDataRegionId(StreamType cat, Integer region_id) {
        if (cat == StreamType.LIVE) {
            setStreamDataLiveRegionId(region_id);
        } else if (cat == StreamType.VOD) {
            setStreamDataMovieRegionId(region_id);
        } else if (cat == StreamType.SERIES) {
            setStreamDataSeriesRegionId(region_id);
        }
    }

    /**
     * Same defaults as getStreamDataVersionName: "" for an unset known type, null for any other
     * type.
     */
    public String getStreamDataFilePath(StreamType cat) {
        if (cat == StreamType.LIVE) {
            return this.mSharedPreferences.getString(STREAM_DATA_LIVE_FILE_PATH, "");
        }
        if (cat == StreamType.VOD) {
            return this.mSharedPreferences.getString(STREAM_DATA_MOVIE_FILE_PATH, "");
        }
        if (cat == StreamType.SERIES) {
            return this.mSharedPreferences.getString(STREAM_DATA_SERIES_FILE_PATH, "");
        }
        return null;
    }

    /**
     * Paths for other types, including a null type, are dropped without writing.
     */
    public void setStreamDataFilePath(StreamType cat, String stream_data_file_path) {
        if (cat == StreamType.LIVE) {
            setPropertyValue(STREAM_DATA_LIVE_FILE_PATH, stream_data_file_path);
        } else if (cat == StreamType.VOD) {
            setPropertyValue(STREAM_DATA_MOVIE_FILE_PATH, stream_data_file_path);
        } else if (cat == StreamType.SERIES) {
            setPropertyValue(STREAM_DATA_SERIES_FILE_PATH, stream_data_file_path);
        }
    }

    public Integer getStreamDataLiveRegionId() {
        // Reads back the string form written by setStreamDataLiveRegionId, for example "3" becomes
        // 3.
        return Objs.toInteger(this.mSharedPreferences.getString(STREAM_DATA_LIVE_REGION_ID, null));
    }

    public void setStreamDataLiveRegionId(Integer region_id) {
        // The Integer is saved in its string form, so 3 is stored as "3".
        setPropertyValue(STREAM_DATA_LIVE_REGION_ID, region_id);
    }

    public Integer getStreamDataMovieRegionId() {
        return Objs.toInteger(this.mSharedPreferences.getString(STREAM_DATA_MOVIE_REGION_ID, null));
    }

    public void setStreamDataMovieRegionId(Integer region_id) {
        setPropertyValue(STREAM_DATA_MOVIE_REGION_ID, region_id);
    }

    public Integer getStreamDataSeriesRegionId() {
        return Objs.toInteger(this.mSharedPreferences.getString(STREAM_DATA_SERIES_REGION_ID, null));
    }

    public void setStreamDataSeriesRegionId(Integer region_id) {
        setPropertyValue(STREAM_DATA_SERIES_REGION_ID, region_id);
    }
}
