/*
 * Moves appointments into another folder. run, off the Swing thread, filters the items, checks
 * double booking against the target folder and runs a CalendarQuery per item, noting whether any
 * moved and the folder it left. runSwingUpdate, only when something moved, optionally records an
 * undo edit, announces the change, closes any open window for each item, saves the items and
 * refreshes the views.
 */
package appointment;

import appointment.db.CalendarQuery;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.gui.BackgroundTask;
import com.uvc.services.WindowInterface;

import appointment.Appointment;

class MoveToFolderTask implements BackgroundTask {
	boolean moved;
	int movedCount;
	/**
	 * Overwritten on each successful move, so with several items it holds the source folder of the
	 * last one moved.
	 */
	int previousFolderId;
	final Appointment[] items;
	final int folderCode;
	final boolean recordEdit;
	final CalendarPanel2 owner;

	MoveToFolderTask(final CalendarPanel2 owner, final Appointment[] items,
			final int folderCode, final boolean recordEdit) {
		this.owner = owner;
		this.items = items;
		this.folderCode = folderCode;
		this.recordEdit = recordEdit;
		this.moved = false;
		this.movedCount = 0;
		this.previousFolderId = 0;
	}

	@Override
	public void run() {
		Appointment firstItem = null;
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null || items[i].getSlotType() == 0) {
				continue; /* filter out invalid entries */
			}

			if (items[i] instanceof Appointment) {
				// The first valid item sets the reference. Later items with a different slot type
				// or owner, or that are read-only, are skipped, so a mixed batch moves only the
				// items that match the first.
				if (firstItem == null) {
					firstItem = items[i];
				} else {
					if (firstItem.getSlotType() != items[i].getSlotType()
							|| (firstItem.getOwnerCode() != items[i].getOwnerCode())
							|| items[i].isReadOnly()) {
						/*
						 * do not let users move folders between types or without
						 * having to check access levels
						 */
						continue;
					}
				}

				// The check uses the item's own dates against the target folder of the item's
				// owner.
				if (!owner.checkDoubleBooking(owner,
						(Appointment) items[i],
						items[i].getStartDate(),
						items[i].getEndDate(),
						owner.getGroupFolderAt(items[i].getOwnerCode(),
								folderCode),
								null)) {
					continue;
				}

				if (CalendarQuery.execute(owner.globalPool,
						2, (Appointment) items[i],
						items[i].getFolderCode(), folderCode,
						true)) {
					previousFolderId = items[i].getFolderCode();
					// contactId takes the new folder code only after the query succeeds.
					items[i].contactId = folderCode;
					moved = true;
				}
			}
		}
	}

	@Override
	public void runSwingUpdate() {
		owner.setCursor(null);
		if (moved) {
			if (recordEdit) {
				owner.application
				.getUndoManager()
				.addEdit(
						new UndoableActionEdit(owner,
								"MoveToFolderAction", items,
								previousFolderId,
								folderCode));
			}

			// More than one entry in the array is announced with zero kind and owner; a single
			// item is announced with its own kind, owner and folder.
			if (items.length > 1) {
				owner.broadcastChange(8,
						0, 0, folderCode, previousFolderId,
						false);
			} else {
				owner.broadcastChange(8,
						items[0].getKind(), items[0].getOwnerCode(),
						items[0].getFolderCode(), previousFolderId,
						false);
			}

			WindowInterface win;
			// Any open window for an item is closed before the item is saved through the panel.
			for (int i = 0; i < items.length; i++) {
				if (items[i] == null || !(items[i] instanceof Appointment)) {
					continue;
				}

				final Appointment appointment = (Appointment) items[i];
				win = owner.findOpenWindow(appointment);
				if (win != null) {
					win.doClose(false);
				}

				owner.saveItem(appointment, false,
						false);
			}

			owner.refreshViews();
			owner.refreshScreen(RefreshType.NORMAL, null);
		}
	}
}
