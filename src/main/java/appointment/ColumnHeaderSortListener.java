/*
 * On a header click, it maps the clicked view column to its model column and passes that column's
 * date to the controller's moveAppointment.
 */
package appointment;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColumnHeaderSortListener extends MouseAdapter {
    final CalendarTable table;

    ColumnHeaderSortListener(CalendarTable table) {

        this.table = table;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Tables with only one column ignore header clicks.
        if (!(table.getColumnCount() > 1))
            return;

        int viewColumn = table.getTableHeader().columnAtPoint(e.getPoint());
        // The view index is converted because the header reports positions after any column
        // reordering.
        int column = table.convertColumnIndexToModel(viewColumn);
        table.getDayDate(column);
        table.controller.moveAppointment(table.getDayDate(column), null, true);
    }
}
