package org.quatetix.tv.support.enums;

/**
 * The enum Database.
 */
public enum Database {

    /**
     * The only constant of this enum, at ordinal 0.
     */
    AURORA_TV;
}
