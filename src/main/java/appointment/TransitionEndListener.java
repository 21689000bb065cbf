/*
 * Starts the schedule table's autoscroll on each property change; DayPlannerPanel2 registers it
 * for its "transitionEnded" property.
 */
package appointment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class TransitionEndListener implements PropertyChangeListener {

    final DayPlannerPanel2 panel;

    TransitionEndListener(DayPlannerPanel2 dayplannerpanel2)
    {
       super();
       panel = dayplannerpanel2;
    }

    public void propertyChange(PropertyChangeEvent ev)
    {
       panel.table.startAutoscroll();
    }

}
