/*
 * Thin static wrappers that call permission checks, permission requests and focus-highlight
 * toggling directly on the given activity or PlaySeekBar, with no version check of their own.
 */
package org.quatetix.tv.player.utils;

import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.widget.PlaySeekBar;

public final class ApiCompat {

    public static int checkSelfPermission(TVCompatActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static void requestPermissions(TVCompatActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void setDefaultFocusHighlightEnabled(PlaySeekBar psb, boolean enabled) {
        psb.setDefaultFocusHighlightEnabled(enabled);
    }
}
