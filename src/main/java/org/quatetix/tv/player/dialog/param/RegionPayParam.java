/*
 * Holds the region id, name, price and expiredDays a dialog shows for one region. Every field is
 * boxed, so an unset value is null rather than zero.
 */
package org.quatetix.tv.player.dialog.param;

public class RegionPayParam extends DialogParam {

    private Integer regionId;

    private String regionName;

    /**
     * A Long with no unit fixed here; formatting it for display is up to the dialog.
     */
    private Long regionPrice;

    private Integer expiredDays;

    public Integer getRegionId() {
        return regionId;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public Long getRegionPrice() {
        return regionPrice;
    }

    public void setRegionPrice(Long regionPrice) {
        this.regionPrice = regionPrice;
    }

    public Integer getExpiredDays() {
        return expiredDays;
    }

    public void setExpiredDays(Integer expiredDays) {
        this.expiredDays = expiredDays;
    }
}
