/*
 * Outcome of a permission check; SDK_VERSION, UNKNOWN and ERROR count as neither granted nor
 * denied.
 */
package org.quatetix.tv.support.enums;

public enum GrantedResult {
    GRANTED,
    DENIED,
    SDK_VERSION,
    UNKNOWN,
    ERROR;

    /**
     * @return the boolean
     */
    public boolean isGranted() {
        return this == GRANTED;
    }

    /**
     * @return the boolean
     */
    public boolean isDenied() {
        return this == DENIED;
    }
}
