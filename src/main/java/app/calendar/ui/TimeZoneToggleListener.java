/*
 * Forwards each action event from the additional-time-zone checkbox to its
 * TimeZonePreferencePanel, which then enables or disables the additional zone inputs.
 */
package app.calendar.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeZoneToggleListener implements ActionListener {

    TimeZoneToggleListener(TimeZonePreferencePanel timezonepreferencepanel) {
        timeZonePanel = timezonepreferencepanel;
    }

    public void actionPerformed(ActionEvent actionevent) {
        timeZonePanel.onShowAdditionalToggled(actionevent);
    }

    final TimeZonePreferencePanel timeZonePanel;
}
