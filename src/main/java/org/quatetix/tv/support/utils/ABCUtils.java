package org.quatetix.tv.support.utils;

import java.text.Normalizer;

/**
 * The latin-letter form of a name for initial-letter search (Condition.containsKeywords): accents
 * are dropped, letters upper-cased, digits kept, and every run of other characters becomes one
 * space. "Amélie: Le Fabuleux" gives "AMELIE LE FABULEUX".
 */
public class ABCUtils {

    /**
     * buf is cleared and reused, so one buffer can serve a whole file read. A null name gives "".
     */
    public static String toAbc(String name, StringBuilder buf) {
        buf.setLength(0);
        String s = name == null ? "" : Normalizer.normalize(name, Normalizer.Form.NFD);
        for (int i = 0; i < s.length(); i++) {
            char c = Character.toUpperCase(s.charAt(i));
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                buf.append(c);
            } else if (Character.getType(c) != Character.NON_SPACING_MARK
                    && buf.length() > 0 && buf.charAt(buf.length() - 1) != ' ') {
                buf.append(' ');
            }
        }
        return buf.toString().trim();
    }
}
