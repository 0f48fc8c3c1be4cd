// Stand-in for the promotion library's com.cc.promote.utils.MapUtils: map look-ups with a default.
package com.cc.promote.utils;

import java.util.Map;

public class MapUtils {

    /** The value under key, or defaultValue when map is null or has no value there. */
    public static String getString(Map<String, String> map, String key, String defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        String value = map.get(key);
        return value != null ? value : defaultValue;
    }
}
