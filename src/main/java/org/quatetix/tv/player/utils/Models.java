/*
 * Turns catalogue streams into playable sources and builds the play-log records that store
 * playback state. createSource copies a Stream into a PlaySource and, for series, picks the
 * episode by season and episode number. setXtreamCodePlay_urls then builds play URLs from a Line,
 * filling every episode's URL for a series. The updatePlaylog overloads fill a Playlog, or a
 * Thmlog or Favlog, from either input; they keep an existing record's creation time and refresh
 * its modification time. The lookup helpers match seasons and episodes by their number field, not
 * by list position.
 */
package org.quatetix.tv.player.utils;

import java.util.List;

import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.database.entity.Thmlog;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Line;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.widget.model.PlaySource;

public class Models {
    /**
     * A fresh Playlog has null fav, thumb_up and ctime, so updatePlaylog sets the two flags to 0
     * and ctime to now.
     */
    public static Playlog createPlaylog(PlaySource source, long duration, long position) {
        return updatePlaylog(new Playlog(), source, duration, position);
    }

    /**
     * Overwrites every field from source, so a reused record keeps only its fav, thumb_up and
     * ctime; a null pltype or tvopts is stored as 0, and source must not be null.
     */
    public static <E extends Playlog> E updatePlaylog(E o, PlaySource source, long duration, long position) {
        o.setId(source.getId());
        o.setName(Strs.cutstr(source.getName(), 1024));
        o.setType(source.getType());
        o.setPltid(source.getPltid());
        o.setPltype(source.getPltype() == null ? 0 : source.getPltype());
        o.setFmt_ext(source.getFmt_ext());
        o.setTvopts(source.getTvopts() == null ? 0 : source.getTvopts());
        o.setDuration(duration);
        o.setPosition(position);
        // Existing flags are kept, so saving playback progress does not clear a favourite or like;
        // only a null flag becomes 0.
        o.setFav(o.getFav() == null ? 0 : o.getFav());
        o.setThumb_up(o.getThumb_up() == null ? 0 : o.getThumb_up());
        o.setTab_id(source.getTab_id());
        o.setCategory_id(source.getCategory_id());
        o.setCategory(source.getCategory());
        o.setSeason_num(source.getSeason_num());
        o.setEpisode_id(source.getEpisode_id());
        o.setEpisode_num(source.getEpisode_num());
        // Neither overload stores a play URL in the log.
        o.setPlay_url(null);
        o.setCover_url(source.getCover_url());
        o.setLogo_url(source.getLogo_url());
        // ctime is set only when the record has none, while mtime changes on every call; a record
        // created at time T and updated later still has ctime T.
        o.setCtime(o.getCtime() == null ? System.currentTimeMillis() : o.getCtime());
        o.setMtime(System.currentTimeMillis());
        return o;
    }

    /**
     * Records the stream as a whole: duration and position become 0, season and episode numbers
     * become 0 and episode id null, and the fav and thumb_up flags come straight from the
     * booleans.
     */
    public static <E extends Playlog> E updatePlaylog(E o, Stream stream, boolean fav, boolean thumb_up) {
        o.setId(stream.getId());
        o.setName(Strs.cutstr(stream.getName(), 1024));
        o.setType(stream.getType());
        o.setPltid(stream.getPltid());
        o.setPltype(stream.getPltype() == null ? 0 : stream.getPltype());
        o.setFmt_ext(stream.getFmt_ext());
        o.setTvopts(stream.getTv_opts() == null ? 0 : stream.getTv_opts());
        o.setDuration(0L);
        o.setPosition(0L);
        o.setFav(fav ? 1 : 0);
        o.setThumb_up(thumb_up ? 1 : 0);
        o.setTab_id(stream.getTab_id());
        // The cid number is widened to a Long, and a null cid stays null.
        o.setCategory_id(stream.getCid() == null ? null : Long.valueOf(stream.getCid().longValue()));
        o.setCategory(stream.getCate());
        o.setSeason_num(0);
        o.setEpisode_id(null);
        o.setEpisode_num(0);
        o.setPlay_url(null);
        o.setCover_url(stream.getCover_url());
        o.setLogo_url(null);
        o.setCtime(o.getCtime() == null ? System.currentTimeMillis() : o.getCtime());
        o.setMtime(System.currentTimeMillis());
        return o;
    }

    /**
     * If the stream has no intro, seasons stay unset, so no episode can be matched and the
     * stream's own play URLs are kept.
     */
    public static PlaySource createSource(Stream o, Integer season_num, Integer episode_num) {
        PlaySource m = new PlaySource();
        m.setId(o.getId());
        m.setXsid0(o.getXsid0());
        m.setName(o.getName());
        m.setType(o.getType() == null ? 0 : o.getType());
        m.setFmt_ext(o.getFmt_ext());
        m.setPltid(o.getPltid());
        m.setPltype(o.getPltype());
        m.setTvopts(o.getTv_opts() == null ? 0 : o.getTv_opts());
        m.setTab_id(o.getTab_id());
        m.setCategory_id(o.getCid() == null ? null : Long.valueOf(o.getCid().longValue()));
        m.setCategory(o.getCate());
        m.setPlay_url(o.getPlay_url());
        m.setPlay_url2(o.getPlay_url2());
        m.setCover_url(o.getCover_url());
        m.setLogo_url(null);
        m.setSeason_num(season_num);
        m.setEpisode_num(episode_num);
        if (o.getIntro() != null) {
            m.setSeasons(o.getIntro().getSeasons());
            // The intro's format name is offered first to Strs.one, with the stream's format as
            // the alternative.
            m.setFmt_ext(Strs.one(o.getIntro().getFmt_ext_name(), o.getFmt_ext()));
        }
        // Cleared first so that a non-series source, or a series with no matching episode, carries
        // no episode id.
        m.setXeid0(null);
        if (StreamType.SERIES.isCode(o.getType())) {
            // Returns null if season_num or episode_num is null or no season or episode has that
            // number, in which case the stream's URLs stand.
            Episode episode = getEpisode(m.getSeasons(), season_num, episode_num);
            if (episode != null) {
                m.setXeid0(episode.getXeid0());
                m.setEpisode_id(episode.getId());
                // The episode's first URL goes to Strs.one with its second URL as the alternative,
                // while play_url2 always takes the episode's second URL.
                m.setPlay_url(Strs.one(episode.getPlay_url1(), episode.getPlay_url2()));
                m.setPlay_url2(episode.getPlay_url2());
            }
        }
        return m;
    }

    /**
     * Does nothing if either argument is null. Live and VOD sources get one URL built from the
     * line, type, xsid0 and format; types other than live, VOD and series only get the line
     * stored.
     */
    public static void setXtreamCodePlay_urls(PlaySource o, Line line) {
        if (o == null || line == null) return;
        o.setLine(line);
        if (StreamType.LIVE.isCode(o.getType())) {
            o.setPlay_url(XtreamCodeApi.toPlayUrl(line, o.getType(), o.getXsid0(), o.getFmt_ext()));
        } else if (StreamType.VOD.isCode(o.getType())) {
            o.setPlay_url(XtreamCodeApi.toPlayUrl(line, o.getType(), o.getXsid0(), o.getFmt_ext()));
        } else if (StreamType.SERIES.isCode(o.getType())) {
            // A null season list, null season or null episode list counts as zero, so the loops
            // skip it.
            final int _nseasons = o.getSeasons() == null ? 0 : o.getSeasons().size();
            for (int i = 0; i < _nseasons; i++) {
                Season season = o.getSeasons().get(i);
                final int _nepisodes = season == null || season.getEpisodes() == null ? 0 : season.getEpisodes().size();
                for (int j = 0; j < _nepisodes; j++) {
                    Episode episode = season.getEpisodes().get(j);
                    // The episode's own format name is offered first, with the source's format as
                    // the alternative.
                    final String play_url1 = XtreamCodeApi.toPlayUrl(line, o.getType(), episode.getXeid0(), Strs.one(episode.getFmt_ext_name(), o.getFmt_ext()));
                    episode.setPlay_url1(play_url1);
                    // The current episode is chosen by number, not by index: with season_num 2 and
                    // episode_num 3, the episode numbered 3 in the season numbered 2 is used
                    // wherever it sits in the lists; if several match, the last one wins.
                    if (season.getNum() != null && season.getNum().equals(o.getSeason_num())) {
                        if (episode.getNum() != null && episode.getNum().equals(o.getEpisode_num())) {
                            o.setXeid0(episode.getXeid0());
                            o.setPlay_url(play_url1);
                        }
                    }
                }
            }
            // With no season chosen, the first season and its first episode become current. This
            // must run after the loop, because it reads play_url1 that the loop has just rebuilt
            // from this line.
            if (o.getSeason_num() == null && o.getSeasons() != null && !o.getSeasons().isEmpty()) {
                Season season = o.getSeasons().get(0);
                o.setSeason_num(season.getNum());
                if (season.getEpisodes() != null && !season.getEpisodes().isEmpty()) {
                    Episode episode = season.getEpisodes().get(0);
                    o.setEpisode_num(episode.getNum());
                    o.setXeid0(episode.getXeid0());
                    o.setPlay_url(Strs.one(episode.getPlay_url1(), episode.getPlay_url2()));
                    o.setPlay_url2(episode.getPlay_url2());
                }
            }
        }
    }

    /**
     * Duration and position are 0, thumb_up is forced to 1 and fav stays 0 because the record is
     * new.
     */
    public static Thmlog createThmlog(PlaySource source) {
        final Thmlog thmlog = updatePlaylog(new Thmlog(), source, 0, 0);
        thmlog.setThumb_up(1);
        return thmlog;
    }

    /**
     * A liked stream record: fav 0, thumb_up 1 and zero progress.
     */
    public static Thmlog createThmlog(Stream stream) {
        return updatePlaylog(new Thmlog(), stream, false, true);
    }

    /**
     * Duration and position are 0, fav is forced to 1 and thumb_up stays 0 because the record is
     * new.
     */
    public static Favlog createFavlog(PlaySource source) {
        final Favlog favlog = updatePlaylog(new Favlog(), source, 0, 0);
        favlog.setFav(1);
        return favlog;
    }

    /**
     * A favourite stream record: fav 1, thumb_up 0 and zero progress.
     */
    public static Favlog createFavlog(Stream stream) {
        return updatePlaylog(new Favlog(), stream, true, false);
    }

    /**
     * Linear search that returns the index of the first season whose number equals season_num. It
     * skips null entries and returns -1 for a null number, a null or empty list, or no match.
     */
    public static int getSeasonAt(List<Season> seasons, Integer season_num) {
        if (season_num != null) {
            final int _nseasons = seasons == null ? 0 : seasons.size();
            for (int i = 0; i < _nseasons; i++) {
                Season season = seasons.get(i);
                if (season != null && season_num.equals(season.getNum()))
                    return i;
            }
        }
        return -1;
    }

    public static Season getSeason(List<Season> seasons, Integer season_num) {
        int idx = getSeasonAt(seasons, season_num);
        // The index check keeps seasons.get from running when the lookup failed, so the result is
        // null, not an exception.
        return idx >= 0 ? seasons.get(idx) : null;
    }

    /**
     * Same search as getSeasonAt, over episode numbers: first match wins, and -1 for a null
     * number, a null list or no match.
     */
    public static int getEpisodeAt(List<Episode> episodes, Integer episode_num) {
        if (episode_num != null) {
            final int _nepisodes = episodes == null ? 0 : episodes.size();
            for (int i = 0; i < _nepisodes; i++) {
                Episode episode = episodes.get(i);
                if (episode != null && episode_num.equals(episode.getNum())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static Episode getEpisode(List<Episode> episodes, Integer episode_num) {
        int idx = getEpisodeAt(episodes, episode_num);
        return idx >= 0 ? episodes.get(idx) : null;
    }

    /**
     * Needs a non-empty season list and both numbers; otherwise, or when no season has that
     * number, the result is null, and a season with a null episode list also yields null.
     */
    public static Episode getEpisode(List<Season> seasons, Integer season_num, Integer episode_num) {
        if (seasons != null && !seasons.isEmpty() && season_num != null && episode_num != null) {
            Season season = getSeason(seasons, season_num);
            if (season != null) return getEpisode(season.getEpisodes(), episode_num);
        }
        return null;
    }
}
