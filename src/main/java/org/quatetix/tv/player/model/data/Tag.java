/*
 * Describes one tag: an id, a type, a numeric value, per-language names and a seq. The value maps
 * to a single bit of a long, so a tag can be tested against a combined bit set held as a Long or
 * long. getMulti_names builds a name map through I18nSelector.parseTag on first call and caches it
 * in the instance.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.quatetix.tv.support.utils.I18nSelector;

public class Tag implements Serializable {
    private Integer id;
    private Integer type;
    private Integer value;
    private String zh_name;
    private String en_name;
    private String pt_name;
    private String es_name;
    private String ar_name;

    private String name_i18n;
    private Integer seq;

    //*******************************
    //*multi names
    private Map<String, String> multi_names;

    /**
     * The first call fills a fresh HashMap through I18nSelector.parseTag with this tag and false,
     * then keeps it. Nothing resets multi_names, so later calls return the same map even if the
     * name fields change afterwards. The returned map is the cached object itself, so a caller's
     * edits show up in later calls.
     */
    public Map<String, String> getMulti_names() {
        if (this.multi_names == null) {
            final Map<String, String> nameSet = new HashMap<>(20);
            I18nSelector.parseTag(nameSet, this, false);
            this.multi_names = nameSet;
        }
        return multi_names;
    }

    //*******************************
    //*convert tag-value to bit;
    public long getBits() {
        // A null or zero value maps to no bit at all, so such a tag matches no bit set.
        if (this.value == null || this.value == 0) {
            return 0;
        } else {
            // Value n selects bit n-1: value 1 gives 1, and value 3 gives 1L<<2 = 4. Java uses
            // only the low six bits of the shift distance, so values 1 to 64 give distinct bits
            // and value 65 gives the same bit as value 1.
            return (1L << (this.value - 1));
        }
    }

    public boolean isInBits(final Long bits) {
        // A null bits returns false instead of being unboxed.
        return bits != null && this.isInBits(bits.longValue());
    }

    public boolean isInBits(final long bits) {
        // A null value short-circuits to false, and a zero value makes getBits() 0, so the AND is
        // 0 and the result is false. Example: value 3 against bits 6 gives 6 & 4 = 4, so true.
        return value != null && (bits & getBits()) != 0;
    }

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

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getZh_name() {
        return zh_name;
    }

    public void setZh_name(String zh_name) {
        this.zh_name = zh_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getPt_name() {
        return pt_name;
    }

    public void setPt_name(String pt_name) {
        this.pt_name = pt_name;
    }

    public String getEs_name() {
        return es_name;
    }

    public void setEs_name(String es_name) {
        this.es_name = es_name;
    }

    public String getAr_name() {
        return ar_name;
    }

    public void setAr_name(String ar_name) {
        this.ar_name = ar_name;
    }

    public String getName_i18n() {
        return name_i18n;
    }

    public void setName_i18n(String name_i18n) {
        this.name_i18n = name_i18n;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }
}
