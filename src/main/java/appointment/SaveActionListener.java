/*
 * Forwards every action event to the view's onAllDayToggled handler and keeps no state of its own.
 */
package appointment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener implements ActionListener {
    final AppointmentView owner;
    
    SaveActionListener(AppointmentView container) {
        owner = container;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onAllDayToggled(ae);
    }    
}
