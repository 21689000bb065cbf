// Stand-in for the host framework's TimeSpan (com.uvc.utils): counts of calendar units between
// two dates (later minus earlier is positive).
package com.uvc.utils;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

public final class TimeSpan {
    private TimeSpan() {
    }

    /** Calendar days from a's day to b's day. */
    public static int spanInDays(Calendar a, Calendar b) {
        return (int) (epochDay(b) - epochDay(a));
    }

    public static int daysBetween(Date a, Date b) {
        return spanInDays(calendar(a), calendar(b));
    }

    /** Whole units from a to b: field is Calendar.YEAR, Calendar.MONTH or a day field. */
    public static int unitsBetween(int field, Date a, Date b) {
        Calendar ca = calendar(a);
        Calendar cb = calendar(b);
        int years = cb.get(Calendar.YEAR) - ca.get(Calendar.YEAR);
        if (field == Calendar.YEAR) {
            return years;
        }
        if (field == Calendar.MONTH) {
            return years * 12 + cb.get(Calendar.MONTH) - ca.get(Calendar.MONTH);
        }
        return spanInDays(ca, cb);
    }

    public static int between(int field, Date a, Date b) {
        return unitsBetween(field, a, b);
    }

    private static Calendar calendar(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private static long epochDay(Calendar c) {
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).toEpochDay();
    }
}
