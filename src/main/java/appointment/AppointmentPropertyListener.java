/*
 * Keeps the end time following the start time. When the start picker fires its action, the all-day
 * state is saved, the recurrence panel gets the new start, and the end picker is moved so the
 * stored length is kept.
 */
package appointment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

class AppointmentPropertyListener implements PropertyChangeListener {
    final AppointmentView owner;
    
    AppointmentPropertyListener(AppointmentView container) {
        owner = container;
    }
    @Override
    public void propertyChange (PropertyChangeEvent event) {
        if (event.getPropertyName().equals("ActionEvent")) {
            owner.saveAllDay();
            owner.recurrencePanel.setStartCalendar(owner.startTimePicker.getCalendar());
            // While updatingTimes is set, the end picker is left unchanged.
            if (owner.updatingTimes) {
                return;
            }               
            // The length comes from the stored data, not from the pickers. A stored 09:00 to 10:30
            // is 90 minutes, so moving the start to 14:00 sets the end to 15:30.
            long apptLength = owner.appointmentData.dueDate.getTime() - owner.appointmentData.startDate.getTime();
            Calendar cal = owner.startTimePicker.getCalendar();
            if (cal != null) {
                cal.setTimeInMillis(cal.getTimeInMillis() + apptLength);
                owner.endTimePicker.setDate(cal.getTime());
            }
        }
    }
}
