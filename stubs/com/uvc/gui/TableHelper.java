// Stand-in for the host framework's TableHelper (com.uvc.gui): gives a table its in-place text
// editor; getText() is the text being edited, which the table model reads when the edit ends.
package com.uvc.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TableHelper {

    private final JTextField field = new JTextField();

    public TableHelper(JTable table) {
        table.setDefaultEditor(String.class, new DefaultCellEditor(field));
    }

    public String getText() {
        return field.getText();
    }
}
