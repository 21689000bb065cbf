/*
 * Publishes each of the host's published calendar folders whose appointments changed after its
 * last publish; folders never published always qualify, the others need automatic publishing, and
 * nothing happens while the pool is disconnected or the folder's reset flag is set.
 */
package appointment;

import com.uvc.data.GroupFolderData;

/**
 * Asynchronous task for auto-publishing changes to published calendars
 */
class AutoPublishTask implements Runnable {
	final CalendarPanel2 host;
	
	AutoPublishTask(CalendarPanel2 panel) {
		host = panel;
	}
	
	public void run() {
		GroupFolderData folders[] = host.getPublishedCalendarFolders();
		// The connection state is checked again for each folder, so a disconnect during the loop
		// stops the remaining publishes.
		for (int i = 0; i < folders.length; i++)
			if (!host.globalPool.isDisconnected() && folders[i].appointmentLastModifiedDate != null
					&& !folders[i].bResetLastPublishDate
					&& (folders[i].getLastPublishDate()==null || folders[i].appointmentLastModifiedDate.after(folders[i].getLastPublishDate()))
					&& (folders[i].getLastPublishDate()==null || folders[i].isPublishChangesAutomatically()))
				host.publishFolder(folders[i]);
	}
}
