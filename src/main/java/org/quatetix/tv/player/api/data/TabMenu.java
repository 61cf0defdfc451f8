/*
 * Serializable tab entry with boxed id, code, type and seq, a name, and further name fields
 * suffixed zh, en, pt, es and ar plus name_i18n. Nothing here chooses among the name fields or
 * falls back from one to another, so callers must pick the one to show.
 */
package org.quatetix.tv.player.api.data;

import java.io.Serializable;

public class TabMenu implements Serializable {

	/**
	 * Boxed so a field missing from the source data reads as null rather than 0.
	 */
	private Integer id;
	private String name;
	private Integer code;
	private Integer type;
	private Integer seq;
	private String zh_name;
	private String en_name;
	private String pt_name;
	private String es_name;
	private String ar_name;
	private String name_i18n;

	/**
	 * Leaves every field null.
	 */
	public TabMenu() {
	}

	/**
	 * Sets only id and name, autoboxing the int id; code, type, seq and the per-language names
	 * stay null.
	 */
	public TabMenu(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public String getZh_name() {
		return zh_name;
	}

	public void setZh_name(String zh_name) {
		this.zh_name = zh_name;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getPt_name() {
		return pt_name;
	}

	public void setPt_name(String pt_name) {
		this.pt_name = pt_name;
	}

	public String getEs_name() {
		return es_name;
	}

	public void setEs_name(String es_name) {
		this.es_name = es_name;
	}

	public String getAr_name() {
		return ar_name;
	}

	public void setAr_name(String ar_name) {
		this.ar_name = ar_name;
	}

	public String getName_i18n() {
		return name_i18n;
	}

	public void setName_i18n(String name_i18n) {
		this.name_i18n = name_i18n;
	}
}
