// Stand-in for the host framework's TimeZoneUtils (com.uvc.utils): the table of time zones an
// appointment's zone index points into (index 0 is the local zone, the order matches the
// "TimeZoneText" names) and offsets between zones.
package com.uvc.utils;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeZoneUtils {
    public static final String[] zoneIds = {
        TimeZone.getDefault().getID(),
        "Pacific/Midway", "Pacific/Honolulu", "America/Anchorage", "America/Los_Angeles",
        "America/Denver", "America/Phoenix", "America/Chicago", "America/Mexico_City",
        "America/New_York", "America/Caracas", "America/Halifax", "America/St_Johns",
        "America/Sao_Paulo", "America/Argentina/Buenos_Aires", "Atlantic/Azores", "GMT",
        "Europe/London", "Europe/Paris", "Europe/Berlin", "Africa/Lagos", "Europe/Athens",
        "Africa/Cairo", "Europe/Helsinki", "Europe/Moscow", "Asia/Tehran", "Asia/Dubai",
        "Asia/Kabul", "Asia/Karachi", "Asia/Kolkata", "Asia/Kathmandu", "Asia/Dhaka",
        "Asia/Bangkok", "Asia/Shanghai", "Asia/Singapore", "Asia/Tokyo", "Australia/Adelaide",
        "Australia/Brisbane", "Australia/Sydney", "Pacific/Noumea", "Pacific/Auckland",
        "Pacific/Tongatapu"
    };
    /** The same table under the other names the callers use. */
    public static final String[] TIME_ZONE_IDS = zoneIds;
    public static final String[] timeZoneIds = zoneIds;

    private TimeZoneUtils() {
    }

    /** Minutes to add to a wall-clock time of zone from to show it in zone to, at the given instant. */
    public static int getOffsetMinutes(String from, String to, Calendar at) {
        long t = at.getTimeInMillis();
        return (TimeZone.getTimeZone(to).getOffset(t) - TimeZone.getTimeZone(from).getOffset(t)) / 60000;
    }

    /** Index of the zone id in the table (searched from 1), or 0 (local) when it is not listed. */
    public static int getZoneIndex(String id) {
        for (int i = 1; i < zoneIds.length; i++) {
            if (zoneIds[i].equals(id)) {
                return i;
            }
        }
        return 0;
    }

    public static int getTimeZoneIndex(String id) {
        return getZoneIndex(id);
    }
}
