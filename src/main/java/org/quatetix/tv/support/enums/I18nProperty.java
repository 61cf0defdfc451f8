/*
 * Holds every user-facing text of the app as an enum constant carrying a descriptive title plus an
 * English and a Chinese fallback string. The current language and country live in two static
 * fields shared by all constants. The static initializer fills them once, and onLocaleChanged has
 * to be called again whenever ApiContext's default locale changes; otherwise getValue keeps
 * answering in the old language. getValue first asks I18nStrings for a configured value for the
 * current language and falls back to the built-in Chinese or English text only when that lookup
 * yields nothing usable.
 */
package org.quatetix.tv.support.enums;

import java.util.Locale;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.support.utils.I18nStrings;
import org.quatetix.tv.support.utils.Strs;

/**
 * 国际化语言属性/配置 <br>
 * 优先使用语言配置中的值，否则按当前语言/区域使用预设的中文或英文值<br>
 */
public enum I18nProperty {

    // 测试
    TEST("测试", "Test", "测试"),

    // 标签
    MORE("更多标签", "More", "更多"),
    EMPTY("", "", ""),
    ALL("全部", "All", "全部"),
    CLEAR("清除", "Clear", "清除"),
    SUCCESSFULLY("操作成功提示", "Successfully", "成功"),
    LOADING("加载提示", "loading...", "加载中..."),
    PENDING("正在处理中", "Pending", "正在处理中"),

    // 余额
    BALANCE("余额", "Balance", "余额"),

    // 时效权限
    REAL_TIME_ACCESS("实时访问", "Real time", "实时访问"),
    REAL_TIME_PERMS("实时权限", "Real permissions", "实时权限"),
    DISABLE_REGION_TIPS("禁止地区提示", "Not within the service area", "您不在服务区内"),

    // 广告
    AD_ADVERTISER("广告商标识", "Google AD", "赞助商广告"),
    AD_SKIP_BTN("跳过广告按钮", "Skip AD", "跳过此广告"),

    // 对话框
    APP_UPGRADE_TITLE("升级提示窗标题", "Upgrade", "应用升级"),
    APP_UPGRADE_DESC("升级提示窗描述", "The new version is ready, upgrade now?", "有新版本已准备好，立即升级？"),
    DATA_UPGRADE_DESC("数据更新提示窗描述", "Data updated!", "数据已为您更新"),
    TRIAL_PERIOD_EXPIRED_LOGIN("应用试用结束登录提示", "Your app trial period has ended，Please login!", "您的应用试用期已结束，请注册登录后进行使用"),
    REFUSE_INSTALL_APK_REQUEST("拒绝安装提示", "Installation cancelled, unable to use the latest features!", "您已取消安装，将无法使用最新功能"),
    ERROR_INSTALL_APK_REQUEST("无安装权限错误", "Failed to upgrade application without permission", "无安装权限进行升级应用"),
    OPEN_FILE_ERROR("读取文件错误", "Failed to read file", "读取文件发生错误"),
    AD_WARN_TIPS("内嵌视频广告提示语", "The video may contain advertisements, please do not easily believe that you have been deceived", "视频内可能包含广告，请勿轻易相信上当受骗"),

    // 按钮
    EMAIL_SENDING("正发送中", "Sending", "正发送中"),
    EMAIL_RESEND("重新发送", "Resend", "重新发送"),
    USER_LV_EXPIRED("过期提示", "Expired", "已过期"),
    LINE_EXPIRED_TIP("线路过期提示", "Your streaming line has expired, please contact support！", "您的流线路已失效，请联系客服切换线路"),
    NEXT_STEP_BTN("下一步按钮", "Next", "下一步"),
    /**
     * Both variants embed the same private-use Unicode character, and getValue passes it through
     * unchanged, so keep it identical in both texts when editing.
     */
    BACK_KEY_TIPS("返回键提示", "Press the \ue728 key to return", "遥控器按\ue728键返回"),
    CLOSE_KEY_TIPS("关闭键提示", "Press the \ue728 key to close", "遥控器按\ue728键关闭"),
    REQUIRED_SELECT_MEMBER_LEVEL("级别选择", "Please select level", "请选择会员级别"),
    REQUIRED_SELECT_MEMBER_DAYS("时长选择", "Please select duration", "请选择续费时长"),
    BALANCE_ISINSUFFICIENT("余额不足", "Your balance isinsufficient", "您的余额不足，请充值后再试"),
    INVALID_NO_PLAY_URL("未设置播放链接", "No play url", "尚未设置播放链接"),

    // 日期相关
    MOVIE_TAG_LABEL("电影标签", "Movie", "电影"),
    LIVE_TAG_LABEL("直播标签", "Live", "直播"),
    /**
     * DATE_FORMAT, TIME_FORMAT and MONTH_DAY_FORMAT hold date-pattern letters rather than display
     * text, so the chosen variant decides field order. The English fallback gives month/day/year
     * with slashes, and the Chinese one gives year.month.day with dots.
     */
    DATE_FORMAT("日期格式", "MM/dd/yyyy", "yyyy.MM.dd"),
    TIME_FORMAT("时间格式", "HH:mm", "HH:mm"),
    MONTH_DAY_FORMAT("月日格式", "dd/MM", "MM/dd"),
    TIME_NAME_TODAY("浏览时间: 今天", "Today", "今天"),
    TIME_NAME_YSDAY("浏览时间: 昨天", "Yesterday", "昨天"),
    /**
     * Both variants have a single %d slot taking one integer; for example, 5 put into the English
     * text gives "5th".
     */
    TIME_NAME_MDAYS("浏览时间: N日", "%dth", "%d日"),

    // 服务区相关
    REGION_OPTION_TIPS("服务区选择提示", "Click to select service area", "点击选择栏目服务区"),

    // 服务区弹框
    REGION_POPUP_TITLE("服务地区选择标题", "Please select your channel region", "请选择您的节目地区"),
    REGION_PWD_GUIDE_TITLE("服务区访问密码引导标题", "WhatsApp official account", "WhatsApp官方账号"),
    REGION_PWD_GUIDE_DESC("服务区访问密码引导描述", "Add and obtain password", "联系客服获取访问密码"),
    REGION_PWD_GUIDE_ACCOUNT("服务区访问密码引导账号", "\ue76e  +70000000000", "\ue76e  +70000000000"),
    REGION_PWD_INPUT_TIPS("服务区访问密码输入提示", "Please enter 6-digit access password", "请输入6位数访问密码"),
    REGION_PWD_ERROR_TIPS("服务区访问密码错误提示", "The entered password verification is incorrect", "您输入的访问密码验证错误"),

    REGION_PAY_TITLE("服务区栏目订阅标题", "Service subscription", "服务订阅"),
    REGION_PAY_TIPS("服务区栏目付费提示", "The current channel requires payment from you", "当前栏目为付费资源，需要您支付后观看"),
    /**
     * Both variants take an integer first and then a string (%d, then %s). If the text is filled
     * with String.format, swapping the arguments makes the %d slot throw.
     */
    REGION_PAY_EXPIRE_TIPS("服务区栏目订阅期限", "Duration: %d days (EXP: %s)", "订阅期限: %d天，%s过期"),

    // 排序
    FILTER_OPTION_SORT_LABEL("排序过滤选项标签", "Sorted", "排序"),
    FILTER_OPTION_REGION_LABEL("地区过滤选项标签", "Region", "地区"),
    FILTER_OPTION_YEAR_LABEL("年份过滤选项标签", "Year", "年份"),
    FILTER_OPTION_GENRE_LABEL("风格过滤选项标签", "Genres", "风格"),
    FILTER_OPTION_SORT_NEWEST("排序过滤选项_最新", "Newest", "最新"),
    FILTER_OPTION_SORT_HOTTEST("排序过滤选项_最热", "Hotest", "最热"),

    //确认对话框
    EXIT_CONFIRM("退出确认", "Do you want to Exit ?", "确认退出？"),
    EXIT_APP_CONFIRM("退出应用确认", "Do you want to Exit the Application ?", "确认退出应用？"),
    EXIT_PLAY_CONFIRM("退出播放确认", "Exit playback ?", "确认退出？"),
    EXIT_LOGIN_CONFIRM("退出账号确认", "Exit login", "是否退出账号？"),
    NOT_SUPPORT("尚未支持", "Not yet supported", "尚未支持"),
    NOT_LOGGED("尚未登录", "Not Logged In", "尚未登录"),
    NOT_SUPPORT_REGISTER("尚未支持注册", "Registration not yet supported", "尚未支持注册"),
    NO_LOGIN_PROMPT("未登录提示", "Please logging in to your account and operation", "您尚未登录，请登录后继续操作"),

    // 对话框公用
    REQUIRED_USER_LOGIN_TITLE("需要登录_提示标题", "Account login", "账号登录"),
    REQUIRED_USER_LOGIN_CONTENT("需要登录_操作描述", "Required logging in to your account, log in now?", "您访问的资源需要登录账号，立即登录？"),
    REQUIRED_UPGRADE_LV_TITLE("等级升级_升级标题", "Level upgrade", "等级升级"),
    REQUIRED_UPGRADE_LV_VIEW("等级升级_升级描述", "Required higher level, upgrade now?", "您访问的资源需要更高等级，立即升级？"),
    REQUIRED_INPUT_CODE_TIPS("验证码输入提示", "Required input code", "请输入验证码"),
    REQUIRED_INPUT_EMAIL_TIPS("邮箱账号输入提示", "Required input email", "请输入您的邮箱账号"),
    REQUIRED_PASSWORD_INPUT_TIPS("登录密码输入提示", "Please enter your login password", "请输入您的登录密码"),
    REQUIRED_PASSWORD_INPUT_CONFIRM_TIPS("再次密码输入提示", "Please enter confirmation password", "请输入确认密码"),
    INVALID_EMAIL_FORMAT("邮箱账号格式错误", "Invalid email account", "请输入正确的邮箱账号"),
    INVALID_EMAIL_TOO_LANG("邮箱账号过长", "Invalid email account(too long)", "邮箱账号过长"),
    INVALID_PASSWORD_TOO_LANG("登录密码过长", "Invalid password(too long)", "登录密码过长，应在64个字符范围内"),
    INVALID_PASSWORDS_DIFFER("两次密码不一致", "Entered passwords differ!", "两次输入密码不一致"),
    INVALID_PASSWORDS_WRONG("密码输入错误", "Password entered is wrong!", "密码输入错误"),
    INVALID_PASSWORDS_RESET("设置密码错误", "Setting password error!", "设置密码错误"),

    // 功能特定标签
    STEP1_LABEL("修改密码: 第1步", "Step1", "Step1"),
    STEP2_LABEL("修改密码: 第2步", "Step2", "Step2"),
    STEP3_LABEL("修改密码: 第3步", "Step3", "Step3"),
    STEP1_PASSWORD_DESC("修改密码: 第1步动作说明", "Enter", "输入原密码"),
    STEP1_PASSWORD_HINT("修改密码: 第1步输入提示", "Please enter password", "请输入原密码"),
    STEP2_PASSWORD_DESC("修改密码: 第2步动作说明", "Reset", "输入新密码"),
    STEP2_PASSWORD_HINT("修改密码: 第2步输入提示", "Please set password", "请输入新密码"),
    STEP3_PASSWORD_DESC("修改密码: 第3步动作说明", "Confirm", "确认新密码"),
    STEP3_PASSWORD_HINT("修改密码: 第3步输入提示", "Please confirm password", "请输入确认密码"),

    // 按钮标签
    SUBMIT_BTN_TEXT("提交按钮", "Submit", "提交"),
    LOGIN_BTN_TEXT("登录按钮", "Login", "登录"),
    RELOGIN_BTN_TEXT("重新登录", "Click to login", "点击登录"),
    RETRY_BTN_TXT("重试按钮", "Click to retry", "点击重试"),
    INSTALL_BTN_TEXT("安装按钮", "Install now", "立即安装"),
    LOGIN_TIP_TEXT("登录提示", "Please log in to view more.", "登录后观看更多内容"),
    PAYMENT_BTN_TEXT("支付按钮", "Payment", "支付"),
    REGISTER_BTN_TEXT("注册按钮", "Register", "注册"),
    CANCEL_BTN_TEXT("取消按钮", "Cancel", "取消"),
    CONFIRM_BTN_TEXT("确认按钮", "Sure", "确认"),
    /**
     * AUTO_CANCEL_TIP and AUTO_CLOSE_TIP each take one integer through %d, followed directly by
     * the letter s in both variants; for example, 10 gives "10s will Cancel".
     */
    AUTO_CANCEL_TIP("自动取消", "%ds will Cancel", "%ds后自动取消"),
    AUTO_CLOSE_TIP("自动关闭", "%ds will Close", "%ds后自动关闭"),
    BACK_KEY_CLOSE_TIP("返回关闭", "Press the return key to close", "按返回键关闭"),


    // 动态错误
    INVALID_EMAIL_CODE("验证失败", "Verification code error", "验证码错误"),
    TB_UNIT("T币单位", "TC", "T币"),

    // Splash 加载进度提示配置
    SPLASH_LOADING_TIP("加载提示", "Loading configuration...", "正在加载配置中..."),
    SPLASH_INITIAL_TIP("初始化提示", "Initializing...", "正在初始化中..."),
    SPLASH_DOWNING_TIP("数据下载", "Downloading data, %s completed", "正在下载数据，已完成%s"),
    /**
     * Two %s slots in the same order in both variants, a version text and then a progress text;
     * for example, 2.1 and 40% give "Downloading the latest version(2.1), 40% completed".
     */
    SPLASH_UPGRADE_TIP("升级下载", "Downloading the latest version(%s), %s completed", "正在下载最新版本(%s)，已完成%s"),
    SPLASH_INSTALL_TIP("安装提示", "New version is ready(%s), please install and upgrade!", "已为您准备好新版本(%s)，请安装升级!"),
    SPLASH_NO_SETTINGS("未知设置", "Unknown application settings information", "未知应用设置信息"),
    SPLASH_NO_REGIONS("未知数据", "Unknown Channel Service List", "未知应用地区频道服务列表"),
    SPLASH_NO_VERSION("未知版本", "Unknown application data version name", "未知应用数据版本名称"),

    // 首页部分
    HOME_PLAY_HISTORY_TITLE("首页: 观看历史", "History", "历史观影记录"),
    HOME_SETTING_PANEL_TITLE("首页: 设置标题", "Settings", "设置"),
    HOME_SETTING_VERSION_LABEL("首页: 版本标题", "Version", "应用版本"),
    HOME_SETTING_LANG_LABEL("首页: 语言设置", "Language", "语言设置"),
    HOME_SETTING_DATA_VERSION_LABEL("首页: 数据版本", "Data version", "数据版本"),
    HOME_SETTING_LOCK_LABEL("首页: 童锁设置", "Child-Lock", "童锁设置"),
    HOME_SETTING_PWD_LABEL("首页: 密码修改", "Password", "密码修改"),
    HOME_SETTING_PRIVACY_LABEL("首页: 用户隐私", "Privacy and Contact", "隐私与联系"),
    HOME_SETTING_LOGOUT_LABEL("首页: 退出账号", "Logout", "退出账号"),
    HOME_SETTING_LANG_TITLE("首页: 语言设置", "Language settings", "语言设置"),

    // 登录界面
    GUIDE_TEXT_TIP("注册引导", "Continuously exciting, \nExplore the world of television and movies with you", "精彩不断，\n与您畅游电视电影世界"),
    LOGIN_TITLE_LABEL("登录标题", "Signin", "应用登录"),
    INPUT_EMAIL_TIP("输入账号", "Enter your email address", "请输入您的邮箱"),
    INPUT_PASSWORD_TIP("输入密码提示", "Enter your password", "请输入您的密码"),
    INPUT_PASSWORD_AGAIN_TIP("再次输入密码提示", "Enter your password again", "请再次输入密码"),
    FORGOT_PASSWORD_TIP("忘记密码", "Forgot password", "忘记密码"),

    // 注册界面
    REGISTER_TITLE_LABEL("注册标题", "Create an account", "账号注册"),
    REGISTER_PASSWORD_TITLE_LABEL("设置密码", "register", "设置密码"),
    REGISTER_PASSWORD_SET_ACCOUNT_TIPS("设置密码时，提示注册账号", "Set password for", "您的注册账号"),

    // 找回密码界面
    FORGOT_TITLE_LABEL("找回密码标题", "Retrieve your password", "忘记密码"),

    // 当前账号与当前语言
    USER_CURRENT_ACCOUNT_LABEL("当前账号", "Your Account", "当前账号"),
    CURRENT_LANG_LABEL("当前语言标题", "Current language", "当前语言"),

    // 充值对话框部分
    CARD_TYPE_TITLE_10("卡片标题_钱包余额充值卡", "%sTC", "%sTC"),
    /**
     * Each card title takes its amount through one %s slot. Since %s accepts any object, the
     * amount may be passed already formatted or as a number.
     */
    CARD_TYPE_TITLE_20("卡片标题_会员续期(按日)", "Extend card(%s days)", "续期卡(%s天)"),
    CARD_TYPE_TITLE_21("卡片标题_会员续期(按月)", "Extend card(%s months)", "续期卡(%s月)"),
    CARD_TYPE_TITLE_22("卡片标题_会员续期(按年)", "Extend card(%s years)", "续期卡(%s年)"),
    DIALOG_CODE_TITLE("验证弹框: 验证标题", "", "邮箱验证"),
    DIALOG_CODE_ACTION_TIPS("验证弹框: 操作提示", "verification code will be sent to", "验证码将发送至"),
    DIALOG_CODE_EMAIL_SENDING("验证弹框: 邮件正在发送中", "The email is currently being sent", "邮件正在发送中"),
    DIALOG_CODE_EMAIL_VERIFYING("验证弹框: 邮件正在验证中", "The email is currently being sent", "邮件正在验证中"),
    DIALOG_CODE_INPUT_REQUIRED("验证弹框: 必须输入验证码", "Please enter the verification code", "请输入验证码"),
    DIALOG_CODE_INPUT_REQUIRED_6BITS("验证弹框: 输入6位验证码", "Please enter 6-digit verification code", "请输入6位验证码"),
    DIALOG_RECHARGE_TITLE("充值续期弹框: 窗口标题", "Using Cards", "卡券使用"),
    DIALOG_RECHARGE_WARN_TITLE("充值续期弹框: 续期提醒", "The membership expired on %s, please extend it.", "您的会员于%s已过期，请续期继续使用"),
    DIALOG_RECHARGE_BAL_TITLE("充值续期弹框: 充值标题", "Recharge balance", "余额充值"),
    DIALOG_RECHARGE_EXT_TITLE("充值续期弹框: 续期标题", "Extend card", "续期卡号"),
    DIALOG_RECHARGE_LIST_TITLE("充值续期弹框: 我的卡券", "My cards", "我的卡券"),
    DIALOG_RECHARGE_USE_CONFIRM("充值续期弹框: 使用确认", "Are you sure you want to use it immediately?", "您确定要立即使用吗？"),
    DIALOG_RECHARGE_SAVE_CONFIRM("充值续期弹框: 领取确认", "Are you sure you want to save it immediately?", "您确定要领取保存吗？"),
    DIALOG_RECHARGE_INPUT_TIPS("充值续期弹框: 输入提示", "Please enter a 12 digit card number for query", "请输入12位卡号进行查询"),
    DIALOG_RECHARGE_NOT_EXISTS("充值续期弹框: 输入的号码不存在", "The number you entered was not found", "未找到您输入的号码"),
    DIALOG_RECHARGE_AMOUNT_CARD_TIPS("充值续期弹框: 余额充值提示", "Recharge amount(%sTC), you can use or save it", "余额充值卡(%sTC)，您可立即使用或领取存入卡包"),
    DIALOG_RECHARGE_EXTEND_DAYS_TIPS("充值续期弹框: 按天续期提示", "Membership extend(%s days), you can use or save it", "会员续期卡(%s天)，您可立即使用或领取存入卡包"),
    DIALOG_RECHARGE_EXTEND_MONS_TIPS("充值续期弹框: 按月续期提示", "Membership extend(%s months), you can use or save it", "会员续期卡(%s月)，您可立即使用或领取存入卡包"),
    DIALOG_RECHARGE_EXTEND_YEAR_TIPS("充值续期弹框: 按年续期提示", "Membership extend(%s years), you can use or save it", "会员续期卡(%s年)，您可立即使用或领取存入卡包"),

    // 充值弹框
    DIALOG_CARD_TITLE("充值弹框: 充值标题", "Account recharge", "账户充值"),
    DIALOG_CARD_SUBTITLE("充值弹框: 无卡码标题", "Your cards", "已有卡券"),
    /**
     * The %d slot needs an integer argument; for example, 3 gives "You have 3 cards".
     */
    DIALOG_CARD_NUMBER_SUBTITLE("充值弹框: 已有卡码标题", "You have %d cards", "您有%d张充值卡可用"),
    DIALOG_CARD_ERROR("充值弹框: 充值处理错误", "Failed to processing recharge", "充值处理发生错误"),
    DIALOG_CARD_EMPTY("充值弹框: 无卡提示", "No card", "暂无卡券"),
    DIALOG_CARD_USE("充值弹框: 使用标签", "Use", "使用"),
    DIALOG_CARD_NO_CARD("充值弹框: 无卡券", "No card available", "无卡券使用"),
    DIALOG_CARD_CODE_REQUIRED("充值弹框: 输入卡号", "Please enter the card number", "请输入卡密"),
    DIALOG_CARD_CODE_CHARS("充值弹框: 卡号为数不够", "Enter at least 12 digits", "最少需要输入12位号码"),

    // 会员续费弹框
    DIALOG_MEMBER_TITLE("会员续费: 续费标题", "Member Renewal", "会员续费"),
    DIALOG_MEMBER_LEVEL_TITLE("会员续费: 级别选择", "Level", "选择级别"),
    DIALOG_MEMBER_USER_INFO_LABEL("会员续费: 用户信息", "Current", "当前账户"),
    DIALOG_MEMBER_FEE_CACL_LABEL("会员续费: 费用明显", "Total", "费用明显"),
    DIALOG_MEMBER_CURRENT_GT_SELECT("会员续费: 降级错误", "The level is less than the current level", "您选择的级别小于当前级别"),
    DIALOG_MEMBER_PAY_BUTTON("会员续费: 续费按钮", "Renew now", "立即续费"),

    // 童锁弹框
    DIALOG_LOCK_VERIFY_TITLE("童锁弹框: 验证标题", "Verify lock", "密码解锁"),
    DIALOG_LOCK_VERIFY_DESC("童锁弹框: 验证提示", "Please enter 4-digit to verify", "请输入4位数进行验证"),
    DIALOG_LOCK_RESET_TITLE("童锁弹框: 重置标题", "Reset lock", "童锁重置"),
    DIALOG_LOCK_RESET_DESC("童锁弹框: 重置提示", "Please enter 4-digit to reset", "请输入4位数重置密码"),
    DIALOG_LOCK_INCORRECT("童锁弹框: 密码错误", "Password inconsistency", "输入的密码错误"),

    // 支付弹框
    DIALOG_PAY_TITLE("支付弹框: 窗口标题", "Payment required", "支付后观影"),
    DIALOG_PAY_SUBTITLE("支付弹框: 支付描述", "Payment required to view, please pay:", "该资源需付费观看，请支付:"),
    DIALOG_PAY_CANCEL_BTN("支付弹框: 取消按钮", "Cancel", "取消观影"),
    DIALOG_PAY_SURE_BTN("支付弹框: 支付按钮", "Sure", "余额支付"),
    DIALOG_PAY_CFM_TITLE("支付弹框: 支付确认弹窗标题", "Payment confirmation", "支付确认"),
    /**
     * The amount goes through %s rather than %d, so a decimal such as 9.5 fits and gives "Will use
     * the balance to pay 9.5TC, Continue?".
     */
    DIALOG_PAY_CFM_DESC("支付弹框: 支付确认弹窗描述", "Will use the balance to pay %sTC, Continue?", "将要使用余额支付%sTC，是否继续？"),

    DIALOG_BUY_TITLE("付费弹窗: 付费标题", "Resource payment", "资源付费"),
    DIALOG_BUY_TIPS("付费弹窗: 付费提示", "Payment is required before continuing...", "当前资源需付费，请支付后继续..."),
    /**
     * Same slot order as REGION_PAY_EXPIRE_TIPS: an integer day count first, then a string.
     */
    DIALOG_BUY_DURATION("付费弹窗: 购买时长", "Duration: %d days (EXP: %s)", "购买期限: %d天，%s过期"),
    DIALOG_USE_CFRM_BTN("支付弹框: 使用按钮", "Confirm use", "立即使用"),
    DIALOG_SAVE_CARD_BTN("支付弹框: 领取保存", "Collect and put in the card bag", "领取存入卡包"),

    // 我的收藏菜单
    MY_FAVORITE_MENU("收藏菜单", "Favorites", "我的收藏"),

    // 筛选选项框
    TAGS_OPTION_BOX_TIP("筛选指引", "Click to filter", "点击筛选"),

    // 用户账户部分
    USER_EXPIRE_TIPS("过期提示", "(Expires in %d days)", "(%d天后会员过期)"),
    USER_EXTEND_BTN("续费按钮", "Extend", "续费"),
    USER_RECHARGE_BTN("充值按钮", "Recharge", "充值"),
    USER_RECHARGE_AND_EXTEND_BTN("续费充值", "Extend&Recharge", "续费&充值"),

    // 介绍部分
    INTRO_PLOT_TITLE("简介标题: 情节简述", "Introduction", "情节简述"),
    INTRO_CAST_TITLE("详情介绍: 主要演员", "Cast", "主要演员"),
    INTRO_PLAY_BTN("详情介绍: 播放按钮", "Play now", "立即播放"),
    INTRO_REC_TITLE("详情介绍: 推荐标题", "Guess you'll like", "猜您喜欢"),

    // 搜索页
    SEARCH_RESULT_EMPTY_KEYWORDS("搜索页: 未输入关键字-搜索结果标题", "Search result", "搜索"),
    SEARCH_RESULT_EMPTY_COUNT("搜索页: 未输入关键字-搜索结果条数", "No search results", "暂无搜索结果"),
    /**
     * The quote marks around %s are typographic characters typed into the text, not format syntax,
     * so the keyword lands between them as given.
     */
    SEARCH_RESULT_TITLE("搜索页: 搜索结果标题", "Search for ‘%s’ resources", "搜索‘%s’相关资源"),
    /**
     * Takes one integer; for example, 12 gives "Found 12 resources".
     */
    SEARCH_RESULT_COUNT("搜索页: 搜索结果条数", "Found %d resources", "共找到 %d 个资源"),

    // 播放页提示框
    PLAYER_ERR_PLAYING_TITLE("播放页: 播放错误提示-告知窗标题", "Playback error", "播放错误"),
    PLAYER_ERR_PLAYING_DESC("播放页: 播放错误提示-告知窗描述", "Playback error, try again?", "播放发生错误，是否重试？"),
    PLAYER_ERR_GET_STREAM_TITLE("播放页: 查询流信息错误提示-告知窗标题", "Playback stopped", "播放已停止"),
    PLAYER_ERR_GET_STREAM_DESC("播放页: 查询流信息错误提示-告知窗描述", "No stream information obtained, try again?", "未获得到播放流信息，是否重试？"),
    PLAYER_ERR_GET_PAY_STATUS_TITLE("播放页: 查询支付状态错误提示-告知窗标题", "Playback stopped", "播放已停止"),
    PLAYER_ERR_GET_PAY_STATUS_DESC("播放页: 查询支付状态错误提示-告知窗描述", "No payment information obtained, try again?", "未获得到付费信息，是否重试？"),

    // 余额提示
    ACCOUNT_BALANCE_LABEL("余额提示标题", "Your account balance", "您的账户余额"),

    // Toast提示
    SUCCESS("操作成功", "Successful", "操作成功"),
    SUC_PAY("支付成功", "Successfully paid", "支付成功"),
    SUC_LOGIN("登录成功", "Successfully logged in", "登录成功"),
    SUC_FORGOT_PWD("找回密码成功", "Successfully retrieved password", "找回密码成功"),
    SUC_RESET_PWD("修改密码成功", "Successfully modified password", "修改密码成功"),
    SUC_EXTEND("续费成功", "Successfully renewed", "续费成功"),

    //充值成功
    SUC_RECHARGE("充值成功", "Successfully recharge", "充值成功"),
    //tv标记标签
    TVFLAG_TIP_TRAILER("TV标记_预告片", "Trailer", "预告片"),
    /**
     * TVFLAG_TIP_UPDATING and TVFLAG_TIP_FINISHED reuse the title of TVFLAG_TIP_TRAILER. Titles
     * need not be unique, because in this file they are only read back through getTitle.
     */
    TVFLAG_TIP_UPDATING("TV标记_预告片", "Updating", "更新中"),
    TVFLAG_TIP_FINISHED("TV标记_预告片", "Finished", "已完结"),


    //下载关闭确认
    DOWNLOAD_NORMAL_TIPS("下载正常提示", "Data is downloading", "数据正在下载中"),
    DOWNLOAD_CANCAL_TIPS("下载取消提示", "You have cancelled the download", "您已取消下载"),
    DOWNLOAD_SUCCESS_TIPS("下载成功提示", "Data downloaded successfully", "数据已下载成功"),
    DOWNLOAD_CLOSE_TIPS("下载关闭提示", "Click to cancel and close the download", "点击取消并关闭下载"),
    DOWNLOAD_CANCAL_CONFIRM("下载关闭询问", "Downloading, are you sure you want to cancel closing?", "正在下载中，您确定要取消关闭吗？"),

    // 系统错误
    ERROR_TIP("系统错误提示", "System error occurred", "系统发生错误");

    /**
     * Language code taken from the locale, such as "zh" or "en". Being static, it is shared by
     * every constant, so one onLocaleChanged call switches all of them at once. It stays null if
     * the very first locale read throws.
     */
    private static String lang;                   //当前的语言类型
    /**
     * Country code from the same locale, such as "CN". A locale without a country gives an empty
     * string, which getValue treats like any region other than CN.
     */
    private static String region;                 //当前的国家区域

    // 当前语言
    static {
        // Runs after all constants above have been constructed, because enum constants are
        // initialised first. The constructor therefore must not read lang or region, which are
        // still null at that point.
        onLocaleChanged();
    }

    /**
     * 获得当前的locale,并映射语言和国家信息
     */
    public static void onLocaleChanged() {
        // Any exception while reading the locale is caught and printed, leaving lang and region at
        // their previous values instead of resetting them.
        try {
            Locale locale = ApiContext.getDefaultLocale();
            // A missing locale falls back to language en with country US, which getValue resolves
            // to the English texts.
            if (locale == null) {
                lang = "en";
                region = "US";
            } else {
                // getLanguage gives a lowercase language code and getCountry an uppercase country
                // code, matching the "zh" and "CN" literals getValue compares against; for
                // example, a zh_TW locale stores zh and TW.
                lang = locale.getLanguage();
                region = locale.getCountry();
            }
        } catch (Exception e) {
            // this can be occurred at sometime
            e.printStackTrace();
        }
    }

    /**
     * A human-readable label for locating the entry; getValue never returns it.
     */
    private String title;        // 配置项标题，辅助定位
    /**
     * Built-in fallback texts, used only when I18nStrings supplies no usable value for the current
     * language.
     */
    private String zh_value;
    private String en_value;

    /**
     * @param title    配置项标题
     * @param en_value 英文国际化值
     * @param zh_value 中文国际化值
     */
    I18nProperty(String title, String en_value, String zh_value) {
        // The arguments come in the order title, English, Chinese, while the fields are declared
        // Chinese first. Every constant above follows the argument order, so its second string is
        // English and its third is Chinese.
        this.title = title;
        this.zh_value = zh_value;
        this.en_value = en_value;
    }

    /**
     * Resolves the text for the current language. A configured value from I18nStrings wins. When
     * Strs.isNotBlank returns false for it, Chinese is chosen if the language is zh or the country
     * is CN, and English otherwise. For example, with no configured value, locale en_CN yields the
     * Chinese text and fr_FR the English one.
     */
    public String getValue() {
        // The lookup receives only the constant and the language, never the region, so zh_CN and
        // zh_TW make the same lookup.
        String value = I18nStrings.getLocaleValue(this, lang);
        if (!Strs.isNotBlank(value)) {
            // Each literal is the receiver of equals, so a null lang or region left by a failed
            // locale read makes the test false instead of throwing, and the English text is used.
            if ("zh".equals(lang) || "CN".equals(region)) {
                value = zh_value;
            } else {
                value = en_value;
            }
        }
        // Never returns null: a null result becomes an empty string.
        return value == null ? "" : value;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the shared value last set by onLocaleChanged; it is null only if the initial locale
     * read threw.
     */
    public static String getLang() {
        return lang;
    }

    /**
     * Same rules as getLang, for the country code.
     */
    public static String getRegion() {
        return region;
    }
}
