/*
 * Loads items for a set of schedules over the narrowest span that covers all of them. It scans
 * each schedule's range, calls CalendarDataCache.runLoadItems with that span and its last argument
 * set to false, and empties the shared results list when the load fails. It signals usersReady in
 * every case.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

class RangeLoadTask
implements Runnable {
    final AppointmentSchedule[] entries;
    final CalendarPanel2 owner;
    final UserInfoData[] users;
    final GroupFolderData[] folders;
    final ArrayList results;
    final CalendarDataCache manager;

    RangeLoadTask(CalendarDataCache manager, AppointmentSchedule[] entries, CalendarPanel2 owner, UserInfoData[] users, GroupFolderData[] folders, ArrayList results) {
        this.manager = manager;
        this.entries = entries;
        this.owner = owner;
        this.users = users;
        this.folders = folders;
        this.results = results;
    }

    public void run() {
        // earliest start and latest end over all schedules
        Calendar rangeStart = new GregorianCalendar(2100, 1, 1);
        // Start and end begin inverted, so the first schedule replaces both; with no schedules the
        // span stays 2100 to 1900.
        Calendar rangeEnd = new GregorianCalendar(1900, 1, 1);
        int index = 0;
        while (index < entries.length) {
            if (entries[index].getRangeStart().before(rangeStart)) {
                rangeStart = entries[index].getRangeStart();
            }
            if (entries[index].getRangeEnd().after(rangeEnd)) {
                rangeEnd = entries[index].getRangeEnd();
            }
            ++index;
        }
        if (!CalendarDataCache.runLoadItems(manager, owner, entries, users, folders, rangeStart, rangeEnd, false)) {
            // On failure the shared list is emptied, so a waiter finds no items.
            results.clear();
        }
        manager.usersReady.signal();
    }
}
