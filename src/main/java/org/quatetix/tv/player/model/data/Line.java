/*
 * Serializable record holding user_name and user_pwd credentials, two hosts, pltid and an expiry
 * in exp_sects. isExpired is the only logic here; the rest are plain getters and setters on boxed
 * fields that start null.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;
import org.quatetix.tv.support.utils.Dates;

public class Line implements Serializable {

	private Long id;
	private Integer pltid;
	private String user_name;
	private String user_pwd;
	private String host1;
	private String host2;
	private Integer exp_sects;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getPltid() {
		return pltid;
	}

	public void setPltid(Integer pltid) {
		this.pltid = pltid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public void setUser_pwd(String user_pwd) {
		this.user_pwd = user_pwd;
	}

	public String getHost1() {
		return host1;
	}

	public void setHost1(String host1) {
		this.host1 = host1;
	}

	public String getHost2() {
		return host2;
	}

	public void setHost2(String host2) {
		this.host2 = host2;
	}

	public Integer getExp_sects() {
		return exp_sects;
	}

	public void setExp_sects(Integer exp_sects) {
		this.exp_sects = exp_sects;
	}

	/**
	 * exp_sects is the line's expiry in epoch seconds; as for User, zero remaining days counts as
	 * expired.
	 */
	public boolean isExpired() {
		// A null exp_sects is passed on as null, so Dates.diffDaysInSecs alone decides how a
		// missing expiry counts; the current time is handed over in milliseconds while exp_sects
		// stays in seconds.
		return Dates.diffDaysInSecs(this.exp_sects == null ? null : this.exp_sects.longValue(), System.currentTimeMillis()) <= 0;
	}
}
