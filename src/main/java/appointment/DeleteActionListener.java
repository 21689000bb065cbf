/*
 * Forwards every action event to the view's onAttendeesToggled handler and keeps no state of its
 * own.
 */
package appointment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {
    final AppointmentView owner;
    
    DeleteActionListener(AppointmentView container) {
        owner = container;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onAttendeesToggled(ae);
    }    
}
