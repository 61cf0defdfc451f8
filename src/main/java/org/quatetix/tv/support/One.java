package org.quatetix.tv.support;

/**
 * The interface One.
 *
 * @param <D> the type parameter
 */
public interface One<D> {
    /**
     * Do with.
     *
     * @param d the p 0
     */
    void doWith(D d);
}
