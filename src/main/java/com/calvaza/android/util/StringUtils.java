package com.calvaza.android.util;

public class StringUtils {

    /**
     * True for null as well as for "", since callers pass optional intent extras.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
