// Stand-in for the host framework's NumberUtils (com.uvc.utils): lenient integer parsing.
package com.uvc.utils;

public final class NumberUtils {
    private NumberUtils() {
    }

    /** The integer in s (surrounding blanks allowed), or def when s is null or not a number. */
    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
