/*
 * Computes and checks an MD5 digest over a subscription record's fields, salted with
 * Constant.SUB_SALT followed by the current user id from ApiContext. check accepts a record only
 * if it is present, its expire time has not passed, and its stored checksum equals a freshly
 * computed one.
 */
package org.quatetix.tv.support.utils;

import org.quatetix.tv.database.entity.Sublog;
import org.quatetix.tv.player.api.ApiContext;

public class Checksum {

    public static String getString(Sublog sub, String prefix) {
        // The field order and the separators are part of the digest input, so changing either
        // makes every stored checksum fail.
        return new StringBuilder()
                .append(prefix).append(":").append(sub.getId())
                .append("@").append(sub.getPrice())
                .append("@").append(sub.getDays())
                .append("@").append(sub.getOrdid())
                .append("@").append(sub.getExpire_ms())
                .append("@").append(sub.getCtime())
                .toString();
    }

    public static String sum(Sublog sub) {
        String str = getString(sub, Constant.SUB_SALT + ApiContext.getInstance().getUserId());
        return Strs.getMD5(str);
    }

    public static boolean check(Sublog sub) {
        // Expiry is checked before hashing, in milliseconds against the current time, and a time
        // equal to now still counts as valid.
        if (sub != null && sub.getExpire_ms() != null
                && System.currentTimeMillis() <= sub.getExpire_ms()) {
            String chk = sum(sub);
            return chk.equals(sub.getChsum());
        } else {
            return false;
        }
    }
}
