// Stand-in for the host framework's ListTableModel (com.uvc.gui.table): a table model over a list of
// row entries; subclasses give each cell through valueOfEntry. New entries are sorted by the sort
// column.
package com.uvc.gui.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class ListTableModel extends AbstractTableModel {

    private ArrayList rows = new ArrayList();
    private int sortColumn = -1;

    /** table is the table that shows this model. */
    protected ListTableModel(JTable table) {
    }

    /** The value of one column of one row entry. */
    public abstract Object valueOfEntry(Object entry, int column);

    /** Rows past the end give null. */
    @Override
    public Object getValueAt(int row, int column) {
        return row < rows.size() ? valueOfEntry(rows.get(row), column) : null;
    }

    /** The live row list; the row index is the list index. */
    public List getEntries() {
        return rows;
    }

    public ArrayList getRows() {
        return rows;
    }

    /**
     * Takes a copy of entries sorted by the sort column (comparable values in their natural order,
     * others by text, empty cells last). The caller fires the table change.
     */
    public void setEntries(List entries) {
        ArrayList copy = new ArrayList(entries);
        if (sortColumn >= 0) {
            copy.sort(Comparator.comparing((Object e) -> valueOfEntry(e, sortColumn),
                    Comparator.nullsLast(ListTableModel::compareValues)));
        }
        rows = copy;
    }

    /** Uses the list itself, in its own order. */
    public void setRows(ArrayList rows) {
        this.rows = rows;
    }

    /** The column new entries are sorted by; -1 keeps their order. */
    public void setSortColumn(int column) {
        sortColumn = column;
    }

    private static int compareValues(Object a, Object b) {
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
