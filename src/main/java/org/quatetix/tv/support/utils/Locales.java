/*
 * Maps language codes to java.util.Locale values and three-letter subtitle language codes to the
 * two-letter language strings that Locale uses. Two static tables are filled lazily on first use,
 * each with a null check repeated inside a lock on the class object, and are then only read.
 * getLang searches the cached locale array, and mappingSubtitleLang reads the map that
 * buildSubtitleLanguageMapping fills. printAllAvailableLocales queries the platform directly and
 * only writes log lines.
 */
package org.quatetix.tv.support.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.quatetix.tv.support.enums.LCID;

public class Locales {

    /**
     * Keys are three-letter subtitle codes such as "fre" or "ger"; values are what
     * Locale.getLanguage() reports. It is null until the first mappingSubtitleLang call.
     */
    private static Map<String, String> SUBTITLE_LANGUAGE_MAPPING;
    /**
     * Holds the platform locale list after the first getAvailableLocales call, so later searches
     * skip the platform query.
     */
    private static Locale[] AVAILABLE_LOCALES;

    public static Locale[] getAvailableLocales() {
        if (AVAILABLE_LOCALES == null) {
            // The second null check inside the lock means that when two threads race past the
            // first check, only the first to enter assigns the array.
            synchronized (Locales.class) {
                if (AVAILABLE_LOCALES == null) {
                    AVAILABLE_LOCALES = Locale.getAvailableLocales();
                }
            }
        }
        return AVAILABLE_LOCALES;
    }

    /**
     * Returns the first locale, in platform array order, whose language equals the argument
     * exactly and case-sensitively. For example "en" returns whichever English locale comes first.
     * A blank argument, or one that matches no locale, returns null.
     */
    public static Locale getLang(String language) {
        if (Strs.isNotBlank(language)) {
            Locale[] locales = getAvailableLocales();
            for (int i = 0, l = locales == null ? 0 : locales.length; i < l; ++i) {
                Locale locale = locales[i];
                if (locale != null && locale.getLanguage() != null && language.equals(locale.getLanguage())) {
                    return locale;
                }
            }
        }
        return null;
    }

    public static String mappingSubtitleLang(String lang) {
        if (SUBTITLE_LANGUAGE_MAPPING == null) {
            synchronized (Locales.class) {
                if (SUBTITLE_LANGUAGE_MAPPING == null) {
                    SUBTITLE_LANGUAGE_MAPPING = buildSubtitleLanguageMapping();
                }
            }
        }
        // A code that is not in the table, including null, gives null.
        return SUBTITLE_LANGUAGE_MAPPING.get(lang);
    }

    /**
     * Logs one line per distinct language, sorted by code, in the form "code: name in en-US, name
     * in the default locale".
     */
    public static void printAllAvailableLocales() {
        Locale[] locales = Locale.getAvailableLocales();
        Map<String, Locale> map = new TreeMap<>();
        for (Locale locale : locales) {
            if (Strs.isNotBlank(locale.getLanguage())) {
                // The TreeMap keeps a single locale per language, the last one seen, and iterates
                // keys in sorted order.
                map.put(locale.getLanguage(), locale);
            }
        }

        Locale locale1 = Locale.getDefault();
        Locale locale2 = Locale.forLanguageTag("en-US");

        StringBuilder builder = new StringBuilder(map.size() * 30);
        for (String code : map.keySet()) {
            Locale locale = map.get(code);
            // One builder is reused for every line, so it is cleared before each entry.
            builder.setLength(0);

            builder.append(code).append(": ");
            builder.append(locale.getDisplayLanguage(locale2));
            builder.append(", ");
            builder.append(locale.getDisplayLanguage(locale1));

            Log.d("【AllAvailableLocales】", builder.toString());
        }
    }

    /**
     * Keys are three-letter bibliographic codes. A later put for the same key replaces the earlier
     * value.
     */
    private static Map<String, String> buildSubtitleLanguageMapping() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("eng", LCID.ENG_0809.getLanguage());
        mapping.put("ara", LCID.ARA_0401.getLanguage());
        mapping.put("fre", LCID.FRC_0C0C.getLanguage());
        mapping.put("spa", LCID.ESP_040A.getLanguage());

        mapping.put("por", LCID.PTB_0416.getLanguage());
        mapping.put("ger", LCID.DEC_1407.getLanguage());
        mapping.put("dut", LCID.NLD_0413.getLanguage());
        mapping.put("cze", LCID.CSY_0405.getLanguage());
        mapping.put("swe", LCID.SVE_041D.getLanguage());
        mapping.put("tur", LCID.TRK_041F.getLanguage());
        mapping.put("hrv", LCID.HRV_041A.getLanguage());
        mapping.put("gre", LCID.ELL_0408.getLanguage());
        mapping.put("ita", LCID.ITA_0410.getLanguage());
        mapping.put("dan", LCID.DAN_0406.getLanguage());

        // Some entries use literal codes instead of LCID values. "iw" and "in" are the older codes
        // that java.util.Locale reports for Hebrew and Indonesian.
        mapping.put("fil", "fil");
        mapping.put("fin", LCID.FIN_040B.getLanguage());
        mapping.put("heb", "iw");
        mapping.put("hun", LCID.HUN_040E.getLanguage());

        mapping.put("ind", "in");
        mapping.put("jpn", LCID.JPN_0411.getLanguage());
        mapping.put("kor", LCID.KOR_0412.getLanguage());
        mapping.put("may", LCID.MSL_043E.getLanguage());
        mapping.put("nob", LCID.NOR_0414.getLanguage());
        mapping.put("pol", LCID.PLK_0415.getLanguage());
        mapping.put("rum", LCID.ROM_0418.getLanguage());
        mapping.put("rus", LCID.RUS_0419.getLanguage());

        mapping.put("chi", LCID.CHS_0804.getLanguage());
        // This replaces the "spa" value set earlier, so Spanish resolves to the language of
        // LCID.ESN_0C0A.
        mapping.put("spa", LCID.ESN_0C0A.getLanguage());
        mapping.put("tha", LCID.THA_041E.getLanguage());
        mapping.put("chi", LCID.CHS_0804.getLanguage());

        mapping.put("ukr", LCID.UKR_0422.getLanguage());
        mapping.put("vie", LCID.VIT_042A.getLanguage());
        mapping.put("bul", LCID.BGR_0402.getLanguage());
        mapping.put("est", LCID.ETI_0425.getLanguage());
        mapping.put("per", LCID.FAR_0429.getLanguage());

        mapping.put("hin", "hi");
        mapping.put("tam", "ta");
        mapping.put("tel", "te");
        mapping.put("lav", "lv");
        mapping.put("lit", "lt");
        mapping.put("slo", "sk");
        mapping.put("mac", "mk");
        mapping.put("srp", "sr");
        mapping.put("baq", "eu");
        mapping.put("glg", "gl");
        mapping.put("kan", "kn");
        mapping.put("mal", "ml");
        return mapping;
    }

}
