package common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * One condition of an advanced search: a field, how to compare (matchMode) and the value. Text
 * modes: 0 contains, 1 does not contain, 2 is, 3 is not, 4 starts with, 5 ends with; dates and
 * choices use 2 and 3, dates also 6 (before) and 7 (after). Field 6 is a custom field, named by
 * customName.
 */
public class SearchFilter {

    public int field;
    public int matchMode;
    /** The custom field of field 6. */
    String customName = "";
    /** The text of a text or choice condition. */
    String value = "";
    /** The day of a date condition. */
    Calendar date = new GregorianCalendar();
    /** The index of the chosen value of a choice condition. */
    int choice = 0;

    SearchFilter(int field, int matchMode) {
        this.field = field;
        this.matchMode = matchMode;
    }

    public String getValue() {
        return this.value;
    }

    /** Compares text (null counts as empty) with the value, ignoring case. */
    public boolean matches(String text) {
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
        String v = this.value.toLowerCase(Locale.ROOT);
        switch (this.matchMode) {
            case 1:
                return t.indexOf(v) < 0;
            case 2:
                return t.equals(v);
            case 3:
                return !t.equals(v);
            case 4:
                return t.startsWith(v);
            case 5:
                return t.endsWith(v);
            default:
                return t.indexOf(v) >= 0;
        }
    }

    /** Compares the day of date with the condition's day. */
    public boolean matches(GregorianCalendar date) {
        int day = dayNumber(date);
        int wanted = dayNumber(this.date);
        switch (this.matchMode) {
            case 3:
                return day != wanted;
            case 6:
                return day < wanted;
            case 7:
                return day > wanted;
            default:
                return day == wanted;
        }
    }

    /** Compares the user status held in bits 8-10 of an item's flags with the chosen status. */
    public boolean matches(int flags) {
        int status = (flags >> 8) & 7;
        return this.matchMode == 3 ? status != this.choice : status == this.choice;
    }

    private static int dayNumber(Calendar c) {
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }
}
