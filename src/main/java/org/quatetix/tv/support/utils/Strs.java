/*
 * Static, null-tolerant string helpers for the app's UI. They cover blank checks and defaults,
 * joining and splitting, masking of emails and card numbers, single-placeholder substitution,
 * splitting locale tags, MD5 hex digests, and coloring part of an Android SpannableString. Most
 * methods return a fallback or the input unchanged instead of throwing on null. The two compiled
 * patterns are the only shared state and are only read.
 */
package org.quatetix.tv.support.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.quatetix.tv.player.model.data.Status;
import org.quatetix.tv.player.utils.Objs;
import org.json.JSONObject;

public class Strs {

    private static final Pattern EAMIL_PATTERN2 = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /**
     * Genre separators are '/', ',', '|' and backslash.
     */
    private static Pattern GENRES_PATTERN = Pattern.compile("[/,|\\\\]");



    public static String toString(Integer value) { return value == null ? "" : value.toString(); }
    public static String toString(Long value) { return value == null ? "" : value.toString(); }
    public static String toString(String value) { return value == null ? "" : value.toString(); }
    /**
     * Null elements are written as "null". A null or empty array gives "". The trailing comma is
     * cut after the loop.
     */
    public static String toString(String[] value) {
        StringBuilder b = new StringBuilder();
        for (int i = 0, l = value == null ? 0 : value.length; i < l; ++i) {
            b.append(value[i]).append(",");
        }
        if (b.length() > 0) {
            b.setLength(b.length() - 1);
        }
        return b.toString();
    }
    /**
     * Unlike the typed overloads above, a null argument yields null, not "".
     */
    public static String toString(Object value) { return value == null ? null : value.toString(); }


    /**
     * Null, empty and all-whitespace text, as judged by Character.isWhitespace, count as blank.
     */
    public static boolean isBlank(CharSequence cs) {
        for (int i = 0, l = cs == null ? 0 : cs.length(); i < l; ++i) {
            if (!Character.isWhitespace(cs.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) { return !isBlank(cs); }

    public static String def(String value, String def) { return isBlank(value) ? def : value; }
    public static String def(Long value) { return value == null ? "" : value.toString(); }
    public static String def(Integer value) { return value == null ? "" : value.toString(); }

    public static int len(String cs) { return cs == null ? 0 : cs.length(); }

    public static String trim(String cs) { return cs == null ? null : cs.trim(); }


    /**
     * A Map is rendered as JSON through org.json. An array of any component type is read by
     * reflection and comma-joined, and a Locale gives its display name in the default locale.
     */
    public static String toString(Object value, String _default) {
        if (value == null) {
            return _default;
        } else if (value instanceof Map) {
            return new JSONObject((Map) value).toString();
        } else if (value.getClass().isArray()) {
            int l = Array.getLength(value);
            if (l == 0) return "";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < l; ++i) {
                Object o = Array.get(value, i);
                builder.append(o);
                builder.append(",");
            }
            builder.setLength(builder.length() - 1);
            return builder.toString();
        } else if (value instanceof Locale) {
            return ((Locale) value).getDisplayName();
        }
        return value.toString();
    }


    public static String maskEmail(String email) {
        int index = Strs.isBlank(email) ? -1 : email.indexOf('@');
        if (index != -1) {
            String right = email.substring(index);
            String left = email.substring(0, index);
            if (left.length() >= 11) {
                email = left.substring(0, 3) + "****" + left.substring(left.length() - 4) + right;
            } else if (left.length() >= 9) {
                email = left.substring(0, 3) + "***" + left.substring(left.length() - 3) + right;
            } else if (left.length() >= 6) {
                email = left.substring(0, 2) + "***" + left.substring(left.length() - 2) + right;
            }
        }
        return email;
    }

    public static String format(String formatStr, int value, boolean intOrStr) {
        return format(formatStr, value, null, intOrStr);
    }

    /**
     * Replaces the first "%d" with the value followed by defUnit, or "" when defUnit is null. For
     * example "Wait %d", 5, "s" gives "Wait 5s". "%s" is tried only when intOrStr is true. With
     * intOrStr false and no "%d", substring(0, -1) throws, and the catch returns formatStr
     * unchanged.
     */
    public static String format(String formatStr, int value, String defUnit, boolean intOrStr) {
        try {
            if (Strs.isBlank(formatStr)) return null;

            int idx = formatStr.indexOf("%d");
            if (idx == -1 && intOrStr) {
                idx = formatStr.indexOf("%s");
                if (idx == -1) {
                    return formatStr;
                }
            }
            return formatStr.substring(0, idx) + value + def(defUnit) + formatStr.substring(idx + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatStr;
    }


    /**
     * Like the int variant but tries "%s" first and "%d" second. Blank input is returned as is
     * rather than as null.
     */
    public static String format(String formatStr, String value, boolean all) {
        try {
            if (Strs.isBlank(formatStr)) return formatStr;
            int idx = formatStr.indexOf("%s");
            if (idx == -1 && all) {
                idx = formatStr.indexOf("%d");
                if (idx == -1) {
                    return formatStr;
                }
            }
            return formatStr.substring(0, idx) + value + formatStr.substring(idx + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatStr;
    }


    public static String upperFirstChar(String key) {
        if (key != null && !key.isEmpty()) {
            if (key.length() == 1) {
                return key.toUpperCase();
            }
            // The rest of the string is lowercased: "hELLO" becomes "Hello".
            key = Character.toUpperCase(key.charAt(0)) + key.substring(1).toLowerCase();
        }
        return key;
    }


    public static String substring(String s, int start) {
        // The second argument is a prefix length: substring("abcdef", 3) gives "abc". Shorter
        // strings come back whole.
        return s == null ? null : (s.length() >= start ? s.substring(0, start) : s);
    }

    public static String getAalueAt(String s, char c, int index, String defaultValue) {
        if (s != null && !s.isEmpty()) {
            if (index < s.length()) {
                int pos = s.indexOf(c, index);
                // Returns text from index up to the next c: for "a,b,c" with ',' and index 2 the
                // result is "b". An index at or beyond the length yields defaultValue.
                return pos == -1 ? (index == 0 ? s : s.substring(index)) : s.substring(index, pos);
            }
        }
        return defaultValue;
    }


    /**
     * 计算MD5摘要
     */
    public static String getMD5(String str) {
        try {
            // 生成一个MD5计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(str.getBytes("UTF-8"));
            byte[] bytes = md.digest();

            // 此处使用的是hex编码
            StringBuffer md5 = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is zero-padded to two hex digits, so the digest is always 32 lowercase
                // characters.
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    md5.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    md5.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }

            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Notfound MD5 algorithm!");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unsupported MD5!");
        }
    }

    public static String substring(String s, char c) {
        int pos = s == null ? -1 : s.indexOf(c);
        // Returns the text before the first c, for example "en" from "en_US". It returns null when
        // c is missing or is the first character.
        return pos > 0 ? s.substring(0, pos) : null;
    }


    /**
     * Splits text on the genre separators, trims each piece and drops blanks, then appends the
     * trimmed non-blank entries of list. Duplicates are kept. Blank text returns list itself,
     * which may be null.
     */
    public static String[] splitGenres(String text, String[] list) {

        if (Strs.isBlank(text)) return list;

        String[] items = GENRES_PATTERN.split(text);

        List<String> rlist = new ArrayList<>(items.length + (list == null ? 0 : list.length));
        for (String s : items) {
            if (Strs.isNotBlank(s)) {
                rlist.add(s.trim());
            }
        }
        if (list != null && list.length > 0) {
            for (String s : list) {
                if (Strs.isNotBlank(s)) {
                    rlist.add(s.trim());
                }
            }
        }
        return rlist.toArray(new String[rlist.size()]);
    }

    public static String replaceAll(String genre, String regex, String replacement) {
        return Strs.isBlank(genre) ? genre : genre.replaceAll(regex, replacement);
    }

    /**
     * Groups digits in fours joined by '-'. When masked, every full group after the first becomes
     * "****" and the final 1–4 characters stay visible: "1234567890123456" becomes
     * "1234-****-****-3456". Inputs of four characters or fewer are returned unchanged.
     */
    public static String fmtCardNo(String cardNo, boolean masked) {

        if (isBlank(cardNo) || cardNo.length() <= 4) {
            return cardNo;
        }

        StringBuilder b = new StringBuilder(cardNo.length() + 20);

        while (cardNo.length() > 4) {
            if (masked && b.length() >= 4) {
                b.append("****");
                b.append('-');
            } else {
                b.append(cardNo.substring(0, 4));
                b.append('-');
            }
            cardNo = cardNo.substring(4);
        }

        if (cardNo.length() > 0) {
            b.append(cardNo);
        } else {
            b.setLength(b.length() - 1);
        }

        return b.toString();
    }

    public static String cutstr(String login, int max) {
        return login == null ? null : (login.length() > max ? login.substring(0, max) : login);
    }



    public static String one(String v, String defV) {
        return Strs.isBlank(v) ?  defV : v;
    }

    /**
     * Returns the first of v1 and v2 that is not blank, otherwise defV.
     */
    public static String one(String v1, String v2, String defV) {
        return one(one(v1, v2), defV);
    }

    /**
     * A null list gives "". Null elements appear as "null". Only the last separator is removed.
     */
    public static String join(List<String> actors, String split) {
        StringBuilder builder = new StringBuilder(actors == null ? 10 : actors.size() * 32);

        for (int i = 0, l = actors == null ? 0 : actors.size(); i < l; ++i) {
            builder.append(actors.get(i)).append(split);
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - split.length());
        }

        return builder.toString();
    }

    /**
     * Writes at most lt items. If more remain, extra is appended after the final separator instead
     * of that separator being removed: ["a","b","c"] with ", ", 2, "…" gives "a, b, …". If no item
     * is written, for example with lt of 0, the result is "" and extra is not added.
     */
    public static String join(List<String> objects, String split, int lt, String extra) {
        StringBuilder builder = new StringBuilder(objects == null ? 10 : objects.size() * 32);

        for (int i = 0, l = objects == null ? 0 : objects.size(); i < Math.min(lt, l); ++i) {
            builder.append(objects.get(i)).append(split);
        }
        if (builder.length() > 0) {
            if (objects.size() > lt) {
                builder.append(extra);
            } else {
                builder.setLength(builder.length() - split.length());
            }
        }

        return builder.toString();
    }


    /**
     * Unlike the List overloads, a null or empty array returns null, not "".
     */
    public static String join(int[] values, String split) {
        String join = null;
        StringBuilder builder = null;
        for (int i = 0, l = values == null ? 0 : values.length; i < l; ++i) {
            if (builder == null) {
                builder = new StringBuilder(l * 10);
            }
            builder.append(values[i]).append(split);
        }
        if ((builder != null) && builder.length() > 0) {
            builder.setLength(builder.length() - split.length());
        }
        return builder != null ? builder.toString() : join;
    }

    public static String join(long[] values, String split) {
        String join = null;
        StringBuilder builder = null;
        for (int i = 0, l = values == null ? 0 : values.length; i < l; ++i) {
            if (builder == null) {
                builder = new StringBuilder(l * 10);
            }
            builder.append(values[i]).append(split);
        }
        if ((builder != null && builder.length() > 0)) {
            builder.setLength(builder.length() - split.length());
        }
        return builder != null ? builder.toString() : join;
    }

    public static String join(Object[] values, String split) {
        String join = null;
        StringBuilder builder = null;
        for (int i = 0, l = values == null ? 0 : values.length; i < l; ++i) {
            if (builder == null) {
                builder = new StringBuilder(l * 20);
            }
            builder.append(values[i]).append(split);
        }
        if (builder != null && builder.length() > 0) {
            builder.setLength(builder.length() - split.length());
        }
        return builder != null ? builder.toString() : join;
    }



    public static String encode(String code) {
        try {
            // Form-style URL encoding, so a space becomes '+'.
            return code == null ? null : URLEncoder.encode(code, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String toUpperCase(String s) {
        try {
            return s == null ? null : s.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Colors the digits that String.format puts in place of the first "%d". The span starts at
     * that placeholder's index, which holds only if no earlier format specifier changes the text
     * length. For example "Only %d left" with 12 colors positions 5–7.
     */
    public static SpannableString formatSpannable(String template, long value, int color) {
        if (template != null) {
            int idx = template.indexOf("%d");
            if (idx != -1) {
                SpannableString ss = new SpannableString(String.format(template, value));
                ss.setSpan(new ForegroundColorSpan(color), idx, idx + Long.toString(value).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return ss;
            } else {
                return new SpannableString(template);
            }
        }
        return null;
    }

    /**
     * The same as the long variant, but the span length is taken from the substituted string.
     */
    public static SpannableString formatSpannable(String template, String value, int color) {
        if (template != null) {
            int idx = template.indexOf("%s");
            if (idx != -1) {
                SpannableString ss = new SpannableString(String.format(template, value));
                ss.setSpan(new ForegroundColorSpan(color), idx, idx + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return ss;
            } else {
                return new SpannableString(template);
            }
        }
        return null;
    }

    public static boolean isValidEmail(String email) {
        return isBlank(email) ? false : EAMIL_PATTERN2.matcher(email).matches();
    }



    /**
     * Returns the part before the first '_' or, if there is none, before the first '-':
     * "zh-Hant-TW" gives "zh". Text with no separator, such as plain "en", returns def.
     */
    public static String getLanguage(String cc, String def) {
        if (cc == null) {
            return def;
        }
        int index = cc.indexOf('_');
        if (index == -1) {
            index = cc.indexOf('-');
        }
        return index != -1 ? cc.substring(0, index) : def;
    }

    /**
     * Returns everything after the first separator, so "zh-Hant-TW" gives "Hant-TW", not just the
     * region.
     */
    public static String getCountry(String cc, String def) {
        if (cc == null) {
            return def;
        }
        int index = cc.indexOf('_');
        if (index == -1) {
            index = cc.indexOf('-');
        }
        return index == -1 ? def : cc.substring(index + 1);

    }

    /**
     * Inserts ch after every index characters but never after the last one: "123456" with 4 and "
     * " gives "1234 56". An index of 1 or less puts ch between every pair of characters.
     */
    public static String insert(String snumber, int index, String ch) {
        StringBuilder builder = new StringBuilder();
        int cs = (snumber == null ? 0 : snumber.length());
        for (int i = 0, v = 0; i < cs; ++i) {
            builder.append(snumber.charAt(i));
            if (++v >= index && i < cs - 1) {
                builder.append(ch);
                v = 0;
            }
        }
        return builder.toString();
    }

    public static String formatHas(String serviceName, String dateString) {
        int idx = serviceName == null ? -1 : serviceName.indexOf("%s");
        // The text is formatted only when it contains "%s". Otherwise it is returned untouched,
        // which also avoids String.format on other '%' text.
        return (idx != -1 ? String.format(serviceName, dateString) : serviceName);
    }

    /**
     * Builds a one-line summary of a Status with its type, completion flag and the payload fields
     * id, regid and exp_secs. A null status gives "".
     */
    public static String format(Status status) {
        if (status == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(400);
        b.append("_type").append(": ").append(status.get_type());
        b.append(", _complete").append(": ").append(status.get_complete());
        b.append(", _payload_id").append(": ").append(Objs.getLong(status.getPayload(), "id"));
        b.append(", _payload_regid").append(": ").append(Objs.getString(status.getPayload(), "regid"));
        b.append(", _payload_exp_secs").append(": ").append(Objs.getLong(status.getPayload(), "exp_secs"));
        return b.toString();
    }


    public static SpannableString buildSpannable(String bookingNo, String text, int color) {
        // A null bookingNo yields an empty SpannableString. Only the first occurrence of text is
        // colored.
        SpannableString ss = new SpannableString(def(bookingNo));
        if (isNotBlank(bookingNo) && isNotBlank(text)) {
            int index = bookingNo.indexOf(text);
            if (index != -1) {
                ss.setSpan(new ForegroundColorSpan(color), index, index + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    public static String def(String v) {
        return v == null ? "" : v;
    }
}
