/*
 * Carries a region's name, id and password into a dialog through its DialogParam base; each field
 * starts null until its setter runs.
 */
package org.quatetix.tv.player.dialog.param;

public class RegionLockParam extends DialogParam {

    private String regionName;

    private Integer regionId;

    private String regionPasswd;

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public String getRegionPasswd() {
        return regionPasswd;
    }

    public void setRegionPasswd(String regionPasswd) {
        this.regionPasswd = regionPasswd;
    }
}
