package common;

import com.uvc.database.AbstractDatabaseObject;
import com.uvc.database.ParamInterface;
import com.uvc.utils.LocaleUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Date;

/**
 * The repeat rule of an appointment (one row of the recurrence table).
 * type: 0 none, 1 weekly, 2 monthly on a weekday position, 3 monthly on a date, 4 yearly,
 * 5 daily. interval: every n units; for type 2 the week of the month (0 to 3 first to fourth,
 * 4 last). dayMask: for type 1 one bit per weekday (bit 0 Sunday); for type 2 the weekday
 * (0 Sunday to 6). monthInterval: every n months for type 2.
 */
public class Recurrence extends AbstractDatabaseObject {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    private static final String[] FIELDS =
        {"Code", "Frequency", "Interval", "WeekdayMask", "WeekInterval", "HasRepeatEnd", "RepeatUntil"};

    public int code;
    public int type;
    public short interval;
    public short dayMask;
    public short monthInterval;
    public boolean hasEndDate;
    public Date patternEndDate;

    public Recurrence() {
        super(FIELDS);
    }

    /** Writes the row's fields as parameters start, start + 1, ... in the order of FIELDS. */
    public void setParamValues(ParamInterface params, int start) {
        int i = start;
        params.setParamValue(i++, code);
        params.setParamValue(i++, (short) type);
        params.setParamValue(i++, interval);
        params.setParamValue(i++, dayMask);
        params.setParamValue(i++, monthInterval);
        params.setParamValue(i++, (short) (hasEndDate ? 1 : 0));
        params.setParamValue(i++, hasEndDate ? patternEndDate : null, false);
    }

    /** The rule in words, e.g. "Every 2 week(s) on Mon, Thu until 6/30/25". */
    public String getRepeatText() {
        int every = interval > 0 ? interval : 1;
        String text;
        switch (type) {
            case 1:
                text = words("Every_%1_week(s)_on_%2", every, weekdays());
                break;
            case 2:
                text = words("The_%1_%2_of_every_%3_month(s)", position(), weekday(dayMask))
                    .replace("%3", Integer.toString(monthInterval > 0 ? monthInterval : 1));
                break;
            case 3:
                text = words("Every_%1_month(s)", every, null);
                break;
            case 4:
                text = words("Every_%1_year(s)", every, null);
                break;
            case 5:
                text = words("Every_%1_day(s)", every, null);
                break;
            default:
                return LocaleUtils.getString(BUNDLE, "None");
        }
        if (hasEndDate && patternEndDate != null) {
            text += ' ' + LocaleUtils.getString(BUNDLE, "until_%1")
                .replace("%1", DateFormat.getDateInstance(DateFormat.SHORT).format(patternEndDate));
        }
        return text;
    }

    private static String words(String key, Object first, String second) {
        String text = LocaleUtils.getString(BUNDLE, key).replace("%1", String.valueOf(first));
        return second == null ? text : text.replace("%2", second);
    }

    private String weekdays() {
        StringBuilder sb = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            if ((dayMask & (1 << day)) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(weekday(day));
            }
        }
        return sb.toString();
    }

    private static String weekday(int day) {
        // DateFormatSymbols counts Sunday as 1.
        return DateFormatSymbols.getInstance().getShortWeekdays()[(day % 7 + 7) % 7 + 1];
    }

    private String position() {
        String[] keys = {"first", "second", "third", "fourth", "last"};
        return LocaleUtils.getString(BUNDLE, keys[interval >= 0 && interval < 5 ? interval : 0]);
    }
}
