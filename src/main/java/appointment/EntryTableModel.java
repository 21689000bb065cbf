/*
 * Table model that returns no cell values, allows editing only on a delayed second click on a
 * writable hovered entry, and sends the edited text for the selected entry to the owner's
 * controller.
 */
package appointment;

import grid.table.model.CellModel;

import appointment.Appointment;

class EntryTableModel extends CellModel {

	final ScheduleTable owner;

	private ItemView lastEntry;
	private long lastClickTime;

	EntryTableModel(ScheduleTable owner, int rows, int columns) {
		super(rows, columns, true, false, false);

		this.owner = owner;
	}

	public Object getValueAt(int row, int col) {
		return null;
	}

	public boolean isCellEditable(int rowIndex, int colIndex) {
		if(owner.hoveredCell == null || owner.hoveredCell.item.isReadOnly()) {
			lastEntry = null;
			return false;
		}

		// editable only on a second click on the same entry between 0.5 and 2 seconds after the first
		long now = System.currentTimeMillis();
		// For example, a first click at 0 ms stores the entry and returns false; a click on it at
		// 1200 ms returns true, while one at 300 ms returns false and restarts timing.
		if(lastEntry != owner.hoveredCell || (now - lastClickTime) <= 500 || (now - lastClickTime) >= 2000) {
			lastEntry = owner.hoveredCell;
			lastClickTime = now;
			return false;
		}

		return true;
	}

	/**
	 * The value argument is ignored, and an unchanged title is not sent.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if(owner.selectedCell == null) { return; }

		Appointment entry = owner.selectedCell.item;

		String text = owner.editorArea.getText();
		if(text.equals(entry.getTitle())) return;

		owner.controller.setStatus(entry, text, 0);
	}
}
