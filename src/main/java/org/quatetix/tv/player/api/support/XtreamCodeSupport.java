/*
 * Turns Xtream API JSON results into app models, hands them to the caller's ApiCallback as Result
 * values, and stores successful menus and stream pages in XteamCodeCache under the API's URL. Each
 * callback method expects to receive a finished request: it logs elapsed time since startTime,
 * then branches on jsonResp.ok()/nok(). On a failed response, the failure code and message are
 * passed on and nothing is cached. Menu loading is split across three stream types that share one
 * map, and the combined result is delivered only once all three have reported.
 */
package org.quatetix.tv.player.api.support;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.cache.XteamCodeCache;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.Intro;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.utils.XtreamCodeApi;
import org.quatetix.tv.player.utils.XtreamCodeModel;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Trys;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * XtreamCode 客户端支持类
 */
public class XtreamCodeSupport {
    protected static final String TAG = "【Xtream】";

    /**
     * Protected so subclasses can supply another XtreamCodeApi; its URL is the key for every cache
     * write below.
     */
    protected XtreamCodeApi getApi() {
        return XtreamCodeApi.getTestApi();
    }

    protected void login_callback(Result<JSONObject> jsonResp, ApiCallback<User> callback) {
        // A failed response is wrapped as a not-ok User result without parsing; only an ok
        // response reaches the parser.
        if (jsonResp.nok())
            Trys.run(() -> callback.doWith(Result.<User>asNotOk(jsonResp)));
        else {
            User v = XtreamCodeModel.parse_UserByApi(jsonResp.getData());
            Trys.run(() -> callback.doWith(Result.asOk(v)));
        }
    }
    /**
     * Called once per finished per-type menu request; the caller must put that type's result into
     * menuMap before calling, because the map's size decides completion.
     */
    protected void getMenu_callbaclIfComplete(Map<StreamType, Result<JSONArray>> menuMap,
                                              long startTime,
                                              StreamType type, Result<JSONArray> jsonResp,
                                              ApiCallback<List<TabMenu>> callback) {
        XLog.d("%s getMenu(%s) ended(size: %d, cost: %dms): ok: %b(%d), msg: %s",
                TAG, type.name(), menuMap.size(), (System.currentTimeMillis() - startTime),
                jsonResp.ok(), jsonResp.getCode(), jsonResp.getMsg());

        // Nothing is delivered until results for three types are present, so the first two calls
        // only log. If two types succeed and one fails, the failed entry is skipped and the
        // callback still gets an ok result holding the tabs of the two successful types.
        if (menuMap.size() == 3) {
            // 1000 is only the initial capacity; the list grows past it if needed.
            List<TabMenu> menus = new ArrayList<>(1000);
            // Tabs are appended in the map's key iteration order, each batch parsed with its own
            // StreamType.
            for (StreamType property : menuMap.keySet()) {
                Result<JSONArray> ret = menuMap.get(property);
                if (ret.ok()) {
                    List<TabMenu> tabMenus = XtreamCodeModel.parse_TabMenusByApi(ret.getData(), property);
                    menus.addAll(tabMenus);
                }
            }
            Trys.run(() -> callback.doWith(Result.asOk(menus)));
            // The combined list is cached after the callback runs.
            XteamCodeCache.cacheAllMenus(getApi().getUrl(), menus);
        }
    }

    protected void getStreamList_callback(long startTime,
                                          StreamType type, String category_id, Result<JSONArray> jsonResp,
                                          ApiCallback<Page<Stream>> callback) {

        XLog.d("%s getStreamList_(%s)_category_id(%s) ended: cost: %dms," +
                        "ok: %b(%d), msg: %s",
                TAG, type.name(), category_id, (System.currentTimeMillis() - startTime),
                jsonResp.ok(), jsonResp.getCode(), jsonResp.getMsg());

        if (jsonResp.nok())
            callback.doWith(Result.<Page<Stream>>asNotOk(jsonResp.getCode(), jsonResp.getMsg()));
        else {
            Page<Stream> page = XtreamCodeModel.parse_StreamPageByApi(jsonResp.getData(), type);
            Trys.run(() -> callback.doWith(Result.asOk(page)));
            // The page is cached per type and category_id, so two categories of the same type are
            // stored separately.
            XteamCodeCache.cacheStreamsByCategoryId(getApi().getUrl(), type, category_id, page);
        }
    }

    protected void getStreamIntro_callback(long startTime,
                                           StreamType type, String stream_id, Result<JSONObject> jsonResp,
                                           ApiCallback<Intro> callback) {

        XLog.d("%s getStreamIntro_(%s)_stream_id(%s) ended: cost: %dms,ok: %b(%d), msg: %s",
                TAG, type.name(), stream_id, (System.currentTimeMillis() - startTime),
                jsonResp.ok(), jsonResp.getCode(), jsonResp.getMsg());

        // Success is parsed per type: VOD needs only the JSON, while SERIES also passes stream_id
        // to the parser.
        if (jsonResp.nok())
            callback.doWith(Result.<Intro>asNotOk(jsonResp.getCode(), jsonResp.getMsg()));
        else if (type == StreamType.VOD) {
            Intro intro = XtreamCodeModel.parse_VOD_Intro_ByApi(jsonResp.getData());
            Trys.run(() -> callback.doWith(Result.asOk(intro)));
        } else if (type == StreamType.SERIES) {
            Intro intro = XtreamCodeModel.parse_SERIES_Intro_ByApi(stream_id, jsonResp.getData());
            Trys.run(() -> callback.doWith(Result.asOk(intro)));
        }
    }
}
