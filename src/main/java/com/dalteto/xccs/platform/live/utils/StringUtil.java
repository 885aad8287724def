package com.dalteto.xccs.platform.live.utils;

public class StringUtil {

    public static boolean isNotNull(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * The raw (still encoded) value of the query parameter name in url, or "" when it is absent.
     */
    public static String getValueByName(String url, String name) {
        int start = url.indexOf('?');
        if (start < 0) {
            return "";
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }
}
