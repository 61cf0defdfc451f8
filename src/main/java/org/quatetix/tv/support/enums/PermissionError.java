/*
 * Outcomes of an access check: OK, cancellations, failures and redirects.
 */
package org.quatetix.tv.support.enums;

public enum PermissionError {
    OK,
    QRY_PAY_ERR,
    CANCEL_LOCK,
    CANCEL_PAY,
    CANCEL_LOGIN,
    CANCEL_UPGRADE_LV,
    FAILED_UPGRADE_LV,
    UNK_STREAM,
    PREPARE, NAV_TO_LOGIN
}
