/*
 * Holds the salt prefix that Checksum puts before the user id when it hashes records.
 */
package org.quatetix.tv.support.utils;

public class Constant {

    /**
     * 兑换记录盐
     */
    public static String SUB_SALT = "sub:";
}
