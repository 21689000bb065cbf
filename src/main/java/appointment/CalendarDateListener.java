package appointment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

/**
 *
 * An instance of this class is called by each month view of a CalendarPanel3
 * on change of its own value. The change is propagated to the other month
 * views and to the controller.
 */
class CalendarDateListener implements PropertyChangeListener {

    // ////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    // ////////////////////////////////////////////////////////////////////////
    final CalendarPanel3 owner;
    /**
     * Constructor.
     */
    CalendarDateListener(final CalendarPanel3 owner) {
        this.owner = owner;
    }
    
    // ////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    // ////////////////////////////////////////////////////////////////////////
    /**
     * Implementation of PropertyChangeListener, notice of a change in an
     * observed month view's value.
     * 
     * @param pce
     *            the PropertyChangeEvent from the observed month view.
     */
    public void propertyChange(final PropertyChangeEvent pce) {
        if (pce.getPropertyName().equals("DateChanged")) {
            Calendar date = (Calendar) pce.getNewValue();
            // Each panel will call here, propagate the new calendar
            // value to the other panels.
            Object panel = pce.getSource();

            // Exactly four month views are assumed. The view that raised the event is skipped
            // because it already holds the new date.
            for (int i = 0; i < 4; i++) {
                if (owner.monthViews[i] != panel) {
                    owner.monthViews[i].setDate(date);
                }
            }
            // The controller is told only after every other month view shows the same date.
            owner.controller.changeDate(date);
        } else if (pce.getPropertyName().equals("DateVectorChanged")) {
            // The controller refreshes before the other month views repaint. The source view is
            // not repainted here.
            owner.controller.refreshViews();
            Object panel = pce.getSource();
            for (int i = 0; i < 4; i++) {
                if (owner.monthViews[i] != panel) {
                    owner.monthViews[i].repaint();
                }
            }
        }
    }
}
