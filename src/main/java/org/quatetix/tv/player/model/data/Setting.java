/*
 * Serializable settings record: plain fields for durations, polling interval, upgrade options and
 * name expressions, plus a flags bitmask read by four boolean accessors. Each accessor builds a
 * one-bit mask with getBits from a 1-based index and tests it against flags, returning false when
 * flags is null.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Setting implements Serializable {

	private Integer id;
	private Integer flags;

	private Integer anonymous_dur_minutes;
	private Integer user_preview_dur_minutes;
	private String fast_email_suffix;
	/**
	 * Stored as given; no minimum or unit conversion is applied here.
	 */
	private Integer polling_interval_secs;
	private String disable_app_login_region;
	private Integer player_upgrade_option;
	private String player_upgrade_apk_url;
	/**
	 * The two expression strings are only stored here; nothing in this class evaluates them.
	 */
	private String season_name_expression;
	private String episode_label_expression;


	/**
	 * Bit 1 is mask 1; flags 17 sets bits 1 and 5, so this method and isShow_tv_flag both return
	 * true.
	 */
	public boolean isRequiredLogin() {
		return flags != null && (getBits(1) & flags) != 0;
	}

	/**
	 * Bit 11 is mask 1024, that is 1 << 10.
	 */
	public boolean isOnlyOpenCountries(){
		return flags != null && (getBits(11) & flags) != 0;
	}

	/**
	 * Bit 5 is mask 16.
	 */
	public boolean isShow_tv_flag() {
		return flags != null && (getBits(5) & flags) != 0;
	}

	/**
	 * Bit 6 is mask 32.
	 */
	public boolean isAlert_ad_warn() {
		return flags != null && (getBits(6) & flags) != 0;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getFlags() {
		return flags;
	}

	public void setFlags(Integer flags) {
		this.flags = flags;
	}

	public Integer getAnonymous_dur_minutes() {
		return anonymous_dur_minutes;
	}

	public void setAnonymous_dur_minutes(Integer anonymous_dur_minutes) {
		this.anonymous_dur_minutes = anonymous_dur_minutes;
	}

	public Integer getUser_preview_dur_minutes() {
		return user_preview_dur_minutes;
	}

	public void setUser_preview_dur_minutes(Integer user_preview_dur_minutes) {
		this.user_preview_dur_minutes = user_preview_dur_minutes;
	}

	public String getFast_email_suffix() {
		return fast_email_suffix;
	}

	public void setFast_email_suffix(String fast_email_suffix) {
		this.fast_email_suffix = fast_email_suffix;
	}

	public Integer getPolling_interval_secs() {
		return polling_interval_secs;
	}

	public void setPolling_interval_secs(Integer polling_interval_secs) {
		this.polling_interval_secs = polling_interval_secs;
	}

	public String getDisable_app_login_region() {
		return disable_app_login_region;
	}

	public void setDisable_app_login_region(String disable_app_login_region) {
		this.disable_app_login_region = disable_app_login_region;
	}

	public Integer getPlayer_upgrade_option() {
		return player_upgrade_option;
	}

	public void setPlayer_upgrade_option(Integer player_upgrade_option) {
		this.player_upgrade_option = player_upgrade_option;
	}

	public String getPlayer_upgrade_apk_url() {
		return player_upgrade_apk_url;
	}

	public void setPlayer_upgrade_apk_url(String player_upgrade_apk_url) {
		this.player_upgrade_apk_url = player_upgrade_apk_url;
	}

	public String getSeason_name_expression() {
		return season_name_expression;
	}

	public void setSeason_name_expression(String season_name_expression) {
		this.season_name_expression = season_name_expression;
	}

	public String getEpisode_label_expression() {
		return episode_label_expression;
	}

	public void setEpisode_label_expression(String episode_label_expression) {
		this.episode_label_expression = episode_label_expression;
	}

	// Mask for the 1-based bit index; 0 when the index is outside 1..32.
	public int getBits(int idx) {
		// Index 32 gives 1 << 31, the negative Integer.MIN_VALUE, which still tests the top bit
		// correctly with &.
		return (idx <= 0 || idx > 32) ? 0 : 1 << (idx - 1);
	}

}
