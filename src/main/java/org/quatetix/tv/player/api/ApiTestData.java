/*
 * Builds fixed sample data for the player's API layer so that screens can be filled without a live
 * server. Most methods build a new list or object on each call. getStreamList and get_epg_list
 * instead take a context, request params and a callback, and pass their result on as an ok Result.
 * TEST_STREAM_LIST is built once when the class loads and is shared. createStreamPage hands it out
 * directly, and getStreamList borrows its cover URLs in rotation.
 */
package org.quatetix.tv.player.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.player.ads.support.AdFlags;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.ads.support.AdType;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.player.model.data.EPG;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.Objs;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.model.PlaySource;

public class ApiTestData {

    /**
     * Twenty-one streams with ids 0 to 20, each with a title and a cover URL; the field is public,
     * static and not final, so every caller sees the same list.
     */
    public static List<Stream> TEST_STREAM_LIST = create_list();

    private static List<Stream> create_list() {
        List<Stream> list = new ArrayList<>();
        list.add(Stream.create(0L, "西出玉门", "https://puui.qpic.cn/vcover_vt_pic/0/mzc0033fymqtta21691375073/260"));
        list.add(Stream.create(1L, "上海滩", "https://puui.qpic.cn/vcover_vt_pic/0/v9xbqx10yh5bt3a1559746085/260"));
        list.add(Stream.create(2L, "一个平凡的人", "https://puui.qpic.cn/vcover_vt_pic/0/76t9kpwndmfo60s1686732379643/260"));
        list.add(Stream.create(3L, "十三太保", "https://puui.qpic.cn/vcover_vt_pic/0/pccefovty964dp9t1464822232.jpg/260"));
        list.add(Stream.create(4L, "流光之城", "https://puui.qpic.cn/vcover_vt_pic/0/mzc00200hnj7rcf1641780324494/260"));
        list.add(Stream.create(5L, "上海王2", "https://puui.qpic.cn/vcover_vt_pic/0/050w2y6nen7rud11598083799993/260"));
        list.add(Stream.create(6L, "半生缘", "https://puui.qpic.cn/vcover_vt_pic/0/rj2mlvkwy1rmby01679623308308/260"));
        list.add(Stream.create(7L, "子夜", "https://puui.qpic.cn/vcover_vt_pic/0/goxu0ctzpt6qkep1679645131647/260"));
        list.add(Stream.create(8L, "赌神来了", "https://puui.qpic.cn/vcover_vt_pic/0/2sm8cpvgl38sneot1471239014.jpg/260"));
        list.add(Stream.create(9L, "风云之十里洋场", "https://puui.qpic.cn/vcover_vt_pic/0/p8jwnfisn8tpkck1682581944548/260"));
        list.add(Stream.create(10L, "骄阳伴我", "https://puui.qpic.cn/vcover_vt_pic/0/mzc003qzxg81ysa1694083811/260"));
        list.add(Stream.create(11L, "月升沧海", "https://puui.qpic.cn/vcover_vt_pic/0/mzc00200vmd652y1658930222301/260"));
        list.add(Stream.create(12L, "父辈的旗帜", "https://puui.qpic.cn/vcover_vt_pic/0/mzc00200q4ma7wx1693226977545/260"));
        list.add(Stream.create(13L, "长相思", "https://puui.qpic.cn/vcover_vt_pic/0/mzc002003rpvd4j1689930008384/260"));
        list.add(Stream.create(14L, "斗破苍穹年番", "https://puui.qpic.cn/vcover_vt_pic/0/mzc0020027yzd9e1691481451817/260"));
        list.add(Stream.create(15L, "熊出没之冬日乐翻天", "https://puui.qpic.cn/vcover_vt_pic/0/88v8t61x2fj8deg1517461844/260"));
        list.add(Stream.create(16L, "盲心千金", "https://puui.qpic.cn/vcover_vt_pic/0/mzc00200mucczmz1692342094323/260"));
        list.add(Stream.create(17L, "鹊刀门传奇", "https://puui.qpic.cn/vcover_vt_pic/0/mzc00200ycqsm0o1692064816191/260"));
        list.add(Stream.create(18L, "灼灼风流", "https://puui.qpic.cn/vcover_vt_pic/0/mzc00200ct230h11691722876075/260"));
        list.add(Stream.create(19L, "伪装者", "https://puui.qpic.cn/vcover_vt_pic/0/adjzt1nircfo25o1558585465/260"));
        list.add(Stream.create(20L, "VF", "http://images.example:900/images/rXCzevakJoAN1qnZY0nAQPSLVRv_big.jpg"));
        return list;
    }

    /**
     * The params are never read: every call returns page 1 with page size 10 and a total of 21,
     * and its content is the whole shared list with all 21 entries.
     */
    public static Page<Stream> createStreamPage(Map<String, String> params) {
        Page<Stream> page = new Page<>();
        page.setTotal(TEST_STREAM_LIST.size());
        page.setPageNum(1);
        page.setPageSize(10);
        page.setList(TEST_STREAM_LIST);
        return page;
    }

    /**
     * Builds 1000 menus with ids 1 to 1000, each named by a fixed prefix followed by its id, so id
     * 7 gets the prefix plus 7.
     */
    public static List<TabMenu> getTestMenus() {
        List<TabMenu> menus = new ArrayList<>();
        for(int i = 1; i <= 1000; i++) {
            menus.add(new TabMenu(i, "菜单" + i));
        }
        return menus;
    }

    public static List<Stream> getMenuStreamList(TabMenu menu) {
        List<Stream> list = new ArrayList<>();
        for(int i = 0; i < 10; i ++)
            list.add(Stream.create((long)i, menu.getId() == null ? "" : menu.getName() + "@" + i, null));
        return list;
    }

    public static String getPlayUrl() {
        List<String> list = new ArrayList<>();
        list.add("http://media.example/movie/7403656784/1124788602/400768304.mkv");
        list.add("https://dash.akamaized.net/akamai/bbb_30fps/bbb_30fps.mpd");
        list.add("http://playertest.longtailvideo.com/adaptive/bipbop/gear4/prog_index.m3u8");
        list.add("https://sf1-hscdn-tos.pstatp.com/obj/media-fe/xgplayer_doc_video/flv/xgplayer-demo-360p.flv");
        list.add("http://vjs.zencdn.net/v/oceans.mp4");
        list.add("https://media.w3.org/2010/05/sintel/trailer.mp4");
        list.add("http://vfx.mtime.cn/Video/2021/07/10/mp4/210710122716702150.mp4");
        list.add("http://vfx.mtime.cn/Video/2021/07/10/mp4/210710094507540173.mp4");
        list.add("http://vfx.mtime.cn/Video/2021/07/09/mp4/210709224656837141.mp4");
        list.add("https://sample-videos.com/video123/3gp/144/big_buck_bunny_144p_1mb.3gp");
        list.add("rtsp://wowzaec2demo.streamlock.net/vod/mp4:BigBuckBunny_115k.mov");
        list.add("rtmp://ns8.indexforce.com/home/mystream");
        list.add("https://devimages.apple.com.edgekey.net/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8");
        // Only the last entry, an HLS playlist (.m3u8) address, is returned, and the list is
        // rebuilt on every call.
        return list.get(list.size() - 1);
    }

    public static PlaySource createTestPlaySource() {
        PlaySource source = new PlaySource();
        source.setId(null);
        source.setName("Sentinelle [MULTI-SUB]");
        source.setType(StreamType.LIVE.getCode());
        source.setPlay_url("http://media.example/movie/7403656784/1124788602/400768304.mkv");
        // Only a source whose type matches the SERIES code gets seasons: three of them, with 8, 10
        // and 15 episodes, and a current position of season 1, episode 1.
        if(StreamType.SERIES.isCode(source.getType())) {
            List<Season> sessions = new ArrayList<>();
            source.setSeasons(sessions);
            source.setSeason_num(1);
            source.setEpisode_num(1);
            {
                sessions.add(Season.of(1
                        , Episode.of(1, 2, 3, 4, 5, 6, 7, 8)
                ));
            }
            {
                sessions.add(Season.of(2
                        , Episode.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)
                ));
            }
            {
                sessions.add(Season.of(3
                        , Episode.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15)
                ));
            }
        }
        return source;
    }

    /**
     * Three play logs that have only their names set; every other field keeps the value a new
     * Playlog starts with.
     */
    public static List<Playlog> getPlayLogs() {
        List<Playlog> list = new ArrayList<>();
        {
            Playlog log = new Playlog();
            log.setName("Honest renewal");
            list.add(log);
        }
        {
            Playlog log = new Playlog();
            log.setName("Fox News");
            list.add(log);
        }
        {
            Playlog log = new Playlog();
            log.setName("上海东方神风");
            list.add(log);
        }
        return list;
    }

    public static void getStreamList(ApiContext context, Map<String, String> params , ApiCallback<Page<Stream>> callback) {
        Page<Stream> page = new Page<>();
        // The total is fixed at 1000 whatever the params are, and the loop below uses the same
        // 1000 as the end of the data.
        page.setTotal(1000);
        // 'Test' is passed to Strs.one as the alternative to the menu_name param, and the result
        // becomes the prefix of every item name.
        String menu_name = Strs.one(params.get("menu_name"), "Test");
        int pageNum = Objs.toInteger(params.get("pageNum"));
        int pageSize = Objs.toInteger(params.get("pageSize"));
        page.setPageNum(pageNum);
        page.setPageSize(pageSize);
        // Zero-based index of the page's first item; for example, pageNum 3 with pageSize 10 gives
        // 20.
        int from = (pageNum - 1) * pageSize;
        List<Stream> streams = new ArrayList<>(pageSize);
        page.setList(streams);
        int count = 0;
        while (from < 1000 && count < pageSize) { count ++;
            // Covers cycle through the 21 shared streams by taking the index modulo the list size,
            // so index 21 reuses the cover of stream 0.
            Stream stream = ApiTestData.TEST_STREAM_LIST.get( from % ApiTestData.TEST_STREAM_LIST.size());
            // The id is the zero-based index, and ++from both names the item by its one-based
            // position and advances the loop; with menu_name 'Test', index 20 gives id 20 and name
            // 'Test-21'.
            streams.add(Stream.create((long) from, menu_name + "-"+(++from), stream.getCover_url()));
        }
        callback.doWith(Result.asOk(page));
    }

    /**
     * Eight ad settings with ids 1 to 8, all of type 0. The first four share one app id and pair
     * NATIVE and NATIVE_VIDEO units with both the INTRO and PLAYER places. The last four use other
     * id strings, with NATIVE for INTRO and NATIVE_VIDEO for PLAYER.
     */
    public static List<Admob> createTestAdSettings() {
        List<Admob> list = new ArrayList<>();
        {
            list.add(createAdmob(1 , 0,  "ca-app-pub-3940256099942544~3347511713" ,AdType.NATIVE , "ca-app-pub-3940256099942544/2247696110" , AdPlace.INTRO));
            list.add(createAdmob(2 , 0,  "ca-app-pub-3940256099942544~3347511713" ,AdType.NATIVE_VIDEO, "ca-app-pub-3940256099942544/1044960115" , AdPlace.INTRO));
            list.add(createAdmob(3 , 0,  "ca-app-pub-3940256099942544~3347511713" ,AdType.NATIVE , "ca-app-pub-3940256099942544/2247696110" , AdPlace.PLAYER));
            list.add(createAdmob(4 , 0,  "ca-app-pub-3940256099942544~3347511713" ,AdType.NATIVE_VIDEO, "ca-app-pub-3940256099942544/1044960115" , AdPlace.PLAYER));
        }
        {
            list.add(createAdmob(5 , 0,  "ADMOB_APP_ID_1" ,AdType.NATIVE , "/6499/example/native" , AdPlace.INTRO));
            list.add(createAdmob(6 , 0,  "ADMOB_APP_ID_2" ,AdType.NATIVE , "ADMOB_NATIVE_UNIT_ID" , AdPlace.INTRO));
            list.add(createAdmob(7 , 0,  "ADMOB_APP_ID_1" ,AdType.NATIVE_VIDEO, "/6499/example/native-video" , AdPlace.PLAYER));
            list.add(createAdmob(8 , 0,  "ADMOB_APP_ID_2" ,AdType.NATIVE_VIDEO, "ADMOB_NATIVE_VIDEO_UNIT_ID" , AdPlace.PLAYER));
        }
        return list;
    }

    /**
     * Only the id, type, app id, ad type, unit id and place come from the arguments. Free level 0,
     * enabled 1, ad count 2, a one-minute interval, duration 15 and the two minimum durations -1
     * and 6 are the same for every entry.
     */
    public static Admob createAdmob(Integer id, Integer type, String ad_app_id, AdType ad_type, String ad_unit_id, AdPlace place){
        Admob admob = new Admob();
        admob.setId(id);
        admob.setType(type);
        admob.setFree_lv(0);
        admob.setEbl(1);
        admob.setAd_app_id(ad_app_id);
        // The place and the ad type are stored as their codes, not as the enum values.
        admob.setPlace(place.getCode());
        // The flags are a single bitmask formed by OR-ing the bits of ALLOW_SKIP_1ST, MUTE, PLAY
        // and PAUSE.
        admob.setFlags(AdFlags.ALLOW_SKIP_1ST.getBits() | AdFlags.MUTE.getBits() | AdFlags.PLAY.getBits() | AdFlags.PAUSE.getBits());
        admob.setAd_type(ad_type.getCode());
        admob.setAd_unit_id(ad_unit_id);
        admob.setAd_count(2);
        admob.setInterval_freq_minutes(1);
        admob.setDuration(15);
        admob.setFst_min_dur(-1);
        admob.setSnd_min_dur(6);
        return admob;
    }

    /**
     * Ten EPG entries titled EPG-0 to EPG-9. Times are in Unix seconds, and each entry starts at
     * the current second and stops 300 seconds later, so all the entries overlap rather than
     * following one another.
     */
    public static void get_epg_list(ApiContext ctx, Map<String, String> params , ApiCallback<List<EPG>> callback) {
        List<EPG> epgs = new ArrayList<>();
        for(int i = 0 ; i < 10; i ++) {
            EPG epg = new EPG();
            epgs.add(epg);
            epg.setTitle("EPG-" + i);
            epg.setStart(System.currentTimeMillis() / 1000);
            epg.setStop(System.currentTimeMillis() / 1000 + 5 * 60);
        }
        // Hands the ok result over through Trys.run, rather than calling callback.doWith directly
        // as getStreamList does.
        Trys.run(callback, Result.asOk(epgs));
    }
}
