/*
 * Turns JSON objects from the API into the app's model objects, with one static method per
 * response shape and no state of its own. List parsers read the "list" array, skip entries that
 * are not JSON objects and build one model per remaining entry; several of them hand each entry to
 * a single-item parser such as parseTab, parseStream, parseTvCode or parseLvfee. Nested data is
 * parsed depth-first: a stream may carry an intro, and an intro carries episodes that are grouped
 * into seasons. Fields are read through the Objs getters, and parseUser0 is the one method that
 * also reads outside state, the cached user held by ApiContext.
 */
package org.quatetix.tv.player.api;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.player.model.data.Country;
import org.quatetix.tv.player.model.data.EPG;
import org.quatetix.tv.player.model.data.Episode;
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
import org.quatetix.tv.player.utils.Objs;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.utils.Strs;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API模型解析服务
 */
public class ApiModel {

    /**
     * 解析用户数据
     */
    public static User parseUser0(JSONObject data0) {
        // A null input yields null rather than an empty User, so callers must check the result.
        // parsePrivacy and parseStatus differ here: they return an empty object for null input.
        if (data0 == null) {
            return null;
        }
        User user = new User();
        user.setId(Objs.getLong(data0, "id"));
        user.setType(Objs.getInteger(data0, "type"));
        user.setFlags(Objs.getInteger(data0, "flags"));
        // The level uses the primitive getter with a fallback argument of 0, so it is a plain int.
        // By contrast id, type and flags stay boxed and can come back null.
        int lv0 = Objs.getInt(data0, "lv", 0);
        user.setLv(lv0);
        user.setNick(Objs.getString(data0, "nick"));
        user.setRegid(Objs.getString(data0, "regid"));
        user.setEmail(Objs.getString(data0, "email"));
        user.setMax_cons(Objs.getInteger(data0, "max_conn"));
        user.setLine_id(Objs.getLong(data0, "line_id"));
        user.setExp_secs(Objs.getLong(data0, "exp_secs"));
        // The trial flag is forced to false for every user parsed here, whatever the response
        // holds.
        user.setTrial(false);
        // ctime is kept as a Long so that a missing value can stay null. Integer division then
        // truncates, so 5999 ms becomes 5 seconds. The int cast holds values up to 2147483647
        // seconds.
        Long ctime = Objs.getLong(data0, "ctime");
        // ctime为毫秒数，需转换成秒数
        user.setCre_secs(ctime == null ? null : (int) (ctime / 1000));
        //--- 并不是所有的用户数据返回都包含coin_bal字段，没有则默认获取缓存的硬币余额，确保有值
        Long coin_bal = Objs.getLong(data0, "cion_bal");
        // When the response carries no balance, the balance of the user cached on the ApiContext
        // singleton is used instead. This keeps a partial user payload from wiping out a known
        // balance.
        if (coin_bal == null) {
            User cachedUser = ApiContext.getInstance().getUser();
            // Both a missing cached user and a cached user with no balance leave coin_bal null at
            // this point.
            coin_bal = cachedUser == null || cachedUser.getCoin_bal() == null ? null : cachedUser.getCoin_bal();
        }
        // Final fallback: with neither a response value nor a cached one, the balance becomes 0L.
        // Every User built here therefore has a non-null coin balance.
        user.setCoin_bal(coin_bal == null ? 0L : coin_bal);
        return user;
    }

    /**
     * Returns the bal value as read, with no default applied, so the caller handles an absent
     * field.
     */
    public static Long parseBalance(JSONObject data0) {
        return Objs.getLong(data0, "bal");
    }

    /**
     * Only msg_id is copied into the Msg; all other fields of the object are ignored.
     */
    public static Msg parseMsg(JSONObject data) {
        Msg msg = new Msg();
        msg.setId(Objs.getLong(data, "msg_id"));
        return msg;
    }

    /**
     * Success means the text of ok equals "1" or "true" exactly. Any other text, such as "TRUE",
     * "yes" or "0", and a null value all give false.
     */
    public static boolean parseOK(JSONObject data) {
        String ok = Objs.getString(data, "ok");
        return ok != null && ("1".equals(ok) || "true".equals(ok));
    }

    /**
     * Returns null both for null input and when any step throws. The exception is printed and
     * logged through XLog instead of being propagated, which lets parseTabs skip a bad entry and
     * keep the rest.
     */
    public static TabMenu parseTab(JSONObject data) {
        TabMenu tab = null;
        if (data != null) {
            try {
                TabMenu menu = new TabMenu();
                menu.setId(Objs.getInteger(data, "id"));
                menu.setName(Objs.getString(data, "name"));
                menu.setCode(Objs.getInteger(data, "code"));
                menu.setType(Objs.getInteger(data, "type"));
                int seq = Objs.getInt(data, "seq", 0);
                menu.setSeq(seq);
                menu.setZh_name(Objs.getString(data, "zh_name"));
                menu.setEn_name(Objs.getString(data, "en_name"));
                menu.setPt_name(Objs.getString(data, "pt_name"));
                menu.setEs_name(Objs.getString(data, "es_name"));
                menu.setAr_name(Objs.getString(data, "ar_name"));
                menu.setName_i18n(Objs.getString(data, "name_i18n"));
                // tab is assigned only after every field is set. A failure midway therefore leaves
                // it null, rather than returning a half-filled menu.
                tab = menu;
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e("Parse tab json data exception", e);
            }
        }
        return tab;
    }

    /**
     * Unlike most list parsers here, data itself is dereferenced directly, so the caller must pass
     * a non-null object. An absent or non-array "list" gives an empty result.
     */
    public static List<TabMenu> parseTabs(JSONObject data) {
        JSONArray listJson = data.optJSONArray("list");
        int size = listJson == null ? 0 : listJson.length();
        // Capacity is at least 10: three entries reserve 10 slots, while 25 entries reserve 25.
        List<TabMenu> list = new ArrayList<>(size >= 10 ? size : 10);
        TabMenu tab;
        for (int i = 0; i < size; i++) {
            // optJSONObject gives null for entries that are not objects, and parseTab returns null
            // for those and for entries that fail to parse. Both are dropped, so the result can be
            // shorter than the array.
            tab = parseTab(listJson.optJSONObject(i));
            if (tab != null) {
                list.add(tab);
            }
        }
        return list;
    }

    /**
     * Copies the paging fields as boxed values and builds the page's item list. The list is set
     * even when the array is absent, in which case it is empty.
     */
    public static Page<Stream> parseResultForStreamList(JSONObject response) {
        Page<Stream> page = new Page<>();
        page.setPageSize(Objs.getInteger(response, "pageSize"));
        page.setPageNum(Objs.getInteger(response, "pageNum"));
        page.setTotal(Objs.getInteger(response, "total"));
        JSONArray listJson = Objs.getJSONArray(response, "list");
        // An absent array reserves 10 slots; otherwise the capacity is exactly the array length,
        // which can be 0.
        List<Stream> list = new ArrayList<>(listJson == null ? 10 : listJson.length());
        int size = listJson == null ? 0 : listJson.length();
        JSONObject streamJson;
        for (int i = 0; i < size; i++) {
            streamJson = listJson.optJSONObject(i);
            // Non-object entries are skipped. Each remaining entry goes through parseStream, which
            // also parses its nested intro.
            if (streamJson != null) {
                list.add(parseStream(streamJson));
            }
        }
        page.setList(list);
        return page;
    }

    /**
     * Fields are copied one to one, with two exceptions. cover_url has a fallback, and intro is
     * parsed only when a nested object is present, so the intro stays unset otherwise.
     */
    public static Stream parseStream(JSONObject streamJson) {
        Stream stream = new Stream();
        stream.setId(Objs.getLong(streamJson, "id"));
        stream.setName(Objs.getString(streamJson, "name"));
        stream.setType(Objs.getInteger(streamJson, "type"));
        stream.setRls_date(Objs.getInteger(streamJson, "rls_date"));
        stream.setGenres(Objs.getLong(streamJson, "genres"));
        stream.setTv_opts(Objs.getLong(streamJson, "tv_opts"));
        stream.setTb_price(Objs.getLong(streamJson, "tb_price"));
        stream.setCid(Objs.getInteger(streamJson, "cid"));
        stream.setCate(Objs.getString(streamJson, "cate"));
        stream.setTab_id(Objs.getInteger(streamJson, "tab_id"));
        stream.setTags0(Objs.getLong(streamJson, "tags0"));
        stream.setTags1(Objs.getLong(streamJson, "tags1"));
        stream.setPltid(Objs.getInteger(streamJson, "pltid"));
        stream.setPltype(Objs.getInteger(streamJson, "pltype"));
        String cover_url = Objs.getString(streamJson, "cover_url");
        // If Strs.isBlank reports cover_url blank, the img field is read instead. The img value is
        // not checked in turn, so it is stored whatever it is.
        if (Strs.isBlank(cover_url)) {
            // cover_url为空时改用img字段
            cover_url = Objs.getString(streamJson, "img");
        }
        stream.setCover_url(cover_url);
        stream.setPlay_url(Objs.getString(streamJson, "play_url"));
        stream.setXsid0(Objs.getLong(streamJson, "xsid0"));
        stream.setXcid0(Objs.getInteger(streamJson, "xcid0"));
        stream.setXsts0(Objs.getInteger(streamJson, "xsts0"));
        stream.setSeq(Objs.getInteger(streamJson, "seq"));
        //--- 解析Intro数据
        JSONObject introJson = Objs.getJSONObject(streamJson, "intro");
        // Only a nested JSON object triggers intro parsing. The intro's episodes and seasons come
        // along through parseResultForStreamIntro.
        if (introJson != null) {
            stream.setIntro(parseResultForStreamIntro(introJson));
        }
        return stream;
    }

    /**
     * JSON keys and setter names differ: sid fills stream_id, name fills stream_name, dur_secs
     * fills duration_secs and video_ext fills fmt_ext_name. Renaming either side requires keeping
     * this mapping in step.
     */
    public static Intro parseResultForStreamIntro(JSONObject response) {
        Intro intro = new Intro();
        intro.setId(Objs.getLong(response, "id"));
        intro.setStream_id(Objs.getLong(response, "sid"));
        intro.setLang(Objs.getString(response, "lang"));
        intro.setStream_name(Objs.getString(response, "name"));
        intro.setXsid0(Objs.getLong(response, "xsid0"));
        intro.setType(Objs.getInteger(response, "type"));
        intro.setGenres("");
        // The genres text is filled from the tags key; no genres key is read.
        String tags = Objs.getString(response, "tags");
        intro.setGenres(tags);
        intro.setCast(Objs.getString(response, "cast"));
        intro.setDirector(Objs.getString(response, "director"));
        intro.setDuration_secs(Objs.getInteger(response, "dur_secs"));
        intro.setVideo_lang(Objs.getString(response, "video_lang"));
        intro.setFmt_ext_name(Objs.getString(response, "video_ext"));
        intro.setAudio_lang(Objs.getString(response, "audio_lang"));
        intro.setCover_url(Objs.getString(response, "cover_url"));
        intro.setPlot(Objs.getString(response, "plot"));
        //--- 解析Episode剧集
        JSONArray episodesJson = Objs.getJSONArray(response, "episodes");
        int size = episodesJson == null ? 0 : episodesJson.length();
        // With no episodes, episodes stays null rather than becoming an empty list, and that null
        // is what sortAndToSeasons receives. The loop body never runs in that case, so add is
        // never reached on null.
        List<Episode> episodes = size == 0 ? null : new ArrayList<>(size);
        JSONObject episodeJson;
        for (int i = 0; i < size; i++) {
            episodeJson = episodesJson.optJSONObject(i);
            if (episodeJson != null) {
                // Entries that are not JSON objects are skipped, so the list can hold fewer
                // episodes than the array has elements.
                episodes.add(parseEpisode(episodeJson));
            }
        }
        // Episodes are grouped into seasons by Episode.sortAndToSeasons. The intro keeps only the
        // resulting seasons, not the flat episode list.
        intro.setSeasons(Episode.sortAndToSeasons(episodes));
        return intro;
    }

    /**
     * num and season_num use the primitive getter with fallback 0, so they are plain ints. The
     * label key goes to setLable, and v_lang, v_fmtext and a_lang fill the longer-named fields.
     */
    public static Episode parseEpisode(JSONObject episodeJson) {
        Episode episode = new Episode();
        episode.setId(Objs.getLong(episodeJson, "id"));
        episode.setNum(Objs.getInt(episodeJson, "num", 0));
        episode.setLable(Objs.getString(episodeJson, "label"));
        episode.setXeid0(Objs.getLong(episodeJson, "xeid0"));
        episode.setDuration_secs(Objs.getInteger(episodeJson, "dur_secs"));
        episode.setVideo_lang(Objs.getString(episodeJson, "v_lang"));
        episode.setFmt_ext_name(Objs.getString(episodeJson, "v_fmtext"));
        episode.setAudio_lang(Objs.getString(episodeJson, "a_lang"));
        episode.setPlay_url1(Objs.getString(episodeJson, "play_url1"));
        episode.setPlay_url2(Objs.getString(episodeJson, "play_url2"));
        episode.setSeason_num(Objs.getInt(episodeJson, "season_num", 0));
        episode.setSeason_name(Objs.getString(episodeJson, "season_name"));
        return episode;
    }

    /**
     * Each object entry in "list" becomes one I18n holding the translations for one name. The
     * result is empty, not null, when "list" is absent.
     */
    public static List<I18n> paresI18nProperties(JSONObject data) {
        List<I18n> list = new ArrayList<>();
        JSONArray itemsData = Objs.getJSONArray(data, "list");
        int size = itemsData == null ? 0 : itemsData.length();
        JSONObject item;
        I18n i18n;
        for (int i = 0; i < size; i++) {
            item = itemsData.optJSONObject(i);
            if (item != null) {
                // The new I18n is added to the list before its fields are filled. It is the same
                // object, so the list ends up holding the filled values.
                list.add(i18n = new I18n());
                i18n.setName(Objs.getString(item, "name"));
                i18n.setZh(Objs.getString(item, "zh"));
                i18n.setEn(Objs.getString(item, "en"));
                i18n.setDe(Objs.getString(item, "de"));
                i18n.setPt(Objs.getString(item, "pt"));
                i18n.setEs(Objs.getString(item, "es"));
                i18n.setAr(Objs.getString(item, "ar"));
                i18n.setOthers(Objs.getString(item, "others"));
            }
        }
        return list;
    }

    /**
     * Each object entry becomes one Version carrying its code, region, download and backup URLs,
     * and status. Non-object entries are skipped.
     */
    public static List<Version> paresVersions(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        // An absent array reserves 10 slots; otherwise the capacity equals the array length.
        List<Version> list = new ArrayList<>(listData == null ? 10 : listData.length());
        JSONObject item;
        Version version;
        int size = listData == null ? 0 : listData.length();
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                list.add(version = new Version());
                version.setId(Objs.getInteger(item, "id"));
                version.setType(Objs.getInteger(item, "type"));
                version.setCode(Objs.getLong(item, "code"));
                version.setName(Objs.getString(item, "name"));
                version.setRgn_id(Objs.getInteger(item, "rgn_id"));
                version.setRes(Objs.getString(item, "res"));
                version.setLok(Objs.getInteger(item, "lok"));
                version.setLogid(Objs.getLong(item, "logid"));
                version.setDwn_url(Objs.getString(item, "dwn_url"));
                version.setBak_url(Objs.getString(item, "bak_url"));
                version.setStats(Objs.getInteger(item, "stats"));
            }
        }
        return list;
    }

    /**
     * Reads one settings object rather than a list. The season-name and episode-label expressions
     * are stored as raw strings, without being parsed or checked here.
     */
    public static Setting paresSetting(JSONObject data) {
        Setting sett = new Setting();
        sett.setId(Objs.getInteger(data, "id"));
        sett.setFlags(Objs.getInteger(data, "flags"));
        sett.setAnonymous_dur_minutes(Objs.getInteger(data, "anonymous_dur_minutes"));
        sett.setUser_preview_dur_minutes(Objs.getInteger(data, "user_preview_dur_minutes"));
        sett.setFast_email_suffix(Objs.getString(data, "fast_email_suffix"));
        sett.setPolling_interval_secs(Objs.getInteger(data, "polling_interval_secs"));
        sett.setDisable_app_login_region(Objs.getString(data, "disable_app_login_region"));
        sett.setPlayer_upgrade_option(Objs.getInteger(data, "player_upgrade_option"));
        sett.setPlayer_upgrade_apk_url(Objs.getString(data, "player_upgrade_apk_url"));
        String seasonNameExpression = Objs.getString(data, "season_name_expression");
        sett.setSeason_name_expression(seasonNameExpression);
        String episodeLabelExpression = Objs.getString(data, "episode_label_expression");
        sett.setEpisode_label_expression(episodeLabelExpression);
        return sett;
    }

    /**
     * Each object entry is handed to parseTvCode, so list entries and single-code responses share
     * one field mapping.
     */
    public static List<Tvcode> parseListCodes(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<Tvcode> list = new ArrayList<>(listData == null ? 10 : listData.length());
        JSONObject item;
        int size = listData == null ? 0 : listData.length();
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                list.add(parseTvCode(item));
            }
        }
        return list;
    }

    /**
     * Copies every field as a boxed value, so any of them may be null when absent; ctime is stored
     * as read, with no unit conversion.
     */
    public static Tvcode parseTvCode(JSONObject item) {
        Tvcode tvcode = new Tvcode();
        tvcode.setId(Objs.getLong(item, "id"));
        tvcode.setType(Objs.getInteger(item, "type"));
        tvcode.setCode(Objs.getLong(item, "code"));
        tvcode.setAmt(Objs.getLong(item, "amt"));
        tvcode.setDur(Objs.getInteger(item, "dur"));
        tvcode.setExpts(Objs.getLong(item, "expts"));
        tvcode.setTrans(Objs.getInteger(item, "trans"));
        tvcode.setStats(Objs.getInteger(item, "stats"));
        tvcode.setCtime(Objs.getLong(item, "ctime"));
        return tvcode;
    }

    /**
     * Reads the same stats key as parseStats; the two differ only in the meaning the caller gives
     * the result.
     */
    public static Integer parseIsPay(JSONObject data) {
        return Objs.getInteger(data, "stats");
    }

    /**
     * Scalar fields are copied as boxed values. extra is built only when the response has an extra
     * object, so it stays unset otherwise.
     */
    public static Paydata parsePaydata(JSONObject data) {
        Paydata paydata = new Paydata();
        paydata.setRes_type(Objs.getInteger(data, "res_type"));
        paydata.setRes_id(Objs.getLong(data, "res_id"));
        paydata.setCoin_bal(Objs.getLong(data, "coin_bal"));
        paydata.setUser_lv(Objs.getInteger(data, "user_lv"));
        paydata.setUser_expire_ms(Objs.getLong(data, "user_expire_ms"));
        paydata.setStats(Objs.getInteger(data, "stats"));
        paydata.setOrdid(Objs.getLong(data, "ordid"));
        paydata.setOrd_expire_ms(Objs.getLong(data, "ord_expire_ms"));
        JSONObject extraJ = Objs.getJSONObject(data, "extra");
        if (extraJ != null) {
            // The map is attached before it is filled. Entries put afterwards are still visible
            // through paydata, because it holds the same map.
            Map<String, String> extra = new HashMap<>();
            paydata.setExtra(extra);
            Iterator<String> keys = extraJ.keys();
            if (keys != null) {
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    // optString turns each value into text, so numbers arrive in string form. For
                    // example, extra {"a":5} yields the entry "a" -> "5".
                    extra.put(key, extraJ.optString(key));
                }
            }
        }
        return paydata;
    }

    /**
     * Reads the balance, level, flags and expiry that a coin response carries, each as a boxed
     * value.
     */
    public static Tvcoin parseTvCoin(JSONObject data) {
        Tvcoin tvc = new Tvcoin();
        tvc.setBal(Objs.getLong(data, "bal"));
        tvc.setLv(Objs.getInteger(data, "lv"));
        tvc.setFlags(Objs.getInteger(data, "flags"));
        tvc.setExp_secs(Objs.getLong(data, "exp_secs"));
        return tvc;
    }

    /**
     * JSON keys map to differently named fields: line_id becomes the id, user becomes user_name
     * and pwd becomes user_pwd.
     */
    public static Line parseLine(JSONObject data) {
        Line line = new Line();
        line.setId(Objs.getLong(data, "line_id"));
        line.setPltid(Objs.getInteger(data, "pltid"));
        line.setUser_name(Objs.getString(data, "user"));
        line.setUser_pwd(Objs.getString(data, "pwd"));
        line.setHost1(Objs.getString(data, "host1"));
        line.setHost2(Objs.getString(data, "host2"));
        line.setExp_sects(Objs.getInteger(data, "exp_sects"));
        return line;
    }

    /**
     * Each object entry is handed to parseLvfee; entries that are not objects are skipped.
     */
    public static List<Lvfee> parseLvFees(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<Lvfee> list = new ArrayList<>(listData == null ? 10 : listData.length());
        JSONObject item;
        int size = listData == null ? 0 : listData.length();
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                list.add(parseLvfee(item));
            }
        }
        return list;
    }

    /**
     * Copies one fee row: its day count with tip text and a separate fee for each of the three
     * levels, each boxed.
     */
    public static Lvfee parseLvfee(JSONObject item) {
        Lvfee fee = new Lvfee();
        fee.setId(Objs.getInteger(item, "id"));
        fee.setTitle(Objs.getString(item, "title"));
        fee.setLang(Objs.getString(item, "lang"));
        fee.setDays(Objs.getInteger(item, "days"));
        fee.setDays_tip(Objs.getString(item, "days_tip"));
        fee.setLv1_fee(Objs.getLong(item, "lv1_fee"));
        fee.setLv2_fee(Objs.getLong(item, "lv2_fee"));
        fee.setLv3_fee(Objs.getLong(item, "lv3_fee"));
        fee.setTips(Objs.getString(item, "tips"));
        return fee;
    }

    /**
     * Builds the list with the default ArrayList capacity; otherwise it follows the same
     * skip-non-objects pattern as the other list parsers.
     */
    public static List<Country> parseCountries(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<Country> list = new ArrayList<>();
        JSONObject item;
        int size = listData == null ? 0 : listData.length();
        Country cong;
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                // The Country is added before being filled; since it is the same object, the list
                // sees the filled fields.
                list.add(cong = new Country());
                cong.setId(Objs.getInteger(item, "id"));
                cong.setName(Objs.getString(item, "name"));
                cong.setCode(Objs.getString(item, "code"));
                cong.setZh_name(Objs.getString(item, "zh_name"));
                cong.setEn_name(Objs.getString(item, "en_name"));
                cong.setLang_codes(Objs.getString(item, "lang_codes"));
                cong.setCont(Objs.getInteger(item, "cont"));
                cong.setLang(Objs.getString(item, "lang"));
                cong.setFilter(Objs.getInteger(item, "filter"));
                cong.setFlags(Objs.getInteger(item, "flags"));
                cong.setSeq(Objs.getInteger(item, "seq"));
            }
        }
        return list;
    }

    /**
     * Each object entry becomes one Tag with its per-language names and ordering seq. The list is
     * empty when "list" is absent.
     */
    public static List<Tag> parseTags(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<Tag> list = new ArrayList<>();
        JSONObject item;
        int size = listData == null ? 0 : listData.length();
        Tag tag;
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                list.add(tag = new Tag());
                tag.setId(Objs.getInteger(item, "id"));
                tag.setType(Objs.getInteger(item, "type"));
                tag.setValue(Objs.getInteger(item, "value"));
                tag.setZh_name(Objs.getString(item, "zh_name"));
                tag.setEn_name(Objs.getString(item, "en_name"));
                tag.setPt_name(Objs.getString(item, "pt_name"));
                tag.setEs_name(Objs.getString(item, "es_name"));
                tag.setAr_name(Objs.getString(item, "ar_name"));
                tag.setName_i18n(Objs.getString(item, "name_i18n"));
                tag.setSeq(Objs.getInteger(item, "seq"));
            }
        }
        return list;
    }

    /**
     * Each object entry becomes one Keyboard layout. Its lower_cases and upper_cases strings are
     * stored as given.
     */
    public static List<Keyboard> parseKeyboards(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<Keyboard> list = new ArrayList<>(listData == null ? 10 : listData.length());
        JSONObject item;
        Keyboard keyboard;
        int size = listData == null ? 0 : listData.length();
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                list.add(keyboard = new Keyboard());
                keyboard.setId(Objs.getInteger(item, "id"));
                keyboard.setType(Objs.getInteger(item, "type"));
                keyboard.setLabel(Objs.getString(item, "label"));
                keyboard.setLang(Objs.getString(item, "lang"));
                keyboard.setDir(Objs.getInteger(item, "dir"));
                keyboard.setSpace(Objs.getInteger(item, "space"));
                keyboard.setLower_cases(Objs.getString(item, "lower_cases"));
                keyboard.setUpper_cases(Objs.getString(item, "upper_cases"));
            }
        }
        return list;
    }

    /**
     * Each object entry becomes one Admob record with its ad unit, placement, frequency and
     * duration settings, all boxed.
     */
    public static List<Admob> parseAds(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<Admob> ads = new ArrayList<>(listData == null ? 10 : listData.length());
        JSONObject item;
        Admob ad;
        int size = listData == null ? 0 : listData.length();
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                ads.add(ad = new Admob());
                ad.setId(Objs.getInteger(item, "id"));
                ad.setType(Objs.getInteger(item, "type"));
                ad.setFree_lv(Objs.getInteger(item, "free_lv"));
                ad.setEbl(Objs.getInteger(item, "ebl"));
                ad.setAd_app_id(Objs.getString(item, "ad_app_id"));
                ad.setPlace(Objs.getInteger(item, "place"));
                ad.setFlags(Objs.getInteger(item, "flags"));
                ad.setAd_type(Objs.getInteger(item, "ad_type"));
                ad.setAd_unit_id(Objs.getString(item, "ad_unit_id"));
                ad.setAd_count(Objs.getInteger(item, "ad_count"));
                ad.setInterval_freq_minutes(Objs.getInteger(item, "interval_freq_minutes"));
                ad.setDuration(Objs.getInteger(item, "duration"));
                ad.setFst_min_dur(Objs.getInteger(item, "fst_min_dur"));
                ad.setSnd_min_dur(Objs.getInteger(item, "snd_min_dur"));
            }
        }
        return ads;
    }

    /**
     * Five fields (flags, def, open, ebl, seq) use the primitive getter with fallback 0, so they
     * are plain ints. The rest stay boxed and can be null.
     */
    public static List<Region> parseRegions(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<Region> list = new ArrayList<>(listData == null ? 10 : listData.length());
        JSONObject item;
        Region region;
        int size = listData == null ? 0 : listData.length();
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                list.add(region = new Region());
                region.setId(Objs.getInteger(item, "id"));
                region.setType(Objs.getInteger(item, "type"));
                // The plain name key fills zh_name; no zh_name key is read for regions.
                region.setZh_name(Objs.getString(item, "name"));
                region.setEn_name(Objs.getString(item, "en_name"));
                region.setPt_name(Objs.getString(item, "pt_name"));
                region.setEs_name(Objs.getString(item, "es_name"));
                region.setAr_name(Objs.getString(item, "ar_name"));
                region.setI18n_names(Objs.getString(item, "i18n_names"));
                region.setLang(Objs.getString(item, "lang"));
                region.setFlags(Objs.getInt(item, "flags", 0));
                region.setDef(Objs.getInt(item, "def", 0));
                region.setOpen(Objs.getInt(item, "open", 0));
                region.setPwd(Objs.getString(item, "pwd"));
                region.setPrice(Objs.getLong(item, "price"));
                region.setPay_days(Objs.getInteger(item, "pay_days"));
                region.setEbl(Objs.getInt(item, "ebl", 0));
                region.setSeq(Objs.getInt(item, "seq", 0));
            }
        }
        return list;
    }

    /**
     * Reads the stats key alone, boxed, so an absent field is left to Objs.getInteger.
     */
    public static Integer parseStats(JSONObject data) {
        return Objs.getInteger(data, "stats");
    }

    /**
     * Reads the disable key alone as a boxed Integer, with no default.
     */
    public static Integer parseDisable(JSONObject data) {
        return Objs.getInteger(data, "disable");
    }

    /**
     * Each object entry becomes one Subtitle with its type, language, file name or external URL,
     * timing offset and default mark.
     */
    public static List<Subtitle> parseSubtitles(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<Subtitle> list = new ArrayList<>(listData == null ? 10 : listData.length());
        int size = listData == null ? 0 : listData.length();
        JSONObject item;
        Subtitle stl;
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                list.add(stl = new Subtitle());
                stl.setId(Objs.getLong(item, "id"));
                stl.setLabel(Objs.getString(item, "label"));
                stl.setStype(Objs.getInteger(item, "stype"));
                stl.setLang(Objs.getString(item, "lang"));
                stl.setFlags(Objs.getInteger(item, "flags"));
                stl.setFname(Objs.getString(item, "fname"));
                stl.setExturl(Objs.getString(item, "exturl"));
                stl.setOffset(Objs.getInteger(item, "offset"));
                stl.setDef(Objs.getInteger(item, "def"));
            }
        }
        return list;
    }

    /**
     * Each object entry becomes one programme-guide row; start and stop are stored as read, with
     * no unit conversion here.
     */
    public static List<EPG> parseEPGList(JSONObject data) {
        JSONArray listData = Objs.getJSONArray(data, "list");
        List<EPG> list = new ArrayList<>(listData == null ? 10 : listData.length());
        JSONObject item;
        int size = listData == null ? 0 : listData.length();
        for (int i = 0; i < size; i++) {
            item = listData.optJSONObject(i);
            if (item != null) {
                EPG epg = new EPG();
                // The row is added before its fields are set. This is the same object, so the list
                // holds the filled values.
                list.add(epg);
                epg.setSid(Objs.getLong(item, "sid"));
                epg.setXsid0(Objs.getLong(item, "xsid0"));
                epg.setChnid(Objs.getString(item, "chnid"));
                epg.setChname(Objs.getString(item, "chname"));
                epg.setIcon(Objs.getString(item, "icon"));
                epg.setTitle(Objs.getString(item, "title"));
                epg.setStart(Objs.getLong(item, "start"));
                epg.setStop(Objs.getLong(item, "stop"));
                epg.setDesc0(Objs.getString(item, "desc0"));
            }
        }
        return list;
    }

    /**
     * Unlike parseUser0, a null input still yields a non-null Privacy, with its fields simply left
     * unset.
     */
    public static Privacy parsePrivacy(JSONObject data) {
        Privacy privacy = new Privacy();
        if (data != null) {
            privacy.setFileName(Objs.getString(data, "fileName"));
            privacy.setFileContent(Objs.getString(data, "fileContent"));
        }
        return privacy;
    }

    /**
     * A null input yields an empty Status. Otherwise the whole object is passed to setPayload, so
     * callers can read fields beyond _type and _complete.
     */
    public static Status parseStatus(JSONObject data) {
        Status status = new Status();
        if (data != null) {
            status.set_type(Objs.getString(data, "_type"));
            status.set_complete(Objs.getInteger(data, "_complete"));
            status.setPayload(data);
        }
        return status;
    }

}
