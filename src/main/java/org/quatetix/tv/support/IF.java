package org.quatetix.tv.support;

/**
 * The interface If.
 *
 * @param <D> the type parameter
 */
public interface IF<D> {
    /**
     * 是,不是
     *
     * @param bus 数据
     * @return 是true, 否false
     */
    boolean is(D bus);
}
