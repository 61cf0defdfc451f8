package org.quatetix.tv.support.enums;

/**
 * 可映射动态获取的枚举约束
 */
public interface JEnum {

    /**
     * Is code boolean.
     *
     * @param code 代码
     * @return the boolean
     */
    boolean isCode(Integer code);

    /**
     * Is code boolean.
     *
     * @param code the code
     * @return the boolean
     */
    boolean isCode(int code);

    /**
     * Gets code.
     *
     * @return the code
     */
    int getCode();

    /**
     * Gets title.
     *
     * @return the title
     */
    String getTitle();
}
