/*
 * Forwards each resize of the component it is added to into DayPlannerPanel2.onResized, which
 * recomputes row heights and header labels.
 */
package appointment;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {

    final DayPlannerPanel2 panel;

    @Override
    public void componentResized(ComponentEvent e)
    {
       panel.onResized(e);
    }

    ResizeListener(DayPlannerPanel2 dayplannerpanel2)
    {
        super();
        panel = dayplannerpanel2;
    }
}
