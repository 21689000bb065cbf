// Stand-in for the host framework's Utils (com.uvc.utils): calendar-day comparisons.
package com.uvc.utils;

import java.util.Calendar;

public final class Utils {
    private Utils() {
    }

    /** Same calendar day (year and day of year). */
    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Exactly 00:00:00.000. */
    public static boolean isMidnight(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
                && c.get(Calendar.SECOND) == 0 && c.get(Calendar.MILLISECOND) == 0;
    }

    /** A date the calendar store can hold: years 1753 to 9999. */
    public static boolean isValidDate(Calendar c) {
        int year = c.get(Calendar.YEAR);
        return c.get(Calendar.ERA) == java.util.GregorianCalendar.AD && year >= 1753 && year <= 9999;
    }
}
