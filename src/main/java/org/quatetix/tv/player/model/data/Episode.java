/*
 * Models one episode with its label, season data, play URLs and a per-language name map, and turns
 * episode lists into ordered seasons. sortAndToSeasons sorts the given list in place and groups it
 * into Season objects by season number. It picks name templates from the episodes or from the
 * Setting held by ApiContext, then writes the parsed template maps back onto each season and
 * episode. getShowName then prefers the explicit label, then the best name for ApiContext's
 * language if it contains the ${num} placeholder, and otherwise the bare number.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Strs;

public class Episode implements Serializable {
  /**
   * Placeholder in episode name templates that getShowName replaces with num.
   */
  public static final String SPAN_TOKEN = "${num}";

  private Long   id;
  private Long   xeid0;
  private Integer num;
  private String lable;
  private String season_name;
  private Integer season_num;
  private String video_lang;
  private String audio_lang;
  private Integer duration_secs;
  private String fmt_ext_name;

  private String play_url1;
  private String play_url2;

  private Map<String, String> names;

  public Episode() {
  }

  public Episode(Integer num) {
    this.num = num;
  }

  /**
   * num is unboxed on both paths that reach Integer.toString, so it must be non-null whenever
   * lable is blank.
   */
  public String getShowName() {
    if (Strs.isNotBlank(lable))
      return lable;

    if (names != null && !names.isEmpty()) {
      String name = I18nSelector.best(names, ApiContext.getLanguage());
      if (Strs.isNotBlank(name)) {
        // A name without the placeholder is not used and the result falls back to the number;
        // "Episode ${num}" with num 3 gives "Episode 3".
        if (name.indexOf(SPAN_TOKEN) != -1) {
          return name.replace(SPAN_TOKEN, Integer.toString(num));
        }
      }
    }

    return Integer.toString(num);
  }

  /**
   * Builds episodes with only num set, in argument order; an empty call gives an empty list.
   */
  public static List<Episode> of(Integer... eps) {
    List<Episode> episodes = new ArrayList<>();
    for (Integer ep: eps) {
      episodes.add(new Episode(ep));
    }
    return episodes;
  }

  /**
   * Returns null for a null or empty list, or when every element is null. The input list itself is
   * reordered, and each non-null episode's names may be replaced.
   */
  public static List<Season> sortAndToSeasons(List<Episode> episodes) {
    TreeMap<Integer, Season> seasons = null;
    if (episodes != null && !episodes.isEmpty()) {
      seasons = new TreeMap<>();
      episodes.sort((o1, o2) -> {
        // Null elements sort after all episodes.
        if (o1 == null || o2 == null)
          return o1 == o2 ? 0 : (o1 == null ? 1 : -1);
        // Season number, then episode number, ascending, with null numbers treated as 0:
        // (2,1),(1,2),(1,1) become (1,1),(1,2),(2,1).
        int compare = Integer.compare(o1.season_num == null ? 0: o1.season_num, o2.season_num == null ? 0 : o2.season_num);
        if (compare == 0) {
          compare = Integer.compare(o1.num == null ? 0 : o1.num, o2.num == null ? 0 : o2.num);
        }
        return compare;
      });
    }

    int sz = episodes == null ? 0 : episodes.size();
    String seasonNames = null;
    String episodeLables = null;
    for (int i = 0; i < sz; i++) {
      Episode e = episodes.get(i);
      if (e == null)
        continue;

      // Only the first season name containing ${season_num} becomes the template; the same
      // first-match rule applies to labels containing ${num} below.
      if (seasonNames == null && Strs.isNotBlank(e.getSeason_name())) {
        if (e.getSeason_name().indexOf("${season_num}") != -1) {
          seasonNames = e.getSeason_name();
        }
      }

      if (episodeLables == null && Strs.isNotBlank(e.getLable())) {
        if (e.getLable().indexOf(Episode.SPAN_TOKEN) != -1) {
          episodeLables = e.getLable();
        }
      }

      // seasons is non-null here because the loop runs only when the list had elements; a null
      // season number shares key 0 with season 0.
      int sn = e.getSeason_num() == null ? 0: e.getSeason_num();
      Season season = seasons.get(sn);
      if (season == null) {
        // A season takes the name and number of its first episode after sorting.
        season = new Season(e.getSeason_name(), e.getSeason_num(), new ArrayList<>(100));
        seasons.put(sn, season);
      }
      season.getEpisodes().add(e);
    }

    if (seasons != null && !seasons.isEmpty()) {
      Setting setting = ApiContext.getInstance().getSetting();
      // Templates found in episodes are combined with the Setting's expressions through Strs.one;
      // setting may be null.
      seasonNames = Strs.one(seasonNames, setting == null ? null : setting.getSeason_name_expression());
      episodeLables = Strs.one(episodeLables, setting == null ? null : setting.getEpisode_label_expression());
      List<Season> result = new ArrayList<>(seasons.size());
      // TreeMap keys iterate in ascending order, so seasons come out ordered by number.
      Iterator<Integer> iterator = seasons.keySet().iterator();
      // The same parsed map is passed to every season.
      Map<String, String> mapSeasons = I18nSelector.parseSeasonNames(seasonNames, "${season_num}");
      while (iterator.hasNext()) {
        Integer sn = iterator.next();
        Season season = seasons.get(sn);
        season.setNames(mapSeasons);
        result.add(season);
      }

      Map<String, String> episodeMaps = I18nSelector.parseSeasonNames(episodeLables, Episode.SPAN_TOKEN);
      // When parsing yields entries, each non-null episode's names is overwritten with this one
      // shared map, which getShowName then reads.
      if (episodeMaps != null && !episodeMaps.isEmpty()) {
        sz = episodes == null ? 0 : episodes.size();
        for (int i = 0; i < sz; i++) {
          Episode episode = episodes.get(i);
          if (episode != null) {
            episode.setNames(episodeMaps);
          }
        }
      }

      return result;
    }
    return null;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getXeid0() {
    return xeid0;
  }

  public void setXeid0(Long xeid0) {
    this.xeid0 = xeid0;
  }

  public String getLable() {
    return lable;
  }

  public void setLable(String lable) {
    this.lable = lable;
  }

  public Map<String, String> getNames() {
    return names;
  }

  public void setNames(Map<String, String> names) {
    this.names = names;
  }

  public Integer getNum() {
    return num;
  }

  public void setNum(Integer num) {
    this.num = num;
  }

  public String getFmt_ext_name() {
    return fmt_ext_name;
  }

  public void setFmt_ext_name(String fmt_ext_name) {
    this.fmt_ext_name = fmt_ext_name;
  }

  public Integer getDuration_secs() {
    return duration_secs;
  }

  public void setDuration_secs(Integer duration_secs) {
    this.duration_secs = duration_secs;
  }

  public String getVideo_lang() {
    return video_lang;
  }

  public void setVideo_lang(String video_lang) {
    this.video_lang = video_lang;
  }

  public String getAudio_lang() {
    return audio_lang;
  }

  public void setAudio_lang(String audio_lang) {
    this.audio_lang = audio_lang;
  }

  public Integer getSeason_num() {
    return season_num;
  }

  public void setSeason_num(Integer season_num) {
    this.season_num = season_num;
  }

  public String getSeason_name() {
    return season_name;
  }

  public void setSeason_name(String season_name) {
    this.season_name = season_name;
  }

  public String getPlay_url1() {
    return play_url1;
  }

  public void setPlay_url1(String play_url1) {
    this.play_url1 = play_url1;
  }

  public String getPlay_url2() {
    return play_url2;
  }

  public void setPlay_url2(String play_url2) {
    this.play_url2 = play_url2;
  }
}
