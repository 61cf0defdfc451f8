/*
 * Process-wide holder of API state: the login session, cached server lists, the Setting object,
 * stream data file paths and a static map of lines keyed by id. init stores the ad application id,
 * switches to the application context and fixes the locale, and setup then restores the access
 * token and per-type stream paths and version names from TVPreferences. Derived answers such as
 * login state, name trimming or real-time access combine User flags with Setting flags. It also
 * builds download and subtitle URLs and picks the Admob entry for a placement, fetching ads
 * through ApiGateway when none are cached.
 */
package org.quatetix.tv.player.api;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.api.data.StreamFilePath;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.player.model.data.Keyboard;
import org.quatetix.tv.player.model.data.Line;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Tag;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.SettingFlag;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.enums.UserFlag;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class ApiContext {

    /**
     * Cached language tag such as en_US or fr; recomputed by getLanguage when blank and by
     * onLocaleChanged.
     */
    private static String LANG = null;
    private Context mContext;
    /**
     * Replaced wholesale by logout; getSession recreates it if it is ever null.
     */
    private ApiSession mSession = new ApiSession();
    private List<Keyboard> mKeyboards;
    private List<Tag> mTags;
    private List<Admob> mAds;
    private boolean disableRegion;
    private List<Region> mRegions;
    private List<Version> mVersions;
    private Setting mSetting;
    private StreamFilePath mStreamDataFilePath;

    private static Locale LOCALE = null;
    private static String AD_APPLICATION_ID = null;
    /**
     * Static, so lines added through addLine are shared by every caller and survive logout.
     */
    private static Map<Long, Line> LINES = new HashMap<>();
    private final static ApiContext instance = new ApiContext();

    public final static int STREAM_LIST_PRELOAD_DISTANCE = 15;
    public final static int STREAM_LIST_PAGE_SIZE = 1000;

    /**
     * Static synchronized like setup, so the two initialisers never run at the same time on the
     * class lock.
     */
    public static synchronized void init(Context context, String adApplicationId) {
        AD_APPLICATION_ID = adApplicationId;

        // Keeping the application context stops this long-lived singleton from holding on to an
        // Activity.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        // A locale already set by onLocaleChanged or getDefaultLocale is not overwritten here.
        if (LOCALE == null) {
            LOCALE = Locale.getDefault();
        }

        getDefaultLanguage();
        getInstance().mContext = context;
    }

    /**
     * A null prefs leaves everything unchanged. For each of LIVE, VOD and SERIES it copies the
     * stored file path and version name into the shared StreamFilePath.
     */
    public static synchronized void setup(TVPreferences prefs) {
        if (prefs != null) {
            getInstance().setAccess_token(prefs.getAccess_token());

            StreamType[] types = new StreamType[]{StreamType.LIVE, StreamType.VOD, StreamType.SERIES};
            StreamFilePath path = getInstance().getStreamDataFilePath();
            for (StreamType type : types) {
                String filePath = prefs.getStreamDataFilePath(type);
                path.setPath(type, filePath);

                String versionName = prefs.getStreamDataVersionName(type);
                path.setVersionName(type, versionName);
            }
        }
    }

    public static ApiContext getInstance() {
        return instance;
    }

    /**
     * A null locale is ignored. LOCALE is assigned before LANG is recomputed, because
     * getDefaultLanguage reads LOCALE; I18nProperty is notified last, once both are current.
     */
    public static void onLocaleChanged(Locale locale) {
        if (locale != null) {
            Trys.run(() -> Locale.setDefault(locale));
            Trys.run(() -> {
                LOCALE = locale;
                LANG = getDefaultLanguage();

                I18nProperty.onLocaleChanged();
            });
        }
    }

    public static Locale getDefaultLocale() {
        if (LOCALE == null) {
            LOCALE = Locale.getDefault();
        }

        return LOCALE;
    }

    /**
     * A blank language falls back to Locale.US, which prints as en_US; a blank country gives the
     * language alone, for example fr.
     */
    private static String getDefaultLanguage() {
        Locale locale = getDefaultLocale();
        if (locale == null || Strs.isBlank(locale.getLanguage())) {
            return Locale.US.toString();
        }

        if (Strs.isBlank(locale.getCountry())) {
            return locale.getLanguage();
        }
        // language: en, country: US
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public ApiSession getSession() {
        if (this.mSession == null) {
            this.mSession = new ApiSession();
        }

        return this.mSession;
    }

    /**
     * Reads the shared static map; returns null for an id that was never added.
     */
    public Line getLine(Long line_id) {
        return ApiContext.LINES.get(line_id);
    }

    public Line getCurrentUserLine() {
        User user = getUser();
        if (user == null || user.getLine_id() == null) {
            return null;
        }

        return ApiContext.LINES.get(user.getLine_id());
    }

    /**
     * A line without an id is rejected; a later line with the same id replaces the earlier one.
     */
    public boolean addLine(Line line) {
        if (line == null || line.getId() == null) {
            return false;
        }

        ApiContext.LINES.put(line.getId(), line);

        return true;
    }

    /**
     * Only the session and the stored token are cleared; cached lists, settings and LINES stay as
     * they are.
     */
    public void logout() {
        Trys.run(() -> {
            this.mSession = new ApiSession();

            if (mContext != null) {
                // An empty token is stored, so the next setup restores a blank token, which
                // isLogin treats as logged out.
                new TVPreferences(mContext)
                        .setAccess_token("");
            }
        });
    }

    /**
     * Logged in needs a user with an id and a non-blank token; a user alone is not enough.
     */
    public boolean isLogin() {
        return (this.mSession != null && this.mSession.getUser() != null && this.mSession.getUser().getId() != null && Strs.isNotBlank(this.mSession.getAccess_token()));
    }

    public String getUserName() {
        return (this.mSession != null && this.mSession.getUser() != null) ? this.mSession.getUser().getEmail() : "";
    }

    /**
     * Only a user whose type equals 9 passes; a null type fails.
     */
    public boolean isDevUser() {
        User user = getUser();
        return (user != null && user.getType() != null && user.getType() == 9);
    }

    public boolean isNonDisable() {
        User user = getUser();
        return user != null && user.getFlags() != null && UserFlag.NON_DISABLE.isInBits(user.getFlags());
    }

    /**
     * Trimming first needs the TRIM_STREAM_NAME setting bit. It then applies unless a user exists
     * with the NOT_TRIM_NAME bit set, so with no user it is on.
     */
    public boolean isTrimStreamName() {
        Setting setting = getSetting();
        if (setting == null || !SettingFlag.TRIM_STREAM_NAME.isInBits(setting.getFlags())) {
            return false;
        }

        User user = getUser();
        return user == null || !UserFlag.NOT_TRIM_NAME.isInBits(user.getFlags());
    }

    public boolean isShowTvFlags() {
        Setting setting = getSetting();
        return (setting != null && setting.isShow_tv_flag());
    }

    public String getAccess_token() {
        return (mSession == null) ? null : mSession.getAccess_token();
    }

    public void setAccess_token(String access_token) {
        this.getSession().setAccess_token(access_token);
    }

    public void setKeyboards(List<Keyboard> keyboards) {
        this.mKeyboards = keyboards;
    }

    public List<Keyboard> getKeyboards() {
        return this.mKeyboards;
    }

    public List<Tag> getTags() {
        return this.mTags;
    }

    public void setTags(List<Tag> tags) {
        this.mTags = tags;
    }

    public List<Admob> getAds() {
        return this.mAds;
    }

    public void setAds(List<Admob> ad) {
        this.mAds = ad;
    }

    public void setDisableRegion(boolean disabled) {
        this.disableRegion = disabled;
    }

    public boolean isDisableRegion() {
        return this.disableRegion;
    }

    public List<Region> getRegions() {
        return this.mRegions;
    }

    public void setRegions(List<Region> regions) {
        this.mRegions = regions;
    }

    public List<Version> getVersions() {
        return this.mVersions;
    }

    public void setVersions(List<Version> versions) {
        this.mVersions = versions;
    }

    public Setting getSetting() {
        return this.mSetting;
    }

    public void setSetting(Setting setting) {
        this.mSetting = setting;
    }

    public StreamFilePath getStreamDataFilePath() {
        if (mStreamDataFilePath == null) {
            mStreamDataFilePath = new StreamFilePath();
        }

        return mStreamDataFilePath;
    }

    public void setStreamDataFilePath(StreamType streamType, String filePath) {
        StreamFilePath path = getStreamDataFilePath();
        path.setPath(streamType, filePath);
    }

    public void setStreamDataVersionName(StreamType streamType, String versionName) {
        StreamFilePath path = getStreamDataFilePath();
        path.setVersionName(streamType, versionName);
    }

    public void setUser(User user) {
        if (user != null) {
            getSession().setUser(user);
        }
    }

    /**
     * -1 separates "no user" from a user without a level, which gives 0.
     */
    public int getUserLV() {
        User user = getUser();
        if (user == null) {
            return -1;
        }

        return user.getLv() == null ? 0 : user.getLv();
    }

    public long getAccountBalance() {
        User user = getUser();
        return user != null && user.getCoin_bal() != null ? user.getCoin_bal() : 0L;
    }

    /**
     * A REAL_TIME bit on the user wins; otherwise the FORCE_REAL_TIME_ACCESS setting bit decides.
     */
    public boolean isRealTimeAccessApis() {
        User user = getUser();
        if (user != null && user.getFlags() != null && UserFlag.REAL_TIME.isInBits(user.getFlags())) {
            return true;
        }

        Setting setting = getSetting();
        return (setting != null && SettingFlag.FORCE_REAL_TIME_ACCESS.isInBits(setting.getFlags()));
    }

    public boolean isOnlyOpenCountries() {
        Setting setting = getSetting();
        return (setting != null && setting.isOnlyOpenCountries());
    }

    /**
     * Never below 1: a missing setting or value gives 1, and a stored 0 is raised to 1, while 5
     * stays 5.
     */
    public int getPreviewDurationInMinutes() {
        Setting setting = getSetting();
        return Math.max(1, (setting == null || setting.getUser_preview_dur_minutes() == null) ? 1 : setting.getUser_preview_dur_minutes());
    }

    public void use(Tvcoin tvcoin) {
        User user = getUser();
        if (user != null) {
            user.use(tvcoin);
        }
    }

    public User getUser() {
        return getSession().getUser();
    }

    public Long getUserId() {
        return (getUser() == null) ? 0L : getUser().getId();
    }

    /**
     * Gives a separate name per user id, for example id 42 gives aurora_tv_42; no user or no id
     * gives aurora_tv_0.
     */
    public String getDatabaseName() {
        User user = getUser();
        return "aurora_tv_" + ((user == null || user.getId() == null) ? 0 : user.getId());
    }

    /**
     * Static, so it can be called before init; a blank LANG is rebuilt from the current LOCALE.
     */
    public static String getLanguage() {
        if (Strs.isBlank(LANG)) {
            LANG = getDefaultLanguage();
        }

        return LANG == null ? "" : LANG;
    }

    public String getGatewayUrl() {
        return ApiUrls.getGatewayUrl();
    }

    /**
     * A missing id or region id is sent as 0, the language is URL-encoded, and _t carries the
     * current epoch seconds cast to int.
     */
    public String getDownloadV1Url(Version version) {
        int id = version.getId() == null ? 0 : version.getId();
        long rgnId = version.getRgn_id() == null ? 0 : version.getRgn_id();
        int ts = (int) (System.currentTimeMillis() / 1000);

        // The separator follows the base URL: '?' when it has no query yet, otherwise '&', so a
        // base .../dl becomes .../dl?id=3&rgn_id=7&lang=en_US&_t=...
        if (ApiUrls.getDownloadV1Url().indexOf('?') == -1) {
            return String.format(Locale.ROOT, "%s?id=%d&rgn_id=%d&lang=%s&_t=%d", ApiUrls.getDownloadV1Url(), id,rgnId, Strs.encode(getLanguage()), ts);
        } else {
            return String.format(Locale.ROOT, "%s&id=%d&rgn_id=%d&lang=%s&_t=%d", ApiUrls.getDownloadV1Url(), id, rgnId, Strs.encode(getLanguage()), ts);
        }
    }

    /**
     * Same query scheme as getDownloadV1Url, but only id and the _t seconds timestamp are
     * appended.
     */
    public String getDownloadV2Url(Integer id) {
        int ts = (int) (System.currentTimeMillis() / 1000);
        String url = ApiUrls.getDownloadV2Url();

        // Locale.ROOT keeps the digits ASCII; under e.g. Arabic the default locale's digits are
        // not, and the server would not know the region.
        if (url.indexOf('?') == -1) {
            return String.format(Locale.ROOT, "%s?id=%d&_t=%d", url, Numbers.def(id), ts);
        } else {
            return String.format(Locale.ROOT, "%s&id=%d&_t=%d", url, Numbers.def(id), ts);
        }
    }

    /**
     * Exactly one slash is put between base and path when the base has none; a path that already
     * starts with '/' is not adjusted.
     */
    public String getSubtitleUrl(String path) {
        if (ApiUrls.getSubtitleUrl().endsWith("/")) {
            return ApiUrls.getSubtitleUrl() + path;
        } else {
            return ApiUrls.getSubtitleUrl() + "/" + path;
        }
    }

    /**
     * Returns the first cached ad whose app id equals AD_APPLICATION_ID and whose place matches
     * adPlace. A blank application id returns null without looking, and a call that starts a fetch
     * still returns null.
     */
    public Admob getAdmob(AdPlace adPlace) {
        if (Strs.isNotBlank(AD_APPLICATION_ID)) {
            int count = this.mAds == null ? 0 : this.mAds.size();
            Admob ad;
            String adPlaceCode;

            for (int i = 0; i < count; i++) {
                ad = this.mAds.get(i);
                if (!(ad instanceof Admob))
                    continue;

                ad = (Admob) ad;
                adPlaceCode = ad.getAd_app_id();
                if (AD_APPLICATION_ID.equals(adPlaceCode)) {
                    if (adPlace.isCode(ad.getPlace())) {
                        return ad;
                    }
                }
            }

            // No ads cached yet: fetch them in the background for later calls
            if (count == 0) {
                // The callback replaces mAds only on an ok result whose data is a List; a failed
                // fetch leaves the cache empty, so the next call fetches again.
                ApiGateway.getInstance()
                        .request(Service.ADS, ApiParams.create_ads_params(), r -> {
                            if (r.ok() && (r.getData() instanceof List)) {
                                setAds((List<Admob>) r.getData());
                            }
                        });
            }
        }

        return null;
    }
}
