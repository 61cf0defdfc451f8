package org.quatetix.tv.support;

/**
 * 有两个参数的回调
 *
 * @param <D1> the type parameter
 * @param <D2> the type parameter
 */
public interface Callback2<D1, D2> {
    /**
     * Do with.
     *
     * @param d1 the p 1
     * @param d2 the p 2
     */
    void doWith(D1 d1, D2 d2);
}
