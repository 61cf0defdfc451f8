/*
 * Keeps the set of base languages the content offers, gathered from region, tab menu, I18n, tag
 * and stream names. Each source is parsed into a temporary language-keyed map with I18nSelector.
 * putAll then reduces keys like "pt_BR" or "pt_*" to "pt" and records each with its default
 * country list. setup rebuilds the set from the API context's regions and tags and the menu cache,
 * then marks it done. zh and en come from the static initializer, but setup's clear removes them
 * unless a source supplies them again.
 */
package org.quatetix.tv.support.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.cache.MenuCache;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.I18n;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Tag;

/**
 * 多语言参数表
 */
@SuppressWarnings("all")
public class LangSet {

    /**
     * Only setup sets this to true; nothing here resets it.
     */
    private static boolean setup; // 是否已完成过初始化

    /* 默认参数表 */
    private static final ConcurrentHashMap<String, String> LANGUAGES
            = new ConcurrentHashMap(200); // All languages
    /**
     * Base language to comma-separated default countries; put stores this list as the value, with
     * Strs.def applied to null for languages missing from the table.
     */
    private static final Map<String, String> DEFAULT_LANG2COUNTRY = Maps.of(
            "zh", "CN,TW,HK",
            "en", "US,GB",
            "ru", "RU",
            "de", "DE",
            "pt", "PT,BR",
            "es", "ES",
            "ar", "AE");

    static {
        // default languages
        LangSet.put("zh");
        LangSet.put("en");
    }

    /**
     * Text before the first '_', or if there is none the first '-', else def: "pt_BR" and "pt-BR"
     * give "pt", "zh_*" gives "zh", "pt" gives def.
     */
    private static String subLang(String lang, String def) {
        int index = lang.indexOf('_');
        if (index == -1) {
            index = lang.indexOf('-');
        }
        if (index != -1) {
            return lang.substring(0, index);
        }
        return def;
    }

    private static void put(String lang) {
        if (Strs.isNotBlank(lang)) {
            String country = DEFAULT_LANG2COUNTRY.get(lang);
            LANGUAGES.put(lang, Strs.def(country));
        }
    }

    /**
     * Skips blank values and the default keys "*", "*_*" and "*-*". Other keys are reduced with
     * subLang, falling back to the key itself: "zh_*" records "zh", and "de" records "de".
     */
    private static void putAll(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        for (String key: map.keySet()) {
            String value = map.get(key);
            if (Strs.isNotBlank(value) && !Strs.isBlank(key)
                    && !"*".equals(key) && !"*_*".equals(key)
                    && !"*-*".equals(key)) {
                String subLang = subLang(key, key);
                if (Strs.isNotBlank(subLang)) {
                    put(subLang);
                }
            }
        }
    }

    public static void addRegions(List<Region> regions) {
        Map<String, String> map = new HashMap<>(200);
        Lists.forEach(regions, t -> {
            I18nSelector.parseRegion(map, t, false);
        });
        putAll(map);
    }

    public static void addMenus(List<TabMenu> menus) {
        Map<String, String> map = new HashMap<>(200);
        Lists.forEach(menus, t -> {
            I18nSelector.parseTab(map, t, false);
        });
        putAll(map);
    }

    public static void addI18nProperties(List<I18n> i18nProperties) {
        Map<String, String> map = new HashMap<>(200);
        Lists.forEach(i18nProperties, t -> {
            I18nSelector.parseI18n(map, t, false);
        });
        putAll(map);
    }

    public static void addTags(List<Tag> tags) {
        Map<String, String> map = new HashMap<>(200);
        Lists.forEach(tags, t -> {
            I18nSelector.parseTag(map, t, false);
        });
        putAll(map);
    }

    /**
     * The caller supplies the map, and parseStream clears it first, so afterwards it holds only
     * this stream's names.
     */
    public static void addStream(Stream stream, Map<String, String> map) {
        I18nSelector.parseStream(map, stream, false);
        putAll(map);
    }

    /**
     * Stored keys are base languages, so "pt" matches but "pt_BR" does not.
     */
    public static boolean hasLang(String lang) {
        return LANGUAGES.containsKey(lang);
    }

    public static boolean isSetup() {
        return setup;
    }

    /**
     * Clears first so languages from earlier content do not survive. Regions and tags are recorded
     * immediately, while tab menu names collect in map and are recorded by the final putAll.
     */
    public static void setup() {
        LANGUAGES.clear();

        Map<String, String> map = new HashMap<>(200);
        addRegions(ApiContext.getInstance().getRegions());
        MenuCache.forEach(t -> {
            I18nSelector.parseTab(map, t, false);
        });
        I18nStrings.forEachLang(lang -> {
            map.put(lang, "");
        });
        addTags(ApiContext.getInstance().getTags());
        putAll(map);
        setup = true;
    }

}
