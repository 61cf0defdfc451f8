/*
 * Lists result codes, each with a Chinese and an English message, and implements ResultCode so
 * callers read a code and a message through one interface. Codes are grouped by hundreds within
 * 800xxx: 8001xx undefined, 8002xx unknown, 8003xx unsupported, 8004xx empty or non-string
 * response, 8005xx processing failures and 8006xx network request errors. OK is 0, and the
 * catch-alls are 999998 and 999999. The message getMsg returns depends on the shared static lang
 * field, and isNetworkErrors classifies a raw int code.
 */
package org.quatetix.tv.support.enums;

import org.quatetix.tv.support.type.ResultCode;

/**
 * The enum Error code.
 */
public enum ErrorCode implements ResultCode {

    //==========================================================================
    //  Base与服务处理异常
    //==========================================================================
    OK(0, "成功", "OK"),

    UNDEFINED_SERVICE(800100, "服务未定义", "Service not defined"),
    UNDEFINED_STREAM_TYPE(800101, "流类型未定义", "Undefined stream type"),
    UNDEFINED_API_SERVICE(800102, "无服务", "No api service available"),

    UNKNOWN_RESULT_CODE(800200, "未知响应结果码", "Unknown response result code"),
    UNKNOWN_ACCESS_TOKEN(800201, "未知访问令牌", "Unknown access token"),

    UNSUPPORTED_API_SERVICE(800300, "服务暂未支持", "Unsupported api service"),

    EMPTY_RESPONSE_BODY(800400, "响应报文为空", "The response message is empty"),
    RESPONSE_NON_STRING(800401, "响应报文非字符串", "Response is not a string"),

    FAILED_OBTAIN_CODE(800500, "获取结果码失败", "Failed to obtain result code"),
    FAILED_CONVERT_JSON(800501, "转换JSON数据失败", "Failed to convert JSON data"),
    FAILED_VERIFY_SIGN(800502, "验证签名失败", "Failed to verify signature"),
    FAILED_DECRYPTED_DATA(800503, "解密数据失败", "Failed to decrypt data"),
    FAILED_REQUEST_ON_MAIN_THREAD(800504, "不能在主线程发起网络请求", "Failed request network on the main thread"),
    FAILED_CONNECT_NETWORK(800505, "连接网络失败", "Failed to connect url"),

    //==========================================================================
    //  入口动作错误: 请求网络异常
    //==========================================================================
    NETWORK_CONN_TIMEOUT(800600, "连接网络超时", "Connection network timeout"),
    NETWORK_READ_TIMEOUT(800601, "读取网络超时", "Read network timeout"),
    NETWORK_WRITE_TIMEOUT(800602, "写入网络超时", "Write network timeout"),
    NETWORK_SOCKET_TIMEOUT(800603, "请求网络超时", "Request network timeout"),
    NETWORK_RESET_CONNECTION(800604, "网络已断开连接", "Network disconnected"),
    NETWORK_SECURITY_CONFIG(800605, "网络安全未配置", "Network security config"),
    NETWORK_IO_EXCEPTION(800606, "请求网络失败", "Request network failure"),

    /**
     * 其它服务异常
     */
    API_SERVICE_EXCEPTION(999998, "请求接口服务处理异常", "Request service exception"),

    OTHER(999999, "", "");

    /**
     * Shared by every constant, so setting it switches the language of all messages at once; only
     * the exact value "zh_CN" selects Chinese.
     */
    public static String lang;

    private int code;

    private String zhMsg;
    private String enMsg;

    ErrorCode(int code, String zhMsg, String enMsg) {
        this.code = code;
        this.zhMsg = zhMsg;
        this.enMsg = enMsg;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        // Any other lang, including null, yields the English text; for OTHER both texts are empty.
        return "zh_CN".equals(lang) ? zhMsg : enMsg;
    }

    /**
     * 是否为网络异常
     *
     * @param code 错误代码
     * @return true 为网络异常,否则false
     */
    public static boolean isNetworkErrors(int code) {
        // Matches FAILED_CONNECT_NETWORK plus the seven 8006xx codes; e.g. 800601 gives true,
        // while 800504 (the main-thread request error) gives false.
        return code == FAILED_CONNECT_NETWORK.code
                || code == NETWORK_CONN_TIMEOUT.code
                || code == NETWORK_READ_TIMEOUT.code
                || code == NETWORK_WRITE_TIMEOUT.code
                || code == NETWORK_SOCKET_TIMEOUT.code
                || code == NETWORK_RESET_CONNECTION.code
                || code == NETWORK_SECURITY_CONFIG.code
                || code == NETWORK_IO_EXCEPTION.code;
    }
}
