// Stand-in for the host framework's EditableList (com.uvc.ui): a JList whose item titles can be
// edited in place (F2 on the selected item) when the list is editable and its model is an
// EditableListModel; tooltips come from getItemToolTip.
package com.uvc.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class EditableList extends JList {

    private boolean editable;
    private TextCellEditor cellEditor;
    private Component editorComponent;
    private int editingIndex = -1;

    public EditableList() {
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "startEditing");
        getActionMap().put("startEditing", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editItem(getSelectedIndex());
            }
        });
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCellEditor(TextCellEditor editor) {
        cellEditor = editor;
        editor.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {
                int index = editingIndex;
                removeEditor();
                ((EditableListModel) getModel()).setTitleAt(cellEditor.getCellEditorValue(), index);
                repaint();
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
                removeEditor();
            }
        });
    }

    public TextCellEditor getCellEditor() {
        return cellEditor;
    }

    public boolean isEditing() {
        return editorComponent != null;
    }

    /** The editor component for the item, loaded with the item's text. */
    public Component prepareEditor(int index) {
        Component c = cellEditor.getComponent();
        if (c instanceof JTextField) {
            ((JTextField) c).setText(String.valueOf(getModel().getElementAt(index)));
        }
        return c;
    }

    /** The tooltip of one item; none by default. */
    protected String getItemToolTip(int index, Object value) {
        return null;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int index = locationToIndex(e.getPoint());
        Rectangle bounds = index < 0 ? null : getCellBounds(index, index);
        if (bounds == null || !bounds.contains(e.getPoint())) {
            return null;
        }
        return getItemToolTip(index, getModel().getElementAt(index));
    }

    private void editItem(int index) {
        if (!editable || cellEditor == null || index < 0 || isEditing()
                || !(getModel() instanceof EditableListModel)
                || !((EditableListModel) getModel()).isCellEditable(index)) {
            return;
        }
        ensureIndexIsVisible(index);
        editingIndex = index;
        editorComponent = prepareEditor(index);
        editorComponent.setBounds(getCellBounds(index, index));
        add(editorComponent);
        editorComponent.validate();
        editorComponent.requestFocusInWindow();
        repaint();
    }

    private void removeEditor() {
        remove(editorComponent);
        editorComponent = null;
        editingIndex = -1;
        requestFocusInWindow();
        repaint();
    }
}
