/*
 * Serializable data holder for one stream entry: identifiers, names and language, cover and
 * backdrop URLs, plot and credit text, release date, duration, video size and languages, plus a
 * list of Season objects that each carry their own episodes. Every field is a boxed or reference
 * type, so any of them may be null and callers must check before unboxing. Getters and setters
 * read and write the fields directly, with no validation, conversion or copying, so no call order
 * matters.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;
import java.util.List;

public class Intro implements Serializable {

	/**
	 * Ids are Long rather than long, so an unset value stays null instead of reading as 0.
	 */
	private Long id;
	private Long stream_id;
	private String lang;
	private String stream_name;
	private Long xsid0;
	private Integer type;
	private String fmt_ext_name;
	private Integer xcid0;
	private String cover_url;
	private String[] backd_urls;
	private String plot;
	private String genres;
	private String cast;
	private String director;
	/**
	 * Kept as raw text; nothing here parses or checks the date format.
	 */
	private String release_date;
	/**
	 * Stored as given, with no range or sign check, so a negative or null value passes through
	 * unchanged.
	 */
	private Integer duration_secs;
	private Integer video_w;
	private Integer video_h;
	private String video_lang;
	private String audio_lang;

	private List<Season> seasons;


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getStream_id() {
		return stream_id;
	}

	public void setStream_id(Long stream_id) {
		this.stream_id = stream_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getStream_name() {
		return stream_name;
	}

	public void setStream_name(String stream_name) {
		this.stream_name = stream_name;
	}

	public Long getXsid0() {
		return xsid0;
	}

	public void setXsid0(Long xsid0) {
		this.xsid0 = xsid0;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getFmt_ext_name() {
		return fmt_ext_name;
	}

	public void setFmt_ext_name(String fmt_ext_name) {
		this.fmt_ext_name = fmt_ext_name;
	}

	public Integer getXcid0() {
		return xcid0;
	}

	public void setXcid0(Integer xcid0) {
		this.xcid0 = xcid0;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	/**
	 * Returns the stored array itself, so element changes made through it show up in this object.
	 */
	public String[] getBackd_urls() {
		return backd_urls;
	}

	public void setBackd_urls(String[] backd_urls) {
		this.backd_urls = backd_urls;
	}

	public String getPlot() {
		return plot;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public String getGenres() {
		return genres;
	}

	public void setGenres(String genres) {
		this.genres = genres;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getRelease_date() {
		return release_date;
	}

	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}

	public Integer getDuration_secs() {
		return duration_secs;
	}

	public void setDuration_secs(Integer duration_secs) {
		this.duration_secs = duration_secs;
	}

	public Integer getVideo_w() {
		return video_w;
	}

	public void setVideo_w(Integer video_w) {
		this.video_w = video_w;
	}

	public Integer getVideo_h() {
		return video_h;
	}

	public void setVideo_h(Integer video_h) {
		this.video_h = video_h;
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

	/**
	 * Returns the stored list itself; it is null when no seasons were set, and edits through it
	 * change this object.
	 */
	public List<Season> getSeasons() {
		return seasons;
	}

	public void setSeasons(List<Season> seasons) {
		this.seasons = seasons;
	}
}
