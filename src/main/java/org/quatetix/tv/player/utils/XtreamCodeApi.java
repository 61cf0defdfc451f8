/*
 * Builds request URLs for a player-panel HTTP API from a base address and an account, fetches them
 * through ApiHttps, and hands the result to a callback as text, a JSON object or a JSON array.
 * Each public API method supplies a log label and an action name. getBodyJSON or getBodyArray turn
 * these into a URL through getUrl, and getBodyText sends the request and logs its duration. The
 * parsed body, or the failure code and message, is then passed on. Results arrive only through the
 * callbacks. The static helpers build direct playback links and render JSON as strings.
 */
package org.quatetix.tv.player.utils;

import com.elvishew.xlog.XLog;

import org.quatetix.tv.player.api.ApiHttps;
import org.quatetix.tv.player.model.data.Line;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Strs;
import org.json.JSONArray;
import org.json.JSONObject;

public class XtreamCodeApi {

    private static final String TAG = "【XStream】";

    /**
     * Base address. getUrl appends "/player_api.php" or "/xmltv.php" directly, so a trailing slash
     * here would give a double slash.
     */
    private String url;
    /**
     * Kept as given, not encoded; getUrl passes both credentials through Strs.encode on every
     * request, so getUser_name returns the raw value.
     */
    private String user_name;
    private String password;

    public XtreamCodeApi(String url, String user_name, String password) {
        this.url = url;
        this.user_name = user_name;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser_name() {
        return user_name;
    }

    /////////////////
    //   Helpers   //
    /////////////////

    private void getBodyText(String api, String url, Callback<Result<String>> callback) {
        // Taken before the request starts, so the logged cost covers the whole round trip in
        // milliseconds.
        long t = System.currentTimeMillis();
        // api is only the label shown in the log line; url is the full request address, and
        // ApiHttps.getText takes the url first.
        ApiHttps.getText(url, api, r -> {
            XLog.d("%s request %s cost %sMs: ok: %b(%d), msg: %s", TAG, api, System.currentTimeMillis() - t,
                    r.ok(), r.getCode(), r.getMsg());
            // The result is forwarded unchanged after logging, whether it is ok or not.
            callback.doWith(r);
        });
    }

    /**
     * On failure, the code and message are copied into a new result, because the text result has a
     * different type parameter. On success, the body is parsed by ApiHttps.toJSONObject and
     * wrapped as ok, with the callback also handed to the parser.
     */
    private void getBodyJSON(String api, String action, String otherParams, Callback<Result<JSONObject>> callback) {
        getBodyText(api, getUrl(action, otherParams), r -> {
            if (r.nok()) {
                callback.doWith(Result.asNotOk(r.getCode(), r.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiHttps.toJSONObject(r.getData(), false, callback)));
            }
        });
    }

    /**
     * Overload for actions with no extra query parameters; null makes getUrl leave out the
     * trailing "&...".
     */
    private void getBodyJSON(String api, String action, Callback<Result<JSONObject>> callback) {
        getBodyJSON(api, action, null, callback);
    }

    /**
     * Same flow as getBodyJSON, but the body is parsed as a JSON array; used by the category and
     * stream list methods.
     */
    private void getBodyArray(String api, String action, String otherParams, Callback<Result<JSONArray>> callback) {
        getBodyText(api, getUrl(action, otherParams), r -> {
            if (r.nok()) {
                callback.doWith(Result.asNotOk(r.getCode(), r.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiHttps.toJSONArray(r.getData(), false, callback)));
            }
        });
    }

    private void getBodyArray(String api, String action, Callback<Result<JSONArray>> callback) {
        getBodyArray(api, action, null, callback);
    }

    /**
     * Gives one "key=value" pair, or null when value is blank so that getUrl sends no filter.
     * Example: params("category_id", "7") gives "category_id=7". The value is not encoded.
     */
    private String params(String key, String value) {
        return Strs.isBlank(value) ? null : String.format("%s=%s", key, value);
    }

    /**
     * Returns null for a null object or when serialization throws; pretty output indents by two
     * spaces.
     */
    public static String toJSONString(JSONObject obj, boolean pretty) {
        String json = null;
        if (obj != null) {
            try {
                json = pretty ? obj.toString(2) : obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return json;
    }

    /**
     * Array form of the method above, with the same null and failure behaviour.
     */
    public static String toJSONString(JSONArray arr, boolean pretty) {
        String json = null;
        if (arr != null) {
            try {
                json = pretty ? arr.toString(2) : arr.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return json;
    }

    public static String toPlayUrl(Line user, Integer type, Long stream_id, String ext) {
        if (type == null || user == null || stream_id == null) {
            return null;
        }
        // Strs.one supplies "ts" as the fallback extension.
        ext = Strs.one(ext, "ts");
        String url = null;
        if (StreamType.LIVE.isCode(type)) {
            url = String.format("%s/live/%s/%s/%d.%s", user.getHost1(), user.getUser_name(), user.getUser_pwd(), stream_id, ext);
        } else if (StreamType.VOD.isCode(type)) {
            url = String.format("%s/movie/%s/%s/%d.%s", user.getHost1(), user.getUser_name(), user.getUser_pwd(), stream_id, ext);
        } else if (StreamType.SERIES.isCode(type)) {
            url = String.format("%s/series/%s/%s/%d.%s", user.getHost1(), user.getUser_name(), user.getUser_pwd(), stream_id, ext);
        }
        return url;
    }

    /**
     * Chooses the endpoint by action. "authentication" calls player_api.php with the credentials
     * only, and "xmltv" targets xmltv.php. Any other action is added as action=..., followed by
     * otherParams when that is not blank. Example: get_vod_streams with "category_id=3" gives
     * "<url>/player_api.php?username=..&password=..&action=get_vod_streams&category_id=3".
     */
    private String getUrl(String action, String otherParams) {
        String user_name = Strs.encode(this.user_name);
        String password = Strs.encode(this.password);
        if ("authentication".equals(action)) {
            return String.format("%s/player_api.php?username=%s&password=%s", url, user_name, password);
        } else if ("xmltv".equals(action)) {
            return String.format("%s/xmltv.php?username=%s&password=%s", url, user_name, password);
        } else {
            if (Strs.isNotBlank(otherParams)) {
                return String.format("%s/player_api.php?username=%s&password=%s&action=%s&%s", url, user_name, password, action, otherParams);
            } else {
                return String.format("%s/player_api.php?username=%s&password=%s&action=%s", url, user_name, password, action);
            }
        }
    }

    /**
     * Parses json as an object. On a parse error it prints the stack trace, reports the exception
     * with a message to the given Result and returns null.
     */
    private JSONObject toJSONObject(String json, Result callback) {
        JSONObject data = null;
        try {
            data = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail(e, "解析JSON报文错误");
        }
        return data;
    }

    /**
     * Array form of the parser above, with the same failure handling.
     */
    private JSONArray toJSONArray(String json, Result callback) {
        JSONArray data = null;
        try {
            data = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail(e, "解析JSON数组报文错误");
        }
        return data;
    }

    /////////////
    //   API   //
    /////////////

    public void authentication(Callback<Result<JSONObject>> callback) {
        // Returns one JSON object; XtreamCodeModel.parse_UserByApi reads its user_info part.
        getBodyJSON("身份验证", "authentication", callback);
    }

    public void get_live_categories(Callback<Result<JSONArray>> callback) {
        // Each entry is read by XtreamCodeModel.parse_TabMenusByApi through category_id and
        // category_name.
        getBodyArray("直播流分类", "get_live_categories", callback);
    }

    public void get_vod_categories(Callback<Result<JSONArray>> callback) {
        getBodyArray("点播流分类", "get_vod_categories", callback);
    }

    public void get_series_categories(Callback<Result<JSONArray>> callback) {
        getBodyArray("电视剧分类", "get_series_categories", callback);
    }

    public void get_live_streams(String category_id, Callback<Result<JSONArray>> callback) {
        // A blank category_id makes params return null, so the request carries no category filter.
        getBodyArray("直播流列表", "get_live_streams", params("category_id", category_id), callback);
    }

    public void get_vod_streams(String category_id, Callback<Result<JSONArray>> callback) {
        getBodyArray("点播流列表", "get_vod_streams", params("category_id", category_id), callback);
    }

    public void get_series_streams(String category_id, Callback<Result<JSONArray>> callback) {
        // The server action is get_series, not get_series_streams.
        getBodyArray("电视剧列表", "get_series", params("category_id", category_id), callback);
    }

    public void get_vod_info(String vod_id, Callback<Result<JSONObject>> callback) {
        // vod_id is formatted into the query as given and is not encoded.
        getBodyJSON("点播流详情", "get_vod_info", String.format("vod_id=%s", vod_id), callback);
    }

    public void get_series_info(String series_id, Callback<Result<JSONObject>> callback) {
        getBodyJSON("电视剧详情", "get_series_info", String.format("series_id=%s", series_id), callback);
    }

    public void get_short_epg(String stream_id, Callback<Result<JSONObject>> callback) {
        // Both programme-guide calls send the stream id as an extra query parameter and return one
        // JSON object.
        getBodyJSON("节目编排", "get_short_epg", String.format("stream_id=%s", stream_id), callback);
    }

    public void get_simple_date_table(String stream_id, Callback<Result<JSONObject>> callback) {
        getBodyJSON("节目编排", "get_simple_date_table", String.format("stream_id=%s", stream_id), callback);
    }

    public void get_full_epg_list(Callback<Result<String>> callback) {
        // "xmltv" is routed to xmltv.php by getUrl, whose body is an XMLTV document and is handed
        // on as text.
        getBodyText("节目编排", getUrl("xmltv", null), callback);
    }

    ////////////////////
    //   Test Mains   //
    ////////////////////

    public static XtreamCodeApi getTestApi() {
        // Fixed test endpoint and account used by the test methods below; no request is sent until
        // an API method is called.
        return new XtreamCodeApi("http://iptv.example:80", "TEST_USER", "TEST_PASSWORD");
    }

    private static void testAuthentication() {
        XtreamCodeApi api = XtreamCodeApi.getTestApi();
        // Only logs the outcome, which arrives through the callback after authentication
        // completes.
        api.authentication(r -> XLog.d("【authentication】 ok: %b, msg: %s", r.ok(), r.getMsg()));
    }

    private static void testGet_vod_streams() {
        XtreamCodeApi api = XtreamCodeApi.getTestApi();
        // A null category sends no filter, so the whole VOD stream list is requested.
        api.get_vod_streams(null, v -> XLog.d("【vod_streams】 ok: %b, msg: %s", v.ok(), v.getMsg()));
    }

    private static void testSeries() {
        try {
            XtreamCodeApi api = getTestApi();
            // Fetches the series categories, then sends a separate series-list request for each
            // category_id and prints each result as indented JSON.
            api.get_series_categories(v -> {
                JSONArray arr = v.getData();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject tab = arr.optJSONObject(i);
                    String tid = tab.optString("category_id");
                    getTestApi().get_series_streams(tid, vv -> {
                        System.out.println(toJSONString(vv.getData(), true));
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // Runs the VOD stream listing test.
        testGet_vod_streams();
    }

}
