/*
 * Keeps per-user Xtream Code menu lists and per-category stream lists as JSON files in the default
 * DataStorage. Menu lists are also held in a static in-memory map. Each user id is first turned
 * into an MD5 string, and that string is both the map key and the file-name prefix. Menus are
 * written to memory and disk together and read from memory first, falling back to the file, which
 * then refills the map. Streams are kept on disk only and are rebuilt into a single page when
 * read. Every public method is static synchronized, so they run one at a time on the class lock.
 */
package org.quatetix.tv.player.api.cache;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.DataStorage;
import org.quatetix.tv.player.utils.IOUtils;
import org.quatetix.tv.player.utils.XtreamCodeModel;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.utils.Strs;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Xtream Code API 数据缓存器.
 */
public class XteamCodeCache {
    /**
     * Used for every read and write, so files are read back with the same encoding they were
     * written in.
     */
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    /**
     * Keyed by the MD5 of the user id, not the raw id; this class only adds or replaces entries
     * and never removes them.
     */
    private static Map<String, List<TabMenu>> ALL_MENUS = new ConcurrentHashMap<>();

    /**
     * md5 编码.
     *
     * @param text 文本
     * @return md5
     */
    private static String md5(String text) {
        return Strs.getMD5(text);
    }

    /**
     * 转换成 JSONArray
     *
     * @param json 文本
     * @return JSONArray
     */
    private static JSONArray toJSONArray(String json) {
        // On a parse failure the stack trace is printed and null is returned instead of throwing,
        // so callers must check for null.
        try {
            return new JSONArray(json);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 转换成 JSONObject
     *
     * @param json 文本
     * @return JSONObject
     */
    private static JSONObject toJSONObject(String json) {
        // Follows the same null-on-failure rule as toJSONArray.
        try {
            return new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 获取菜单缓存文件.
     *
     * @param uid 用户Id
     * @return File
     */
    private static File getMenusCacheFile(String uid) {
        // Callers already pass the MD5 key here, so a key "k" gives the file "k_menus.json".
        return DataStorage.defaultStorage().createFile(uid + "_menus.json");
    }

    /**
     * 获取频道流缓存文件.
     *
     * @param uid        用户Id
     * @param streamType 频道类型
     * @param categoryId 分类
     * @return File
     */
    private static File getStreamsCacheFile(String uid, StreamType streamType, String categoryId) {
        // The name order is key, then category, then type code. Key "k", category "12" and a type
        // with code 2 give "k_12_2_streams.json", so each user, category and type has its own
        // file.
        return DataStorage.defaultStorage().createFile(String.format("%s_%s_%d_streams.json", uid, categoryId, streamType.getCode()));
    }

    //------------------------------- TabMenu begin ---------------------------------

    /**
     * 缓存所有的 Tab.Menu 信息.
     * <p>
     * 注意：这是类菜单 Tab 的条目.
     *
     * @param uid   用户Id
     * @param menus Tab.Menu
     */
    public static synchronized void cacheAllMenus(String uid, List<TabMenu> menus) {
        // A null or empty list is ignored, so it never replaces an earlier cache with nothing.
        if (menus != null && !menus.isEmpty()) {
            final String mid = md5(uid);
            // Memory is updated before the file, so a later getAllMenus call sees the new list
            // even if the disk write does not succeed.
            ALL_MENUS.put(mid, menus);
            final String json = XtreamCodeModel.toTabMenuJSONArray(menus).toString();
            if (json != null) {
                File file = getMenusCacheFile(mid);
                IOUtils.writeText(file, json, CHARSET);
            }
        }
    }

    /**
     * 获取所有的缓存的 Tab.Menu 信息.
     * <p>
     * 注意：这是类菜单 Tab 的条目.
     *
     * @param uid 用户Id
     * @return List<TabMenu>
     */
    public static synchronized List<TabMenu> getAllMenus(String uid) {
        List<TabMenu> menus;
        final String mid = md5(uid);
        menus = ALL_MENUS.get(mid);
        // An empty list in memory counts as a miss, so the file is consulted again.
        if (menus == null || menus.isEmpty()) {
            File file = getMenusCacheFile(mid);
            if (file.exists() && file.isFile()) {
                JSONArray json = toJSONArray(IOUtils.readText(file, CHARSET));
                if (json != null) {
                    menus = XtreamCodeModel.toTabMenus(json);
                    // Loaded menus are stored so that later calls for this user skip the file
                    // read.
                    ALL_MENUS.put(mid, menus);
                }
            }
        }
        // Returns null when neither memory nor a readable file has menus.
        return menus;
    }
    //------------------------------- TabMenu end ---------------------------------

    //------------------------------- Stream begin ---------------------------------

    /**
     * 删除所有的缓存的 Stream 信息.
     *
     * @param uid   用户Id
     * @param menus Tab.Menu
     */
    public static synchronized void removeAllStreams(String uid, List<TabMenu> menus) {
        final String mid = md5(uid);
        // A null list counts as zero menus, so nothing is deleted; only stream files are touched,
        // and the menu map and menu file stay.
        final int size = menus == null ? 0 : menus.size();
        for (int i = 0; i < size; ++i) {
            final TabMenu menu = menus.get(i);
            final StreamType st = StreamType.byCode(menu.getType());
            // Menus whose type code maps to no StreamType, or that have no id, are skipped because
            // no file name can be built for them.
            if (st != null && menu.getId() != null) {
                File file = getStreamsCacheFile(mid, st, Integer.toString(menu.getId()));
                if (file != null && file.exists() && file.isFile()) {
                    // The path is read before delete runs inside the log call, so the log shows
                    // both the outcome and which file it concerned.
                    final String fpath = file.getPath();
                    XLog.d("【Cache】 Delete stream cache file: ok: %b, path: %s", file.delete(), fpath);
                }
            }
        }
    }

    /**
     * 获取对应的缓存的 Stream 信息
     *
     * @param uid        用户Id
     * @param streamType StreamType
     * @param categoryId 分类Id
     * @return Page<Stream>
     */
    public static synchronized Page<Stream> getStreamsByCategoryId(String uid, StreamType streamType, String categoryId) {
        File file = getStreamsCacheFile(md5(uid), streamType, categoryId);
        if (file.exists() && file.isFile()) {
            JSONArray json = toJSONArray(IOUtils.readText(file, CHARSET));
            List<Stream> streams = XtreamCodeModel.toStreams(json);
            // A missing file, or a file that converts to no streams, gives null rather than an
            // empty page.
            if (streams != null && !streams.isEmpty()) {
                Page<Stream> page = new Page<>();
                // The whole cached list becomes one page: for 40 streams, total is 40, page number
                // is 1 and page size is 40.
                page.setTotal(streams.size());
                page.setPageNum(1);
                page.setPageSize(streams.size());
                page.setList(streams);
                return page;
            }
        }
        return null;
    }

    /**
     * 缓存对应的 Stream 信息
     *
     * @param uid        用户Id
     * @param streamType StreamType
     * @param categoryId 分类Id
     * @param streamPage Page<Stream>
     */
    public static synchronized void cacheStreamsByCategoryId(String uid, StreamType streamType, String categoryId, Page<Stream> streamPage) {
        // Null or empty pages are not written, so an existing file is never replaced by an empty
        // one.
        if (streamPage != null && streamPage.getList() != null && !streamPage.getList().isEmpty()) {
            File file = getStreamsCacheFile(md5(uid), streamType, categoryId);
            // Writes when the file does not exist yet or is a regular file; a directory at that
            // path is left alone.
            if (!file.exists() || file.isFile()) {
                final JSONArray json = XtreamCodeModel.toStreamJSONArray(streamPage.getList());
                final String data = json.toString();
                if (json != null) {
                    IOUtils.writeText(file, data, CHARSET);
                }
            }
        }
    }


    //------------------------------- Stream end ---------------------------------

}
