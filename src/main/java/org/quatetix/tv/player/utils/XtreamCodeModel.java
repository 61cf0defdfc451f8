/*
 * Converts between JSON and the app's model objects. One group of methods turns server API
 * responses into User, TabMenu, Stream, Page and Intro objects: account info, category lists,
 * stream lists, and VOD and series details. StreamType decides which JSON keys are read. A second
 * group writes TabMenu and Stream lists to a compact JSON form with fixed keys and reads that form
 * back with the same keys. All methods are static and keep no state, and the list readers return
 * an empty list for a null array.
 */
package org.quatetix.tv.player.utils;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Intro;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.utils.Strs;
import org.json.JSONArray;
import org.json.JSONObject;

public class XtreamCodeModel {

    /**
     * Reads the compact id/name/type form written by toTabMenuJSONArray, not the server's
     * category_id/category_name form. Capacity falls back to 10 for a null or empty array, but
     * nothing is added then. Each element must be a JSON object, since toTabMenu needs a non-null
     * object.
     */
    public static List<TabMenu> toTabMenus(JSONArray arr) {
        int size = (arr == null || arr.length() == 0) ? 10 : arr.length();
        List<TabMenu> menus = new ArrayList<>(size);
        int len = arr == null ? 0 : arr.length();
        for (int i = 0; i < len; i++) {
            menus.add(toTabMenu(arr.optJSONObject(i)));
        }
        return menus;
    }

    /**
     * Missing keys give 0 or an empty string, as optInt and optString do.
     */
    public static TabMenu toTabMenu(JSONObject obj) {
        TabMenu menu = new TabMenu();
        menu.setId(obj.optInt("id"));
        menu.setName(obj.optString("name"));
        menu.setType(obj.optInt("type"));
        return menu;
    }

    /**
     * Null entries are skipped, so the array can be shorter than the list. If put throws partway
     * through, the exception is logged and the entries added so far are returned.
     */
    public static JSONArray toTabMenuJSONArray(List<TabMenu> menus) {
        JSONArray arr = new JSONArray();
        try {
            int len = menus == null ? 0 : menus.size();
            for (int i = 0; i < len; i++) {
                TabMenu m = menus.get(i);
                if (m != null) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", m.getId());
                    obj.put("name", m.getName());
                    obj.put("type", m.getType());
                    arr.put(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("toTabMenuJSONArray exception: " + e.getMessage(), e);
        }
        return arr;
    }

    /**
     * Reads the compact form written by toStreamJSONArray; it follows the same capacity and
     * element rules as toTabMenus.
     */
    public static List<Stream> toStreams(JSONArray arr) {
        int size = (arr == null || arr.length() == 0) ? 10 : arr.length();
        List<Stream> streams = new ArrayList<>(size);
        int len = arr == null ? 0 : arr.length();
        for (int i = 0; i < len; i++) {
            streams.add(toStream(arr.optJSONObject(i)));
        }
        return streams;
    }

    /**
     * "seq" is read back when present, as written by toStreamJSONArray.
     */
    public static Stream toStream(JSONObject obj) {
        Stream s = new Stream();
        // isNull is true both for a missing key and for JSON null, so seq stays null instead of
        // becoming the 0 that optInt would give.
        s.setSeq(obj.isNull("seq") ? null : Integer.valueOf(obj.optInt("seq")));
        s.setId(obj.optLong("id"));
        // Unlike seq, xsid0 and xcid0 become 0 when absent.
        s.setXsid0(obj.optLong("xsid0"));
        s.setName(obj.optString("name"));
        s.setType(obj.optInt("type"));
        s.setCover_url(obj.optString("cover_url"));
        s.setXcid0(obj.optInt("xcid0"));
        return s;
    }

    /**
     * "seq" is written, and toStream restores it on a round trip.
     */
    public static JSONArray toStreamJSONArray(List<Stream> streams) {
        JSONArray arr = new JSONArray();
        try {
            int len = streams == null ? 0 : streams.size();
            for (int i = 0; i < len; i++) {
                Stream s = streams.get(i);
                if (s != null) {
                    JSONObject obj = new JSONObject();
                    // A null seq passed to org.json put leaves the key out, and toStream then
                    // reads it back as null.
                    obj.put("seq", s.getSeq());
                    obj.put("id", s.getId());
                    obj.put("xsid0", s.getXsid0());
                    obj.put("name", s.getName());
                    obj.put("type", s.getType());
                    obj.put("cover_url", s.getCover_url());
                    obj.put("xcid0", s.getXcid0());
                    arr.put(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("toStreamJSONArray exception: " + e.getMessage(), e);
        }
        return arr;
    }

    ////////////////////////////////////////////////////////

    public static User parse_UserByApi(JSONObject json) {
        // Reads account fields from the user_info object of the authentication response; the id is
        // set to 0 rather than taken from the response.
        User u = new User();
        u.setId(0L);
        JSONObject user_info = Objs.getJSONObject(json, "user_info");
        u.setRegid(Objs.getString(user_info,"username"));
        u.setExp_secs(Objs.getLong(user_info,"exp_date"));
        u.setCre_secs(Objs.getInteger(user_info,"created_at"));
        // Trial is true only when is_trial reads as 1; a missing value defaults to 0, which gives
        // false.
        boolean is_trial = Objs.getInt(user_info,"is_trial", 0) == 1;
        u.setTrial(is_trial);
        u.setMax_cons(Objs.getInteger(user_info,"max_connections"));
        // Example: auth 1 with status "active" gives 1, because the comparison ignores case. Auth
        // 1 with "Expired" gives 0, and auth 0 gives -1 whatever the status.
        int auth = Objs.getInt(user_info,"auth", 0);
        String status = Objs.getString(user_info, "status");
        // -1: not authorized, 1: active, 0: otherwise
        int st = auth == 0 ? -1 : "Active".equalsIgnoreCase(status) ? 1 : 0;
        u.setStatus(st);
        Objs.getJSONObject(json, "server_info");
        return u;
    }

    /**
     * stype supplies the type code for every menu in the list.
     */
    public static List<TabMenu> parse_TabMenusByApi(JSONArray arr, StreamType stype) {
        int size = (arr == null || arr.length() == 0) ? 10 : arr.length();
        List<TabMenu> menus = new ArrayList<>(size);
        int len = arr == null ? 0 : arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.optJSONObject(i);
            TabMenu menu = parse_TabMenuByApi(obj, stype);
            menus.add(menu);
        }
        return menus;
    }

    /**
     * Only LIVE, VOD and SERIES are accepted; any other type throws IllegalArgumentException after
     * the type has been set. optInt also accepts a numeric string such as "12" for category_id.
     */
    public static TabMenu parse_TabMenuByApi(JSONObject json, StreamType stype) {
        TabMenu menu = new TabMenu();
        menu.setType(stype.getCode());
        if (stype == StreamType.LIVE || stype == StreamType.VOD || stype == StreamType.SERIES) {
            menu.setId(json.optInt("category_id"));
            menu.setName(json.optString("category_name"));
        } else {
            throw new IllegalArgumentException("暂未支持的分类类型: " + stype);
        }
        return menu;
    }

    /**
     * Wraps the whole array as one page: page 1, with total and page size both equal to the array
     * length. The list is attached before it is filled, and a null array yields an empty page of
     * size 0.
     */
    public static Page<Stream> parse_StreamPageByApi(JSONArray arr, StreamType stype) {
        int size = arr == null ? 0 : arr.length();
        Page<Stream> ps = new Page<>();
        List<Stream> ss = new ArrayList<>(size);
        ps.setList(ss);
        ps.setTotal(size);
        ps.setPageNum(1);
        ps.setPageSize(size);
        for (int i = 0; i < size; i++) {
            JSONObject json = arr.optJSONObject(i);
            Stream stream = parse_StreamByApi(json, stype);
            ss.add(stream);
        }
        return ps;
    }

    /**
     * LIVE and VOD read identical keys; SERIES reads series_id and cover instead of stream_id and
     * stream_icon. The server id is stored both as xsid0 and as id. Numbers are read as text and
     * then parsed, so 5 and "5" both work. A blank or null value gives null, while non-numeric
     * text makes the parse throw NumberFormatException. For any other type only the type code is
     * set.
     */
    public static Stream parse_StreamByApi(JSONObject json, StreamType stype) {
        Stream stream = new Stream();
        stream.setType(stype.getCode());
        if (stype == StreamType.LIVE) {
            String s = optText(json, "num");
            stream.setSeq(Strs.isBlank(s) ? null : Integer.parseInt(s));
            stream.setName(json.optString("name"));
            s = optText(json, "stream_id");
            stream.setXsid0(Strs.isBlank(s) ? null : Long.parseLong(s));
            stream.setId(stream.getXsid0());
            stream.setCover_url(json.optString("stream_icon"));
            s = optText(json, "category_id");
            stream.setXcid0(Strs.isBlank(s) ? null : Integer.parseInt(s));
        } else if (stype == StreamType.VOD) {
            String s = optText(json, "num");
            stream.setSeq(Strs.isBlank(s) ? null : Integer.parseInt(s));
            stream.setName(json.optString("name"));
            s = optText(json, "stream_id");
            stream.setXsid0(Strs.isBlank(s) ? null : Long.parseLong(s));
            stream.setId(stream.getXsid0());
            stream.setCover_url(json.optString("stream_icon"));
            s = optText(json, "category_id");
            stream.setXcid0(Strs.isBlank(s) ? null : Integer.parseInt(s));
        } else if (stype == StreamType.SERIES) {
            String s = optText(json, "num");
            stream.setSeq(Strs.isBlank(s) ? null : Integer.parseInt(s));
            stream.setName(json.optString("name"));
            s = optText(json, "series_id");
            stream.setXsid0(Strs.isBlank(s) ? null : Long.parseLong(s));
            stream.setId(stream.getXsid0());
            stream.setCover_url(json.optString("cover"));
            s = optText(json, "category_id");
            stream.setXcid0(Strs.isBlank(s) ? null : Integer.parseInt(s));
        }
        return stream;
    }

    /**
     * Returns "" for a missing key or JSON null, so the parse steps above see both cases as blank.
     */
    private static String optText(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * Reads the VOD detail response in four independent blocks, one per child object: info,
     * movie_data, video and audio.
     */
    public static Intro parse_VOD_Intro_ByApi(JSONObject json) {
        Intro intro = new Intro();
        {
            JSONObject info = Objs.getJSONObject(json,"info");
            intro.setCover_url(Objs.getString(info,"movie_image"));
            intro.setBackd_urls(Objs.getStringAsArray(info,"backdrop"));
            // HTML-escaped ampersands are unescaped, so "Action &amp; Drama" becomes "Action &
            // Drama".
            intro.setGenres(Strs.replaceAll(Objs.getString(info,"genre"),"&amp;","&"));
            intro.setPlot(Objs.getString(info,"plot"));
            intro.setCast(Objs.getString(info,"cast"));
            intro.setDirector(Objs.getString(info,"director"));
            intro.setRelease_date(Objs.getString(info,"releasedate"));
            intro.setDuration_secs(Objs.getInteger(info,"duration_secs"));
        }
        {
            JSONObject movie_data = Objs.getJSONObject(json,"movie_data");
            // stream_id and container_extension here match the id and extension arguments that
            // toPlayUrl takes.
            intro.setStream_id(Objs.getLong(movie_data,"stream_id"));
            intro.setStream_name(Objs.getString(movie_data,"name"));
            intro.setXcid0(Objs.getInteger(movie_data,"category_id"));
            intro.setFmt_ext_name(Objs.getString(movie_data,"container_extension"));
        }
        {
            JSONObject video = Objs.getJSONObject(json,"video");
            intro.setVideo_w(Objs.getInteger(video,"width"));
            intro.setVideo_h(Objs.getInteger(video,"height"));
            intro.setVideo_lang(Objs.getChildString(video,"tags","language"));
        }
        {
            JSONObject audio = Objs.getJSONObject(json,"audio");
            intro.setAudio_lang(Objs.getChildString(audio,"tags","language"));
        }
        return intro;
    }

    /**
     * The stream id comes from the caller, not the response. A blank id leaves it null, and a
     * non-numeric one throws NumberFormatException.
     */
    public static Intro parse_SERIES_Intro_ByApi(String stream_id, JSONObject json) {
        Intro intro = new Intro();
        intro.setStream_id(Strs.isBlank(stream_id) ? null : Long.parseLong(stream_id));
        {
            JSONObject info = Objs.getJSONObject(json, "info");
            intro.setStream_name(Objs.getString(info, "name"));
            intro.setCover_url(Objs.getString(info,"cover"));
            intro.setBackd_urls(Objs.getStrings(info, "backdrop_path"));
            intro.setGenres(Strs.replaceAll(Objs.getString(info,"genre"),"&amp;","&"));
            intro.setPlot(Objs.getString(info,"plot"));
            intro.setCast(Objs.getString(info,"cast"));
            intro.setDirector(Objs.getString(info,"director"));
            // The key is "releaseDate" here but "releasedate" in the VOD response.
            intro.setRelease_date(Objs.getString(info,"releaseDate"));
            intro.setXcid0(Objs.getInteger(info,"category_id"));
        }
        {
            List<Season> seasons = new ArrayList<>();
            intro.setSeasons(seasons);
            // keys of "episodes" are season numbers, values are episode arrays
            JSONObject episodes = Objs.getJSONObject(json,"episodes");
            if (episodes != null && episodes.length() > 0) {
                Map<Object,Object> sns = new HashMap<>();
                // A key that Objs.toInteger turns into null is skipped, as is a key whose value is
                // not read as an array. Seasons are added in the key order of the JSONObject,
                // which need not be numeric order. Example: keys "1" and "2" each add a Season
                // with that number and its episodes.
                Iterator<String> ren = episodes.keys();
                while (ren.hasNext()) {
                    String rk = ren.next();
                    {
                        Integer k = Objs.toInteger(rk);
                        JSONArray arr = k == null ? null : Objs.getJSONArray(episodes,rk);
                        if (arr != null) {
                            List<Episode> list = new ArrayList<>();
                            int len = arr == null ? 0 : arr.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject rj = arr.optJSONObject(i);
                                // Entries that are not objects are skipped, so a season's list can
                                // be shorter than its array.
                                if (rj != null) {
                                    Episode rm = parse_to_episode(rj);
                                    list.add(rm);
                                }
                            }
                            seasons.add(new Season(k, list));
                        }
                    }
                }
            }
        }
        return intro;
    }

    /**
     * Maps one episode. Duration comes from its nested info object, and the languages are read
     * from info along the paths video, tags, language and audio, tags, language.
     */
    private static Episode parse_to_episode(JSONObject rj) {
        Episode rm = new Episode();
        rm.setXeid0(Objs.getLong(rj,"id"));
        rm.setNum(Objs.getInteger(rj,"episode_num"));
        rm.setLable(Objs.getString(rj,"title"));
        rm.setFmt_ext_name(Objs.getString(rj,"container_extension"));
        rm.setSeason_num(Objs.getInteger(rj,"season"));
        JSONObject info = Objs.getJSONObject(rj,"info");
        rm.setDuration_secs(Objs.getInteger(info,"duration_secs"));
        rm.setVideo_lang(Objs.getChildsString(info,"video","tags","language"));
        rm.setAudio_lang(Objs.getChildsString(info,"audio","tags","language"));
        return rm;
    }

}
