package org.quatetix.tv.support.enums;

public enum DBVersion {

    /**
     * Codes are not ordinals and jump: 1 and 9, then date-shaped values such as 20240905.
     */
    INIT(1, "初始版本"),
    V2023_03_26(9, "2023_03_26更新"),
    V2023_09_30(20230930, "2023_09_30更新"),
    V2024_09_05(20240905, "2024_09_05更新")
    ;

    private int code;
    private String title;

    DBVersion(int code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * Get current version db version.
     *
     * @return the db version
     */
    public static DBVersion getCurrentVersion() {
        // Returns the last declared constant; keep this in step when a newer version is added.
        return V2024_09_05;
    }

    /**
     * 是否为版本号
     *
     * @param code 版本号
     * @return true 是版本号,false 不是版本号
     */
    public boolean isCode(Integer code) {
        // A null code never matches, so no unboxing is attempted.
        return code != null && this.code == code;
    }

    public boolean isCode(int code) {
        return this.code == code;
    }

    /**
     * 不是版本号
     *
     * @param code 版本号
     * @return 不是版本号true,是版本号false
     */
    public boolean isNotCode(Integer code) {
        return !isCode(code);
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
