/*
 * Rebuilds the calendar view's rows and bars. run adds one row per user and one per group folder.
 * It then walks each day of the view range and adds a ScheduleBar for each matching appointment.
 * runSwingUpdate then clears the selection and repaints. Overlapping refreshes are ordered through
 * the owner's monitor, its loaded flag and its scrollOffset waiting count.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.SwingTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * Reloads the user and group folder rows of the calendar view and fills them with appointment bars.
 */
class RefreshTask implements SwingTask
{
    final CalendarView owner;
    RefreshTask(final CalendarView o)
    {
        owner = o;
    }

    /**
     * Rebuilds the rows and their bars for the displayed months.
     * A refresh that arrives while another one is running waits for it, or is skipped
     * when a further refresh is already waiting.
     */
    public void run()
    {
        synchronized(owner)
        {
            // Example: refresh A is running and B waits with count 1. C arrives, raises the count
            // to 2 and notifies, which wakes B. B lowers the count to 1, sees it above zero and
            // skips. When A finishes, C wakes with count 0 and proceeds, so only the newest waiter
            // runs.
            if (owner.loaded)
            {
                owner.scrollOffset++;
                if (owner.scrollOffset > 1)
                    owner.notify();
                try
                {
                    owner.wait();
                    owner.scrollOffset--;
                }
                catch (InterruptedException ie)
                {
                    System.out.println(ie);
                    owner.scrollOffset--;
                    return;
                }
                if (owner.scrollOffset > 0)
                {
                    System.out.println("Refresh Skipped (Reentry)");
                    return;
                }
            }
            // The flag is set only after any wait. The refresh that goes on holds it, and
            // UserRow.repaint does nothing while it is true.
            owner.loaded = true;
        }
        try
        {
            owner.prepareRefresh();

            UserInfoData[] users = owner.owner.getUsers();
            GroupFolderData[] g = owner.owner.getGroupFolders();
            // Users fill the first users.length slots, and group folders follow from that offset.
            UserRow[] rows = new UserRow[users.length + g.length];
            for (int i = 0; i<users.length; i++)
            {
                rows[i] = new UserRow(owner, users[i], null);
                rows[i].a(owner);
                owner.addRow(rows[i]);
            }
            for (int i = 0; i < g.length; i++)
            {
                // Each group folder is wrapped in a UserInfoData so it can be shown as a row. Its
                // description is reused for all three text fields.
                UserInfoData newRow = new UserInfoData(g[i].getFolderCode(), g[i].getUserCode(),
                                        g[i].getDescription(), g[i].getDescription(),
                                        g[i].getDescription(), null, 0,
                                        g[i].getURL(), 36, 0);
                rows[users.length + i] = new UserRow(owner, newRow, null);
                rows[users.length + i].a(owner);
                owner.addRow(rows[users.length + i]);
            }

            owner.viewStart = owner.a().g();
            // The view starts on the first day of the month of owner.a().g().
            owner.viewStart = new GregorianCalendar(
                    owner.viewStart.get(Calendar.YEAR),
                    owner.viewStart.get(Calendar.MONTH), 1);
            owner.viewEnd = (Calendar) owner.viewStart.clone();
            if (owner.a().b() == 2)
                owner.viewEnd.add(Calendar.MONTH, 6);
            else
                owner.viewEnd.add(Calendar.MONTH, 2);
            // Example: a start of 1 March plus 2 months gives 1 May, and one day back gives 30
            // April, so the range ends inclusively.
            owner.viewEnd.add(Calendar.DAY_OF_MONTH, -1);
            owner.a().d(owner.viewEnd);
            owner.a().b(owner.viewStart);

            Calendar c = (Calendar) owner.viewStart.clone();
            // Days are visited one at a time from viewStart through viewEnd inclusive.
            while (!c.after(owner.viewEnd))
            {
                ArrayList ap = owner.owner.getAppointmentsOn(c);
                Collections.sort(ap);
                for (Iterator it = ap.iterator(); it.hasNext();)
                {
                    Appointment a = (Appointment) it.next();
                    // Appointments that are not editable, and those of kind 2, get no bar.
                    if (!owner.owner.isEditable(a) ||
                        a.getKind() == 2)
                        continue;
                    // Plain user rows match on the appointment's owner code, and folder-access
                    // rows match on its folder code.
                    for (int i = 0; i < rows.length; i++)
                        if (((!Appointment.isFolderAccess(rows[i].userInfo.getAccessType()))
                                && (a.getOwnerCode() == rows[i].userInfo.getUserCode()))
                                || ((Appointment.isFolderAccess(rows[i].userInfo.getAccessType())) ?
                                a.getFolderCode() == rows[i].userInfo.getFolderCode() :false) )
                        {
                            // Both values are handed to nextOccurrence and then become the bar's
                            // range.
                            Calendar start = new GregorianCalendar(1970,1,1);
                            Calendar end = new GregorianCalendar(1970,1,1);
                            Object o = AppointmentSchedule.nextOccurrence(a, c,
                                    owner.userSettings.weekStartDay, owner.userSettings.timeZoneIndex,
                                    start, end);
                            // On the first day, any occurrence found is drawn, so one that started
                            // earlier still shows. On later days, a bar is added only when its
                            // start falls on the current day of month.
                            if (o != null && (!c.after(owner.viewStart) || start.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)))
                            {
                                // An all-day end is pushed one day later so the bar covers the
                                // whole last day.
                                if (a.isAllDay())
                                    end.add(Calendar.DATE, 1);
                                rows[i].a(new ScheduleBar(owner, a, start, end));
                            }
                        }
                }
                c.add(Calendar.DATE, 1);
            }
        }
        finally
        {
            // The flag is cleared and one waiter woken even when loading throws.
            synchronized(owner)
            {
                owner.loaded = false;
                owner.notify();
            }
        }
    }

    public void runSwingUpdate()
    {
        owner.settingsAvailable = true;
        owner.a().a(false);
        owner.updating = false;
        owner.repaint();
        owner.setCursor(null);
        // The old bars were replaced, so any selection and time range are dropped.
        owner.selection = null;
        owner.selectionStart = null;
        owner.selectionEnd = null;
        owner.owner.updateSelection();
    }
}
