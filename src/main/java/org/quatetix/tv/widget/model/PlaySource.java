/*
 * Serializable record describing one playable item. It carries identifiers for the record and its
 * source, player-selection values, category and tab placement, season and episode position, two
 * play addresses, artwork addresses, a season list and a Line. There is no logic beyond getters
 * and setters and no constructor arguments, so every field starts null until set. All numeric
 * fields are boxed types, so null is a legal value for each of them.
 */
package org.quatetix.tv.widget.model;

import java.io.Serializable;
import java.util.List;

import org.quatetix.tv.player.model.data.Line;
import org.quatetix.tv.player.model.data.Season;

/**
 * 播放器：PlaySource
 */
public class PlaySource implements Serializable {
    /**
     * 记录ID
     */
    private Long id;

    /**
     * 接口源ID
     */
    private Long xsid0;

    /**
     * 标题
     */
    private String name;

    /**
     * 播放源类型
     */
    private Integer type;

    /**
     * 格式
     */
    private String fmt_ext;

    /**
     * 播放器ID
     */
    private Integer pltid;

    /**
     * 播放器类型
     */
    private Integer pltype;

    /**
     * 播放器标识
     */
    private Long tvopts;

    /**
     * 页签ID
     */
    private Integer tab_id;

    /**
     * 分类ID
     */
    private Long category_id;

    /**
     * 分类
     */
    private String category;

    /**
     * 季数，第几季
     */
    private Integer season_num;

    /**
     * 子集ID
     */
    private Long episode_id;

    /**
     * 集数，第几集
     */
    private Integer episode_num;

    /**
     * 接口源子ID
     */
    private Long xeid0;

    /**
     * 播放地址
     */
    private String play_url;

    /**
     * 备用播放地址
     */
    private String play_url2;

    /**
     * 封面（海报）
     */
    private String cover_url;

    /**
     * Logo
     */
    private String logo_url;

    /**
     * 季集信息
     */
    private List<Season> seasons;

    /**
     * Starts null like every other field. Serializing a PlaySource succeeds only if the Line it
     * holds, and each Season in seasons, is itself serializable at runtime.
     */
    private Line line;

    /**
     * Returns the boxed Long. Assigning it to a primitive long while it is still null throws
     * NullPointerException through auto-unboxing.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getXsid0() {
        return xsid0;
    }

    public void setXsid0(Long xsid0) {
        this.xsid0 = xsid0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compare this Integer with equals, not ==. Java caches boxed values only from -128 to 127, so
     * two Integer objects holding 200 can fail an == test.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFmt_ext() {
        return fmt_ext;
    }

    public void setFmt_ext(String fmt_ext) {
        this.fmt_ext = fmt_ext;
    }

    public Integer getPltid() {
        return pltid;
    }

    public void setPltid(Integer pltid) {
        this.pltid = pltid;
    }

    public Integer getPltype() {
        return pltype;
    }

    public void setPltype(Integer pltype) {
        this.pltype = pltype;
    }

    public Long getTvopts() {
        return tvopts;
    }

    public void setTvopts(Long tvopts) {
        this.tvopts = tvopts;
    }

    public Integer getTab_id() {
        return tab_id;
    }

    public void setTab_id(Integer tab_id) {
        this.tab_id = tab_id;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getSeason_num() {
        return season_num;
    }

    public void setSeason_num(Integer season_num) {
        this.season_num = season_num;
    }

    public Long getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(Long episode_id) {
        this.episode_id = episode_id;
    }

    public Integer getEpisode_num() {
        return episode_num;
    }

    public void setEpisode_num(Integer episode_num) {
        this.episode_num = episode_num;
    }

    public Long getXeid0() {
        return xeid0;
    }

    public void setXeid0(Long xeid0) {
        this.xeid0 = xeid0;
    }

    /**
     * Returns only the primary address. Nothing in this class falls back to play_url2 when this is
     * null or empty; any fallback must happen in the caller.
     */
    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getPlay_url2() {
        return play_url2;
    }

    public void setPlay_url2(String play_url2) {
        this.play_url2 = play_url2;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    /**
     * Hands back the stored list itself, so a caller that adds or removes seasons changes this
     * object's list directly.
     */
    public List<Season> getSeasons() {
        return seasons;
    }

    /**
     * Stores the caller's list reference without copying it, so later edits to that list show
     * through getSeasons.
     */
    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }

    public Line getLine() {
        return line;
    }

    public void setLine(Line line) {
        this.line = line;
    }
}
