/*
 * Keeps subtitle lists by id in a static HashMap for the life of the process. Null ids are never
 * stored or looked up, and caching the same id again replaces the earlier list.
 */
package org.quatetix.tv.player.api.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.model.data.Subtitle;

public class SubtitleCache {
    private final static Map<Long, List<Subtitle>> map = new HashMap<>();

    public static void cache(Long id, List<Subtitle> subtitles) {
        if (id != null) {
            map.put(id, subtitles);
        }
    }

    public static List<Subtitle> getSubtitles(Long id) {
        return id == null? null : map.get(id);
    }
}
