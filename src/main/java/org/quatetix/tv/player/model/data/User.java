/*
 * Holds a user account's profile, coin values and expiry. Coin state is merged in from a Tvcoin
 * with use() and copied out with getTvcoin(). Expiry status comes from diffDays, which compares
 * exp_secs with the current clock. getUserExpireDateString formats an expiry in seconds using the
 * localized date pattern.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Dates;
import org.quatetix.tv.support.utils.Strs;

public class User implements Serializable
{
    /**
     * Uses the pattern from I18nProperty.DATE_FORMAT, or "yyyy.MM.dd" when Strs.def substitutes
     * it. If formatting with that pattern throws any exception, the method retries with the fixed
     * "yyyy.MM.dd". An exception from the retry propagates to the caller, including one from
     * Dates.getCalendarInSeconds itself, which runs again there.
     */
    static public String getUserExpireDateString(final Long exp_secs) {
        final String usage = Strs.def(I18nProperty.DATE_FORMAT.getValue(), "yyyy.MM.dd");
        try {
            return Dates.format(Dates.getCalendarInSeconds(exp_secs), usage);
        } catch (Exception e) {
            return Dates.format(Dates.getCalendarInSeconds(exp_secs), "yyyy.MM.dd");
        }
    }

    private Long id;
    private Integer type;
    private Integer flags;//flags
    private Integer lv;//level
    private Long coin_bal;//balance
    private String nick;//nickname
    private String regid;
    private String email;

    private Integer max_cons;
    private Long line_id;
    /**
     * Primitive boolean, so unlike the boxed fields it defaults to false rather than null.
     */
    private boolean trial;
    private Long exp_secs;//expire time in seconds

    private Integer status;
    private Integer cre_secs;

    /**
     * Copies only the non-null fields of tvcoin and leaves the rest untouched; a null tvcoin does
     * nothing. Example: a Tvcoin with bal 50 and lv null sets coin_bal to 50 and keeps the current
     * level.
     */
    public void use(Tvcoin tvcoin) {
        if (tvcoin == null) {
            return;
        }
        if (tvcoin.getBal() != null) {
            this.setCoin_bal(tvcoin.getBal());
        }
        if (tvcoin.getLv() != null) {
            this.setLv(tvcoin.getLv());
        }
        if (tvcoin.getFlags() != null) {
            this.setFlags(tvcoin.getFlags());
        }
        if (tvcoin.getExp_secs() != null) {
            this.setExp_secs(tvcoin.getExp_secs());
        }
    }

    /**
     * Makes the same Dates.diffDaysInSecs call as Tvcoin.diffDays, so two calls can differ when
     * the clock moves between them.
     */
    public int diffDays() {
        return Dates.diffDaysInSecs(this.exp_secs, System.currentTimeMillis());
    }

    public boolean isExpired() {
        // Zero days left counts as expired, so a user whose diffDays is 0 is already expired.
        return this.diffDays() <= 0;
    }

    /**
     * Builds a new Tvcoin from lv, coin_bal and exp_secs only. The flags field is not copied, so
     * the result's flags stay null, and passing it back through use() keeps this user's flags.
     */
    public Tvcoin getTvcoin() {
        final Tvcoin tvcoin = new Tvcoin();
        tvcoin.setLv(this.lv);
        tvcoin.setBal(this.coin_bal);
        tvcoin.setExp_secs(this.exp_secs);
        return tvcoin;
    }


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

    public Integer getFlags() {
        return flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public Integer getLv() {
        return lv;
    }

    public void setLv(Integer lv) {
        this.lv = lv;
    }

    public Long getCoin_bal() {
        return coin_bal;
    }

    public void setCoin_bal(Long coin_bal) {
        this.coin_bal = coin_bal;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRegid() {
        return regid;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getMax_cons() {
        return max_cons;
    }

    public void setMax_cons(Integer max_cons) {
        this.max_cons = max_cons;
    }

    public Long getLine_id() {
        return line_id;
    }

    public void setLine_id(Long line_id) {
        this.line_id = line_id;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public Long getExp_secs() {
        return exp_secs;
    }

    public void setExp_secs(Long exp_secs) {
        this.exp_secs = exp_secs;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCre_secs() {
        return cre_secs;
    }

    public void setCre_secs(Integer cre_secs) {
        this.cre_secs = cre_secs;
    }
}
