/*
 * Runs CalendarDataCache.runLoadRepeats for the given schedules, users and folders over a fixed
 * span from 1970 to 2100. When that load reports failure, it clears the cache's hasRepeatData
 * flag, and it then signals recordsReady.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

import java.util.GregorianCalendar;

class DefaultRangeLoadTask
implements Runnable {
    final CalendarPanel2 owner;
    final AppointmentSchedule[] entries;
    final UserInfoData[] users;
    final GroupFolderData[] folders;
    final CalendarDataCache manager;

    DefaultRangeLoadTask(CalendarDataCache manager, CalendarPanel2 owner, AppointmentSchedule[] entries, UserInfoData[] users, GroupFolderData[] folders) {
        this.manager = manager;
        this.owner = owner;
        this.entries = entries;
        this.users = users;
        this.folders = folders;
    }

    public void run() {
        if (!CalendarDataCache.runLoadRepeats(manager, owner, entries, users, folders, new GregorianCalendar(1970, 1, 1), new GregorianCalendar(2100, 1, 1))) {
            manager.hasRepeatData = false;
        }
        // Signalled whether or not the load succeeded, so a thread waiting on recordsReady is
        // released after a failure too.
        manager.recordsReady.signal();
    }
}
