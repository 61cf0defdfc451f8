/*
 * Holds one stream's catalog record as a mutable, serializable bean. Its boxed fields start out
 * null and are filled either through setters or through the create factory, then read back through
 * the matching getters. Nothing in the class checks fields or relates them to each other.
 * __global_position sits outside the getter and setter pattern as a plain public int.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Stream implements Serializable {

    /**
     * Builds a stream with only id, name and cover_url set, storing the arguments as given, null
     * included. Every other boxed field stays null, seq and intro among them, and
     * __global_position reads 0 until assigned.
     */
    static public Stream create(final Long id, final String name, final String cover_url) {
        final Stream stream = new Stream();
        stream.id = id;
        stream.name = name;
        stream.cover_url = cover_url;
        return stream;
    }

    /**
     * Boxed wrapper types let each field stay null until set. Callers must therefore check
     * getType(), getFlags() and similar getters for null before using the result as a primitive.
     * Auto-unboxing a null throws NullPointerException.
     */
    private Long id;
    private String name;
    private String name_i18n;
    private Integer type;
    private Integer rls_date;
    /**
     * flags, genres, tv_opts, tags0 and tags1 are held as Long. A Tag can test one of them
     * directly through Tag.isInBits(Long), which returns false when the field is still null.
     */
    private Long flags;
    private Long genres;
    private Long tv_opts;
    private Long tb_price;
    private Integer cid;
    private String cate;

    private Integer rgn_id;
    private Integer tab_id;
    private Long tags0;
    private Long tags1;

    private Integer pltid;
    private Integer pltype;
    private String play_url;
    private String play_url2;
    private String cover_url;
    private String fmt_ext;

    private Long xsid0;
    private Integer xcid0;
    private Integer xsts0;

    private Integer seq;//序列号

    /**
     * intro is neither transient nor static, so Java serialization of a Stream with a non-null
     * intro writes the Intro as well. That fails with NotSerializableException unless Intro's
     * class is serializable.
     */
    private Intro intro;//简述


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_i18n() {
        return name_i18n;
    }

    public void setName_i18n(String name_i18n) {
        this.name_i18n = name_i18n;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getRls_date() {
        return rls_date;
    }

    public void setRls_date(Integer rls_date) {
        this.rls_date = rls_date;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public Long getGenres() {
        return genres;
    }

    public void setGenres(Long genres) {
        this.genres = genres;
    }

    public Long getTv_opts() {
        return tv_opts;
    }

    public void setTv_opts(Long tv_opts) {
        this.tv_opts = tv_opts;
    }

    public Long getTb_price() {
        return tb_price;
    }

    public void setTb_price(Long tb_price) {
        this.tb_price = tb_price;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public Integer getRgn_id() {
        return rgn_id;
    }

    public void setRgn_id(Integer rgn_id) {
        this.rgn_id = rgn_id;
    }

    public Integer getTab_id() {
        return tab_id;
    }

    public void setTab_id(Integer tab_id) {
        this.tab_id = tab_id;
    }

    public Long getTags0() {
        return tags0;
    }

    public void setTags0(Long tags0) {
        this.tags0 = tags0;
    }

    public Long getTags1() {
        return tags1;
    }

    public void setTags1(Long tags1) {
        this.tags1 = tags1;
    }

    public Integer getPltid() {
        return pltid;
    }

    public void setPltid(Integer pltid) {
        this.pltid = pltid;
    }

    public Integer getPltype() {
        return pltype;
    }

    public void setPltype(Integer pltype) {
        this.pltype = pltype;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getPlay_url2() {
        return play_url2;
    }

    public void setPlay_url2(String play_url2) {
        this.play_url2 = play_url2;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getFmt_ext() {
        return fmt_ext;
    }

    public void setFmt_ext(String fmt_ext) {
        this.fmt_ext = fmt_ext;
    }

    public Long getXsid0() {
        return xsid0;
    }

    public void setXsid0(Long xsid0) {
        this.xsid0 = xsid0;
    }

    public Integer getXcid0() {
        return xcid0;
    }

    public void setXcid0(Integer xcid0) {
        this.xcid0 = xcid0;
    }

    public Integer getXsts0() {
        return xsts0;
    }

    public void setXsts0(Integer xsts0) {
        this.xsts0 = xsts0;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Intro getIntro() {
        return intro;
    }

    public void setIntro(Intro intro) {
        this.intro = intro;
    }

    /**
     * Public mutable int with no accessor, so it is never null and reads 0 until assigned. It is
     * not transient, so it is serialized along with the other fields.
     */
    public int __global_position;
}
