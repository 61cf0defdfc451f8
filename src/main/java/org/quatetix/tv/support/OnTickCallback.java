package org.quatetix.tv.support;

/**
 * 倒计时回调
 */

public interface OnTickCallback {

    /**
     * 倒计时
     *
     * @param remainingTime the remaining time
     */
    void onTick(long remainingTime);
}
