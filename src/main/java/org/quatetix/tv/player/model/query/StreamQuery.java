/*
 * Holds paging, loading state and filter criteria for a stream listing as one mutable object built
 * through chained setters, each of which returns the same instance. Type filtering keeps equality
 * and inequality apart: setting one to non-null clears the other, and typeEqOrNE picks between
 * them. copy builds a new query with the same values, carrying total and the loading flag over
 * directly.
 */
package org.quatetix.tv.player.model.query;

import java.io.Serializable;

public class StreamQuery implements Serializable {

    /**
     * Paging starts at page 1 with 200 items per page until pageNum or pageSize is called.
     */
    private int pageNum = 1;
    private int pageSize = 200;
    /**
     * Item count reported for the query; only changed through setTotal and carried over by copy.
     */
    private long total = 0;

    /**
     * Zero means idle; setLoading stores 1, and isLoading treats any non-zero value as loading.
     */
    private int loadingStatus = 0;

    private Integer menu_id;
    private String menu_name;
    private Integer rgn_id;
    private Integer type;
    private Integer typeNE;
    private String keywords;
    private int[] years;
    private Integer year_ago;
    private int[] countries;
    private Long genres;
    private Integer newest;
    private Integer hotest;

    private Long[] exclude_ids;

    private Integer continents;

    public StreamQuery menu_id(Integer menu_id) {
        this.menu_id = menu_id;
        return this;
    }

    public StreamQuery menu_name(String menu_name) {
        this.menu_name = menu_name;
        return this;
    }

    public StreamQuery rgn_id(Integer rgn_id) {
        this.rgn_id = rgn_id;
        return this;
    }

    public StreamQuery pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public StreamQuery pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Only a non-null type clears typeNE, so type(null) leaves an existing inequality filter in
     * place.
     */
    public StreamQuery type(Integer type) {
        this.type = type;
        if (type != null) {
            typeNE = null;
        }
        return this;
    }

    /**
     * Mirror of type: a non-null value clears type, while null only clears this field.
     */
    public StreamQuery typeNE(Integer typeNE) {
        this.typeNE = typeNE;
        if (this.typeNE != null) {
            type = null;
        }
        return this;
    }

    /**
     * With eq true, typeEqOrNE(true, 5) applies type(5) and typeNE becomes null; with eq false it
     * applies typeNE(5) and type becomes null.
     */
    public StreamQuery typeEqOrNE(boolean eq, Integer type) {
        if (eq) {
            this.type(type);
        } else {
            typeNE(type);
        }
        return this;
    }

    public StreamQuery keywords(String keywords) {
        this.keywords = keywords;
        return this;
    }

    /**
     * Varargs: calling with no arguments stores an empty array, while passing an array stores that
     * same array reference.
     */
    public StreamQuery exclude_ids(Long... exclude_ids) {
        this.exclude_ids = exclude_ids;
        return this;
    }

    public StreamQuery years(int[] years) {
        this.years = years;
        return this;
    }

    public StreamQuery year_ago(Integer year_ago) {
        this.year_ago = year_ago;
        return this;
    }

    public StreamQuery continents(Integer continents) {
        this.continents = continents;
        return this;
    }

    public StreamQuery countries(int[] countries) {
        this.countries = countries;
        return this;
    }

    public StreamQuery genres(Long genres) {
        this.genres = genres;
        return this;
    }

    public StreamQuery newest(Integer newest) {
        this.newest = newest;
        return this;
    }

    public StreamQuery hotest(Integer hotest) {
        this.hotest = hotest;
        return this;
    }

    /**
     * Arrays for years, countries and exclude_ids are assigned, not cloned, so the copy and the
     * original share them. Because the setters never leave type and typeNE both non-null,
     * replaying type then typeNE restores whichever one was set.
     */
    public StreamQuery copy() {
        StreamQuery query = new StreamQuery();
        query.loadingStatus = this.loadingStatus;
        query.total = this.total;
        return query.pageNum(this.pageNum).pageSize(this.pageSize)
                .menu_id(this.menu_id).menu_name(this.menu_name).rgn_id(this.rgn_id)
                .type(this.type).typeNE(this.typeNE)
                .keywords(this.keywords).exclude_ids(this.exclude_ids)
                .years(this.years).year_ago(this.year_ago)
                .continents(this.continents).countries(this.countries)
                .genres(this.genres)
                .newest(this.newest).hotest(this.hotest)
                ;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean isLoading() {
        return this.loadingStatus != 0;
    }

    public StreamQuery setLoading() {
        this.loadingStatus = 1;
        return this;
    }

    public StreamQuery setLoaded() {
        this.loadingStatus = 0;
        return this;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Integer getMenu_id() {
        return menu_id;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public Integer getRgn_id() {
        return rgn_id;
    }

    public Integer getType() {
        return type;
    }

    public Integer getTypeNE() {
        return typeNE;
    }

    public String getKeywords() {
        return keywords;
    }

    public Long[] getExclude_ids() {
        return exclude_ids;
    }

    public int[] getYears() {
        return years;
    }

    public Integer getYear_ago() {
        return year_ago;
    }

    public Integer getContinents() {
        return continents;
    }

    public int[] getCountries() {
        return countries;
    }

    public Long getGenres() {
        return genres;
    }

    public Integer getNewest() {
        return newest;
    }

    public Integer getHotest() {
        return hotest;
    }
}
