/*
 * Null-tolerant helpers that parse numbers from strings and read values from org.json objects.
 * Parse failures are caught, printed and logged through XLog with TAG, and the method then returns
 * null or the caller's default instead of throwing. They also provide null-aware equality and
 * first-non-null selection.
 */
package org.quatetix.tv.player.utils;

import com.elvishew.xlog.XLog;

import org.quatetix.tv.support.utils.Strs;
import org.json.JSONArray;
import org.json.JSONObject;

public class Objs {
    private static final String TAG = "【Objects】";

    public static String toString(JSONObject jo) {
        // Gives the text "null" for a missing object so log format strings still read sensibly.
        return jo == null ? "null" : jo.toString();
    }

    /**
     * A blank string gives null without logging; a string that does not parse, such as "12a" or "
     * 5" with a leading space, is logged and gives null.
     */
    public static Integer toInteger(String val) {
        try {
            return !Strs.isBlank(val) ? Integer.parseInt(val) : null;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s toInteger(val: %s) exception: %s", TAG, val, e.getMessage()), e);
        }
        return null;
    }

    /**
     * A blank or unparsable value returns the default: toInt("x", 7) returns 7.
     */
    public static int toInt(String val, int default_value) {
        try {
            return !Strs.isBlank(val) ? Integer.parseInt(val) : default_value;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s toInteger(val: %s) exception: %s", TAG, val, e.getMessage()), e);
        }
        return default_value;
    }

    /**
     * Same rules as toInteger, but with long range, so "3000000000" parses here where toInteger
     * would fail.
     */
    public static Long toLong(String val) {
        try {
            return !Strs.isBlank(val) ? Long.parseLong(val) : null;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s toLong(val: %s) exception: %s", TAG, val, e.getMessage()), e);
        }
        return null;
    }

    public static int getInt(JSONObject jo, String key, int default_value) {
        try {
            // A null object returns the default; otherwise optInt returns the default for a
            // missing key or a value it cannot convert.
            return jo != null ? jo.optInt(key, default_value) : default_value;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s getInteger(key: %s) exception: %s, data: %s", TAG, key, e.getMessage(), toString(jo)), e);
        }
        return default_value;
    }

    public static Integer getInteger(JSONObject jo, String key) {
        try {
            // Reading the value as a string lets numeric values and numeric strings both parse; a
            // missing key gives an empty string, which is blank, so the result is null.
            final String val = jo == null ? null : jo.optString(key);
            // A decimal such as 3.5 becomes "3.5", fails parseInt, and is logged as null.
            if (Strs.isNotBlank(val)) return Integer.parseInt(val);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s getInteger(key: %s) exception: %s, data: %s", TAG, key, e.getMessage(), toString(jo)), e);
        }
        return null;
    }

    public static Long getLong(JSONObject jo, String key) {
        try {
            // Same as getInteger, but parsed as a long.
            final String val = jo == null ? null : jo.optString(key);
            if (Strs.isNotBlank(val)) return Long.parseLong(val);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s getLong(key: %s) exception: %s, data: %s", TAG, key, e.getMessage(), toString(jo)), e);
        }
        return null;
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONArray(key);
    }

    public static String getString(JSONObject jo, String key) {
        // Only a null object gives null; optString returns an empty string for a missing key.
        return jo == null ? null : jo.optString(key);
    }

    public static String[] getStringAsArray(JSONObject jo, String key) {
        final String val = jo == null ? null : jo.optString(key);
        // Wraps a single non-blank value in a one-element array; a missing or blank value gives
        // null, not an empty array.
        return !Strs.isBlank(val) ? new String[]{val} : null;
    }

    public static String[] getStrings(JSONObject jo, String key) {
        try {
            // Only a JSON array under the key is read; any other value gives null.
            JSONArray ja = jo == null ? null : jo.optJSONArray(key);
            if (ja != null) {
                final String[] vals = new String[ja.length()];
                final int _n = ja.length();
                for (int i = 0; i < _n; i++) {
                    // If any element fails getString, the whole call returns null rather than a
                    // partial array.
                    vals[i] = ja.getString(i);
                }
                return vals;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s getStrings(key: %s) exception: %s, data: %s", TAG, key, e.getMessage(), toString(jo)), e);
        }
        return null;
    }

    public static String getChildString(JSONObject jo, String key, String child_key) {
        // Returns null if the object is null or the key does not hold a nested object; a missing
        // child key gives an empty string.
        jo = jo == null ? null : jo.optJSONObject(key);
        final String val = jo == null ? null : jo.optString(child_key);
        return val;
    }

    public static String getChildsString(JSONObject jo, String key, String child1_key, String child2_key) {
        // Walks two nested objects, and any missing level gives null.
        jo = jo == null ? null : jo.optJSONObject(key);
        JSONObject jo2 = jo == null ? null : jo.optJSONObject(child1_key);
        return jo2 == null ? null : jo2.optString(child2_key);
    }

    public static boolean isEQ(Object a, Object b) {
        return isEQ(a, b, false);
    }

    public static boolean isEQ(Object a, Object b, boolean _default) {
        // Two nulls give _default, one null gives false, and otherwise equals decides: isEQ(null,
        // null) is false, but isEQ(null, null, true) is true.
        return a == null && b == null ? _default : a != null && b != null ? a.equals(b) : false;
    }

    public static int[] splitInts(String val) {
        try {
            if (Strs.isBlank(val)) return null;
            // Splits on bare commas with no trimming, so "1, 2" fails on " 2" and "1,,2" fails on
            // the empty part, and either returns null. A trailing comma, as in "1,2,", is dropped
            // by split and gives [1, 2].
            final String[] strs = val.split(",");
            int[] ints = new int[strs.length];
            for (int i = 0; i < strs.length; i++) {
                ints[i] = Integer.parseInt(strs[i]);
            }
            return ints;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s splitInts(key: %s) exception: %s", TAG, val, e.getMessage()), e);
        }
        return null;
    }

    public static Long[] splitLongs(String val) {
        try {
            if (Strs.isBlank(val)) return null;
            final String[] strs = val.split(",");
            Long[] vals = new Long[strs.length];
            for (int i = 0; i < strs.length; i++) {
                // Any unparsable part makes the whole method return null rather than a partial
                // array.
                vals[i] = Long.parseLong(strs[i]);
            }
            return vals;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s splitLongs(key: %s) exception: %s", TAG, val, e.getMessage()), e);
        }
        return null;
    }

    /**
     * Returns the first non-null argument from left to right by nesting the two-argument form, and
     * null if all are null.
     */
    public static <E> E one(E v1, E v2, E v3) {
        return one(one(v1, v2), v3);
    }

    public static <E> E one(E v1, E v2, E v3, E v4) {
        return one(one(v1, v2, v3), v4);
    }

    public static <E> E one(E v1, E v2, E v3, E v4, E v5) {
        return one(one(v1, v2, v3, v4), v5);
    }

    public static <E> E one(E v1, E v2) {
        // v1 wins whenever it is non-null, even if v2 is also set.
        return v1 == null ? v2 : v1;
    }
}
