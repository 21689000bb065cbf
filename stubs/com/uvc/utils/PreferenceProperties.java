// Stand-in for the host framework's PreferenceProperties (com.uvc.utils): java.util.Properties with
// typed accessors. The leading section argument is null in all the module's calls (plain keys).
package com.uvc.utils;

import java.util.Properties;

public class PreferenceProperties extends Properties {

    public String getString(Object section, String key, String def) {
        return getProperty(key, def);
    }

    public String getString(Object section, String key) {
        return getProperty(key);
    }

    public void setString(Object section, String key, String value) {
        setProperty(key, value);
    }

    /** The stored integer, or def when it is missing or not a number. */
    public int getInt(Object section, String key, int def) {
        return NumberUtils.parseInt(getProperty(key), def);
    }

    public int intProperty(Object section, String key, int def) {
        return getInt(section, key, def);
    }

    public void setInt(Object section, String key, int value) {
        setProperty(key, Integer.toString(value));
    }
}
