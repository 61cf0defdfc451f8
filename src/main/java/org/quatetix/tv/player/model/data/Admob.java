/*
 * Holds one ad configuration record as plain boxed fields with a getter and setter each; nothing
 * here validates or derives values. Every field is an Integer or String, so an unset value stays
 * null and callers must check it before unboxing. The class is Serializable with no declared
 * serialVersionUID, so Java computes one from the class shape, and adding, removing or retyping a
 * field makes previously serialized instances unreadable.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Admob implements Serializable {
  private Integer id;
  private Integer type;
  private Integer free_lv;
  private Integer ebl;
  private String  ad_app_id;
  /**
   * Unlike the other fields, place is public, so it can be changed directly as well as through
   * setPlace.
   */
  public Integer place;
  private Integer flags;
  private Integer ad_type;
  private String  ad_unit_id;
  private Integer ad_count;
  private Integer interval_freq_minutes;

  private Integer duration;
  private Integer fst_min_dur;
  private Integer snd_min_dur;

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

  public Integer getFree_lv() {
    return free_lv;
  }

  public void setFree_lv(Integer free_lv) {
    this.free_lv = free_lv;
  }

  public Integer getEbl() {
    return ebl;
  }

  public void setEbl(Integer ebl) {
    this.ebl = ebl;
  }

  public String getAd_app_id() {
    return ad_app_id;
  }

  public void setAd_app_id(String ad_app_id) {
    this.ad_app_id = ad_app_id;
  }

  public Integer getPlace() {
    return place;
  }

  public void setPlace(Integer place) {
    this.place = place;
  }

  public Integer getFlags() {
    return flags;
  }

  public void setFlags(Integer flags) {
    this.flags = flags;
  }

  public Integer getAd_type() {
    return ad_type;
  }

  public void setAd_type(Integer ad_type) {
    this.ad_type = ad_type;
  }

  public String getAd_unit_id() {
    return ad_unit_id;
  }

  public void setAd_unit_id(String ad_unit_id) {
    this.ad_unit_id = ad_unit_id;
  }

  public Integer getAd_count() {
    return ad_count;
  }

  public void setAd_count(Integer ad_count) {
    this.ad_count = ad_count;
  }

  public Integer getInterval_freq_minutes() {
    return interval_freq_minutes;
  }

  public void setInterval_freq_minutes(Integer interval_freq_minutes) {
    this.interval_freq_minutes = interval_freq_minutes;
  }

  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  public Integer getFst_min_dur() {
    return fst_min_dur;
  }

  public void setFst_min_dur(Integer fst_min_dur) {
    this.fst_min_dur = fst_min_dur;
  }

  public Integer getSnd_min_dur() {
    return snd_min_dur;
  }

  public void setSnd_min_dur(Integer snd_min_dur) {
    this.snd_min_dur = snd_min_dur;
  }
}
