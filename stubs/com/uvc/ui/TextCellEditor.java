// Stand-in for the host framework's TextCellEditor (com.uvc.ui): a text field cell editor for
// EditableList; Enter ends the edit, Escape cancels it.
package com.uvc.ui;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class TextCellEditor extends DefaultCellEditor {

    public TextCellEditor(JTextField field) {
        super(field);
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEdit");
        field.getActionMap().put("cancelEdit", new AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelCellEditing();
            }
        });
    }
}
