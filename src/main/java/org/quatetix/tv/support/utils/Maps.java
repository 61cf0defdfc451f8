package org.quatetix.tv.support.utils;

import java.util.HashMap;
import java.util.Map;

public class Maps {

    public static Map<String, String> of(String... values) {
        int len = values == null ? 0 : values.length;
        // Capacity is at least 10. A repeated key keeps its last value, e.g. of("a","1","a","2")
        // gives {a=2}.
        Map<String, String> map = new HashMap<>(Math.max(10, len));
        // pairs of key, value; a trailing key without value is ignored
        for (int i = 0; i < len && ++i < len; ++i) {
            map.put(values[i - 1], values[i]);
        }
        return map;
    }


}
