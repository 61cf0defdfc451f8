/*
 * Builds maps from a language key to a localized string for tab menus, I18n entries, tags, regions
 * and streams, then picks the best entry for a requested language. Keys follow conventions such as
 * "zh_*" (any region of a language) and "*" (default). Fixed name columns are stored first, then
 * free-text "key:value" lines are parsed over them. best walks a fallback chain from the exact
 * code down to the default. bestForce adds further English/Chinese and arbitrary-key fallbacks so
 * a non-empty map yields something. Keyboards are indexed by language the same way and selected
 * with best.
 */
package org.quatetix.tv.support.utils;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.I18n;
import org.quatetix.tv.player.model.data.Keyboard;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Tag;
import org.quatetix.tv.player.utils.Objs;

/**
 * I18n工具类
 */
@SuppressWarnings("unused")
public class I18nSelector {

    /**
     * Blank keys or values are skipped, so an empty name column never overwrites or shadows a
     * value from another source.
     */
    private static void addIfNotEmpty(Map<String, String> map, String key, String value) {
        if (Strs.isNotBlank(key) && Strs.isNotBlank(value)) {
            map.put(key, value);
        }
    }

    /**
     * Returns whichever key the map's iterator yields first; for a HashMap this is not insertion
     * order, so the choice is arbitrary.
     */
    private static <E> String getOneKey(Map<String, E> map) {
        String key = null;
        if (map != null && !map.isEmpty()) {
            Iterator<String> iterator = map.keySet().iterator();
            if (iterator.hasNext()) {
                key = iterator.next();
            }
        }
        return key;
    }

    /**
     * Indexes each keyboard under every language in its comma-separated lang field, trimmed. For
     * example, lang "en, fr" maps both "en" and "fr" to that keyboard. If two keyboards list the
     * same language, the later one in the list wins.
     */
    public static Map<String, Keyboard> asMap(List<Keyboard> keyboards) {
        Map<String, Keyboard> keyboardMap = new HashMap<>();
        int size = Lists.size(keyboards);
        for (int i = 0; i < size; i++) {
            Keyboard keyboard = keyboards.get(i);
            if (Strs.isNotBlank(keyboard.getLang())) {
                String[] langs = keyboard.getLang().split(",");
                for (String lang : langs) {
                    if (Strs.isNotBlank(lang)) {
                        keyboardMap.put(lang.trim(), keyboard);
                    }
                }
            }
        }
        return keyboardMap;
    }

    /**
     * Falls back to def only when key maps to null or is absent; a null map gives null.
     */
    public static <E> E get(Map<String, E> map, String key, String def) {
        E value = map == null ? null : map.get(key);
        return value == null ? (map == null ? null : map.get(def)) : value;
    }

    /**
     * Three-step chain: key, then key_, then def.
     */
    public static <E> E get(Map<String, E> map, String key, String key_, String def) {
        E value = get(map, key, key_);
        return value == null ? (map == null ? null : map.get(def)) : value;
    }

    /**
     * Returns the value of the first key in iteration order that starts with the given text; with
     * several matches in a HashMap, which one wins is not defined by insertion order. Null or
     * empty inputs give null.
     */
    public static <E> E startsWith(Map<String, E> map, String key) {
        if (map == null || map.isEmpty() || key == null || key.isEmpty()) {
            return null;
        }
        for (String k : map.keySet()) {
            if (k.startsWith(key)) {
                return map.get(k);
            }
        }
        return null;
    }

    /**
     * Suffix counterpart of startsWith, with the same first-match and empty-input rules.
     */
    public static <E> E endsWith(Map<String, E> map, String key) {
        if (map == null || map.isEmpty() || key == null || key.isEmpty()) {
            return null;
        }
        for (String k : map.keySet()) {
            if (k.endsWith(key)) {
                return map.get(k);
            }
        }
        return null;
    }

    /**
     * Each line is split at its first colon, so values may contain colons. For example, "fr_FR:
     * Bonjour" stores key "fr_FR" with value "Bonjour". Lines whose colon is first or last, or
     * whose trimmed key or value is blank, are skipped. A non-null defaultValue is stored under
     * "*" before the lines, so a line keyed "*" overrides it. Exceptions are logged and leave
     * whatever was already put.
     */
    public static void parseMultiLine(Map<String, String> map, String text,
                                      String defaultValue, boolean clear) {
        if (map == null) {
            return;
        }
        try {
            if (clear) {
                // Clearing happens before the default is stored, so the default survives a clear.
                map.clear();
            }
            if (defaultValue != null) {
                map.put("*", defaultValue);
            }
            if (Strs.isBlank(text)) {
                return;
            }
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (Strs.isNotBlank(line)) {
                    int index = line.indexOf(':');
                    if (index > 0 && index < line.length() - 1) {
                        String key = line.substring(0, index).trim();
                        String value = line.substring(index + 1).trim();
                        if (Strs.isNotBlank(key) && Strs.isNotBlank(value)) {
                            map.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("I18nSelector.parseMultiLine exception: %s",
                    e.getMessage()), e);
        }
    }

    /**
     * Column names go in first under wildcard keys; the name_i18n lines are parsed afterwards
     * without clearing, so a line with the same key, e.g. "en_*", overrides the column value.
     */
    public static void parseTab(Map<String, String> map, TabMenu tabMenu, boolean clear) {
        if (map == null) {
            return;
        }
        if (clear) {
            map.clear();
        }
        addIfNotEmpty(map, "zh_*", tabMenu.getZh_name());
        addIfNotEmpty(map, "en_*", tabMenu.getEn_name());
        addIfNotEmpty(map, "pt_*", tabMenu.getPt_name());
        addIfNotEmpty(map, "es_*", tabMenu.getEs_name());
        addIfNotEmpty(map, "ar_*", tabMenu.getAr_name());
        parseMultiLine(map, tabMenu.getName_i18n(), null, false);
    }

    /**
     * Same layout as parseTab, with an extra de_* column and the others text as the line source.
     */
    public static void parseI18n(Map<String, String> map, I18n I18n, boolean clear) {
        if (map == null) {
            return;
        }
        if (clear) {
            map.clear();
        }
        addIfNotEmpty(map, "zh_*", I18n.getZh());
        addIfNotEmpty(map, "en_*", I18n.getEn());
        addIfNotEmpty(map, "de_*", I18n.getDe());
        addIfNotEmpty(map, "pt_*", I18n.getPt());
        addIfNotEmpty(map, "es_*", I18n.getEs());
        addIfNotEmpty(map, "ar_*", I18n.getAr());
        parseMultiLine(map, I18n.getOthers(), null, false);
    }

    /**
     * Same column-then-lines order as parseTab, using the tag's fields.
     */
    public static void parseTag(Map<String, String> map, Tag tag, boolean clear) {
        if (map == null) {
            return;
        }
        if (clear) {
            map.clear();
        }
        addIfNotEmpty(map, "zh_*", tag.getZh_name());
        addIfNotEmpty(map, "en_*", tag.getEn_name());
        addIfNotEmpty(map, "pt_*", tag.getPt_name());
        addIfNotEmpty(map, "es_*", tag.getEs_name());
        addIfNotEmpty(map, "ar_*", tag.getAr_name());
        parseMultiLine(map, tag.getName_i18n(), null, false);
    }

    /**
     * Same column-then-lines order as parseTab, with the lines taken from i18n_names.
     */
    public static void parseRegion(Map<String, String> map, Region region, boolean clear) {
        if (map == null) {
            return;
        }
        if (clear) {
            map.clear();
        }
        addIfNotEmpty(map, "zh_*", region.getZh_name());
        addIfNotEmpty(map, "en_*", region.getEn_name());
        addIfNotEmpty(map, "pt_*", region.getPt_name());
        addIfNotEmpty(map, "es_*", region.getEs_name());
        addIfNotEmpty(map, "ar_*", region.getAr_name());
        parseMultiLine(map, region.getI18n_names(), null, false);
    }

    /**
     * Replaces the map's content: it is cleared, the stream's plain name becomes the "*" default,
     * and the name_i18n lines are added over it.
     */
    public static void parseStream(Map<String, String> map, Stream stream, boolean clear) {
        if (map == null) {
            return;
        }
        parseMultiLine(map, stream.getName_i18n(), stream.getName(), true);
    }

    /**
     * Resolves with bestForce, so the result is non-null whenever the region has any non-blank
     * name.
     */
    public static String getBestRegionLocaleName(Region region, String lang) {
        Map<String, String> i18nNames = new HashMap<>(100);
        I18nSelector.parseRegion(i18nNames, region, false);
        return I18nSelector.bestForce(i18nNames, lang);
    }

    /**
     * 分析剧集名称
     *
     * @param seriesInfoTitles 可能含多语言名称原始值
     * @param season           季代号，名称中须包含此串
     * @return 语言key到对应季名的映射，原始值为空时返回null
     */
    public static Map<String, String> parseSeasonNames(String seriesInfoTitles, String season) {
        if (Strs.isBlank(seriesInfoTitles)) {
            return null;
        }
        // Each line is split at its first colon, and lines without a colon are skipped. Only
        // values containing the season text are kept. Keys containing '_' get "_*" appended. For
        // example, "pt_BR: Temporada 2" with season "2" becomes key "pt_BR_*", while key "en"
        // stays "en".
        String[] lines = seriesInfoTitles.split("\n");
        Map<String, String> res = new HashMap<>();
        for (String line : lines) {
            line = line.trim();
            if (Strs.isNotBlank(line)) {
                int i = line.indexOf(":");
                if (i != -1) {
                    String key = line.substring(0, i).trim();
                    String value = line.substring(i + 1).trim();
                    if (value.indexOf(season) != -1) {
                        if (key.indexOf('_') != -1) {
                            res.put(key + "_*", value);
                        } else {
                            res.put(key, value);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * For "pt_BR" the order is: exact "pt_BR"; then "pt_*", "pt-*", "pt"; then the first key
     * starting with "pt"; then the first ending with "pt"; finally the default "*_*", then "*". A
     * code with no separator, e.g. "pt", tries "pt", "pt_*" and "pt-*", then the default. A null
     * map or blank lang goes straight to the default lookup, which gives null for a null map.
     */
    public static <E> E best(Map<String, E> map, String lang) {
        E value;
        if (map == null || !Strs.isNotBlank(lang)) {
            // use default language
            value = I18nSelector.get(map, "*_*", "*");
        } else {
            value = map.get(lang);
            if (value != null) {
                return value;
            }
            // An underscore takes precedence; a hyphen is looked for only when there is no
            // underscore.
            int splitIndex = lang.indexOf('_');
            if (splitIndex == -1) {
                splitIndex = lang.indexOf('-');
            }
            if (splitIndex != -1) {
                String lang1 = lang.substring(0, splitIndex).trim();
                String lang2 = lang.substring(splitIndex + 1).trim();
                value = I18nSelector.get(map, lang1 + "_*",
                        lang1 + "-*", lang1);
                if (value != null) {
                    return value;
                }
                value = I18nSelector.startsWith(map, lang1);
                if (value != null) {
                    return value;
                }
                value = I18nSelector.endsWith(map, lang1);
                if (value != null) {
                    return value;
                }
            } else {
                value = I18nSelector.get(map, lang + "_*", lang + "-*");
                if (value != null) {
                    return value;
                }
            }
            value = I18nSelector.get(map, "*_*", "*");
        }
        return value;
    }

    /**
     * Runs only when best found nothing in a non-empty map. For "zh", "zh_…" or "…_CN" the
     * candidates passed to Objs.one are zh_*, zh, *_CN, en_*, en. Otherwise they are en_*, en,
     * *_US, zh_*, zh. If still null, the value under an arbitrary key is returned.
     */
    public static <E> E bestForce(Map<String, E> map, String lang) {
        E value = best(map, lang);
        if (value == null && map != null && !map.isEmpty()) {
            if (lang != null && ("zh".equals(lang) || lang.startsWith("zh_")
                    || lang.endsWith("_CN"))) {
                value = Objs.one(map.get("zh_*"),
                        map.get("zh"),
                        map.get("*_CN"),
                        map.get("en_*"),
                        map.get("en"));
            } else {
                value = Objs.one(map.get("en_*"),
                        map.get("en"),
                        map.get("*_US"),
                        map.get("zh_*"),
                        map.get("zh"));
            }
            if (value == null) {
                value = map.get(getOneKey(map));
            }
        }
        return value;
    }

    /**
     * Uses best without the forced fallback. An unmatched language therefore reaches the "*" keys
     * and then the first keyboard of the list. An empty map or blank lang also gives the first
     * keyboard, or null for an empty list.
     */
    public static Keyboard getBestKeyboard(List<Keyboard> keyboards, String lang) {
        Map<String, Keyboard> keyboardMap = I18nSelector.asMap(keyboards);
        Keyboard keyboard = null;
        if (!keyboardMap.isEmpty() && Strs.isNotBlank(lang)) {
            keyboard = I18nSelector.best(keyboardMap, lang);
        }
        return Lists.getFirstIfNil(keyboard, keyboards);
    }

}
