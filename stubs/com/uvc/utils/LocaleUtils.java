// Stand-in for the host framework's LocaleUtils (com.uvc.utils): localized strings from the
// resource bundles on the class path, and the locale's date formats and orientation.
package com.uvc.utils;

import java.awt.ComponentOrientation;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class LocaleUtils {
    private static final String DEFAULT_BUNDLE = "Resources/LocaleInfo";

    private LocaleUtils() {
    }

    /** The text of key in the named bundle; a missing bundle or key gives the key with '_' as spaces. */
    public static String getString(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key.replace('_', ' ');
        }
    }

    public static String getString(String key) {
        return getString(DEFAULT_BUNDLE, key);
    }

    /** The key code of the first letter of the text stored under key + suffix. */
    public static int getMnemonic(String key, String suffix) {
        String text = getString(key + suffix);
        return text.isEmpty() ? 0 : KeyEvent.getExtendedKeyCodeForChar(text.charAt(0));
    }

    public static DateFormat getDateFormat(int style) {
        return DateFormat.getDateInstance(style);
    }

    public static DateFormat getFormat(int style) {
        return getDateFormat(style);
    }

    public static DateFormat getDateTimeFormat() {
        return DateFormat.getDateTimeInstance();
    }

    public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
    }

    public static ComponentOrientation getComponentOrientation() {
        return ComponentOrientation.getOrientation(Locale.getDefault());
    }

    public static ComponentOrientation getOrientation() {
        return getComponentOrientation();
    }
}
