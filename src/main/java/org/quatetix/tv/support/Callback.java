package org.quatetix.tv.support;

/**
 * 回调
 * <p class="detail">
 * 功能：回调
 * </p>
 *
 * @param <D> the type parameter
 */
public interface Callback<D> {

    /**
     * 执行发生错误时.
     *
     * @param err_code 错误代码
     * @param errMsg   错误消息
     */
    default void onError(int err_code, String errMsg) {
    }

    /**
     * 执行完成
     *
     * @param data the data
     */
    void doWith(D data);

    /**
     * 数据准备
     *
     * @param available_count the available count
     * @param bus             the bus
     */
    default void prepare(int available_count, D bus) {
    }
}
