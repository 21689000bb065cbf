/*
 * Runs one database query over the print range and adds each returned row to the shared
 * AppointmentSchedule as an exception keyed by item id and date. The panel calls run directly, not
 * on a thread, so loading finishes before any occurrence check.
 */
package app.calendar.print;

import com.uvc.database.ResultSetInterface;
import com.uvc.utils.UVCLogger;

import appointment.AppointmentSchedule;
import appointment.db.CalendarQuery;

import java.util.Calendar;
import java.util.Date;

/**
 * Loads repeat exceptions for the print range into the shared schedule, before the panel checks
 * its rows against them.
 */
class RepeatItemsLoader implements Runnable {
    final Calendar rangeEnd;
    final Calendar rangeStart;
    final AppointmentSchedule schedule;
    final CalendarDetailPrintPanel panel;

    RepeatItemsLoader(CalendarDetailPrintPanel panel, Calendar rangeEnd, Calendar rangeStart, AppointmentSchedule schedule) {
        this.panel = panel;
        this.rangeEnd = rangeEnd;
        this.rangeStart = rangeStart;
        this.schedule = schedule;
    }

    public void run() {
        // Upper bound is the day after the range end, taken on a clone so the caller's calendar is
        // unchanged.
        Calendar endDate = (Calendar) rangeEnd.clone();
        endDate.add(Calendar.DATE, 1);
        ResultSetInterface resultSet = new CalendarQuery(2, rangeStart.getTime(), endDate.getTime(), panel.users, panel.groups, panel.application).execute();
        if (resultSet != null) {
            // A bad row is logged and skipped; the result set is closed once all rows are read,
            // and a null result adds nothing.
            while (resultSet.moveNext()) {
                try {
                    int itemId = resultSet.getLong(0);
                    resultSet.getLong(1);
                    Date date = resultSet.getDate(2);
                    short exceptionType = resultSet.getShort(3);
                    schedule.addException(itemId, date, exceptionType, true);
                } catch (Throwable th) {
                    UVCLogger.log(th, "SelectUserCalendarRepeatItems: " + th, false);
                }
            }
            resultSet.close();
        }
    }
}
