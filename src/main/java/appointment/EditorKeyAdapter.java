/*
 * While the table is editing, Enter commits and Escape cancels the cell edit; each key is consumed
 * and focus goes back to the table.
 */
package appointment;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

class EditorKeyAdapter extends KeyAdapter {
    final CalendarTable editor;

    EditorKeyAdapter(CalendarTable editor) {

        this.editor = editor;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        int key = evt.getKeyCode();
        // Keys pressed while not editing, and other keys, pass through untouched.
        if (editor.isEditing()) {
            JTable table = editor;
            if (key == KeyEvent.VK_ENTER) {
                evt.consume();
                ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
                table.requestFocus();
            } else if (key == KeyEvent.VK_ESCAPE) {
                evt.consume();
                ((DefaultCellEditor) table.getCellEditor()).cancelCellEditing();
                table.requestFocus();
            }
        }
    }
}
