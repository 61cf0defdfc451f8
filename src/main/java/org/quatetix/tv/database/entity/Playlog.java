/*
 * Holds one video's player metadata as a mutable bean whose fields each carry a Column annotation
 * giving the column name, an order value and, for text, a max_len, with id marked PK. Favlog and
 * Thmlog extend it under their own table names, so all three tables share these columns.
 * DaoService loads, inserts and updates them through SQLiteClient by class. Every field is a boxed
 * type and may be null.
 */
package org.quatetix.tv.database.entity;

import java.io.Serializable;

import org.quatetix.tv.support.annotation.Column;
import org.quatetix.tv.support.annotation.Entity;
import org.quatetix.tv.support.enums.DBVersion;

/**
 * 载入播放器的视频信息
 */
@Entity(table = "t_play_log",  version = DBVersion.INIT)
public class Playlog implements Serializable {

    /**
     * A null id means no stored row: DaoService returns null from getPlaylog, getFavlog and
     * getThmlog, and false from deleteFavlog and deleteThmlog, without touching the database.
     */
    @Column(order = 0, PK = true, value = "id", comment = "记录主键")
    private Long id;

    @Column(order = 5, value = "name", max_len = 1024, comment = "视频名称")
    private String name;

    @Column(order = 10, value = "type", comment = "视频类型: 0: 未知; 1:直播(live); 2: 电影(movie); 3:电视剧(series)")
    private Integer type;

    @Column(order = 15, value = "fmt_ext", max_len = 20, comment = "视频封装格式扩展名")
    private String fmt_ext;

    @Column(order = 20, value = "pltid", comment = "平台ID")
    private Integer pltid;

    @Column(order = 25, value = "pltype", comment = "平台类型")
    private Integer pltype;

    @Column(order = 30, value = "tvopts", comment = "TV标记")
    private Long tvopts;

    /**
     * setPlaylogDurationAndPosition and setFavlogDurationAndPosition store 0 here when passed
     * null, and refresh mtime in the same update. For example, duration null and position 5000 are
     * saved as 0 and 5000.
     */
    @Column(order = 35, value = "duration", comment = "视频时长")
    private Long duration;

    @Column(order = 40, value = "position", comment = "最近播放位置")
    private Long position;

    @Column(order = 45, value = "fav", comment = "收藏标识")
    private Integer fav;

    /**
     * setThmlog_up writes 0 here when passed null and also refreshes mtime.
     */
    @Column(order = 50, value = "thumb_up", comment = "点赞标识")
    private Integer thumb_up;

    @Column(order = 55, value = "tab_id", comment = "所属菜单ID")
    private Integer tab_id;

    @Column(order = 60, value = "category_id", comment = "所属分类ID")
    private Long category_id;

    @Column(order = 65, value = "category", max_len = 120, comment = "分类名称")
    private String category;

    @Column(order = 70, value = "season_num", comment = "剧季序号")
    private Integer season_num;

    /**
     * Its order 74 lies between season_num's 70 and episode_num's 75, off the step of five used
     * elsewhere.
     */
    @Column(order = 74, value = "episode_id", comment = "剧集ID")
    private Long episode_id;

    @Column(order = 75, value = "episode_num", comment = "剧集序号")
    private Integer episode_num;

    /**
     * The link columns use orders 800 to 802 and the timestamps use 900 and 901, after every
     * descriptive column.
     */
    @Column(order = 800, value = "play_url", max_len = 1024, comment = "播放链接")
    private String play_url;

    @Column(order = 801, value = "cover_url", max_len = 1024, comment = "封面图片")
    private String cover_url;

    @Column(order = 802, value = "logo_url", max_len = 1024, comment = "品牌图片")
    private String logo_url;

    @Column(order = 900, value = "ctime", comment = "创建时间")
    private Long ctime;

    /**
     * DaoService stamps this with System.currentTimeMillis() on each duration, position or thumb
     * update. It never sets ctime, so ctime holds whatever the caller set before insert.
     */
    @Column(order = 901, value = "mtime", comment = "修改时间")
    private Long mtime;

    /**
     * Leaves every field null, including id, for records filled in through setters.
     */
    public Playlog() { }

    /**
     * Sets only name, and every other field stays null.
     */
    public Playlog(String name) {
        this.name = name;
    }

    /**
     * Sets name and play_url, and the rest, including id, stay null.
     */
    public Playlog(String name, String play_url) {
        this.name = name;
        this.play_url = play_url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    /**
     * May return null for a record created without a duration, so callers that unbox it must check
     * first.
     */
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Integer getFav() {
        return fav;
    }

    public void setFav(Integer fav) {
        this.fav = fav;
    }

    public Integer getThumb_up() {
        return thumb_up;
    }

    public void setThumb_up(Integer thumb_up) {
        this.thumb_up = thumb_up;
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

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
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

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public Long getMtime() {
        return mtime;
    }

    public void setMtime(Long mtime) {
        this.mtime = mtime;
    }

}
