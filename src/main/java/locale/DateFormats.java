package locale;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The module's locale resources: its text bundles and text lists (read from the class path) and
 * the locale's month names and date and time formats.
 */
public final class DateFormats {

    private static final Map<String, ResourceBundle> BUNDLES = new ConcurrentHashMap<>();

    private DateFormats() {
    }

    /**
     * The named bundle, e.g. "Resources/DayPlanner/LocaleInfo". A key it lacks (or the whole
     * bundle, when it is missing) reads as the key with '_' shown as spaces.
     */
    public static ResourceBundle getBundle(String name) {
        return BUNDLES.computeIfAbsent(name, FallbackBundle::new);
    }

    /**
     * A text list, e.g. "TimeZoneText": the bundle of that name, whose keys are the item numbers
     * 0, 1, 2 ...; an unknown list is empty.
     */
    public static String[] getStringArray(String name) {
        ResourceBundle list = ((FallbackBundle) getBundle(name)).base;
        if (list == null) {
            return new String[0];
        }
        List<String> keys = new ArrayList<>(list.keySet());
        keys.sort(Comparator.comparingInt(Integer::parseInt));
        String[] items = new String[keys.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(keys.get(i));
        }
        return items;
    }

    /** The twelve month names: style 0 the full names, any other style the short ones. */
    public static String[] getMonthNames(int style) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] names = style == 0 ? symbols.getMonths() : symbols.getShortMonths();
        return Arrays.copyOf(names, 12);
    }

    /** The locale's texts for before and after noon. */
    public static String[] getAmPmStrings() {
        return DateFormatSymbols.getInstance().getAmPmStrings();
    }

    /** The locale's date pattern of the DateFormat style (0 full to 3 short), e.g. "M/d/yy". */
    public static String getPattern(int style) {
        DateFormat format = DateFormat.getDateInstance(style);
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "M/d/yyyy";
    }

    /** The locale's short date format, or with date false its short time format. */
    public static DateFormat getFormat(boolean date) {
        return date ? DateFormat.getDateInstance(DateFormat.SHORT) : DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    /** Date and time; longDate spells the date out, otherwise it is short. */
    public static DateFormat getDateTimeFormat(boolean longDate) {
        return DateFormat.getDateTimeInstance(longDate ? DateFormat.LONG : DateFormat.SHORT, DateFormat.SHORT);
    }

    /** A day without time: the short weekday and the day of the month, e.g. "Tue 14". */
    public static DateFormat getDayFormat() {
        return new SimpleDateFormat("EEE d");
    }

    /** A bundle that answers every key: missing ones as the key with '_' shown as spaces. */
    private static final class FallbackBundle extends ResourceBundle {
        final ResourceBundle base;

        FallbackBundle(String name) {
            ResourceBundle found;
            try {
                found = ResourceBundle.getBundle(name);
            } catch (MissingResourceException e) {
                found = null;
            }
            base = found;
        }

        @Override
        protected Object handleGetObject(String key) {
            if (base != null && base.containsKey(key)) {
                return base.getObject(key);
            }
            return key.replace('_', ' ');
        }

        @Override
        public Enumeration<String> getKeys() {
            return base != null ? base.getKeys() : Collections.emptyEnumeration();
        }
    }
}
