package org.quatetix.tv.support;

/**
 * 链
 *
 * @param <C> the context type
 * @param <D> the data type
 */
public interface Chain<C, D> {
    /**
     * Hands the context and bus on to the next link of the chain.
     */
    void next(C context, D bus, int _permit);
}
