/*
 * Supplies the code and message pair that Result copies.
 */
package org.quatetix.tv.support.type;

public interface ResultCode {
    int getCode();
    String getMsg();
}
