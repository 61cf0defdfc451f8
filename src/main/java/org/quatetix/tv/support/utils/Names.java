/*
 * Cleans a display name for a stream. It trims the name, drops everything up to the first '|', and
 * then drops a trailing bracketed suffix. Each cut is kept only if what remains is not blank.
 */
package org.quatetix.tv.support.utils;

public class Names {

    public static String trimSteamName(String name, Long index) {
        return trimSteamName(name, index == null ? 0 : index);
    }

    public static String trimSteamName(String name, long index) {
        return trim(name, index);
    }

    private static String trim(String name, long index) {
        // Any Throwable is swallowed, and the name is returned with whichever steps had already
        // completed.
        try {
            if (Strs.isNotBlank(name)) {
                name = Strs.trim(name);
                // drop a leading "prefix|" part and a trailing bracketed suffix
                int ix = name.indexOf("|");
                if (ix != -1) {
                    String s = name.substring(ix + 1);
                    if (Strs.isNotBlank(s)) {
                        name = s;
                    }
                }

                ix = -1;
                // Only the last character decides which bracket pair is removed: square, corner,
                // ASCII round or full-width round.
                char c = name.charAt(name.length() - 1);
                if (c == ']') {
                    ix = name.lastIndexOf('[');
                } else if (c == '】') {
                    ix = name.lastIndexOf('【');
                } else if (c == ')') {
                    ix = name.lastIndexOf('(');
                } else if (c == '）') {
                    ix = name.lastIndexOf('（');
                }

                // Requiring ix > 0 keeps names that are entirely bracketed. The text before the
                // bracket keeps its trailing space: "News|Movie (HD)" becomes "Movie (HD)" and
                // then "Movie ".
                if (ix > 0) {
                    String s = name.substring(0, ix);
                    if (Strs.isNotBlank(s)) {
                        name = s;
                    }
                }

            }
        } catch (Throwable e) {
        }
        return name;
    }

}
