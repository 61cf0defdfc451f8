/*
 * Builds the option lists behind the player's menus (subtitles and tracks, seasons, episodes,
 * speed and player engine) and logs a player's tracks. Subtitle menus are asynchronous:
 * createSubtitleAndTracksOptions calls loadSubtitles, which answers from SubtitleCache or from a
 * Service.SUBTITLES request. It then picks a default subtitle by app language and appends subtitle
 * options and then track options to one list. Each Option records its kind as a PlayerOptionType
 * ordinal and its index as the position in the list or array it came from, so a selection handler
 * can map it back.
 */
package org.quatetix.tv.player.activity.utils;

import android.media.MediaFormat;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.cache.SubtitleCache;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.model.data.Subtitle;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.LCID;
import org.quatetix.tv.support.enums.PlayerOptionType;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Locales;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.media.MediaPlayerCompat;
import org.quatetix.tv.widget.model.PlaySource;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class PlayerUtils {

    /**
     * Prefix for every log line written here.
     */
    private static final String TAG = "【Player.Utils】";

    /**
     * 创建字幕选择项
     */
    @SuppressWarnings("all")
    public static void createSubtitleAndTracksOptions(final PlayerActivity activity, final Callback<List<Option>> callback) {
        // The lambda may run later, when the service replies, or at once for cached, live or
        // missing sources; its subtitles argument may be null.
        loadSubtitles(
                activity, activity.getPlaySource(),

                subtitles -> {
                    List<Option> options = new ArrayList<>();

                    // Maps trimmed language to subtitle index; a repeated language keeps the later
                    // index, e.g. "en" at 1 and 3 leaves "en" mapped to 3.
                    Map<String, Integer> i18nData = new HashMap<>();
                    int subLength = subtitles == null ? 0 : subtitles.size();
                    for (int i = 0; i < subLength; i++) {
                        Subtitle subtitle = subtitles.get(i);
                        if (subtitle != null && Strs.isNotBlank(subtitle.getLang()))
                            i18nData.put(subtitle.getLang().trim(), i);
                    } // for end

                    // May return null when no entry suits the current API language.
                    Integer bestSubtitle = I18nSelector.best(i18nData, ApiContext.getLanguage());

                    // With no language match the first subtitle (0) becomes the default; with a
                    // null or empty list, -1 means nothing is preselected.
                    int selectedSubtitle =
                            bestSubtitle != null ? bestSubtitle :
                                    (subtitles != null && !subtitles.isEmpty() ? 0 : -1);

                    // The player's current timed-text track index; -1 is treated as no track
                    // chosen yet.
                    int selectedTrack = activity.getPlayerController().getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);

                    XLog.d("%s createSubtitleOptions: subtitles: %d, bestSubtitle: %d, selectedSubtitle: %d, selectedTrack: %d",
                            TAG, Lists.size(subtitles), bestSubtitle, selectedSubtitle, selectedTrack);

                    // Passing -1 for a chosen track keeps any subtitle option from also being
                    // marked selected, so at most one side of the menu shows a selection.
                    if (selectedTrack == -1 /** 用户没有手动选择过音轨 */) {
                        // 生成字幕菜单
                        createSubtitleOptions(subtitles, selectedSubtitle, options);
                    } else {
                        // 已选择字幕音轨时，不默认选择字幕
                        createSubtitleOptions(subtitles, -1, options);
                    }

                    // 生成字幕音轨菜单
                    createTrackOptions(activity.getPlayerController().getTrackStreams(), selectedTrack, options);

                    // The combined list holds subtitle options first, then track options, in
                    // source order.
                    Trys.run(callback, options);
                }

        );
    }

    /**
     * 创建字幕选项
     *
     * @param subtitles            字幕
     * @param bestSubtitleIndex    最佳字幕索引
     * @param options              输出选项
     */
    private static List<Option> createSubtitleOptions(List<Subtitle> subtitles, int bestSubtitleIndex, List<Option> options) {
        // Appends into the caller's list and returns that same list; index is the position in
        // subtitles, so skipped null entries leave gaps in the indices.
        int length = subtitles == null ? 0 : subtitles.size();
        for (int i = 0; i < length; i++) {
            Subtitle subtitle = subtitles.get(i);
            if (subtitle == null) continue;
            options.add(
                    Option.t(PlayerOptionType.SUBTITLE_TEXT.ordinal())
                            .name(subtitle.getLabel()).value(subtitle.getLang())
                            .index(i).data(subtitle)
                            .selected(bestSubtitleIndex == i)
            );
        } // for end

        return options;
    }

    /**
     * 创建音轨字幕选择项
     *
     * @param tracks               可用音轨信息
     * @param selectedTrack        当前已选择的音轨
     * @param options              输出选项
     */
    private static List<Option> createTrackOptions(ITrackInfo[] tracks, int selectedTrack, List<Option> options) {
        // Display names use the app's default locale; when it is null, getDisplayLanguage() falls
        // back to the JVM default locale.
        Locale locale = ApiContext.getDefaultLocale();

        int length = tracks == null ? 0 : tracks.length;
        for (int i = 0; i < length; i++) {
            ITrackInfo track = tracks[i];
            // Tracks with no language are skipped, but i still advances, so index stays equal to
            // the player's track index that selectedTrack is compared against.
            if (Strs.isBlank(track.getLanguage())) continue;

            // When the code cannot be mapped to a Locale, the raw language string from the track
            // is shown as the name.
            Locale trackLanguageLocale = mappingLocale(track.getLanguage());
            String language = trackLanguageLocale == null ? track.getLanguage() :
                                  (
                                          locale == null ? trackLanguageLocale.getDisplayLanguage() :
                                                  trackLanguageLocale.getDisplayLanguage(locale)
                                  );

            // Only timed-text and subtitle track types become options; video and audio tracks
            // produce nothing.
            if (track.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT /** 字幕 */) {
                options.add(
                        Option.t(PlayerOptionType.TRACK_TIMED_TEXT.ordinal())
                                .name(language)
                                .value(track.getLanguage())
                                .index(i)
                                .data(track)
                                .selected(selectedTrack == i)
                );

            } else if(track.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE /** 字幕音轨 */) {
                options.add(
                        Option.t(PlayerOptionType.SUBTITLE_TRACK.ordinal())
                                .name(language)
                                .value(track.getLanguage())
                                .index(i)
                                .data(track)
                                .selected(selectedTrack == i)
                );

            }
        }
        return options;
    }

    /**
     * Tries the subtitle-language mapping in Locales first, then an LCID name lookup; returns null
     * when both fail.
     */
    private static Locale mappingLocale(String language) {
        Locale loc = Locales.getLang(Locales.mappingSubtitleLang(language));
        if (loc != null) return loc;

        LCID lcid = LCID.getByName(language);
        return lcid == null ? null : Locales.getLang(lcid.getLanguage());
    }

    /**
     * 创建季度选择项
     */
    public static List<Option> createSeasonOptions(PlaySource source, int type) {
        // A null source or a missing or empty season list yields an empty, non-null list.
        List<Option> options = new ArrayList<>();
        if (source == null || source.getSeasons() == null || source.getSeasons().isEmpty()) return options;

        int seasonSize = source.getSeasons().size();
        for (int i = 0; i < seasonSize; i++) {
            Season season = source.getSeasons().get(i);
            if (season == null) continue;
            // Value is the season number as text, selected when it equals the source's season_num;
            // the option type comes from the caller.
            options.add(Option.of(
                    season.getShowName(),
                    season.getNum().toString(),
                    season.getNum().equals(source.getSeason_num())
            ).type(type).index(i));
        }

        return options;
    }

    /**
     * 创建剧集选择项
     *
     * @param currentSeason  当前默认选中的季度
     * @param currentNum     当前选中的剧集编号
     */
    public static List<Option> createEpisodeOptions(Season currentSeason, Integer currentNum) {
        // currentSeason must be non-null because it is dereferenced directly; a null currentNum
        // leaves every episode unselected.
        List<Option> episodeOptions = new ArrayList<>();

        int episodeSize = currentSeason.getEpisodes() == null ? 0 : currentSeason.getEpisodes().size();
        for (int i = 0; i < episodeSize; i++) {
            Episode episode = currentSeason.getEpisodes().get(i);
            if (episode == null) continue;
            boolean selected = currentNum != null && currentNum.equals(episode.getNum());
            // The season is attached as data so the handler knows which season the chosen episode
            // belongs to.
            episodeOptions.add(Option.of(episode.getShowName(), episode.getNum().toString(), selected)
                    .index(i).type(PlayerOptionType.EPISODE.ordinal()).data(currentSeason)
            );
        }

        return episodeOptions;
    }

    /**
     * Fixed speeds whose value is the playback rate as decimal text, e.g. "1.5".
     */
    public static List<Option> createSpeedOptions() {
        List<Option> options = new ArrayList<>();
        options.add(Option.of("1.0X", "1.0", 0).type(PlayerOptionType.SPEED.ordinal()));
        options.add(Option.of("1.5X", "1.5", 1).type(PlayerOptionType.SPEED.ordinal()));
        options.add(Option.of("2.0X", "2.0", 2).type(PlayerOptionType.SPEED.ordinal()));
        return options;
    }

    /**
     * 创建播放器选择项（0: 默认, 1: Android, 2: Ijk, 3: Exo）
     */
    public static List<Option> createPlayerOptions(int currentPlayerType) {
        // Codes 0 and 2 both select the Ijk entry, and each index holds the player code it stands
        // for; the order is always Ijk, Exo, Android, and any other code selects nothing.
        return Lists.of(
                Option.of("DefaultPlayer", "IjkPlayer",
                        currentPlayerType == 2 ||
                                currentPlayerType == 0).index(2)
                        .type(PlayerOptionType.PLAYER.ordinal()),
                Option.of("ExoMediaPlayer", "ExoPlayer", currentPlayerType == 3).index(
                        3)
                        .type(PlayerOptionType.PLAYER.ordinal()),
                Option.of("AndroidMediaPlayer", "Android",
                        currentPlayerType == 1).index(1)
                        .type(PlayerOptionType.PLAYER.ordinal())
        );
    }

    /**
     * 加载字幕
     *
     * @param activity   活动对象
     * @param source     当前播放源对象
     * @param callback   回调
     */
    @SuppressWarnings("all")
    private static void loadSubtitles(PlayerActivity activity, PlaySource source, Callback<List<Subtitle>> callback) {
        // Each exit shown here ends in a callback call, with null standing for "no subtitles", so
        // the caller's menu is always built.
        try {
            if (source == null || source.getId() == null) {
                Trys.run(callback, null);
                return;
            }

            // Live streams never load subtitles.
            if (StreamType.LIVE.isCode(source.getType())) {
                Trys.run(callback, null);
                return;
            }

            // 根据类型获取资源ID，剧集为剧集资源ID，否则是点播资源ID
            Long resourceId = StreamType.SERIES.isCode(source.getType()) ?
                    source.getEpisode_id() : source.getId(); // 点播资源ID，或剧集资源ID

            // The cache is keyed by resource id; a non-null cached list, even an empty one, skips
            // the request.
            List<Subtitle> resourceSubtitles = SubtitleCache.getSubtitles(resourceId);
            if (resourceSubtitles != null) {
                Trys.run(callback, resourceSubtitles);
                return;
            }

            // Params carry the source id, stream type and the resolved resource id.
            Map params = ApiParams.create_stream_subtitles_params(source.getId(), source.getType(), resourceId);
            activity.requestServiceOnUiThread(Service.SUBTITLES, params, result -> {
                XLog.i("%s loadSubtitles: ok: %b(%d), type: %d, rid: %d, msg: %s",
                        TAG, result.ok(), result.getCode(), source.getType(), resourceId, result.getMsg());

                // Only a successful List result is cached; failures are not, so a later call asks
                // the service again.
                if (result.ok() && result.getData() instanceof List) {
                    List<Subtitle> subtitles = (List<Subtitle>) result.getData();

                    SubtitleCache.cache(resourceId, subtitles);

                    Trys.run(callback, subtitles);
                } else {
                    Trys.run(callback, null);
                }
            });
        } catch (Exception e) {
            // Catches errors raised while preparing the request.
            e.printStackTrace();
            XLog.e(String.format("%s loadSubtitles exception: %s", TAG, e.getMessage()), e);
            Trys.run(callback, null);
        }
    }

    /**
     * Logs type, index, language, MIME format and info for each track; the work is wrapped in
     * Trys.run under this tag.
     */
    public static void printTracks(IMediaPlayer player) {
        Trys.run(TAG, "PrintTracks", () -> {
            // With no track info numTracks is -1, so the loop does not run.
            int numTracks = player.getTrackInfo() == null ? -1 : player.getTrackInfo().length;

            ITrackInfo[] trackInfo = player.getTrackInfo();
            int trackIdx = -1;
            for (int i = 0; i < numTracks; i++) {
                ITrackInfo info = trackInfo[i];
                String format = MediaPlayerCompat.getTrackFormatValue(info, MediaFormat.KEY_MIME);
                if (info.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    XLog.d("%s 播放就绪: type: video: index: %d, language: %s, format: %s, info: %s",
                            TAG, i, info.getLanguage(), format, info.getInfoInline());

                } else if (info.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    XLog.d("%s 播放就绪: type: audio: index: %d, language: %s, format: %s, info: %s",
                            TAG, i, info.getLanguage(), format, info.getInfoInline());

                } else if (info.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    XLog.d("%s 播放就绪: type: subtitle: index: %d, language: %s, format: %s, info: %s",
                            TAG, i, info.getLanguage(), format, info.getInfoInline());


                } else if (info.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    XLog.d("%s 播放就绪: type: timedtext: index: %d, language: %s, format: %s, info: %s",
                            TAG, i, info.getLanguage(), format, info.getInfoInline());

                    // trackIdx limits the dump of selected track indices to the first timed-text
                    // track found.
                    if (trackIdx == -1) {
                        // The dump is written only when an IjkMediaPlayer backs this player;
                        // otherwise it is skipped.
                        IjkMediaPlayer ijkPlayer = MediaPlayerCompat.getIjkMediaPlayer(player);
                        if (ijkPlayer != null) {
                            XLog.e("===========================: getSelectedTrack: %d",
                                    ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));

                            XLog.e("===========================: MEDIA_TRACK_TYPE_VIDEO: %d",
                                    ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO));

                            XLog.e("===========================: MEDIA_TRACK_TYPE_AUDIO: %d",
                                    ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        }

                        trackIdx = i;
                    }

                }
            }
        });
    }
}
