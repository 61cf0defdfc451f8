/*
 * Keeps a static, process-wide cache of result pages keyed by a query string, together with
 * per-tab byte offsets, both tied to a single file path. checkCacheFile clears both when the path
 * changes, and getMenuStartBytes builds the offsets from the file through
 * StreamFileReader.buildIndexes when they are requested.
 */
package org.quatetix.tv.player.api.cache;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.utils.Strs;

public class StreamResultCache {
    private static final int MAX_SIZE = 1000;
    private static final Map<String, Page<Stream>> CACHE = new ConcurrentHashMap<>(MAX_SIZE);
    private static final Map<Integer, MenuIndex> INDEXES = new ConcurrentHashMap<>(200);

    private static String cache_file_path;
    private static long fileLastModified;
    private static boolean build_indexes = false;

    /**
     * Only the absolute path is compared, so a null file or a different path clears both maps,
     * while the same path keeps them.
     */
    public synchronized static void checkCacheFile(File file) {
        if (file != null && cache_file_path != null && cache_file_path.equals(file.getAbsolutePath())) {
            return;
        }
        CACHE.clear();
        INDEXES.clear();
        build_indexes = false;
        cache_file_path = file == null ? null : file.getAbsolutePath();
    }

    public static Page<Stream> get(String queryKey) {
        if (queryKey == null) {
            return null;
        }
        return CACHE.get(queryKey);
    }

    public static void add(String queryKey, Page<Stream> page) {
        if (queryKey == null || page == null) {
            return;
        }
        CACHE.put(queryKey, page);
    }

    /**
     * The method returns 0 for a null tab, an unknown tab or a failure, which means reading from
     * the start of the file.
     */
    public synchronized static long getMenuStartBytes(Integer tab_id) {
        if (tab_id == null) {
            return 0;
        }
        try {
            if (!build_indexes) {
                buildIndexes();
            }
            MenuIndex index = INDEXES.get(tab_id);
            return index != null ? index.start_bytes : 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public synchronized static void buildIndexes() {
        if (Strs.isNotBlank(cache_file_path)) {
            INDEXES.clear();
            File file = new File(cache_file_path);
            if (file.exists()) {
                List<MenuIndex> list = StreamFileReader.buildIndexes(file);
                if (list != null && !list.isEmpty()) {
                    for (MenuIndex index : list) {
                        // If a tab has several runs, the later run replaces the earlier one in the
                        // map.
                        INDEXES.put(index.tab_id, index);
                    }
                }
            }
        }
    }
}
