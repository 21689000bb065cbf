/*
 * Copies appointments into a given owner and folder. run, on a background thread, copies each
 * valid item, applies new dates when given, checks double booking and stores the copy through
 * CalendarQuery, keeping those that succeed. runSwingUpdate, only when at least one copy was
 * stored, announces the change, records one undo edit for all copies, saves them and refreshes the
 * views.
 */
package appointment;

import appointment.db.CalendarQuery;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.gui.BackgroundTask;

import appointment.Appointment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class CopyItemsTask implements BackgroundTask {
	final Date startDate;
	final Date endDate;
	final int ownerCode;
	final int folderCode;
	final Appointment[] items;
	final CalendarPanel2 owner;
	ArrayList copies;

	CopyItemsTask(final CalendarPanel2 owner, final Appointment[] items,
			final Date startDate, final Date endDate, final int ownerCode,
			final int folderCode) {
		this.owner = owner;
		this.items = items;
		this.startDate = startDate;
		this.endDate = endDate;
		this.ownerCode = ownerCode;
		this.folderCode = folderCode;
		this.copies = new ArrayList();
	}

	@Override
	public void run() {
		/* run in background thread */
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null || items[i].getSlotType() == 0) {
				continue; /* filter out invalid entries */
			}

			if (items[i] instanceof Appointment) {
				Date alertDate = null;
				// With a new start date, the alert date is recomputed for that start. setTime
				// overwrites the calendar's initial 1970 date straight away.
				if (startDate != null) {
					/*
					 * if null, the copy keeps the dates of the original
					 */
					final Calendar startTime = new GregorianCalendar(1970,
							Calendar.FEBRUARY, 1);
					startTime.setTime(startDate);
					alertDate = owner.getAlertDate(items[i],
							startTime);
				}

				final Appointment copy = new Appointment(
						(Appointment) items[i]);
				// Copies of deleted items are dropped without a query.
				if (!copy.isDeleted()) {
					if (startDate != null) {
						copy.setStart(startDate);
						copy.setEnd(endDate);
					}

					// A refused double-booking check skips only this item; the loop goes on with
					// the rest.
					if (!owner.checkDoubleBooking(owner,
							copy, startDate,
							endDate,
							owner.getGroupFolderAt(ownerCode, folderCode),
							null)) {
						continue; /* hit double booking */
					}

					copy.flags &= ~0x1000;

					// Only copies that the query reports as stored are kept, with uriIdentifier
					// and contactId set to the target owner and folder codes.
					if (CalendarQuery.execute(owner.globalPool,
							11, copy,
							ownerCode, folderCode, startDate, endDate,
							alertDate, -1, 0, true)) {
						copy.uriIdentifier = ownerCode;
						copy.contactId = folderCode;
						copies.add(copy);
					}
				}
			}
		}
	}

	@Override
	public void runSwingUpdate() {
		owner.setCursor(null);
		if (copies.size() > 0) {
			final Appointment[] realCopies = (Appointment[]) copies
			.toArray(new Appointment[copies.size()]);
			// Several copies are announced with zero kind and owner and the target folder; a
			// single copy is announced with its own kind, owner and folder.
			if (realCopies.length > 1) {
				owner.broadcastChange(
						8, 0,
						0, folderCode, folderCode, false);
			} else {
				owner.broadcastChange(
						8,
						realCopies[0].getKind(),
						realCopies[0].getOwnerCode(),
						realCopies[0].getFolderCode(),
						realCopies[0].getFolderCode(), false);
			}

			owner.application.getUndoManager().addEdit(
					new UndoableActionEdit(owner, "CopyAction",
							realCopies));
			for (int i = 0; i < realCopies.length; i++) {
				owner.saveItem(realCopies[i], true, false);
			}

			/* repaint panel */
			owner.refreshViews();
			owner.refreshScreen(RefreshType.NORMAL, null);
		}
	}
}
