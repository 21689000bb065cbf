/*
 * Forwards every item state change it receives to the controller's onFindToggled, passing the
 * event unchanged.
 */
package appointment;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ViewItemListener
implements ItemListener {
    final CalendarMenuComponents owner;

    ViewItemListener(CalendarMenuComponents owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        owner.controller.onFindToggled(event);
    }
}
