package org.quatetix.tv.support.enums;

public enum SettingFlag implements JEnum {

    /**
     * Codes 8, 9, 11 and 12 are unused, so their bits match no constant here.
     */
    UNK(0, "无设置"),

    /**
     * 首页登录逻辑处理
     * <p>
     */
    REQUIRED_LOGIN(1, "登录之后才能进入应用"),

    /**
     * 注册必须使用Email账号
     * <p>
     */
    REGISTER_IN_EMAIL(2, "注册必须使用Email账号"),

    /**
     * 注册发邮件验证Email账号
     * <p>
     */
    REGISTER_VALID_EMAIL(3, "注册发邮件验证Email账号"),

    /**
     * 禁止应用注册
     * <p>
     */
    DISABLE_REGISTER(4, "禁止应用注册"),

    /**
     * 展示TV标签
     * <p>
     */
    SHOW_TV_FLAG(5, "显示TV标签"),

    /**
     * 开启广告警告
     * <p>
     */
    ALERT_AD_WARN(6, "开启广告警告提示"),

    /**
     * 过滤视频名称
     * <p>
     */
    TRIM_STREAM_NAME(7, "过滤视频名称"),

    /**
     * 强制开启全局实时访问
     * <p>
     */
    FORCE_REAL_TIME_ACCESS(10, "强制开启全局实时访问"),

    /**
     * 开启后台下载升级应用
     * <p>
     */
    ALLOW_BACKGROUND_DOWNLOAD_APK(13, "开启后台下载升级应用")
    ;

    private int code;
    private String title;

    SettingFlag(int code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * @return the int
     */
    public int getBits() {
        // Code n maps to bit n-1: code 10 gives 1<<9 = 512, code 13 gives 4096. Java masks shift
        // counts, so code 33 would give 1<<32 = 1, the same bit as code 1.
        return (0 == code) ? 0 : 1 << (code - 1);
    }

    /**
     * @param rst the rst
     * @return the boolean
     */
    public boolean isInBits(Integer rst) {
        // Null, and UNK with its zero mask, always give false.
        return null != rst && (0 != (rst & getBits()));
    }

    /**
     * @param code the code
     * @return the setting flag
     */
    public static SettingFlag byCode(Integer code) {
        return Enums.getByCode(code, SettingFlag.class);
    }

    @Override
    public boolean isCode(Integer code) {
        // A null code is never a match.
        return code != null && this.code == code
                .intValue();
    }

    @Override
    public boolean isCode(int code) {
        return this.code == code;
    }

    /**
     * Is not code boolean.
     *
     * @param code the code
     * @return the boolean
     */
    public boolean isNotCode(Integer code) {
        return !isCode(code);
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
