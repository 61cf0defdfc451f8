/*
 * Describes one region subscription as a mutable bean mapped column by column to its own table.
 * Unlike the playback tables it does not extend Playlog, keys on an Integer and carries its own
 * DBVersion constant.
 */
package org.quatetix.tv.database.entity;

import java.io.Serializable;

import org.quatetix.tv.support.annotation.Column;
import org.quatetix.tv.support.annotation.Entity;
import org.quatetix.tv.support.enums.DBVersion;

/**
 * 视频订阅模型
 */
@Entity(table = "t_sub_log",  version = DBVersion.V2024_09_05)
public class Sublog implements Serializable {

    /**
     * The region id doubles as the key, so getSublog and delSublog take a region id directly, and
     * two records for one region would share a key.
     */
    @Column(order = 0, PK = true, value = "id", comment = "记录主键: 地区ID")
    private Integer id;

    @Column(order = 5, value = "name", max_len = 120, comment = "地区名称")
    private String name;

    @Column(order = 10, value = "chsum", max_len = 64, comment = "签名检查")
    private String chsum;

    @Column(order = 15, value = "price", comment = "订阅价格")
    private Long price;

    @Column(order = 20, value = "days", comment = "订阅天数")
    private Integer days;

    @Column(order = 25, value = "ordid", comment = "订单ID")
    private Long ordid;

    @Column(order = 30, value = "expire_ms", comment = "过期时间(毫秒)")
    private Long expire_ms;

    /**
     * There is no mtime column, so a record holds only its creation time.
     */
    @Column(order = 35, value = "ctime", comment = "创建时间(毫秒)")
    private Long ctime;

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

    public String getChsum() {
        return chsum;
    }

    public void setChsum(String chsum) {
        this.chsum = chsum;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public Long getOrdid() {
        return ordid;
    }

    public void setOrdid(Long ordid) {
        this.ordid = ordid;
    }

    /**
     * Null when no expiry was stored, so callers comparing it with the current time must check
     * before unboxing.
     */
    public Long getExpire_ms() {
        return expire_ms;
    }

    public void setExpire_ms(Long expire_ms) {
        this.expire_ms = expire_ms;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

}
