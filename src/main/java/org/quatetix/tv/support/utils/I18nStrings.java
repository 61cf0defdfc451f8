/*
 * Process-wide store of translated strings: each I18n entry's name keys a language map built by
 * I18nSelector.parseI18n, and lookups pick a language through I18nSelector.best. addProperties
 * fills or overwrites entries and cleanAll empties the store. forEachLang hands every language key
 * present to a callback.
 */
package org.quatetix.tv.support.utils;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.model.data.I18n;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;

/**
 * I18n词库
 */
@SuppressWarnings("unused")
public class I18nStrings {

    /**
     * Property name to language map, e.g. "zh_*" to text; accessed under the class lock by the
     * synchronized methods.
     */
    private static final Map<String, Map<String, String>> properties = new HashMap<>(2000);

    /**
     * Null when the property is unknown or no language or default key matches, since best is used
     * without bestForce.
     */
    public static synchronized String getLocaleValue(String propertyName, String lang) {
        return I18nSelector.best(properties.get(propertyName), lang);
    }

    public static String getLocaleValue(I18nProperty property, String lang) {
        return getLocaleValue(property.name(), lang);
    }

    public static synchronized void cleanAll() {
        if (properties != null) {
            properties.clear();
        }
    }

    /**
     * An entry with an existing name replaces the earlier map; blank-named entries are skipped. On
     * an exception, the entries added before it stay in place.
     */
    public static synchronized void addProperties(List<I18n> i18nProperties) {
        try {
            int len = Lists.size(i18nProperties);
            for (int i = 0; i < len; i++) {
                Object obj = i18nProperties.get(i);
                if (obj instanceof I18n) {
                    I18n I18n = (I18n) obj;
                    if (Strs.isNotBlank(I18n.getName())) {
                        Map<String, String> map = new HashMap<>(20);
                        I18nSelector.parseI18n(map, I18n, false);
                        properties.put(I18n.getName(), map);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("I18nStrings.addProperties exception: %s",
                    e.getMessage()), e);
        }
    }

    /**
     * A language key is reported once per property that has it, so "en_*" can reach the callback
     * many times. The callback runs while the class lock is held.
     */
    public static synchronized void forEachLang(Callback<String> callback) {
        for (String propertyName: properties.keySet()) {
            Map<String, String> map = properties.get(propertyName);
            if (map != null && !map.isEmpty()) {
                for (String lang: map.keySet()) {
                    callback.doWith(lang);
                }
            }
        }
    }

    public static boolean isEmpty() {
        return properties == null || properties.isEmpty();
    }

}
