/*
 * Forwards clicks on the range radio button to the detail print panel, which enables the date
 * pickers in range mode.
 */
package app.calendar.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintRangeListener implements ActionListener {
    final CalendarDetailPrintPanel panel;

    PrintRangeListener(CalendarDetailPrintPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        panel.onPrintRangeAction(evt);
    }
}
