/*
 * Carries an integer status code, message, tip and payload for an operation, with code 0 meaning
 * success. Static factories build success or failure instances, copying code and message from a
 * ResultCode, another Result or a localized property. Chained setters return the instance cast to
 * the caller's chosen subtype.
 */
package org.quatetix.tv.support.type;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.quatetix.tv.support.enums.ErrorCode;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Lists;

/**
 * 结果
 */
public class Result<D> implements Serializable {

    public static <V> Result<V> asOk() {
        return new Result().set(ErrorCode.OK);
    }

    public static <V> Result<V> asOk(V data) {
        return new Result().set(ErrorCode.OK).data(data);
    }

    public static <V> Result<V> asNotOk(ResultCode result) {
        return new Result().set(result.getCode(), result.getMsg());
    }

    public static <V> Result<V> asNotOk(int code, String msg) {
        return new Result().set(code, msg);
    }

    public static <V> Result<V> asNotOk(Result result) {
        return new Result().set(result.getCode(), result.getMsg());
    }

    public static <V> Result<V> asNotOk(I18nProperty i18n) {
        // The code is the property's ordinal plus one, so it is never 0 and ok() is always false
        // for it; the first constant maps to 1.
        return new Result().set(i18n.ordinal() + 1, i18n.getValue());
    }

    /** 错误码 */
    private int code;

    /** 提示消息 */
    private String msg;

    /** 提示 */
    private String tip;

    /** 数据 */
    private D data;

    /**
     * 获取数据大小
     */
    public int getDataSize() {
        // Collections and maps report their size, and a Page reports the size of its list via
        // Lists.size. Any other payload, including null, counts as 0.
        if (data == null) {
            return 0;
        } else if (data instanceof Collection) {
            return ((Collection) data).size();
        } else if (data instanceof Map) {
            return ((Map) data).size();
        } else if (data instanceof Page) {
            return Lists.size(((Page) data).getList());
        }
        return 0;
    }

    /** 是否成功 */
    public boolean ok() {
        return code == 0;
    }

    /** 是否失败 */
    public boolean nok() {
        return !ok();
    }

    public <R extends Result<D>> R set (int code, String msg) {
        this.code = code;
        this.msg = msg;
        // The unchecked cast lets callers chain into a subtype; assigning to a type this object is
        // not fails with ClassCastException where the result is used.
        return (R) this;
    }

    public <R extends Result<D>> R set (ResultCode result) {
        return set(result.getCode(), result.getMsg());
    }

    public <R extends Result<D>> R code(int code) {
        this.code = code;
        return (R) this;
    }

    public <R extends Result<D>> R msg(String msg) {
          this.msg = msg;
        return (R) this;
    }

    public <R extends Result<D>> R data(D data) {
        this.data = data;
        return (R) this;
    }

    public <R extends Result<D>> R fail(Throwable t, String msg) {
        // Takes code and message from ErrorCode.OTHER, then replaces the message with the one
        // given.
        return set(ErrorCode.OTHER).msg(msg);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }
}
