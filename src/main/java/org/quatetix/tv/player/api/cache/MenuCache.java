/*
 * Keeps the full menu list from the last successful load, tagged with the language it was loaded
 * in, and builds per-StreamType menu lists from it on demand. cache replaces the full list and
 * empties the per-type map, so every type list is rebuilt from the new data. getMenuData serves a
 * type's list from the per-type map or builds it through reCacheMenuTab, which takes the menu ids
 * for that type from StreamCacheV2, keeps matching menus and sorts them by seq. Most methods are
 * static synchronized on the class, so loading and rebuilding do not interleave.
 */
package org.quatetix.tv.player.api.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 菜单数据缓存
 */
public class MenuCache {

    // 缓存的语言，切换语言需要重新加载
    private static String lang;

    // 所有菜单
    private static List<TabMenu> mAllMenus;

    /**
     * Per-type derived lists; a key is present only after reCacheMenuTab stored a list for it, and
     * cache or doCleanCache removes it.
     */
    private static ConcurrentHashMap<StreamType, List<TabMenu>> mType2Menus = new ConcurrentHashMap<>(100);

    /**
     * Two blank languages count as a match, otherwise an exact match is needed, so a cache loaded
     * with no language is reused until a language is set.
     */
    private static synchronized boolean isCurrentLang() {
        String _lang = ApiContext.getInstance().getLanguage();
        return (Strs.isBlank(_lang) && Strs.isBlank(lang))
             || (Strs.isNotBlank(_lang) && _lang.equals(lang));
    }

    /**
     * Only a successful result with list data replaces the cache; a failed or null result keeps
     * the old menus and their language.
     */
    public static synchronized void cache(Result<List<TabMenu>> res) {
        if (res != null && res.ok() && res.getData() instanceof List) {
            mType2Menus.clear();
            lang = ApiContext.getInstance().getLanguage();
            mAllMenus = res.getData();
        }
    }

    public static void forEach(Callback<TabMenu> c) {
        Lists.forEach(mAllMenus, c);
    }

    public static synchronized void doCleanCache(StreamType type) {
        if (mType2Menus != null && type != null) {
            mType2Menus.remove(type);
        }
    }

    /**
     * False when no menus are loaded or the current language differs from the one the menus were
     * loaded in, so a language switch calls for a reload.
     */
    public static boolean canUseCache() {
        return mAllMenus != null && !mAllMenus.isEmpty() && isCurrentLang();
    }

    public static synchronized void getMenuData(ApiContext context,
                                                Map<String, String> p,
                                                ApiCallback<List<TabMenu>> callback) {
        // The type code comes from the "type" parameter; a missing or unknown code yields no
        // StreamType and the caller gets an empty list.
        StreamType showType = StreamType.byCode(Numbers.toInteger(p.get("type")));
        if (showType != null) {
            List<TabMenu> menuTabList = mType2Menus.get(showType);
            if (menuTabList == null) {
                // notCacheEmpty is false here, so an empty list is stored too and later calls for
                // this type skip the rebuild; when no menus are loaded the result is null and
                // nothing is stored.
                menuTabList = reCacheMenuTab(showType, false);
            }
            Trys.run(callback, Result.asOk(menuTabList));
        } else {
            Trys.run(callback, Result.asOk(new ArrayList<>()));
        }
    }

    /**
     * 重新生成指定类型的菜单缓存，按 seq 排序
     * @param notCacheEmpty 为 true 时不缓存空结果
     */
    public static synchronized List<TabMenu> reCacheMenuTab(StreamType showType, boolean notCacheEmpty) {
        List<TabMenu> menuTabList = null;
        // With no type or no loaded menus the method returns null and leaves the per-type map
        // untouched.
        if (showType != null && !Lists.isEmpty(mAllMenus)) {
            // 获取视频展示类型关联的所有接口ID，包括不同国家的接口ID
            Set<Integer> tabIds = StreamCacheV2.getRegionMenuTabIds(showType);
            // 根据上面的api ID过滤出来客户端需要加载的相关API信息
            menuTabList = mappingTabMenus(tabIds, showType, mAllMenus);

            if (!Lists.isEmpty(menuTabList)) {
                // 按 seq 升序排序
                Lists.sort(menuTabList, (o1, o2) -> {
                    // Numbers.def supplies a default for a missing seq, so menus without seq sort
                    // as if they had that default value.
                    int seq1 = Numbers.def(o1.getSeq());
                    int seq2 = Numbers.def(o2.getSeq());
                    return Integer.compare(seq1, seq2);
                });
            }
            // Stored unless the caller asked to skip empty results and the list is empty, e.g.
            // flag true with zero matches means nothing is cached and the next request rebuilds.
            if (!notCacheEmpty || !Lists.isEmpty(menuTabList)) {
                mType2Menus.put(showType, menuTabList);
            }
        }
        return menuTabList;
    }

    /**
     * 根据API ID匹配到其对应的菜单，并剔除影视类型不一致的数据
     */
    public static synchronized List<TabMenu> mappingTabMenus(Set<Integer> tabIds,
                                                             StreamType showType, List<TabMenu> sMenus) {
        // The output keeps the iteration order of tabIds, not the order of sMenus, so callers that
        // need an order must sort the result.
        List<TabMenu> menus = new ArrayList<>(tabIds == null ? 2 : tabIds.size());
        if (!Lists.isEmpty(tabIds) && !Lists.isEmpty(sMenus)) {
            // 转为Map结构之后才方便快速取相应的数据
            Map<Integer, TabMenu> menuMap = Lists.asMap(sMenus, (func) -> func.getId());
            for (Integer tabId : tabIds) {
                if (tabId == null) continue;
                TabMenu menuTab = menuMap.get(tabId);
                // A null showType turns off the type filter; otherwise a menu whose type code
                // differs from showType is dropped even when its id matches.
                if (menuTab != null && (showType == null || showType.isCode(menuTab.getType()))) {
                    menus.add(menuTab);
                }
            }
        }
        return menus;
    }

    private static List<TabMenu> sort(List<TabMenu> menus) {
        if (menus != null) {
            int size = menus.size();
        }
        return menus;
    }
}
