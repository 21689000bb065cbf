// Stand-in for the host framework's DatabaseUtils (com.uvc.database): parses a date written in
// the database's text form, "yyyy-MM-dd HH:mm[:ss[.SSS]]" (a 'T' may stand for the space).
package com.uvc.database;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatabaseUtils {

    private static final String[] PATTERNS =
        {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private DatabaseUtils() {
    }

    /** Returns null when the text is in none of the forms. */
    public static Date parseDbDateString(String text) {
        String s = text.trim().replace('T', ' ');
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = format.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        return null;
    }
}
