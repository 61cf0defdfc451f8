package org.quatetix.tv.support;

/**
 * 有两个参数的从 IF 接口
 *
 * @param <D1> the type parameter
 * @param <D2> the type parameter
 */
public interface IF2<D1, D2> {
    /**
     * Is boolean.
     *
     * @param d1 the p 1
     * @param d2 the p 2
     * @return the boolean
     */
    boolean is(D1 d1, D2 d2);
}
