/*
 * Publishes one calendar folder. On a background thread, run exports the folder's appointments to
 * a temporary .ics file, uploads it with Sardine to the folder's URL and asks the server, through
 * a remote procedure, for the new publish date. The outcome is left in published, lastPublishDate
 * and publishError. runSwingUpdate reads those fields on the Swing thread to stamp the folder and
 * to add, reuse or clear a PublishFailureAction in the owner's pendingItems list, so it must
 * follow run.
 */
package appointment;

import com.googlecode.sardine.Sardine;
import com.googlecode.sardine.SardineFactory;
import com.uvc.data.GroupFolderData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.gui.BackgroundTask;
import com.uvc.services.StatusBarInterface.ActionType;
import com.uvc.services.StatusBarInterface.Status;
import com.uvc.utils.FileUtils;
import com.uvc.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class CalendarPublishTask implements BackgroundTask {
	final GroupFolderData folderData;
	boolean published;
	Date lastPublishDate;
	PublishFailureAction publishError;
	final CalendarPanel2 owner;

	CalendarPublishTask(final CalendarPanel2 owner, final GroupFolderData folderData) {
		this.owner = owner;
		this.folderData = folderData;
		this.published = false;
		this.lastPublishDate = null;
		this.publishError = null;
	}

	@Override
	public void run() {
		File tmpFile = null;

		try {
			tmpFile = File.createTempFile(folderData.getDescription(), ".ics",
					new File(FileUtils.getTempPath()));
			// The export window is fixed, from 1 February 1950 to 1 February 2500, whatever part
			// of the calendar is on screen.
			final Date startDate = new GregorianCalendar(1950, Calendar.FEBRUARY,
					1).getTime();
			final Date endDate = new GregorianCalendar(2500, Calendar.FEBRUARY, 1)
			.getTime();

			// export out to format
			final AppointmentTransfer transfer = new AppointmentTransfer();
			// The negated isPublishDetails flag is passed, so a folder not set to publish details
			// exports with that argument true.
			this.published = transfer.exportVCalendar(owner.globalPool,
					owner.globalPool.getUserIDCode(), folderData.getFolderCode(),
					tmpFile, startDate, endDate, !folderData.isPublishDetails(),
					"UTF-8", owner.application);
			// A failed export is handled as any other failure below: the temp file is discarded and
			// the failure reported.
			if (!this.published) {
				throw new IOException(tmpFile.getPath());
			}

			// start the sardine engine to put on the calendar
			final String baseUrl = folderData.getURL();
			Sardine sardine = SardineFactory.begin(folderData.getUserName(),
					folderData.getUserPassword());
			FileInputStream inStream = new FileInputStream(tmpFile);
			try {
				// now format the URL to remove weird pathing
				final String url = baseUrl.trim();
				String publishLocation = null;
				// Joins the trimmed URL and the relative path without doubling the slash:
				// "base/cal/" plus "/a.ics" gives "base/cal/a.ics". Every other combination is
				// concatenated as it stands.
				if (url.endsWith("/") && folderData.getRelativePath().startsWith("/")) {
					publishLocation = url + folderData.getRelativePath().substring(1);
				} else {
					publishLocation = url + folderData.getRelativePath();
				}

				// put and save the resource on the server, then cleanup
				sardine.put(publishLocation, inStream);
			} finally {
				// Closing in finally releases the file even when put throws, before the catch
				// block below tries to delete it.
				inStream.close();
			}
			// The temp file is deleted here only after a successful upload; on any failure the
			// catch block deletes it instead.
			tmpFile.delete();

			// now update the RP with the update of the published date on the
			// server
			final RemoteProcedureInterface rp = owner.globalPool.getRemoteProcedure(
					"GV_UpdatePublishCalendar_410", 3, null);
			try {
				rp.setParamValue(0, (short) 0);
				rp.setParamValue(1, folderData.getFolderCode());
				rp.setParamValue(2, owner.globalPool.getUserIDCode());

				// Only a status of 0 sets published and reads the first row's date, if there is a
				// row. An error while reading that date is logged but does not clear published.
				final int status = rp.executeQuery(true);
				if (status == 0) {
					if (rp.moveNext()) {
						try {
							lastPublishDate = rp.getDate(0);
						} catch (Throwable t) {
							UVCLogger.log(t, null, true);
						}
					}
					published = true;
				}
			} finally {
				rp.close();
			}

		} catch (Throwable t) {
			// unknown error occurred
			UVCLogger.log(t, "doPublish: " + t, true);
			// tmpFile is still null only when createTempFile itself threw.
			if (tmpFile != null) {
				tmpFile.delete();
			}

			this.published = false;
			// The failure is kept for runSwingUpdate, which adds it to the pending list and
			// reports it on the Swing thread.
			publishError = new PublishFailureAction(owner, folderData, t);
		}

	}

	@Override
	public void runSwingUpdate() {
		// With no date from the server, the current time is used and the folder's
		// appointmentLastModifiedDate is cleared. A failure before the date was read also leaves
		// lastPublishDate null and takes this branch.
		if (lastPublishDate == null) {
			lastPublishDate = Calendar.getInstance().getTime();
			folderData.appointmentLastModifiedDate = null;
		}

		folderData.setLastPublishDate(lastPublishDate);
		folderData.bResetLastPublishDate = false;

		if (publishError != null) {
			// indexOf uses PublishFailureAction.equals. An equal entry already pending is reused
			// and reported again, instead of a second one being added.
			int index = owner.pendingItems.indexOf(publishError);
			if (index != -1) {
				publishError = (PublishFailureAction) owner.pendingItems
						.get(index);
			} else {
				owner.pendingItems.add(publishError);
			}
			publishError.reportFailure();
		} else {
			// A probe with a null error is built only to find an equal pending entry. After a
			// successful publish that entry is removed, and the newest remaining failure is
			// reported again; if the list is now empty, the status bar message is reset.
			final PublishFailureAction compareTo = new PublishFailureAction(
					owner, folderData, null);
			if (published
					&& owner.pendingItems.indexOf(compareTo) != -1) {
				owner.pendingItems.remove(compareTo);
				if (owner.pendingItems.size() > 0) {
					((PublishFailureAction) owner.pendingItems
							.get(owner.pendingItems.size() - 1)).reportFailure();
				} else {
					owner.application.getStatusBar().updateStatusBar(
							ActionType.NOTIFYMESSAGE, 6, "",
							Status.NOCHANGE, null);
				}
			}
		}
	}
}
