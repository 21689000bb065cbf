/*
 * Reloads the appointments of a CalendarPanel3's four consecutive month views, starting at the
 * year and month shown in its spinners. When clear is false, months already loaded are matched and
 * their appointments reused; with clear true, all four months are fetched again. A month whose
 * fetch returns null keeps a null date, so the next run tries it again.
 */
package appointment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

class CalendarRefresher implements Runnable {
    final CalendarPanel3 owner;
    final boolean clear;
    CalendarRefresher(final CalendarPanel3 owner, final boolean clear) {
        this.owner = owner;
        this.clear = clear;
    }

    public void run() {
        // The month index comes from the spinner's text through indexOfMonth.
        int year = (Integer) owner.yearSpinner.getValue();
        int month = owner
                .indexOfMonth((String) owner.monthSpinner.getValue());

        Calendar[] newDate = new Calendar[4];
        ArrayList[] currentMonthEvents = new ArrayList[4];
        // This runs only when clear is false. Each of the four months starting at
        // year/month is matched against the previous monthDates, and a match keeps its view's
        // appointments instead of fetching them again.
        if (!clear) {
            // Reuse the appointments of months that are already loaded.
            GregorianCalendar d = new GregorianCalendar(year, month, 1);
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    // Example: monthDates held Mar–Jun and the new start is May. May matches slot
                    // 2 and June matches slot 3, while July and August find no match and stay
                    // null.
                    if (owner.monthDates[j] != null && d.get(Calendar.YEAR) == owner.monthDates[j].get(Calendar.YEAR)
                            && d.get(Calendar.MONTH) == owner.monthDates[j].get(Calendar.MONTH)) {
                        currentMonthEvents[i] = owner.monthViews[j]
                                .getAppointments();
                        newDate[i] = owner.monthDates[j];
                        break;
                    }
                }
                d.add(Calendar.MONTH, 1);
            }
        }
        // All reuse lookups read the old views before any view is overwritten in the loop below;
        // otherwise a reused list could already have been replaced.
        owner.monthDates = newDate;
        // A fresh calendar restarts at the first month, because the reuse loop advanced the
        // earlier one.
        GregorianCalendar d = new GregorianCalendar(year, month, 1);
        for (int i = 0; i < 4; i++) {
            if (owner.monthDates[i] == null) {
                ArrayList retrievedAppointments = owner.controller.getMonthAppointments(
                                d.get(Calendar.YEAR), d.get(Calendar.MONTH));
                owner.monthViews[i].setAppointments(retrievedAppointments);
                // Only a non-null result marks the month as loaded.
                if (retrievedAppointments != null) {
                    owner.monthDates[i] = (Calendar) d.clone();
                }
            } else {
                owner.monthViews[i].setAppointments(currentMonthEvents[i]);
            }

            d.add(Calendar.MONTH, 1);

        }
    }

}
