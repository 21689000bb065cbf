/*
 * Forwards every change event to the view's onTabChanged handler and keeps no state of its own.
 */
package appointment;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StateChangeListener implements ChangeListener {
    final AppointmentView owner;
    
    StateChangeListener(AppointmentView container) {
        owner = container;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        owner.onTabChanged(e);
    }
}
