/*
 * Runs CalendarDataCache.runLoadItems over a fixed span from 1900 to 2100, with its last argument
 * set to true. When the load reports failure, it clears the cache's hasRepeatData flag, and in
 * every case it then signals repeatsReady so a waiting thread is released.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

import java.util.GregorianCalendar;

class FullRangeLoadTask
implements Runnable {
    final CalendarPanel2 owner;
    final AppointmentSchedule[] entries;
    final UserInfoData[] users;
    final GroupFolderData[] folders;
    final CalendarDataCache manager;

    FullRangeLoadTask(CalendarDataCache manager, CalendarPanel2 owner, AppointmentSchedule[] entries, UserInfoData[] users, GroupFolderData[] folders) {
        this.manager = manager;
        this.owner = owner;
        this.entries = entries;
        this.users = users;
        this.folders = folders;
    }

    public void run() {
        if (!CalendarDataCache.runLoadItems(manager, owner, entries, users, folders, new GregorianCalendar(1900, 1, 1), new GregorianCalendar(2100, 1, 1), true)) {
            manager.hasRepeatData = false;
        }
        manager.repeatsReady.signal();
    }
}
