/*
 * Lets Enter commit and Escape cancel the schedule table's current cell edit, consuming the key
 * and handing focus back to the table.
 */
package appointment;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;

class EditorKeyAdapter2 extends KeyAdapter {

	final ScheduleTable editor;

	EditorKeyAdapter2(ScheduleTable editor) {
		this.editor = editor;
	}

	/**
	 * The casts require the table's editor to be a DefaultCellEditor.
	 */
	public void keyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		// Enter for stop cell editing
		if(keyCode == KeyEvent.VK_ENTER) {
			evt.consume();
			((DefaultCellEditor)editor.getCellEditor()).stopCellEditing();
			editor.requestFocus();

		// Escape for cancel cell editing
		} else if(keyCode == KeyEvent.VK_ESCAPE) {
			evt.consume();
			((DefaultCellEditor)editor.getCellEditor()).cancelCellEditing();
			editor.requestFocus();

		}
	}
}
