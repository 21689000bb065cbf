// Stand-in for the host framework's CalendarTableHeader (com.uvc.ui): a table header that sits in
// a given scroll pane and, when sortable, sorts the table by a clicked column.
package com.uvc.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class CalendarTableHeader extends JTableHeader {

    private boolean sortable = true;

    public CalendarTableHeader(TableColumnModel model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = columnAtPoint(e.getPoint());
                if (sortable && column >= 0 && table != null && table.getRowSorter() != null) {
                    table.getRowSorter().toggleSortOrder(table.convertColumnIndexToModel(column));
                }
            }
        });
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    /** Shows this header as the column header of the scroll pane. */
    public void setScrollPane(JScrollPane scrollPane) {
        scrollPane.setColumnHeaderView(this);
    }
}
