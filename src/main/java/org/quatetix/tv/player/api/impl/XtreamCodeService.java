/*
 * Maps ApiService calls onto an Xtream Codes server reached through getApi(). Login, the menu,
 * stream lists and stream intros become requests to that API, and every other call answers at once
 * with a not-ok Result. Menus and stream lists are first looked up in XteamCodeCache under the
 * API's URL, so a hit replies without a request. API results go to helper callbacks inherited from
 * XtreamCodeSupport, together with the start time, stream type and id, and those helpers reply to
 * the caller. Cached and unsupported answers arrive before the method returns; API answers arrive
 * whenever the API invokes its callback.
 */
package org.quatetix.tv.player.api.impl;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiService;
import org.quatetix.tv.player.api.cache.XteamCodeCache;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.support.XtreamCodeSupport;
import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.player.model.data.Country;
import org.quatetix.tv.player.model.data.EPG;
import org.quatetix.tv.player.model.data.I18n;
import org.quatetix.tv.player.model.data.Intro;
import org.quatetix.tv.player.model.data.Keyboard;
import org.quatetix.tv.player.model.data.Line;
import org.quatetix.tv.player.model.data.Lvfee;
import org.quatetix.tv.player.model.data.Msg;
import org.quatetix.tv.player.model.data.Paydata;
import org.quatetix.tv.player.model.data.Privacy;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Status;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Subtitle;
import org.quatetix.tv.player.model.data.Tag;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.utils.XtreamCodeApi;
import org.quatetix.tv.support.enums.ErrorCode;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;

/**
 * XtreamCodeService exchanges the Xtream Codes data model and returns net data to ApiCallback.
 * Calls the Xtream Codes API has no counterpart for answer NOT_SUPPORT.
 */
public class XtreamCodeService extends XtreamCodeSupport implements ApiService {
    /**
     * Answers with NOT_SUPPORT_REGISTER, the same code as register, while the other unsupported
     * calls use the plain NOT_SUPPORT code. A caller checking for one code will not match the
     * other.
     */
    @Override
    public void get_user(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT_REGISTER));
    }
    @Override
    public void register(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT_REGISTER));
    }
    /**
     * Context and headers are ignored: authentication takes no arguments here, so the credentials
     * come from whatever the XtreamCodeApi returned by getApi() already holds. login_callback
     * turns the API's result into the User reply.
     */
    @Override
    public void login(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        getApi().authentication((result) -> {login_callback(result, callback);});
    }
    @Override
    public void auto_login(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        // Has no separate path of its own; every automatic login performs a full authentication
        // request through login.
        login(context, headers, callback);
    }
    @Override
    public void forgot(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void send_code(ApiContext context, Map<String, String> headers, ApiCallback<Msg> callback) {
        // Like the other calls that answer only NOT_SUPPORT, this replies synchronously and makes
        // no request, so callers get the failure before the method returns.
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void verify_code(ApiContext context, Map<String, String> headers, ApiCallback<Msg> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void vfy_pwd(ApiContext context, Map<String, String> headers, ApiCallback<Boolean> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void set_pwd(ApiContext context, Map<String, String> headers, ApiCallback<Boolean> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void balance(ApiContext context, Map<String, String> headers, ApiCallback<Tvcoin> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void line(ApiContext context, Map<String, String> headers, ApiCallback<Line> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void lv_fees(ApiContext context, Map<String, String> headers, ApiCallback<List<Lvfee>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void lv_extend(ApiContext context, Map<String, String> headers, ApiCallback<Tvcoin> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void lst_tv_code(ApiContext context, Map<String, String> headers, ApiCallback<List<Tvcode>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void qry_tv_code(ApiContext context, Map<String, String> headers, ApiCallback<Tvcode> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void use_tv_code(ApiContext context, Map<String, String> headers, ApiCallback<Tvcoin> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void save_tv_code(ApiContext context, Map<String, String> headers, ApiCallback<Tvcoin> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_i18n_properties(ApiContext context, Map<String, String> headers, ApiCallback<List<I18n>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_versions(ApiContext context, Map<String, String> headers, ApiCallback<List<Version>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_settings(ApiContext context, Map<String, String> headers, ApiCallback<Setting> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void getMenuData(ApiContext context, Map<String, String> headers, ApiCallback<List<TabMenu>> callback) {
        // Cached menus are keyed by the server URL. A null or empty list both count as a miss, so
        // a server with no cached categories is queried again on every call.
        List<TabMenu> menus = XteamCodeCache.getAllMenus(getApi().getUrl());
        if (null == menus || menus.isEmpty()) {
            // One start time is shared by all three requests, so each log line and helper sees the
            // time elapsed since the whole menu fetch began, not since its own request.
            long start = System.currentTimeMillis();
            // collects the live, vod and series category results; the menu is built once all three arrived
            Map category_results = new ConcurrentHashMap<>();
            XLog.d("%s getMenuData all start ....", "\u3010Xtream\u3011");
            XtreamCodeApi api = getApi();
            // The three category requests are issued one after another without waiting, and their
            // answers may arrive in any order. Each callback stores its result under its
            // StreamType key before calling getMenu_callbaclIfComplete. This order matters: if the
            // helper were called first, the last-arriving result would not yet be in the map.
            api.get_live_categories((result)->{
                XLog.d("%s get_live_categories end: cost: %dms, ok: %b(%d), msg: %s",
                        "\u3010Xtream\u3011", (System.currentTimeMillis() - start), result.ok(), result.getCode(), result.getMsg());
                category_results.put(StreamType.LIVE, result);
                getMenu_callbaclIfComplete(category_results, start, StreamType.LIVE, result, callback);
            });
            // The same shared map receives the VOD result; as a ConcurrentHashMap it tolerates
            // puts from callbacks running on different threads.
            getApi().get_vod_categories((result)->{
                XLog.d("%s get_vod_categories end: cost: %dms, ok: %b(%d), msg: %s",
                        "\u3010Xtream\u3011", (System.currentTimeMillis() - start), result.ok(), result.getCode(), result.getMsg());
                category_results.put(StreamType.VOD, result);
                getMenu_callbaclIfComplete(category_results, start, StreamType.VOD, result, callback);
            });
            // The series result is stored like the other two. No timeout is set here, so a request
            // whose callback never fires leaves the menu reply unsent.
            getApi().get_series_categories((result)->{
                XLog.d("%s get_series_categories end: cost: %dms, ok: %b(%d), msg: %s",
                        "\u3010Xtream\u3011", (System.currentTimeMillis() - start), result.ok(), result.getCode(), result.getMsg());
                category_results.put(StreamType.SERIES, result);
                getMenu_callbaclIfComplete(category_results, start, StreamType.SERIES, result, callback);
            });
        } else {
            // Cache hit: the stored list is returned as is, with no request and no log line.
            callback.doWith(Result.asOk(menus));
        }
    }
    @Override
    public void get_countries(ApiContext context, Map<String, String> headers, ApiCallback<List<Country>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_tags(ApiContext context, Map<String, String> headers, ApiCallback<List<Tag>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_keyboards(ApiContext context, Map<String, String> headers, ApiCallback<List<Keyboard>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_ads(ApiContext context, Map<String, String> headers, ApiCallback<List<Admob>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_regions(ApiContext context, Map<String, String> headers, ApiCallback<List<Region>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void is_disable(ApiContext context, Map<String, String> headers, ApiCallback<Integer> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void is_pay(ApiContext context, Map<String, String> headers, ApiCallback<Integer> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void pay(ApiContext context, Map<String, String> headers, ApiCallback<Paydata> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void thumb_up(ApiContext context, Map<String, String> headers, ApiCallback<Boolean> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void getStreamList(ApiContext context, Map<String, String> headers, ApiCallback<Page<Stream>> callback) {
        long start = System.currentTimeMillis();
        // The type header must hold an integer code. If it is missing or not a number,
        // Integer.parseInt throws NumberFormatException before any reply is sent, so the callback
        // is never invoked.
        StreamType type = StreamType.byCode(Integer.parseInt(headers.get("type")));
        String menu_id = headers.get("menu_id");
        // Pages are cached per server URL, stream type and menu_id. Only null counts as a miss
        // here, so a cached empty page is still returned without a request.
        Page<Stream> page = XteamCodeCache.getStreamsByCategoryId(getApi().getUrl(), type, menu_id);
        if (null != page) {
            XLog.d("%s getStreamList_(%s)_category_id(%s) with cached ...", "\u3010Xtream\u3011", type.name(), menu_id);
            callback.doWith(Result.asOk(page));
        } else {
            XLog.d("%s getStreamList_(%s)_category_id(%s) starting ...", "\u3010Xtream\u3011", type.name(), menu_id);
            // The type selects the endpoint. All three branches hand the same helper the start
            // time, type and menu_id, so the cache key and log lines can be rebuilt from the
            // original request.
            if (StreamType.LIVE == type) {
                getApi().get_live_streams(menu_id, (result)->{getStreamList_callback(start, type, menu_id, result, callback);});
            } else if (StreamType.VOD == type) {
                getApi().get_vod_streams(menu_id, (result)->{getStreamList_callback(start, type, menu_id, result, callback);});
            } else if (StreamType.SERIES == type) {
                getApi().get_series_streams(menu_id, (result)->{getStreamList_callback(start, type, menu_id, result, callback);});
            } else {
                // Any type other than LIVE, VOD or SERIES fails with an ErrorCode rather than an
                // I18nProperty, unlike the unsupported calls.
                callback.doWith(Result.asNotOk(ErrorCode.UNDEFINED_STREAM_TYPE));
            }
        }
    }
    @Override
    public void getStream(ApiContext context, Map<String, String> headers, ApiCallback<Stream> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void getStreamIntro(ApiContext context, Map<String, String> headers, ApiCallback<Intro> callback) {
        long start = System.currentTimeMillis();
        // Reads different header names than getStreamList: stream_type and stream_id instead of
        // type and menu_id. A caller reusing the list headers will fail in parseInt. Intros are
        // not looked up in the cache, so each call makes a request.
        StreamType type = StreamType.byCode(Integer.parseInt(headers.get("stream_type")));
        String stream_id = headers.get("stream_id");
        if (StreamType.LIVE == type) {
            // A live stream's intro comes from its short EPG, while VOD and series use their info
            // endpoints. getStreamIntro_callback receives the type, so it can tell which of these
            // responses it is handling.
            getApi().get_short_epg(stream_id, (result)->{getStreamIntro_callback(start, type, stream_id, result, callback);});
        } else if (StreamType.VOD == type) {
            getApi().get_vod_info(stream_id, (result)->{getStreamIntro_callback(start, type, stream_id, result, callback);});
        } else if (StreamType.SERIES == type) {
            getApi().get_series_info(stream_id, (result)->{getStreamIntro_callback(start, type, stream_id, result, callback);});
        } else {
            // Same fallback as getStreamList: an unmatched type replies with UNDEFINED_STREAM_TYPE
            // and makes no request.
            callback.doWith(Result.asNotOk(ErrorCode.UNDEFINED_STREAM_TYPE));
        }
    }
    @Override
    public void get_epg_list(ApiContext context, Map<String, String> headers, ApiCallback<List<EPG>> callback) {
        // The EPG list is unsupported even though live intros are built from the short EPG above;
        // callers needing EPG data must go through getStreamIntro.
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void watching(ApiContext context, Map<String, String> headers, ApiCallback<Integer> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_subtitles(ApiContext context, Map<String, String> headers, ApiCallback<List<Subtitle>> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_privacy(ApiContext context, Map<String, String> headers, ApiCallback<Privacy> callback) {
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
    @Override
    public void get_status(ApiContext context, Map<String, String> headers, ApiCallback<Status> callback) {
        // Status is unsupported as well, so code that polls get_status against this service always
        // receives NOT_SUPPORT.
        callback.doWith(Result.asNotOk(I18nProperty.NOT_SUPPORT));
    }
}
