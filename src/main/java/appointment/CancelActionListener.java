/*
 * Forwards every action event to the view's onInvitationToggled handler and keeps no state of its
 * own.
 */
package appointment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    final AppointmentView owner;
    
    CancelActionListener(AppointmentView container) {
        owner = container;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onInvitationToggled(ae);
    }    
    
}
