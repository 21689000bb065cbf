// Stand-in for the host framework's CompactSpinner (com.uvc.ui): a JSpinner whose text field keeps a fixed column count.
package com.uvc.ui;

import javax.swing.JComponent;
import javax.swing.JSpinner;

public class CompactSpinner extends JSpinner {

    private final int columns;

    public CompactSpinner(int columns) {
        this.columns = columns;
        applyColumns(getEditor());
    }

    /** Editors installed later (also by setModel) get the same column count. */
    @Override
    public void setEditor(JComponent editor) {
        super.setEditor(editor);
        applyColumns(editor);
    }

    private void applyColumns(JComponent editor) {
        if (editor instanceof DefaultEditor) {
            ((DefaultEditor) editor).getTextField().setColumns(columns);
        }
    }
}
