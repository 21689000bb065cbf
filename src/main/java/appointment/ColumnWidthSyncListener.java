/*
 * Copies width changes of a main table column to the column at the same index in sideTable, so the
 * two tables stay aligned.
 */
package appointment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

class ColumnWidthSyncListener implements PropertyChangeListener {
    final CalendarTable table;

    ColumnWidthSyncListener(CalendarTable table) {

        this.table = table;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Property changes from anything other than a TableColumn are ignored.
        if (!(evt.getSource() instanceof TableColumn))
            return;

        TableColumn col = (TableColumn) evt.getSource();
        if (col == null)
            return;
        // The column is found by its identifier in the main model, and sideTable must have a
        // column at the same index.
        int index = table.getColumnModel().getColumnIndex(col.getIdentifier());
        // copy over width values to side table..
        table.sideTable.getTableHeader().setResizingColumn(table.sideTable.getColumnModel().getColumn(index));
        table.sideTable.getColumnModel().getColumn(index).setWidth(col.getWidth());
    }
}
