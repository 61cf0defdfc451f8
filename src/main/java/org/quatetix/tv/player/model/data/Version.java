/*
 * Describes an app version record with id, type, code, name, region, download URLs and status
 * fields. isOk is the validity check: it requires the key fields to be present and stats to equal
 * 9. lastChkVersion is a public field with no accessor.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

import org.quatetix.tv.support.utils.Strs;

public class Version implements Serializable {
    private Integer id;
    private Integer type;
    private Long code;//version code
    private String name;//version name
    private Integer rgn_id;//region_id

    private String res;

    private Integer lok;
    private Long logid;

    private String dwn_url;//down url
    private String bak_url;//bak url

    private Integer stats;

    public boolean isOk() {
        // The checks run left to right and stop at the first failure. The null check on stats must
        // stay before the comparison, since comparing a null Integer with 9 unboxes it and throws
        // NullPointerException. Example: id, type, code and a non-blank name with stats 9 pass;
        // the same record with stats 8 fails.
        return this.id != null && this.type != null && this.code != null
                && Strs.isNotBlank(this.name) && this.stats != null && this.stats == 9;
    }

    /**
     * Public boxed field with no accessor. It starts null and is serialized with the other fields.
     */
    public Long lastChkVersion;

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

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRgn_id() {
        return rgn_id;
    }

    public void setRgn_id(Integer rgn_id) {
        this.rgn_id = rgn_id;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public Integer getLok() {
        return lok;
    }

    public void setLok(Integer lok) {
        this.lok = lok;
    }

    public Long getLogid() {
        return logid;
    }

    public void setLogid(Long logid) {
        this.logid = logid;
    }

    public String getDwn_url() {
        return dwn_url;
    }

    public void setDwn_url(String dwn_url) {
        this.dwn_url = dwn_url;
    }

    public String getBak_url() {
        return bak_url;
    }

    public void setBak_url(String bak_url) {
        this.bak_url = bak_url;
    }

    public Integer getStats() {
        return stats;
    }

    public void setStats(Integer stats) {
        this.stats = stats;
    }

}
