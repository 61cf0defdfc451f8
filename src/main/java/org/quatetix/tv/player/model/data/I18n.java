/*
 * Serializable set of strings: a name plus one field each for zh, en, de, pt, es and ar, and
 * others. Each starts null; nothing here picks a field for the current locale or falls back to
 * another when one is empty.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class I18n implements Serializable {

	private String name;
	private String zh;
	private String en;
	private String de;
	private String pt;
	private String es;
	private String ar;
	private String others;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZh() {
		return zh;
	}

	public void setZh(String zh) {
		this.zh = zh;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getDe() {
		return de;
	}

	public void setDe(String de) {
		this.de = de;
	}

	public String getPt() {
		return pt;
	}

	public void setPt(String pt) {
		this.pt = pt;
	}

	public String getEs() {
		return es;
	}

	public void setEs(String es) {
		this.es = es;
	}

	public String getAr() {
		return ar;
	}

	public void setAr(String ar) {
		this.ar = ar;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
	}
}
