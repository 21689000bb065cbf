// Stand-in for the host framework's DateTimeRenderer (com.uvc.gui): renders Date cells in the
// RowDecorator's short format, with or without the time.
package com.uvc.gui;

import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class DateTimeRenderer extends DefaultTableCellRenderer {

    private final RowDecorator decorator;
    private final boolean dateOnly;

    public DateTimeRenderer(RowDecorator decorator, boolean dateOnly) {
        this.decorator = decorator;
        this.dateOnly = dateOnly;
    }

    @Override
    protected void setValue(Object value) {
        setText(value instanceof Date ? decorator.format((Date) value, dateOnly)
                : value == null ? "" : value.toString());
    }
}
