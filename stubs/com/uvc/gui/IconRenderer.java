// Stand-in for the host framework's IconRenderer (com.uvc.gui): renders a cell as an icon when the
// value is an Icon and as text otherwise.
package com.uvc.gui;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

public class IconRenderer extends DefaultTableCellRenderer {

    /** helper edits the same column; rendering needs nothing from it. */
    public IconRenderer(TableHelper helper) {
    }

    @Override
    protected void setValue(Object value) {
        setIcon(value instanceof Icon ? (Icon) value : null);
        setText(value == null || value instanceof Icon ? "" : value.toString());
    }
}
