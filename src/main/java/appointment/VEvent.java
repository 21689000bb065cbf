/*
 * Holds one calendar event as raw property strings and converts it to and from text and program
 * values. parse splits a text block into unfolded logical lines and fills the fields, decoding
 * SUMMARY, DESCRIPTION, LOCATION and CATEGORIES. serialize writes the fields back as CRLF-ended
 * lines, optionally wrapped in calendar begin and end lines. parseRecurrence turns the stored
 * rrule, in either the FREQ= form or a short form, into a Recurrence, and buildRule writes that
 * short form from numeric settings. applyDuration adds the stored DURATION to a Calendar, and the
 * category methods map categories to a position in a localized list.
 */
package appointment;

import common.Recurrence;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;
import locale.DateFormats;

import java.util.Calendar;

public class VEvent {
	/**
	 * Read only by encodeProperty: when set, text is quoted-printable encoded as UTF-8 and the
	 * property gains CHARSET=UTF-8.
	 */
	boolean useUtf8 = false;
    String uid,
            summary,
            location,
            dtStart,
            dtEnd,
            duration,
            tzid;

    /**
     * parse resets this to 1 and passes 1 as the fallback when the PRIORITY value does not parse.
     */
    int priority;
    String reserved,
            categories,
            description,
            created,
            rrule,
            method,
            organizer,
            attendee,
            dtStamp,
            classification;

    void setPriority(int Priority) { priority = Priority; }
    int getPriority() { return priority; }

    void setCategory(int category) {
        // category is a position in the localized list, so a value outside it throws
        // ArrayIndexOutOfBoundsException.
        categories = DateFormats.getStringArray("AppointmentCategoryText")[category];
    }

    /**
     * Returns the list position that matches categories ignoring case, or 7 when categories is
     * null or matches no entry.
     */
    int getCategory() {
        if (categories == null)
            return 7;

        String[] catList = DateFormats.getStringArray("AppointmentCategoryText");
        for (int a=0; a<catList.length; a++) {
            if (categories.equalsIgnoreCase(catList[a]))
                return a;
        }
        return 7;
    }

    /**
     * Every field of rule is cleared first, so a null rrule leaves type 0. Type codes are 1
     * weekly, 2 monthly by weekday, 3 monthly by date, 4 yearly and 5 daily. For type 2, interval
     * holds the week of the month (0 to 4, where 4 is the last week), dayMask a single day index
     * and monthInterval the months between repeats. For the other types, interval is the repeat
     * step and dayMask a bit set with bit 0 for Sunday.
     */
    void parseRecurrence(Recurrence rule) {
        rule.type = 0;
        rule.interval = 0;
        rule.dayMask = 0;
        rule.monthInterval = 0;
        rule.hasEndDate = false;
        rule.patternEndDate = null;
        if (this.rrule == null)
            return;

        // iCalendar rules, e.g.:
        // RRULE:FREQ=DAILY;COUNT=39;INTERVAL=1;UNTIL=20030621T000000Z
        // RRULE:FREQ=MONTHLY;BYDAY=4TU;COUNT=6;INTERVAL=1
        if (this.rrule.indexOf("FREQ=") != -1) {
            int a, b;
            // Marks a yearly rule with BYDAY. It is stored as monthly by weekday, so its interval
            // must be scaled to months.
            boolean y = false;
            String[] elements = StringUtils.split(this.rrule, ';');
            for (a=0; a<elements.length; a++) {
                if (elements[a].indexOf("FREQ=") != -1) {
                    if (elements[a].indexOf("DAILY") != -1)
                        rule.type = 5;
                    else if (elements[a].indexOf("WEEKLY") != -1)
                        rule.type = 1;
                    else if (elements[a].indexOf("MONTHLY") != -1) {
                        // Looks at the whole rule rather than this element, because BYDAY is a
                        // separate element.
                        if (this.rrule.indexOf("BYDAY=") != -1)
                            rule.type = 2;
                        else
                            rule.type = 3;
                    }
                    else if (elements[a].indexOf("YEARLY") != -1) {
                        if (this.rrule.indexOf("BYDAY=") != -1) {
                            rule.type = 2;
                            y = true;
                        }
                        else
                            rule.type = 4;
                    }
                }
                // INTERVAL is routed by rule.type and y, so it is only placed right when FREQ
                // comes earlier in the rule. For example, "FREQ=YEARLY;BYDAY=2SU;INTERVAL=2" gives
                // type 2 and monthInterval 24.
                if ((b = elements[a].indexOf("INTERVAL=")) != -1) {
                    // b+9 skips "INTERVAL=", and 1 is the fallback for a value that does not
                    // parse.
                    short i = (short)NumberUtils.parseInt(elements[a].substring(b+9), 1);
                    if (y)  // Convert a year interval into month interval
                        i *= 12;
                    if (rule.type == 2)
                        rule.monthInterval = i;
                    else
                        rule.interval = i;
                }
                if ((b = elements[a].indexOf("BYDAY=")) != -1) {
                    String[] days = StringUtils.split(elements[a].substring(b+6), ',');
                    if (rule.type == 2) {
                        // Only the first BYDAY entry counts here. "-1" maps to week 4 (the last),
                        // 2 to 1, 3 to 2 and 4 to 3; any other prefix, such as 1, leaves week 0.
                        // "2SU" gives interval 1 and dayMask 0.
                        if (days[0].indexOf("-1") != -1)
                            rule.interval = 4;
                        else if (days[0].indexOf('2') != -1)
                            rule.interval = 1;
                        else if (days[0].indexOf('3') != -1)
                            rule.interval = 2;
                        else if (days[0].indexOf('4') != -1)
                            rule.interval = 3;
                        // Stores the day's index 0 to 6, not a bit, because type 2 names a single
                        // weekday.
                        for (short c=0; c<7; c++) {
                            if (days[0].indexOf(dayCodes[c]) != -1) {
                                rule.dayMask = c;
                                break;
                            }
                        }
                    }
                    else {
                        // Each listed day sets its bit, so "MO,WE" sets bits 1 and 3 and gives
                        // dayMask 10.
                        for (int i=0; i<days.length; i++) {
                            for (int c=0; c<7; c++) {
                                if (days[i].indexOf(dayCodes[c]) != -1) {
                                    rule.dayMask |= 1 << c;
                                    break;
                                }
                            }
                        }
                    }
                }
                if ((b = elements[a].indexOf("UNTIL=")) != -1) {
                    rule.hasEndDate = true;
                    // The UNTIL value is always parsed in GMT, whether or not it ends in Z.
                    rule.patternEndDate = StringUtils.parseDate(elements[a].substring(b+6), "GMT");
                }
            }
            // COUNT and any other element are ignored; the short-form parsing below is only for
            // rules without FREQ=.
            return;
        }

        // Short form: D, W, MD, MP, YD or YM followed by the interval
        int space = this.rrule.indexOf(' ');
        // A rule without a space, such as "D1", is read to its end; shorter ones leave the rule empty.
        if (space == -1) {
            if (this.rrule.length() < 2)
                return;
            // space now marks the end of the interval digits in either case.
            space = this.rrule.length();
        }

        // "D2" gives type 5 with interval 2.
        if (this.rrule.charAt(0) == 'D') {
            rule.interval = (short)NumberUtils.parseInt(this.rrule.substring(1,space), 1);
            rule.type = 5;
        }
        else if (this.rrule.charAt(0) == 'W') {
            // After the interval, each space-separated token is compared exactly with dayCodes.
            // Tokens that are not day codes, such as an end date, set no bit, so "W1 MO WE" gives
            // dayMask 10.
            rule.interval = (short)NumberUtils.parseInt(this.rrule.substring(1,space), 1);
            int start = space + 1;
            do {
                space = this.rrule.indexOf(' ', start);
                String day;
                if (space == -1)
                    day = start > this.rrule.length() ? "" : this.rrule.substring(start);
                else
                    day = this.rrule.substring(start,space);
                start = space + 1;
                for (int a=0; a<7; a++) {
                    if (dayCodes[a].equals(day)) {
                        rule.dayMask |= (1 << a);
                        break;
                    }
                }
            } while (space != -1);
            rule.type = 1;
        }
        else if (this.rrule.charAt(0) == 'M'  &&  this.rrule.charAt(1) == 'D') {
            rule.interval = (short)NumberUtils.parseInt(this.rrule.substring(2,space), 1);
            rule.type = 3;
        }
        else if (this.rrule.charAt(0) == 'Y'  &&  (this.rrule.charAt(1) == 'D'  ||  this.rrule.charAt(1) == 'M')) {
            rule.interval = (short)NumberUtils.parseInt(this.rrule.substring(2,space), 1);
            rule.type = 4;
        }
        else if (this.rrule.charAt(0) == 'M'  &&  this.rrule.charAt(1) == 'P') {
            // For "MP1 2+ TU": monthInterval is 1; '+' sits at 5, so the digit before it, 2, gives
            // week 1; the day starts two past the sign, giving "TU" and dayMask 2.
            rule.monthInterval = (short)NumberUtils.parseInt(this.rrule.substring(2,space), 1);
            // A '-' anywhere in the rule means the last week, stored as 4.
            space = this.rrule.indexOf('-');
            if (space != -1)
                rule.interval = 4;
            else {
                space = this.rrule.indexOf('+');
                // With neither sign the method returns here, leaving type 0 but monthInterval set.
                if (space == -1)
                    return;
                rule.interval = (short)(NumberUtils.parseInt(""+this.rrule.charAt(space-1), 1) - 1);
            }
            // Skips the sign and the following space to reach the day code.
            int end = space += 2;
            space = this.rrule.indexOf(' ', end);
            String day;
            if (space == -1)
                day = this.rrule.substring(end);
            else
                day = this.rrule.substring(end,space);
            for (short a=0; a<7; a++) {
                if (dayCodes[a].equals(day)) {
                    rule.dayMask = a;
                    break;
                }
            }
            rule.type = 2;
        }
        // The last space-separated token can end the pattern. A '#' count is read and discarded. A
        // token of 8 or more characters is an end date, for example "D1 20030621T000000Z", and is
        // parsed in GMT when StringUtils.isUtc accepts it. Tokens of 2 to 7 characters, such as a
        // day code, are ignored.
        rule.hasEndDate = false;
        space = this.rrule.lastIndexOf(' ');
        if (space == -1)
            return;
        String str = this.rrule.substring(space+1).trim();
        if (str.length() < 2)
            return;
        if (str.charAt(0) == '#') {
            // the value after '#' is parsed but not kept
            NumberUtils.parseInt(str.substring(1), 0);
        }
        else if (str.length() >= 8) {    // UNTIL, recurrence stops on this date
            rule.hasEndDate = true;
            rule.patternEndDate = StringUtils.parseDate(str, StringUtils.isUtc(str) ? "GMT" : null);
        }
    }

    /**
     * Writes the short form that parseRecurrence reads back. type uses the same codes as
     * rule.type (1 weekly, 2 monthly by weekday, 3 monthly by date, 4 yearly, 5 daily); any
     * other type leaves rrule null and nothing is appended.
     */
    void buildRule(int type, int preteen, int forteen, int q, boolean r, Calendar s, Calendar t, boolean u) {
        rrule = null;
        if (type == 1) {
            // preteen is the interval and forteen a day bit mask with bit 0 for Sunday, so preteen
            // 2 with forteen 10 writes "W2 MO WE".
            rrule = "W";
            rrule += Integer.toString(preteen);
            for (int a=0, b=1; a<7; a++, b<<=1)
                if ((forteen & b) > 0)
                    rrule += ' ' + dayCodes[a];
        }
        else if (type == 3) {
            rrule = "MD";
            rrule += Integer.toString(preteen);
            // With u set, the day of the month of t is appended, followed by '+'.
            if (u)
                rrule += ' ' + Integer.toString(t.get(Calendar.DAY_OF_MONTH)) + '+';
        }
        else if (type == 4) {
            if (u) {
                rrule = "YD";
                rrule += Integer.toString(preteen);
            }
            else {
                rrule = "YM";
                rrule += Integer.toString(preteen);
                // Calendar.MONTH counts from 0, so 1 is added to write January as 1.
                rrule += ' ' + Integer.toString(t.get(Calendar.MONTH)+1);
            }
        }
        else if (type == 5) {
            rrule = "D";
            rrule += Integer.toString(preteen);
        }
        else if (type == 2) {
            // q is the month interval, preteen the week index and forteen a day index. Week 4
            // writes "1-" for the last week, and any other week writes preteen+1 and '+'. q 1,
            // preteen 1 and forteen 2 write "MP1 2+ TU", which parseRecurrence reads back as week
            // 1, day 2.
            rrule = "MP";
            rrule += Integer.toString(q);
            if (preteen == 4)
                rrule += " 1-";
            else
                rrule += ' ' + Integer.toString(preteen+1) + '+';
            rrule += ' ' + dayCodes[forteen];
        }
        // With r set, s is appended as an end date. Otherwise u appends "#0", a count that
        // parseRecurrence reads and discards.
        if (rrule != null) {
            if (r)
                rrule += ' ' + StringUtils.formatDate(s, true);
            else if (u)
                rrule += " #0";
        }
    }

    /**
     * Digits run from start up to each letter, and that letter names the unit. "P1DT3H" adds 1
     * day, then 3 hours; the letter 'T' has no digits before it, so parseInt throws and the catch
     * skips it. A leading '-' skips "-P" and negates every amount. 'M' is always read as minutes,
     * and any other letter adds nothing.
     */
    void applyDuration(Calendar cal) {
        if (this.duration == null)
            return;

        // P10D, P1DT3H, PT3H30M, P2D
        // -PnW, -PnDTnHnMnS
        boolean negative = duration.startsWith("-");
        int start = negative ? 2 : 1;
        for (int a=start; a<duration.length(); a++) {
            if (Character.isDigit(duration.charAt(a)))
                continue;
            try {
                int num = Integer.parseInt(duration.substring(start,a));
                if (negative)
                    num = -num;
                if (duration.charAt(a) == 'W')
                    cal.add(Calendar.DATE, num * 7);
                if (duration.charAt(a) == 'D')
                    cal.add(Calendar.DATE, num);
                if (duration.charAt(a) == 'H')
                    cal.add(Calendar.HOUR, num);
                if (duration.charAt(a) == 'M')
                    cal.add(Calendar.MINUTE, num);
            }
            catch (Throwable e) {
            }
            // Restarts after every letter, including ones that failed to parse, so the digits of
            // the next unit are read alone.
            start = a + 1;
        }
    }

// Handle quoted-printable format:

    private static boolean isSoftBreak(String source, int i) {
        // Walks back from i over CR, LF and spaces, and reports whether the last other character
        // is '=', a quoted-printable soft line break. The walk stops at index 0.
        int j = i;
        while (j > 0) {
            if (source.charAt(j) != '\r' &&
                source.charAt(j) != '\n' &&
                source.charAt(j) != ' ')
                break;
            j--;
        }
        return source.charAt(j) == '=';
    }

    /**
     * Returns the index of the line feed that ends the logical line beginning at start, or -1 when
     * no line feed remains. A following line is joined when it is empty, starts with a space, or
     * comes after a line ending in a soft break. Lines are only considered up to a line feed, so
     * trailing text without one is never joined.
     */
    private int findFoldEnd(String source, int start) {
        int i = source.indexOf('\n', start);
        if (i != -1) {
            int j = i + 1;
            boolean hadSoftbreak = isSoftBreak(source, i);
            int next;
            while ((next = source.indexOf('\n', j)) != -1) {
                String sub = source.substring(j, next);
                if (sub.length() > 0 && sub.charAt(0) != ' ' && !hadSoftbreak)
                    break;          // i still points to the last end of line
                i = next;
                j = i + 1;
                hadSoftbreak = isSoftBreak(source, i);
            }
        }
        return i;
    }

    private String encodeProperty(String name, String value, boolean override) {
        // Without override, the value is written plainly with StringUtils.SPECIAL_CHARS
        // backslash-escaped.
        if (override == false)
            return name + ":" + StringUtils.escape(value, StringUtils.SPECIAL_CHARS, '\\');

        String encoded = StringUtils.encodeQuotedPrintable(value, useUtf8, true, true);
        String cs;
        // When encoding changed nothing, the plain ':' separator is used, so no ENCODING parameter
        // is written.
        if (encoded.equals(value)) {
            cs = ":";
		} else if (useUtf8) {
			cs = ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:";
        } else {
			cs = ";ENCODING=QUOTED-PRINTABLE:";
		}

        return name + cs + encoded;
    }

    private static String decodeProperty(String property, String value) {
		// The parameters are looked for in the whole property line, value included.
		boolean utf8 = (property.indexOf("CHARSET=UTF-8") != -1);
        // the raw bytes are held as ISO-8859-1 characters; reread them as UTF-8 when needed
        try {
            byte[] bval = value.getBytes("ISO-8859-1");
            // Rereads as UTF-8 also when the bytes already form valid UTF-8 according to
            // StringUtils.isUtf8, even without a CHARSET parameter.
            if (utf8 || StringUtils.isUtf8(bval, 0, bval.length))
                value = new String(bval, "UTF-8");
        }
        catch (Throwable e) {
		}

        if (property.indexOf("ENCODING=QUOTED-PRINTABLE") == -1)
                return StringUtils.unescape(value, (char)0x5C, true);    // \, only
        try {
            value = StringUtils.decodeQuotedPrintable(value, utf8);
            return value;
        }
        catch (Throwable e) {
			// A value that fails to decode is logged and comes back as an empty string.
			UVCLogger.log(e, null, true);
		}
		return "";
    }

    /**
     * Every field is reset first, so properties absent from str end with summary and location
     * empty, priority 1 and the rest null.
     */
    public void parse(String str) {
        int end, start = 0;
        String tmp, property, content;
		end = str.length();

		uid = null;
        summary = "";
        location = "";
        dtStart = null;
        dtEnd = null;
        duration = null;
        attendee = null;
        priority = 1;
        reserved = null;
        categories = null;
        description = null;
        created = null;
        rrule = null;
        tzid = null;
        classification = null;
        method = null;
        organizer = null;
        dtStamp = null;

        while ((end = findFoldEnd(str, start)) != -1) {
            tmp = str.substring(start, end).trim();
            // The content is everything after the first colon. With no colon, indexOf gives -1, so
            // the whole line is kept.
            content = tmp.substring(tmp.indexOf(':') + 1);
            property = tmp;
            int b;

            // Properties are matched by prefix; lines such as BEGIN and END, or any other unknown
            // name, fall through and are ignored.
            if (tmp.startsWith("SUMMARY")) {
                summary = decodeProperty(property, content);
            }
            else if (tmp.startsWith("DTSTART")) {
                dtStart = content;
                // TZID is taken from "TZID=" up to the first colon, the one that starts the value.
                if ((b = property.indexOf("TZID=")) != -1)
                    tzid = property.substring(b + 5, property.indexOf(':'));
            }
            else if (tmp.startsWith("DTEND")) {
                dtEnd = content;
            }
            else if (tmp.startsWith("DURATION")) {
                duration = content;
            }
            else if (tmp.startsWith("DCREATED")) {
                created = content;
            }
            else if (tmp.startsWith("DESCRIPTION")) {
                description = decodeProperty(property, content);
            }
            else if (tmp.startsWith("LOCATION")) {
                location = decodeProperty(property, content);
            }
            else if (tmp.startsWith("CLASS")) {
                classification = content;
            }
            else if (tmp.startsWith("CATEGORIES")) {
                categories = decodeProperty(property, content);
            }
            else if (tmp.startsWith("PRIORITY")) {
                priority = NumberUtils.parseInt(content, 1);
            }
            else if (tmp.startsWith("RRULE")) {
                rrule = content.trim();
            }
            else if (tmp.startsWith("UID")) {
                uid = content;
            }
            else if (tmp.startsWith("METHOD")) {
                method = content;
            }
            else if (tmp.startsWith("ATTENDEE")) {
                attendee = content;
            }
            else if (tmp.startsWith("ORGANIZER")) {
                organizer = content;
            }
            else if (tmp.startsWith("DTSTAMP")) {
                dtStamp = content;
            }

            start = end + 1;      // skip the line feed
        }
    }

    /**
     * Returns the opening BEGIN:VCALENDAR, PRODID and VERSION:1.0 lines, each ending in CRLF;
     * serialize closes them with END:VCALENDAR.
     */
    public static String calendarHeader() {
        return "BEGIN:VCALENDAR\r\nPRODID:-//Acme Calendar Works//Planner 3.5//EN\r\nVERSION:1.0\r\n";
    }

    /**
     * addHeader wraps the event in the calendar lines and adds METHOD. encodeText is passed to
     * encodeProperty as its override flag. SUMMARY, DTSTART and PRIORITY are always written; the
     * other properties are written only when set.
     */
    public String serialize(boolean addHeader, boolean encodeText) {
        StringBuilder result = new StringBuilder();

        if (addHeader) {
            result.append(calendarHeader());
            if (method != null)
                result.append("METHOD:").append(method).append("\r\n");
        }

        result.append("BEGIN:VEVENT\r\n");
        if (attendee != null && attendee.length() > 0)
            result.append("ATTENDEE:").append(attendee).append("\r\n");
        if (organizer != null && organizer.length() > 0)
            result.append("ORGANIZER:").append(organizer).append("\r\n");
        result.append(encodeProperty("SUMMARY", summary, encodeText)).append("\r\n");
        // The time zone goes back as a DTSTART parameter, the same place parse reads it from.
        if (tzid != null)
            result.append("DTSTART;TZID=").append(tzid).append(":").append(dtStart).append("\r\n");
        else
            result.append("DTSTART:").append(dtStart).append("\r\n");
        if (dtEnd != null)
            result.append("DTEND:").append(dtEnd).append("\r\n");
        if (duration != null)
            result.append("DURATION:").append(duration).append("\r\n");
        if (created != null)
            result.append("DCREATED:").append(created).append("\r\n");

        if (description != null && description.length() > 0)
            result.append(encodeProperty("DESCRIPTION", description, encodeText)).append("\r\n");
        if (location != null && location.length() > 0)
            result.append(encodeProperty("LOCATION", location, encodeText)).append("\r\n");
        if (categories != null && categories.length() > 0)
            result.append(encodeProperty("CATEGORIES", categories, encodeText)).append("\r\n");
        if (rrule != null && rrule.length() > 0)
            result.append("RRULE:").append(rrule).append("\r\n");
        if (uid != null && uid.length() > 0)
            result.append("UID:").append(uid).append("\r\n");
        result.append("PRIORITY:").append(priority).append("\r\n");
        if (dtStamp != null && dtStamp.length() > 0)
            result.append("DTSTAMP:").append(dtStamp).append("\r\n");
        if (classification != null && classification.length() > 0)
            result.append("CLASS:").append(classification).append("\r\n");

        result.append("END:VEVENT\r\n");
        if (addHeader)
            result.append("END:VCALENDAR\r\n\r\n");
        return result.toString();
    }

    /**
     * Index 0 is Sunday and 6 is Saturday. The index is both the bit position in weekly day masks
     * and the value of a single-day dayMask.
     */
    static final String[] dayCodes = {
        "SU",
        "MO",
        "TU",
        "WE",
        "TH",
        "FR",
        "SA"
    };
}
