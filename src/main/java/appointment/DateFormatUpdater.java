/*
 * Once the owner's year spinner exists, rebuilds the month-and-year format and the month names,
 * then refreshes the owner's month model.
 */
package appointment;

import java.text.SimpleDateFormat;

class DateFormatUpdater implements Runnable {
    final CalendarPanel3 owner;
    DateFormatUpdater(final CalendarPanel3 owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.yearSpinner != null) {
            owner.monthFormat = new SimpleDateFormat("MMMM yyyy");
            owner.monthNames = locale.DateFormats.getMonthNames(0);
            owner.updateMonthModel();
        }
    }
}
