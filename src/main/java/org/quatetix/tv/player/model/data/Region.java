/*
 * Serializable region record with ordering logic: each Region carries a language tag plus default
 * and sequence values, and sortByLang orders a list of regions for a requested tag. The sort
 * comparator ranks regions by how well their tag matches, using the prefix and suffix helpers, and
 * falls back to compare for ties. The helpers and compare read only the lang, def and seq fields.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;
import java.util.List;

import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;

public class Region implements Serializable {

	private Integer id;
	private Integer type;
	private String zh_name;
	private String en_name;
	private String pt_name;
	private String es_name;
	private String ar_name;
	private String i18n_names;
	private String lang;
	private Integer flags;
	private Integer def;
	private Integer open;
	private String pwd;
	private Long price;
	private Integer pay_days;
	private Integer ebl;
	private Integer seq;


	/**
	 * True when lang begins with alang followed by '_' or '-'. For lang "pt_BR" and alang "pt",
	 * lastIndexOf gives 0, length 5 exceeds 2 and index 2 holds '_'; a bare "pt" fails the length
	 * check. Because lastIndexOf is used, alang must not occur again later in lang, and alang must
	 * be non-null.
	 */
	public boolean isStartsWithLang(String alang) {
		if (lang == null) return false;
		return
		    lang.lastIndexOf(alang) == 0 && lang.length() > alang.length() &&
			(lang.charAt(alang.length()) == '_' || lang.charAt(alang.length()) == '-');
	}

	/**
	 * True when the last occurrence of cc starts after index 0 and directly follows '_' or '-':
	 * "pt_BR" with "BR" finds index 3, and index 2 holds '_'.
	 */
	public boolean isEndsWithCountry(String cc) {
		if (lang == null) return false;
		int ccidx = lang.lastIndexOf(cc);
		return
		    ccidx > 0 && (lang.charAt(ccidx - 1) == '_' || lang.charAt(ccidx - 1) == '-');
	}

	// Default regions first, then "*_*", then "*", each group ordered by seq.
	public int compare(Region that) {
		// A null argument ranks this region first.
		if (that == null)
			return -1;
		else if (Numbers.def(getDef()) == 1)
			return Numbers.def(that.getDef()) == 1 ? Numbers.compare(getSeq(), that.getSeq(), true) : -1;
		else if (Numbers.def(that.getDef()) == 1)
			return 1;
		else if ("*_*".equals(lang))
			return "*_*".equals(that.lang) ? Numbers.compare(getSeq(), that.getSeq(), true) : -1;
		else if ("*_*".equals(that.lang))
			return 1;
		else if ("*".equals(lang))
			return "*".equals(that.lang) ? Numbers.compare(getSeq(), that.getSeq(), true) : -1;
		else if ("*".equals(that.lang))
			return 1;
		else
			return Numbers.compare(getSeq(), that.getSeq(), true);
	}

	public static void sortByLang(String lang, List<Region> regions) {
		if (regions != null && regions.size() > 1) {
			// Language and country parts of the requested tag come from Strs, defaulting to empty.
			// Ranking by match runs only when both are non-blank; otherwise the comparator reduces
			// to compare.
			final String alang = Strs.getLanguage(lang, "");
			final String cc = Strs.getCountry(lang, "");
			final boolean langAndCountryLegal = Strs.isNotBlank(alang) && Strs.isNotBlank(cc);
			Lists.sort(regions, (k1, k2) -> {
				if (langAndCountryLegal) {
					// Regions with a blank lang go after any region that has one.
					if(Strs.isBlank(k1.getLang())) {
						return Strs.isNotBlank(k2.getLang()) ? 1 : k1.compare(k2);
					} else if(Strs.isBlank(k2.getLang())) {
						return -1; 
					} else if(lang.equals(k1.getLang())) {
						return lang.equals(k2.getLang()) ? k1.compare(k2) : -1;
					} else if(lang.equals(k2.getLang())) {
						return 1;
					} else if(k1.isStartsWithLang(alang)) {
						return k2.isStartsWithLang(alang) ? k1.compare(k2) : -1;
					} else if(k2.isStartsWithLang(alang)) {
						return 1;
					} else if(k1.isEndsWithCountry(cc)) {
						return k2.isEndsWithCountry(cc) ? k1.compare(k2) : -1;
					} else if(k2.isEndsWithCountry(cc)) {
						return 1;
					} 
				}
				return k1.compare(k2);
			});
		}
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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

	public String getI18n_names() {
		return i18n_names;
	}

	public void setI18n_names(String i18n_names) {
		this.i18n_names = i18n_names;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public Integer getFlags() {
		return flags;
	}

	public void setFlags(Integer flags) {
		this.flags = flags;
	}

	public Integer getDef() {
		return def;
	}

	public void setDef(Integer def) {
		this.def = def;
	}

	public Integer getOpen() {
		return open;
	}

	public void setOpen(Integer open) {
		this.open = open;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public Integer getPay_days() {
		return pay_days;
	}

	public void setPay_days(Integer pay_days) {
		this.pay_days = pay_days;
	}

	public Integer getEbl() {
		return ebl;
	}

	public void setEbl(Integer ebl) {
		this.ebl = ebl;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

}
