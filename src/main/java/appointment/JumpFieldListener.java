/*
 * When the jump field fires an "ActionEvent" property change, moves the owner's current date to
 * the chosen date, scrolls the view there and resets the attendee cache.
 */
package appointment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class JumpFieldListener implements PropertyChangeListener {
    final AttendeeSchedulePanel owner;
    JumpFieldListener(final AttendeeSchedulePanel owner) {
        this.owner = owner;
    }
    public void propertyChange(final PropertyChangeEvent e) {
        if (e.getPropertyName().equals("ActionEvent")) {
            owner.currentDate = owner.jumpField.getDate();
            owner.availablePanel.scrollToDate(owner.currentDate);
            owner.resetCache();
        }
    }

}
