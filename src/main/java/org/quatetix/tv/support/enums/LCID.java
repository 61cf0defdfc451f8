package org.quatetix.tv.support.enums;

/**
 * Windows locale ids (language abbreviation and hex id) with the language code that
 * Locale.getLanguage() reports for each.
 */
public enum LCID {
    ENG_0809("en"),
    ARA_0401("ar"),
    FRC_0C0C("fr"),
    ESP_040A("es"),
    PTB_0416("pt"),
    DEC_1407("de"),
    NLD_0413("nl"),
    CSY_0405("cs"),
    SVE_041D("sv"),
    TRK_041F("tr"),
    HRV_041A("hr"),
    ELL_0408("el"),
    ITA_0410("it"),
    DAN_0406("da"),
    FIN_040B("fi"),
    HUN_040E("hu"),
    JPN_0411("ja"),
    KOR_0412("ko"),
    MSL_043E("ms"),
    NOR_0414("nb"),
    PLK_0415("pl"),
    ROM_0418("ro"),
    RUS_0419("ru"),
    CHS_0804("zh"),
    ESN_0C0A("es"),
    THA_041E("th"),
    UKR_0422("uk"),
    VIT_042A("vi"),
    BGR_0402("bg"),
    ETI_0425("et"),
    FAR_0429("fa");

    private final String language;

    LCID(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Finds the id whose name, or whose abbreviation before the '_', equals name ignoring case
     * ("CHS" or "chs_0804"); the first declared wins. Null when none does.
     */
    public static LCID getByName(String name) {
        if (name == null) return null;
        for (LCID lcid : values()) {
            String abbr = lcid.name().substring(0, lcid.name().indexOf('_'));
            if (lcid.name().equalsIgnoreCase(name) || abbr.equalsIgnoreCase(name)) {
                return lcid;
            }
        }
        return null;
    }
}
