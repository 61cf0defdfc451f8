/*
 * Static helpers for the home screen: they turn play history into display options, build and sort
 * locale options using the cached country data, load play and favorite logs from the local
 * database, and run the player self-upgrade and the stream-data version switch. Locale sorting
 * relies on getPriorityCountryIndex, which builds a priority list from the cached countries on its
 * first call and keeps it in a static field, so later changes to that cache are not picked up. The
 * upgrade path goes from checkApkVersion to upgradePlayer to checkAndroidInstallPermission, and a
 * static cancel timestamp suppresses the prompt for five minutes after the user cancels. The
 * stream-data switch requests versions asynchronously and always runs the caller's callback on the
 * UI thread.
 */
package org.quatetix.tv.player.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.cache.ApiDataCache;
import org.quatetix.tv.player.api.cache.StreamCache;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.model.data.Country;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.utils.Apks;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Dates;
import org.quatetix.tv.support.utils.LangSet;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Locales;
import org.quatetix.tv.support.utils.MapBuilder;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class HomeUtils {
    /**
     * Set by the upgrade dialog's cancel callback; upgradePlayer skips prompting while less than
     * five minutes have passed since this time, and zero means no cancel has been recorded.
     */
    public static long LAST_CANCEL_UPGRADE_PLAYER_TIME = 0;

    /**
     * Fallback order, used when no cached country is marked for priority; a key's position here is
     * its sort rank.
     */
    public static final String[] DEFAULT_PRIORITY_COUNTRIES = new String[]{
            "zh_CN", "ru_RU", "en_US", "es_ES", "pt_PT", "tr_TR", "uk_UA", "ar_AE",
    };
    /**
     * Built on the first getPriorityCountryIndex call and never rebuilt; an empty array means the
     * defaults are used.
     */
    private static String[] CUSTOM_PRIORITY_COUNTRIES;

    /**
     * Returns the rank of a "lang_COUNTRY" key in the priority list, or -1 when absent; lower
     * ranks sort first in sortedLangOptions. Matching is exact and case-sensitive, so a key must
     * look like "en_US".
     */
    public static int getPriorityCountryIndex(String key) {
        if (CUSTOM_PRIORITY_COUNTRIES == null) {
            List<Country> countries = ApiDataCache.getListData(Service.COUNTRIES);
            if (countries == null || countries.isEmpty()) {
                // Cached as empty rather than left null, so the lookup runs only once even when no
                // country data is available.
                CUSTOM_PRIORITY_COUNTRIES = new String[0];
            } else {
                List<String> list = new ArrayList<>();
                for (int i = 0, count = countries.size(); i < count; ++i) {
                    Country country = countries.get(i);
                    if (country != null && country.isOpenPriority()
                            && Strs.isNotBlank(country.getCode()) && Strs.isNotBlank(country.getLang())) {
                        // A language of "*" expands to one entry per comma-separated code in
                        // lang_codes: code "CA" with lang_codes "en, fr" adds "en_CA" then
                        // "fr_CA", in that order.
                        if ("*".equals(country.getLang())) {
                            if (Strs.isNotBlank(country.getLang_codes())) {
                                for (String s : country.getLang_codes().split(",")) {
                                    if (Strs.isNotBlank(s)) {
                                        list.add(s.trim().toLowerCase() + "_" + country.getCode().trim().toUpperCase());
                                    }
                                }
                            }
                        } else {
                            // A single language gives one entry: lang " ZH " with code "cn"
                            // becomes "zh_CN".
                            list.add(country.getLang().trim().toLowerCase() + "_" + country.getCode().trim().toUpperCase());
                        }
                    }
                }
                CUSTOM_PRIORITY_COUNTRIES = list.isEmpty() ? new String[0] : list.toArray(new String[list.size()]);
            }
        }
        String[] countries = (CUSTOM_PRIORITY_COUNTRIES == null
                || CUSTOM_PRIORITY_COUNTRIES.length == 0) ?
                DEFAULT_PRIORITY_COUNTRIES
                : CUSTOM_PRIORITY_COUNTRIES;
        ApiDataCache.getListData(Service.COUNTRIES);
        for (int i = 0; i < countries.length; ++i) {
            if (countries[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects the upper-cased codes of the cached countries marked open-priority; buildLocales
     * uses this set to filter locales.
     */
    private static Set<String> getOpenCountries() {
        Set<String> set = new HashSet<>();
        List<Country> countries = ApiDataCache.getListData(Service.COUNTRIES);
        for (int i = 0, count = Lists.size(countries); i < count; ++i) {
            Country c = countries.get(i);
            if (c != null && Strs.isNotBlank(c.getCode()) && c.isOpenPriority()) {
                set.add(c.getCode().toUpperCase());
            }
        }
        return set;
    }

    /**
     * Both calendars start at the current time; the second serves as the reference for relative
     * time text.
     */
    public static <E extends Playlog> List<Option> toOptionList(List<E> list) {
        return toOptionList(list, Calendar.getInstance(), Calendar.getInstance());
    }

    /**
     * Maps each log to an Option that carries the log itself with its id, name and cover. c1 is
     * reused as scratch for each entry's mtime and c2 is the reference time given to
     * Dates.niceTime. A null list gives an empty result, and the elements must not be null.
     */
    public static <E extends Playlog> List<Option> toOptionList(List<E> list,
                                                                Calendar c1, Calendar c2) {
        List<Option> options = new ArrayList<>(list == null ? 10 : list.size());
        final int count = list == null ? 0 : list.size();
        for (int i = 0; i < count; ++i) {
            Option option = new Option();
            options.add(option);
            Playlog playlog = list.get(i);
            option.data = playlog;
            option.id = playlog.getId();
            option.name = playlog.getName();
            // Time stays empty when mtime is null, zero or negative.
            option.time = "";
            option.image = playlog.getCover_url();
            if (playlog.getMtime() != null && playlog.getMtime() > 0) {
                c1.setTimeInMillis(playlog.getMtime());
                option.time = Dates.niceTime(c1, c2);
            }
        }
        return options;
    }

    /**
     * Builds one Option per available locale that has both a language and a country. The value is
     * "lang_COUNTRY", with "#variant" appended when a variant is present: "no_NO" with variant
     * "NY" becomes "no_NO#NY". The name is the locale's display name in its own language.
     */
    public static List<Option> buildLocales(boolean onlyOpenCountries,
                                            boolean onlySupportLang) {
        // LangSet must be set up before hasLang is consulted in the loop.
        if (onlySupportLang && !LangSet.isSetup()) {
            LangSet.setup();
        }
        Locale defaultLocale = ApiContext.getDefaultLocale();
        Locale[] locales = Locales.getAvailableLocales();
        List<Option> options = new ArrayList<>();
        final Set<String> countries = !onlyOpenCountries ? null : getOpenCountries();
        for (int i = 0, count = locales == null ? 0 : locales.length; i < count; ++i) {
            Locale locale = locales[i];
            if (Strs.isBlank(locale.getCountry()) || Strs.isBlank(locale.getLanguage())) {
                continue;
            }
            // An empty open-country set turns this filter off instead of excluding every locale.
            if (onlyOpenCountries && !countries.isEmpty()
                    && !countries.contains(locale.getCountry())) {
                continue;
            }
            if (onlySupportLang && !LangSet.hasLang(locale.getLanguage())) {
                continue;
            }
            Option option = new Option();
            options.add(option);
            option.data = locale;
            option.name = locale.getDisplayName(locale);
            option.value = locale.getLanguage()
                    + "_" + locale.getCountry()
                    + (Strs.isBlank(locale.getVariant()) ? ""
                    : '#' + locale.getVariant());
            // An option is selected only when language, country and variant all equal the API
            // default's; with an empty default variant, only the variant-less match is selected.
            if (defaultLocale != null
                    && locale.getLanguage().equals(defaultLocale.getLanguage())
                    && locale.getCountry().equals(defaultLocale.getCountry())) {
                option.selected = defaultLocale.getVariant() == null
                        || defaultLocale.getVariant().equals(locale.getVariant());
            }
        }
        return options;
    }

    /**
     * Returns the first option with selected set, skipping null entries, or null when none is
     * selected.
     */
    public static Option getFirstSelectedOption(List<Option> options) {
        for (int i = 0, count = options == null ? 0 : options.size(); i < count; ++i) {
            Option option = options.get(i);
            if (option != null && option.selected) {
                return option;
            }
        }
        return null;
    }

    /**
     * Sorts in place and returns the same list. The selected option comes first, then
     * priority-list entries by rank, then the others sharing the selected locale's language, then
     * those sharing its country, each group ordered by value, and finally the rest by value. With
     * the default list and "fr_CA" selected: fr_CA, en_US (rank 2), fr_FR (same language), en_CA
     * (same country), de_DE.
     */
    public static List<Option> sortedLangOptions(List<Option> options) {
        if (options != null && !options.isEmpty()) {
            final Option defaultCountryOption = getFirstSelectedOption(options);

            options.sort((o1, o2) -> {
                if (defaultCountryOption != null && (o1 == defaultCountryOption || o2 == defaultCountryOption)) {
                    return o1 == defaultCountryOption ? -1 : 1;
                }

                int idx1 = getPriorityCountryIndex(o1.value);
                int idx2 = getPriorityCountryIndex(o2.value);
                if (idx1 == -1 && idx2 == -1) {
                    if (defaultCountryOption != null && defaultCountryOption.data != null) {
                        // data must be a Locale, as buildLocales sets it.
                        Locale loc0 = (Locale) defaultCountryOption.data;
                        Locale loc1 = (Locale) o1.data;
                        Locale loc2 = (Locale) o2.data;
                        // (1) 通过语言角度，先判断语言是否一致
                        if (loc0.getLanguage().equals(loc1.getLanguage())) {
                            return loc0.getLanguage().equals(loc2.getLanguage())
                                    ? o1.value.compareTo(o2.value) : -1;
                        } else if (loc0.getLanguage().equals(loc2.getLanguage())) {
                            return 1;
                        }
                        // (2) 通过国家角度
                        if (loc0.getCountry().equals(loc1.getCountry())) {
                            return loc0.getCountry().equals(loc2.getCountry())
                                    ? o1.value.compareTo(o2.value) : -1;
                        } else if (loc0.getCountry().equals(loc2.getCountry())) {
                            return 1;
                        }
                        return o1.value.compareTo(o2.value);
                    } else {
                        return o1.value.compareTo(o2.value);
                    }
                } else {
                    // Any prioritized option sorts before any unprioritized one.
                    return idx1 == -1 ? 1 : (idx2 == -1 ? -1 : Integer.compare(idx1, idx2));
                }
            });
        }
        return options;
    }

    public static List<Playlog> loadPlaylogs(Context context) {
        // 历史排序, 暂时限定最多取500条
        Map<String, String> params = MapBuilder.create()
                .putString("obyMtime", 2)
                .put("pageSize", "500").put("pageNum", "1").build();
        return DaoService.getInstance(context).getPlaylogList(params);
    }

    /**
     * Type 1 keeps only live-stream favorites, type 0 keeps every type except live, and any other
     * value applies no type filter.
     */
    public static List<Favlog> loadFavList(int type, Context context) {
        // 历史排序, 暂时限定最多取500条, 暂时不启动分页
        Map<String, String> params = MapBuilder.create()
                .putString("obyMtime", 2)
                .put("pageSize", "500").put("pageNum", "1")
                .putStringIf(type == 1, "type", StreamType.LIVE.getCode())
                .putStringIf(type == 0, "typeNE", StreamType.LIVE.getCode())
                .build();
        return DaoService.getInstance(context).getFavlogList(params);
    }

    /**
     * Offers an upgrade only when the server setting enables it, the preferences record a newer
     * version than the installed one, and the recorded file exists, is an APK and itself reports a
     * higher version code. Any exception is printed and swallowed.
     */
    public static void checkApkVersion(HomeActivity homeActivity) {
        try {
            Setting setting = ApiContext.getInstance().getSetting();
            // A missing setting counts as option 0, which turns the check off.
            int option = setting == null ? 0 : setting.getPlayer_upgrade_option();
            if (option == 0) {
                return;
            }
            TVPreferences pref = homeActivity.getTvPreferences();
            final long verCode = Apks.getVersionCode(homeActivity.getContext());
            final Long cacheVersion = pref.getNewest_apk_version();
            if (cacheVersion != null && cacheVersion > verCode) {
                final String path = pref.getNewest_apk_path();
                if (Strs.isNotBlank(path)) {
                    final File file = new File(path);
                    if (file.isFile() && Apks.isApkFile(file)) {
                        // The file's own version code is checked again, so a stale preference
                        // cannot offer a package that is not newer.
                        if (Apks.getApkFileVersionCode(homeActivity, path) > verCode) {
                            upgradePlayer(homeActivity, file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the upgrade confirmation once install permission is available, and schedules the
     * install 100 ms after the dialog's callback. Cancelling records the time, which blocks new
     * prompts for 5 * 60 * 1000 = 300000 ms.
     */
    public static void upgradePlayer(TVCompatActivity activity, File file) {
        if (!Apks.isApkFile(file)) {
            return;
        }
        if (System.currentTimeMillis() - LAST_CANCEL_UPGRADE_PLAYER_TIME < 5 * 60 * 1000) {
            return;
        }
        checkAndroidInstallPermission(activity, () -> {
            ConfirmParam param = (ConfirmParam) new ConfirmParam()
                    .title(I18nProperty.APP_UPGRADE_TITLE.getValue())
                    .content(I18nProperty.APP_UPGRADE_DESC.getValue())
                    .setCancelCallback(() -> LAST_CANCEL_UPGRADE_PLAYER_TIME = System.currentTimeMillis());
            activity.show(new ConfirmDialog(activity, param), () ->
                    MessageHandler.delay(100, () -> {
                        Apks.installApk(activity, file);
                    })
            );
        });
    }

    /**
     * On Android 8.0 (API 26) and later, runs callback at once if the app may request package
     * installs. Otherwise it asks the user and opens the unknown-sources settings page for this
     * package, and callback is not run from here. Below API 26 callback runs directly.
     */
    public static void checkAndroidInstallPermission(TVCompatActivity activity, Runnable callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = activity.getPackageManager().canRequestPackageInstalls();
            if (b) {
                Trys.run(callback);
            } else {
                ConfirmParam param = new ConfirmParam()
                        .title(I18nProperty.APP_UPGRADE_TITLE.getValue())
                        .content(I18nProperty.APP_UPGRADE_DESC.getValue());
                activity.show(new ConfirmDialog(activity, param), () -> {
                    Uri packageURI = Uri.parse("package:org.quatetix.tv.player");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // Request code 2023 identifies this result when it returns to the activity.
                    activity.startActivityForResult(intent, 2023);
                });
            }
        } else {
            Trys.run(callback);
        }
    }

    /**
     * Same permission test as above without prompting; it always returns true below API 26.
     */
    public static boolean isCanInstallPermission(TVCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = activity.getPackageManager().canRequestPackageInstalls();
            return b;
        } else {
            return true;
        }
    }

    /**
     * Returns the first entry with type 2, a non-null code and stats equal to 9, or null.
     * Non-Version elements are skipped, since the list comes from an unchecked cast of response
     * data.
     */
    public static Version getStreamDataVersion(List<Version> versions) {
        for (int i = 0, count = versions == null ? 0 : versions.size(); i < count; ++i) {
            Object o = versions.get(i);
            if (!(o instanceof Version)) {
                continue;
            }
            Version v = (Version) o;
            if (v.getType() != null && v.getType() == 2
                    && v.getCode() != null && v.getStats() != null && 9 == v.getStats()) {
                return v;
            }
        }
        return null;
    }

    /**
     * Requests the type-2 version list; on a match it switches StreamCache to that version and
     * rebuilds the stream indexes. The finally block posts callback to the UI thread even on
     * failure or when nothing matches, so callers can count on it once a response arrives.
     */
    public static void switchStreamDataVersion(HomeActivity homeActivity, Runnable callback) {
        Map<String, String> params = ApiParams.create_version_params(2, null);
        ApiGateway.getInstance().request(Service.VERSIONS, params, result -> {
            try {
                if (result.ok() && result.getData() != null && result.getData() instanceof List) {
                    Version version = getStreamDataVersion((List<Version>) result.getData());
                    if (version != null) {
                        StreamCache.switchStreamDataVersion(version, homeActivity.getTvPreferences());
                        // Indexes are rebuilt after the switch so that they reflect the new
                        // version's data.
                        StreamCache.buildStreamIndexes();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                homeActivity.runOnUiThread(() -> Trys.run(callback));
            }
        });
    }
}
