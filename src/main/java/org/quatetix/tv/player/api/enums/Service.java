package org.quatetix.tv.player.api.enums;

/**
 * Aurora-API 服务接口.
 * <p>
 * 注意：无名称，代表未定义；
 *
 */
public enum Service {
    /**
     * 未知
     */
    UNK("", ""),

    /**
     * 初始化.
     */
    INIT("init", "初始化"),

    /**
     * 用户信息.
     */
    USER("user", "用户信息"),

    /**
     * 注册.
     */
    REGISTER("register", "注册"),

    /**
     * 登录.
     */
    LOGIN("login", "登录"),

    /**
     * 自动登录.
     */
    AUTO_LOGIN("auto_login", "自动登录"),

    /**
     * 找回密码.
     */
    FORGOT("forgot", "找回密码"),

    /**
     * 发送验证码.
     */
    SEND_CODE("send_code", "发送验证码"),

    /**
     * 验证验证码.
     */
    VERIFY_CODE("verify_code", "验证验证码"),

    /**
     * 验证密码.
     */
    VFY_PWD("vfy_pwd", "验证密码"),

    /**
     * 设置密码.
     */
    SET_PWD("set_pwd", "设置密码"),

    /**
     * 续费列表.
     */
    LV_FEES("lv_fees", "续费列表"),

    /**
     * 会员续费.
     */
    LV_EXTEND("lv_extend", "会员续费"),

    /**
     * 国际化属性.
     */
    I18N("i18n", "国际化属性"),

    /**
     * 账户余额.
     */
    BALANCE("balance", "账户余额"),

    /**
     * 数据版本.
     */
    VERSIONS("versions", "数据版本"),

    /**
     * 应用设置.
     */
    SETTING("setting", "应用设置"),

    /**
     * 线路账号.
     */
    LINE("line", "线路账号"),

    /**
     * 输入键盘.
     */
    KEYBOARDS("keyboards", "输入键盘"),

    /**
     * 广告配置.
     */
    ADS("ads", "广告配置"),

    /**
     * 服务地区.
     */
    REGIONS("regions", "服务地区"),

    /**
     * 是否禁止.
     */
    DISABLE("disable", "是否禁止"),

    /**
     * 充值码查询.
     */
    QRY_TVCODE("qry_tvcode", "充值码查询"),

    /**
     * 充值码列表.
     */
    LST_TVCODE("lst_tvcode", "充值码列表"),

    /**
     * 充值码使用.
     */
    USE_TVCODE("use_tvcode", "充值码使用"),

    /**
     * 充值码保存.
     */
    SAVE_TVCODE("save_tvcode", "充值码保存"),

    /**
     * 点赞.
     */
    THUMB_UP("thumb_up", "点赞"),

    /**
     * 是否支付.
     */
    IS_PAY("is_pay", "是否支付"),

    /**
     * 支付.
     */
    PAY("pay", "支付"),

    /**
     * 菜单.
     */
    MENU("menu", "菜单"),

    /**
     * 产地国家.
     */
    COUNTRIES("countries", "产地国家"),

    /**
     * 视频标签.
     */
    TAGS("tags", "视频标签"),

    /**
     * 流查询.
     */
    GET_STREAM("get_stream", "流查询"),

    /**
     * 流列表.
     */
    STREAM_LIST("stream_list", "流列表"),

    /**
     * 流详情.
     */
    STREAM_INTRO("stream_intro", "流详情"),

    /**
     * 节目列表.
     */
    EPG_LIST("epg_list", "节目列表"),

    /**
     * 观看电影.
     */
    WATCHING("watching", "观看电影"),

    /**
     * 视频字幕.
     */
    SUBTITLES("subtitles", "视频字幕"),

    /**
     * 用户隐私.
     */
    PRIVACY("privacy", "用户隐私"),

    /**
     * 状态查询.
     */
    STATUS("status", "状态查询");

    //--------------------------------------------------

    /**
     * 服务Code
     */
    private String code;
    /**
     * 服务标题
     */
    private String title;

    /**
     * 创建一个服务枚举对象.
     *
     * @param code  服务Code
     * @param title 服务标题
     */
    Service(String code, String title) {
        // Codes are lowercase with underscores and differ between constants. Only UNK has an empty
        // code and title, which the class note defines as an undefined service.
        this.code = code;
        this.title = title;
    }

    /**
     * @return service Code
     */
    public String getCode() {
        // Codes do not always match the ApiService method names. For example, QRY_TVCODE has the
        // code "qry_tvcode" while the method is qry_tv_code.
        return code;
    }

    /**
     * @return service title
     */
    public String getTitle() {
        // Human-readable label for the service, empty only for UNK.
        return title;
    }
}
