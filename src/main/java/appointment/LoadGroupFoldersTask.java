/*
 * Copies the user's group folders from the host's preferences into lists given by the caller and
 * then reports completion on the host's load timer. Default folders are always loaded; calendar,
 * task and project folders are loaded only when includeAll is set.
 */
package appointment;

import com.uvc.data.GroupFolderData;

import java.util.ArrayList;

/**
 * Asynchronous task for loading the user's group folders
 */
class LoadGroupFoldersTask implements Runnable {
	final CalendarPanel2 host;
	final ArrayList folders;
	/**
	 * When false, the calendars, tasks and projects lists are left unchanged.
	 */
	final boolean includeAll;
	final ArrayList calendars;
	final ArrayList tasks;
	final ArrayList projects;

	LoadGroupFoldersTask(CalendarPanel2 panel, ArrayList folders, boolean includeAll, ArrayList calendars,
			ArrayList tasks, ArrayList projects) {
		host = panel;
		this.folders = folders;
		this.includeAll = includeAll;
		this.calendars = calendars;
		this.tasks = tasks;
		this.projects = projects;
	}

	public void run() {
		GroupFolderData defaultFolders[] = host.userPrefs
				.getGroupFolderData(GroupFolderData.RecordType.DEFAULT, false);
		for (int i = 0; i < defaultFolders.length; i++)
			folders.add(new GroupFolderData(defaultFolders[i]));

		if (includeAll) {
			GroupFolderData typedFolders[] = host.userPrefs
					.getGroupFolderData(GroupFolderData.RecordType.CALENDAR, false);
			for (int i = 0; i < typedFolders.length; i++)
				calendars.add(new GroupFolderData(typedFolders[i]));

			typedFolders = host.userPrefs
					.getGroupFolderData(GroupFolderData.RecordType.TASK, false);
			for (int i = 0; i < typedFolders.length; i++)
				tasks.add(new GroupFolderData(typedFolders[i]));

			typedFolders = host.userPrefs
					.getGroupFolderData(GroupFolderData.RecordType.PROJECT, false);
			for (int i = 0; i < typedFolders.length; i++)
				projects.add(new GroupFolderData(typedFolders[i]));

		}
		// Runs whether or not includeAll is set, and only after every list has been filled.
		host.loadTimer.complete();
	}
}
