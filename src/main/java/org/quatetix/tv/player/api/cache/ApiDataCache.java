/*
 * Process-wide store of API results keyed by Service, held in a concurrent map so any thread can
 * read or fill it without extra locking.
 */
package org.quatetix.tv.player.api.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.api.enums.Service;

/**
 * 接口数据缓存
 */
public class ApiDataCache {

    private static final Map<Service, Object> CACHE_MAP = new ConcurrentHashMap<>();

    public static boolean hasCountries() {
        return CACHE_MAP.containsKey(Service.COUNTRIES);
    }

    public static <T> List<T> getListData(Service s) {
        Object o = CACHE_MAP.get(s);
        if (o instanceof List) {
            // Unchecked cast: the element type T is not verified, so a caller asking for the wrong
            // type fails only when it reads an element.
            return (List<T>) o;
        }
        return null;
    }

    public static void cacheData(Service s, Object data) {
        // Null keys and values are skipped because ConcurrentHashMap rejects both, so a null
        // result leaves any earlier entry in place.
        if (s != null && data != null) {
            CACHE_MAP.put(s, data);
        }
    }
}
