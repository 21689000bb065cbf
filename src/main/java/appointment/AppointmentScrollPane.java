/*
 * Scroll pane whose preferred height follows the slot count of the panel's current layout, showing
 * at most five rows. The height and the all-day table's row height are computed together and
 * cached until heightStale is set back to true. The minimum size always equals the preferred size.
 */
package appointment;

import extras.scroll.BackgroundScrollPane;

import java.awt.Dimension;

class AppointmentScrollPane extends BackgroundScrollPane {
    public int preferredHeight = 0;
    public boolean heightStale = true;
    final DayPlannerPanel view;

    AppointmentScrollPane(DayPlannerPanel view) {

        this.view = view;
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public int computeHeight(int scrollOffset) {
        AppointmentLayout data = view.getEventData();
        // maxRows of -1, 0 or 1 gives 2 rows, 3 gives 4, and anything above 4 is capped at 5.
        int rows = (data == null || data.maxRows < 2 ? 2 : data.maxRows + 1);
        if (rows > 5)
            rows = 5;
        // With font size 12, 2 rows and offset 0, the height is 0 + 2 * 18 + 14 = 50; it becomes
        // 40 when no item was slotted.
        int totalHeight = scrollOffset +
                (rows * (view.allDayTable.cellRenderer.getFontSize() + 6)) + 14;
        if (data == null || data.maxRows < 0)
            totalHeight -= 10;
        return totalHeight;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (heightStale) {
            int modifier = computeHeight(view.scrollOffset);
            AppointmentLayout data = view.getEventData();
            // With five or more slots the table row is made tall enough for all of them, taller
            // than the pane, so the rest is reached by scrolling; otherwise the row fills the pane
            // less 2 pixels.
            if (data != null && data.maxRows >= 5 &&
                modifier < 15 + ((data.maxRows + 1) * (view.allDayTable.cellRenderer.getFontSize() + 6)))
                view.allDayTable.setRowHeight(13 + ((data.maxRows + 1) *
                                                    (view.allDayTable.cellRenderer.getFontSize() + 6)));
            else
                view.allDayTable.setRowHeight(modifier - 2);
            preferredHeight = modifier;
            if (getColumnHeader() != null)
                preferredHeight += getColumnHeader().getPreferredSize().height;
            // Later calls reuse preferredHeight until someone sets heightStale again.
            heightStale = false;
        }
        d.height = preferredHeight;
        return d;
    }
}
