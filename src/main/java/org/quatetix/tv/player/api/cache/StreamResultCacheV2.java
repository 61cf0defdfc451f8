/*
 * Caches result pages separately for each StreamType. Each region's CacheMeta records the file's
 * path, modification time and length, and its pages are discarded once the file no longer matches
 * those values. add creates or refreshes a region and then caps it at MAX_SIZE by evicting the
 * oldest entry. All static methods share the class lock.
 */
package org.quatetix.tv.player.api.cache;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.utils.Strs;

public class StreamResultCacheV2 {
    private static final int MAX_SIZE = 200;
    private static final Map<StreamType, CacheMeta> REGION_METAS = new ConcurrentHashMap<>(20);

    public synchronized static void cleanCache(StreamType type) {
        if (REGION_METAS == null || type == null) {
            return;
        }
        REGION_METAS.remove(type);
    }

    /**
     * When the file has changed, the region is cleared and removed, but the emptied meta is still
     * returned to the caller. A missing region yields null.
     */
    public synchronized static CacheMeta checkCacheFile(StreamType type, File file) {
        final CacheMeta meta = REGION_METAS.get(type);
        if (meta != null && file != null && isModified(meta, file)) {
            meta.clear();
            REGION_METAS.remove(type);
        }
        return meta;
    }

    /**
     * The cache counts as stale if the file is missing, or if its path, modification time or
     * length differs from the recorded value.
     */
    public synchronized static boolean isModified(CacheMeta meta, File file) {
        return (
                !file.exists() || !file.getAbsolutePath().equals(meta.filePath) ||
                        file.lastModified() != meta.fileLastModified ||
                        file.length() != meta.fileLength
        );
    }

    public synchronized static Page<Stream> get(StreamType type, String queryKey) {
        // UNK is never served from the cache, even though add does not refuse it.
        if (type == null || type == StreamType.UNK || queryKey == null) {
            return null;
        }
        CacheMeta meta = REGION_METAS.get(type);
        if (meta != null) {
            return meta.get(queryKey);
        }
        return null;
    }

    public synchronized static void add(StreamType type, File file, String queryKey, Page<Stream> page) {

        if (type == null || file == null || queryKey == null || page == null) {
            return;
        }
        CacheMeta meta = REGION_METAS.get(type);
        if (meta == null) {
            meta = new CacheMeta(file);
            REGION_METAS.put(type, meta);
        }
        // An existing region that now points at a different or changed file loses all its pages
        // and takes on the new file's details before the page is stored.
        if (isModified(meta, file)) {
            meta.clear().setMeta(file);
        }
        meta.cache(queryKey, page);
        // Each add inserts one entry, and this check removes at most one. The region therefore
        // stays at or below MAX_SIZE (200) entries after every add.
        checkCacheDataSize(meta);
    }

    private synchronized static void checkCacheDataSize(CacheMeta meta) {
        // 超出最大缓存
        if (meta != null && meta.queryKey2Pages != null && meta.queryKey2Pages.size() > MAX_SIZE) {
            Iterator<String> iterator = meta.queryKey2Pages.keySet().iterator();
            // 时间越小越老，移除最老的一条
            long cache_time_ms = Long.MAX_VALUE;
            String remove_key = null;
            while (iterator.hasNext()) {
                String key = iterator.next();
                CacheData data = meta.queryKey2Pages.get(key);
                if (data == null) {
                    iterator.remove();
                }
                if (cache_time_ms > data.cacheTimeMs) {
                    cache_time_ms = data.cacheTimeMs;
                    remove_key = key;
                }
            }
            if (Strs.isNotBlank(remove_key)) {
                meta.queryKey2Pages.remove(remove_key);
            }
        }
    }

    /**
     * Holds one region's file details alongside its pages keyed by query.
     */
    static class CacheMeta {
        private String filePath;
        private long fileLastModified;
        private long fileLength;
        private Map<String, CacheData> queryKey2Pages = new ConcurrentHashMap<>(MAX_SIZE);

        private long cacheTimeMs;

        public CacheMeta(File file) {
            setMeta(file);
            cacheTimeMs = System.currentTimeMillis();
        }

        public CacheMeta setMeta(File file) {
            filePath = file.getAbsolutePath();
            fileLastModified = file.lastModified();
            fileLength = file.length();
            return this;
        }

        public Page<Stream> get(String queryKey) {
            CacheData data = queryKey2Pages == null? null : queryKey2Pages.get(queryKey);
            return data != null ? data.page : null;
        }

        public CacheMeta clear() {
            if (queryKey2Pages != null) {
                queryKey2Pages.clear();
            }
            return this;
        }

        /**
         * Every call stamps the current time, so caching a key again also resets its age for
         * eviction.
         */
        public CacheMeta cache(String queryKey, Page<Stream> page) {
            if (queryKey != null) {
                CacheData data = new CacheData();
                data.page = page;
                data.cacheTimeMs = System.currentTimeMillis();
                queryKey2Pages.put(queryKey, data);
            }
            return this;
        }
    }

    /**
     * Pairs a page with the time it was stored, which checkCacheDataSize uses to find the oldest
     * entry.
     */
    private static class CacheData {
        private Page<Stream> page;
        private long cacheTimeMs;
    }
}
