/*
 * Serializable record of nine boxed numeric fields with getters and setters. Unset fields read as
 * null, and nothing here checks or relates them, such as expts against ctime.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Tvcode implements Serializable {

	private Long id;
	private Integer type;
	/**
	 * Held as a Long, so values beyond int range are kept whole, but leading zeros of a code
	 * cannot be.
	 */
	private Long code;
	private Long amt;
	private Integer dur;
	private Long expts;
	private Integer trans;
	private Integer stats;
	private Long ctime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getCode() {
		return code;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	public Long getAmt() {
		return amt;
	}

	public void setAmt(Long amt) {
		this.amt = amt;
	}

	public Integer getDur() {
		return dur;
	}

	public void setDur(Integer dur) {
		this.dur = dur;
	}

	public Long getExpts() {
		return expts;
	}

	public void setExpts(Long expts) {
		this.expts = expts;
	}

	public Integer getTrans() {
		return trans;
	}

	public void setTrans(Integer trans) {
		this.trans = trans;
	}

	public Integer getStats() {
		return stats;
	}

	public void setStats(Integer stats) {
		this.stats = stats;
	}

	public Long getCtime() {
		return ctime;
	}

	public void setCtime(Long ctime) {
		this.ctime = ctime;
	}
}
