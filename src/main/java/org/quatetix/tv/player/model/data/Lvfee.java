/*
 * Serializable record of one fee option: an id, a title and language, a day count with its tip
 * text, three fee amounts and extra tip text. It has no logic beyond getters and setters, and
 * every field is boxed, so any value can be null.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Lvfee implements Serializable {

	private Integer id;
	private String title;
	private String lang;
	private Integer days;
	private String days_tip;
	/**
	 * Fees are Long and unchecked; nothing here relates the three amounts to each other or to
	 * days.
	 */
	private Long lv1_fee;
	private Long lv2_fee;
	private Long lv3_fee;
	private String tips;


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	public String getDays_tip() {
		return days_tip;
	}

	public void setDays_tip(String days_tip) {
		this.days_tip = days_tip;
	}

	public Long getLv1_fee() {
		return lv1_fee;
	}

	public void setLv1_fee(Long lv1_fee) {
		this.lv1_fee = lv1_fee;
	}

	public Long getLv2_fee() {
		return lv2_fee;
	}

	public void setLv2_fee(Long lv2_fee) {
		this.lv2_fee = lv2_fee;
	}

	public Long getLv3_fee() {
		return lv3_fee;
	}

	public void setLv3_fee(Long lv3_fee) {
		this.lv3_fee = lv3_fee;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
