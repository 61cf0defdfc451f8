/*
 * Serializable result holder whose fields fall into three blank-line groups: a resource type and
 * id, a user's coin balance, level and expiry, and an order's stats, id, expiry and extra
 * key-value pairs. It only stores values; no method computes or validates anything, and every
 * field may be null.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;
import java.util.Map;

public class Paydata implements Serializable {

	private Integer res_type;
	private Long res_id;

	private Long coin_bal;
	private Integer user_lv;
	/**
	 * Kept as the Long given; nothing here compares it with the current time.
	 */
	private Long user_expire_ms;

	private Integer stats;
	private Long ordid;
	private Long ord_expire_ms;
	/**
	 * Open-ended string map; the getter returns the stored map itself, which may be null.
	 */
	private Map<String, String> extra;


	public Integer getRes_type() {
		return res_type;
	}

	public void setRes_type(Integer res_type) {
		this.res_type = res_type;
	}

	public Long getRes_id() {
		return res_id;
	}

	public void setRes_id(Long res_id) {
		this.res_id = res_id;
	}

	public Long getCoin_bal() {
		return coin_bal;
	}

	public void setCoin_bal(Long coin_bal) {
		this.coin_bal = coin_bal;
	}

	public Integer getUser_lv() {
		return user_lv;
	}

	public void setUser_lv(Integer user_lv) {
		this.user_lv = user_lv;
	}

	public Long getUser_expire_ms() {
		return user_expire_ms;
	}

	public void setUser_expire_ms(Long user_expire_ms) {
		this.user_expire_ms = user_expire_ms;
	}

	public Integer getStats() {
		return stats;
	}

	public void setStats(Integer stats) {
		this.stats = stats;
	}

	public Long getOrdid() {
		return ordid;
	}

	public void setOrdid(Long ordid) {
		this.ordid = ordid;
	}

	public Long getOrd_expire_ms() {
		return ord_expire_ms;
	}

	public void setOrd_expire_ms(Long ord_expire_ms) {
		this.ord_expire_ms = ord_expire_ms;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, String> extra) {
		this.extra = extra;
	}
}
