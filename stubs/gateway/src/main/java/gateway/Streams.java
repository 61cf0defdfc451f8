/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server.
 */
package gateway;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Streams from the catalogue (streams.json): stream_list, get_stream, stream_intro, epg_list,
 * subtitles, watching, thumb_up, line, the regions' data files and the subtitle files.
 */
public class Streams {

    /** TVFlag codes by name; a stream's tv_flags become tv_opts (bit code-1). */
    private static final Map<String, Integer> TV_FLAGS = Map.ofEntries(
            Map.entry("NEED_PAY", 1), Map.entry("SAFE_LOCK", 2), Map.entry("PREVIEW", 3), Map.entry("AD_WARN", 4),
            Map.entry("PLAY_ON_LV0", 10), Map.entry("PLAY_ON_LV1", 11), Map.entry("PLAY_ON_LV2", 12),
            Map.entry("PLAY_ON_LV3", 13), Map.entry("CHANNEL_INTRO", 20), Map.entry("TIP_TRAILER", 24),
            Map.entry("TIP_UPDATING", 25), Map.entry("TIP_FINISHED", 27));

    private final Gateway gateway;
    private final Catalogue catalogue;
    private final Accounts accounts;
    /** Every stream in file order: by its menu's seq, then as listed in streams.json. */
    private final List<JSONObject> streams = new ArrayList<>();
    private final Map<Long, JSONObject> byId = new HashMap<>();
    /** likes and views by stream id, counted from the catalogue's while the stand-in runs. */
    private final Map<Long, int[]> counts = new HashMap<>();
    private final long startSecs = System.currentTimeMillis() / 1000;

    Streams(Gateway gateway, Catalogue catalogue, Accounts accounts) {
        this.gateway = gateway;
        this.catalogue = catalogue;
        this.accounts = accounts;
        streams.addAll(catalogue.list("streams"));
        streams.sort(Comparator.comparingInt((JSONObject stream) -> menuSeq(stream.optInt("tab_id")))
                .thenComparingInt(stream -> stream.optInt("tab_id")));
        for (JSONObject stream : streams) {
            byId.put(stream.optLong("id"), stream);
            counts.put(stream.optLong("id"), new int[]{stream.optInt("likes"), stream.optInt("views")});
            tvOpts(stream);
        }
    }

    void register(Map<String, Gateway.Handler> services) {
        services.put("stream_list", this::streamList);
        services.put("get_stream", this::getStream);
        services.put("stream_intro", request -> intro(stream(request), request.lang()));
        services.put("epg_list", this::epgList);
        services.put("subtitles", this::subtitles);
        services.put("watching", this::watching);
        services.put("thumb_up", this::thumbUp);
        services.put("line", this::line);
    }

    /** A page of the streams that pass the filters ApiParams.create_stream_list_params sends. */
    private JSONObject streamList(Request request) throws Gateway.Refusal, JSONException {
        long pageNum = Math.max(1, request.number("pageNum") == null ? 1 : request.number("pageNum"));
        long pageSize = Math.min(1000, Math.max(1, request.number("pageSize") == null ? 20 : request.number("pageSize")));
        Long menuId = request.number("menu_id");
        Long type = request.number("type");
        Long typeNE = request.number("typeNE");
        String keywords = request.text("keywords").toUpperCase(Locale.ROOT);
        List<Long> excludeIds = request.numbers("exclude_ids");
        List<Long> years = request.numbers("years");
        Long yearAgo = request.number("year_ago");
        Long continents = request.number("continents");
        List<Long> countries = request.numbers("countries");
        Long genres = request.number("genres");
        Long regionId = request.number("rgn_id");
        JSONObject region = regionId == null ? null : catalogue.find("regions", "id", regionId);
        if (regionId != null && region == null) {
            throw new Gateway.Refusal(404, "Unknown region: " + regionId);
        }
        String lang = request.lang();

        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject stream : region == null ? streams : inRegion(region)) {
            long year = stream.optLong("rls_date") / 10000;
            int cont = continent(stream);
            if ((menuId == null || stream.optLong("tab_id") == menuId)
                    && (type == null || stream.optLong("type") == type)
                    && (typeNE == null || stream.optLong("type") != typeNE)
                    && (keywords.isEmpty() || matches(keywords, stream, lang))
                    && !excludeIds.contains(stream.optLong("id"))
                    && (years.isEmpty() || years.contains(year))
                    && (yearAgo == null || year <= yearAgo)
                    && (continents == null || continents == 0 || (cont != 0 && (continents & (1L << (cont - 1))) != 0))
                    && (countries.isEmpty() || countries.contains(stream.optLong("ctry")))
                    && (genres == null || genres == 0 || (genres(stream) & genres) != 0)) {
                matches.add(stream);
            }
        }
        if (request.number("newest") != null && request.number("newest") > 0) {
            matches.sort(Comparator.comparingInt((JSONObject stream) -> stream.optInt("rls_date")).reversed());
        } else if (request.number("hotest") != null && request.number("hotest") > 0) {
            matches.sort(Comparator.comparingInt((JSONObject stream) -> stream.optInt("hot")).reversed());
        }
        JSONArray list = new JSONArray();
        for (long i = (pageNum - 1) * pageSize; i < matches.size() && i < pageNum * pageSize; i++) {
            list.put(item(matches.get((int) i), lang));
        }
        return new JSONObject().put("pageNum", pageNum).put("pageSize", pageSize)
                .put("total", matches.size()).put("list", list);
    }

    /** A stream with its play URL (none for Xtream: the app builds it from the line) and intro. */
    private JSONObject getStream(Request request) throws Gateway.Refusal, JSONException {
        JSONObject stream = stream(request);
        JSONObject item = item(stream, request.lang());
        if (stream.has("play_url")) {
            item.put("play_url", stream.optString("play_url").replace("{base}", gateway.baseUrl()));
        }
        if (stream.has("intro")) {
            item.put("intro", intro(stream, request.lang()));
        }
        return item;
    }

    /** The live channel's day plan laid out over today (UTC), from midnight, so it spans now. */
    private JSONObject epgList(Request request) throws Gateway.Refusal, JSONException {
        JSONObject stream = stream(request);
        JSONArray plan = stream.optJSONArray("epg");
        JSONArray list = new JSONArray();
        long start = System.currentTimeMillis() / 1000 / 86400 * 86400;
        long end = start + 86400;
        for (int i = 0; plan != null && plan.length() > 0 && start < end; i = (i + 1) % plan.length()) {
            JSONObject show = plan.getJSONObject(i);
            long stop = start + Math.max(1, show.optLong("minutes", 60)) * 60;
            list.put(new JSONObject()
                    .put("sid", stream.optLong("id"))
                    .put("xsid0", stream.optLong("xsid0"))
                    .put("chnid", "ch" + stream.optLong("id"))
                    .put("chname", name(stream, request.lang()))
                    .put("icon", stream.optString("img"))
                    .put("title", show.optString("title"))
                    .put("start", start)
                    .put("stop", stop)
                    .put("desc0", show.optString("desc0")));
            start = stop;
        }
        return new JSONObject().put("list", list);
    }

    /** A movie's subtitles, or a series episode's (episode_id). */
    private JSONObject subtitles(Request request) throws Gateway.Refusal, JSONException {
        JSONObject stream = stream(request);
        JSONArray subtitles = stream.optJSONArray("subtitles");
        Long episodeId = request.number("episode_id");
        JSONArray episodes = stream.has("intro") ? stream.getJSONObject("intro").optJSONArray("episodes") : null;
        for (int i = 0; episodeId != null && episodes != null && i < episodes.length(); i++) {
            if (episodes.getJSONObject(i).optLong("id") == episodeId) {
                subtitles = episodes.getJSONObject(i).optJSONArray("subtitles");
            }
        }
        return new JSONObject().put("list", subtitles == null ? new JSONArray() : subtitles);
    }

    private JSONObject watching(Request request) throws Gateway.Refusal, JSONException {
        JSONObject stream = stream(request);
        counts.get(stream.optLong("id"))[1]++;
        return new JSONObject().put("stats", 1);
    }

    private JSONObject thumbUp(Request request) throws Gateway.Refusal, JSONException {
        JSONObject stream = stream(request);
        return new JSONObject().put("likes", ++counts.get(stream.optLong("id"))[0]);
    }

    /** The signed-in account's streaming line, whose host1 is the stand-in itself. */
    private JSONObject line(Request request) throws Gateway.Refusal, JSONException {
        Accounts.Account account = accounts.current(request);
        Long lineId = request.number("line_id");
        if (account.lineId == 0 || lineId == null || lineId != account.lineId) {
            throw new Gateway.Refusal(403, "No streaming line for this account");
        }
        if (account.expSecs <= System.currentTimeMillis() / 1000) {
            throw new Gateway.Refusal(403, "Your membership has ended");
        }
        JSONObject line = catalogue.find("lines", "line_id", lineId);
        if (line == null) {
            throw new Gateway.Refusal(404, "Unknown line: " + lineId);
        }
        return new JSONObject()
                .put("line_id", lineId)
                .put("pltid", line.optInt("pltid"))
                .put("user", line.optString("user"))
                .put("pwd", line.optString("pwd"))
                .put("host1", line.optString("host1").replace("{base}", gateway.baseUrl()))
                .put("host2", line.optString("host2").replace("{base}", gateway.baseUrl()))
                .put("exp_sects", startSecs + line.optLong("exp_days") * 86400);
    }

    /**
     * The region's data file as a 7z archive; null when the region or its STREAM_FILE version is
     * unknown. The header carries that version's id, code and name.
     */
    byte[] dataFile(int regionId) throws IOException {
        JSONObject region = catalogue.find("regions", "id", regionId);
        JSONObject version = null;
        for (JSONObject candidate : catalogue.list("versions")) {
            if (candidate.optInt("type") == 2 && (version == null || candidate.optInt("rgn_id") == regionId)) {
                version = candidate;
            }
        }
        if (region == null || version == null) {
            return null;
        }
        version = gateway.released(version);
        List<DataFile.Record> records = new ArrayList<>();
        for (JSONObject stream : inRegion(region)) {
            DataFile.Record record = new DataFile.Record();
            record.id = stream.optLong("id");
            record.type = (byte) stream.optInt("type");
            record.tabId = stream.optInt("tab_id");
            record.cont = (byte) continent(stream);
            record.ctry = stream.optInt("ctry");
            record.rlsDate = stream.optInt("rls_date");
            record.genres = genres(stream);
            record.tvOpts = tvOpts(stream);
            record.tbPrice = stream.optLong("tb_price");
            record.hot = stream.optInt("hot");
            record.score = stream.optInt("score");
            record.likes = counts.get(record.id)[0];
            record.views = counts.get(record.id)[1];
            JSONArray subtitles = stream.optJSONArray("subtitles");
            record.subtitles = subtitles == null ? 0 : subtitles.length();
            record.cid = record.tabId;
            record.pltid = stream.optInt("pltid");
            record.pltype = (byte) stream.optInt("pltype", 1);
            record.xsid0 = stream.optLong("xsid0");
            record.name = stream.optString("name");
            record.nameI18n = stream.optString("name_i18n");
            record.keywords = stream.optString("keywords");
            record.img = stream.optString("img");
            records.add(record);
        }
        byte[] dat = DataFile.dat(regionId, region.optInt("type"), version.optInt("id"),
                version.optLong("code"), version.optString("name"), records);
        return DataFile.sevenZ(regionId + ".dat", dat);
    }

    /** {views, likes} of a stream; null when unknown. */
    int[] counts(long streamId) {
        int[] count = counts.get(streamId);
        return count == null ? null : new int[]{count[1], count[0]};
    }

    /** A subtitle file of the catalogue (srt/); null when there is none. */
    String subtitleFile(String fileName) {
        return catalogue.text("srt", fileName);
    }

    /** The region's streams: its type, its menus, in file order. */
    private List<JSONObject> inRegion(JSONObject region) {
        JSONArray menus = region.optJSONArray("menus");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject stream : streams) {
            for (int i = 0; menus != null && i < menus.length(); i++) {
                if (stream.optInt("type") == region.optInt("type") && stream.optInt("tab_id") == menus.optInt(i)) {
                    list.add(stream);
                }
            }
        }
        return list;
    }

    /** The stream that stream_id names; refused when unknown. */
    private JSONObject stream(Request request) throws Gateway.Refusal {
        Long id = request.number("stream_id");
        JSONObject stream = id == null ? null : byId.get(id);
        if (stream == null) {
            throw new Gateway.Refusal(404, "Stream not found: " + request.text("stream_id"));
        }
        return stream;
    }

    /** The fields of a stream in a list (as the data file gives them, without play URL or intro). */
    private JSONObject item(JSONObject stream, String lang) throws JSONException {
        JSONObject menu = catalogue.find("menu", "id", stream.optLong("tab_id"));
        return new JSONObject()
                .put("id", stream.optLong("id"))
                .put("name", name(stream, lang))
                .put("type", stream.optInt("type"))
                .put("rls_date", stream.optInt("rls_date"))
                .put("genres", genres(stream))
                .put("tv_opts", tvOpts(stream))
                .put("tb_price", stream.optLong("tb_price"))
                .put("cid", stream.optInt("tab_id"))
                .put("cate", menu == null ? "" : menuName(menu, lang))
                .put("tab_id", stream.optInt("tab_id"))
                .put("tags0", 0)
                .put("tags1", 0)
                .put("pltid", stream.optInt("pltid"))
                .put("pltype", stream.optInt("pltype", 1))
                .put("cover_url", stream.optString("img"))
                .put("xsid0", stream.optLong("xsid0"))
                .put("xcid0", 0)
                .put("xsts0", 0);
    }

    /** The intro object ApiModel.parseResultForStreamIntro reads; genre names from the tags. */
    private JSONObject intro(JSONObject stream, String lang) throws Gateway.Refusal, JSONException {
        JSONObject intro = stream.optJSONObject("intro");
        if (intro == null) {
            throw new Gateway.Refusal(404, "No intro for stream " + stream.optLong("id"));
        }
        List<String> genreNames = new ArrayList<>();
        for (JSONObject tag : catalogue.list("tags")) {
            if (tag.optInt("type") == 20 && (genres(stream) & (1L << (tag.optInt("value") - 1))) != 0) {
                genreNames.add(lang.startsWith("zh") ? tag.optString("zh_name") : tag.optString("en_name"));
            }
        }
        JSONArray episodes = new JSONArray();
        JSONArray source = intro.optJSONArray("episodes");
        for (int i = 0; source != null && i < source.length(); i++) {
            JSONObject episode = Catalogue.copy(source.getJSONObject(i), "subtitles");
            episode.put("play_url1", episode.optString("play_url1").replace("{base}", gateway.baseUrl()));
            episodes.put(episode);
        }
        return new JSONObject()
                .put("id", stream.optLong("id"))
                .put("sid", stream.optLong("id"))
                .put("lang", "en")
                .put("name", name(stream, lang))
                .put("xsid0", stream.optLong("xsid0"))
                .put("type", stream.optInt("type"))
                .put("tags", String.join(", ", genreNames))
                .put("cast", intro.optString("cast"))
                .put("director", intro.optString("director"))
                .put("dur_secs", intro.optInt("dur_secs"))
                .put("video_lang", intro.optString("video_lang"))
                .put("video_ext", intro.optString("video_ext"))
                .put("audio_lang", intro.optString("audio_lang"))
                .put("cover_url", stream.optString("img"))
                .put("plot", intro.optString("plot"))
                .put("episodes", episodes);
    }

    /**
     * As the app's Condition.containsKeywords: the upper-cased name or keywords hold the keywords'
     * characters in order (a plain substring, or initial letters, match too).
     */
    private static boolean matches(String keywords, JSONObject stream, String lang) {
        for (String title : new String[]{name(stream, lang), stream.optString("name"),
                Catalogue.best(stream.optString("keywords"), "", lang)}) {
            String upper = title.toUpperCase(Locale.ROOT);
            if (upper.isEmpty()) {
                continue;
            }
            int at = 0;
            for (int i = 0; at >= 0 && i < keywords.length(); i++) {
                at = upper.indexOf(keywords.charAt(i), at);
                at = at < 0 ? -1 : at + 1;
            }
            if (at >= 0) {
                return true;
            }
        }
        return false;
    }

    private static String name(JSONObject stream, String lang) {
        return Catalogue.best(stream.optString("name_i18n"), stream.optString("name"), lang);
    }

    private static String menuName(JSONObject menu, String lang) {
        String name = menu.optString(lang.split("[_-]")[0] + "_name");
        return name.isEmpty() ? menu.optString("name") : name;
    }

    private int menuSeq(int menuId) {
        JSONObject menu = catalogue.find("menu", "id", menuId);
        return menu == null ? Integer.MAX_VALUE : menu.optInt("seq");
    }

    /** The continent of the stream's country (countries.json cont); 0 when none. */
    private int continent(JSONObject stream) {
        JSONObject country = catalogue.find("countries", "id", stream.optLong("ctry"));
        return country == null ? 0 : country.optInt("cont");
    }

    private static long genres(JSONObject stream) {
        JSONArray codes = stream.optJSONArray("genres");
        long bits = 0;
        for (int i = 0; codes != null && i < codes.length(); i++) {
            bits |= 1L << (codes.optInt(i) - 1);
        }
        return bits;
    }

    private static long tvOpts(JSONObject stream) {
        JSONArray names = stream.optJSONArray("tv_flags");
        long bits = 0;
        for (int i = 0; names != null && i < names.length(); i++) {
            Integer code = TV_FLAGS.get(names.optString(i));
            if (code == null) {
                throw new IllegalStateException("Unknown tv_flags " + names.optString(i) + " in stream " + stream.optLong("id"));
            }
            bits |= 1L << (code - 1);
        }
        return bits;
    }
}
