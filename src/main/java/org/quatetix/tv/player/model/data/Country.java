/*
 * Holds one country record as boxed fields with accessors, plus two derived checks: whether bit 0
 * of flags is set, and whether a locale string such as "en_US" matches this country's lang and
 * code. Unset fields stay null, and both checks return false when a value they need is null.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

import org.quatetix.tv.support.utils.Strs;

public class Country implements Serializable {
  private Integer id;
  private String  name;
  private String  code;
  private String  zh_name;
  private String  en_name;
  private String  lang_codes;
  private Integer cont;
  private String  lang;
  private Integer filter;
  private Integer flags;
  private Integer seq;

  /**
   * Tests bit 0 only: flags 5 (binary 101) is true, 4 is false, null is false.
   */
  public boolean isOpenPriority() {
    return flags != null && (flags & 1L) != 0;
  }

  /**
   * Returns false unless l, lang and code all pass Strs.isNotBlank.
   */
  public boolean isLocale(String l) {
    if (!Strs.isNotBlank(l)
        || !Strs.isNotBlank(lang)
      ||  !Strs.isNotBlank(code))
      return false;

    // The underscore separates the language and country parts; a value with no underscore never
    // matches.
    int index = l.indexOf('_');
    if (index == -1) return false;

    // Compares only lang.length() characters from the start, ignoring case, so lang "en" matches
    // both "en_US" and "eng_US".
    if (!l.regionMatches(true, 0, lang, 0, lang.length()))
      return false;

    // Same prefix check for code after the underscore; regionMatches returns false when fewer
    // characters remain, so "en_U" fails against code "US".
    if (!l.regionMatches(true, index + 1, code, 0, code.length()))
      return false;

    return true;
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

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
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

  public String getLang_codes() {
    return lang_codes;
  }

  public void setLang_codes(String lang_codes) {
    this.lang_codes = lang_codes;
  }

  public Integer getCont() {
    return cont;
  }

  public void setCont(Integer cont) {
    this.cont = cont;
  }

  public String getLang() {
    return lang;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public Integer getFilter() {
    return filter;
  }

  public void setFilter(Integer filter) {
    this.filter = filter;
  }

  public Integer getFlags() {
    return flags;
  }

  public void setFlags(Integer flags) {
    this.flags = flags;
  }

  public Integer getSeq() {
    return seq;
  }

  public void setSeq(Integer seq) {
    this.seq = seq;
  }
}
