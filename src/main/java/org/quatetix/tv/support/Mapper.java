package org.quatetix.tv.support;

/**
 * 映射器
 */
public interface Mapper<D, K> {

    /**
     * <p>
     * 映射
     */
    K map(D d);

}
