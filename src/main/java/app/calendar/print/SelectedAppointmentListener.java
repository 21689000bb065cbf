/*
 * Forwards clicks on the selected-item radio button to the detail print panel, which then disables
 * the range date pickers.
 */
package app.calendar.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectedAppointmentListener implements ActionListener {
    final CalendarDetailPrintPanel panel;

    SelectedAppointmentListener(CalendarDetailPrintPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        panel.onSelectedAppointmentAction(evt);
    }
}
