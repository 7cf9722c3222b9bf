package com.selmelio.android.utils;

public class StringUtil {

    /**
     * Whitespace counts as content here; see isBlank.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Also true for a string of whitespace only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
