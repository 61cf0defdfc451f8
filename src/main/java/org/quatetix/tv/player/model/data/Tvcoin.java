/*
 * Carries a coin balance, level, flags and an expiry time in seconds, with diffDays measuring days
 * left against the current clock. User copies these values in with use() and builds one with
 * getTvcoin().
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

import org.quatetix.tv.support.utils.Dates;

public class Tvcoin implements Serializable {
    private Long bal;
    private Integer lv;
    private Integer flags;
    private Long exp_secs;

    /**
     * Passes exp_secs unchanged, possibly null, together with System.currentTimeMillis() to
     * Dates.diffDaysInSecs. The result therefore depends on the clock at call time.
     */
    public int diffDays() {
        return Dates.diffDaysInSecs(this.exp_secs, System.currentTimeMillis());
    }

    public Long getBal() {
        return bal;
    }

    public void setBal(Long bal) {
        this.bal = bal;
    }

    public Integer getLv() {
        return lv;
    }

    public void setLv(Integer lv) {
        this.lv = lv;
    }

    public Integer getFlags() {
        return flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public Long getExp_secs() {
        return exp_secs;
    }

    public void setExp_secs(Long exp_secs) {
        this.exp_secs = exp_secs;
    }
}
