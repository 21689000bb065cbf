package appointment;

import folders.GroupShareDialog;

class FolderSelectTask implements Runnable {
	final GroupShareDialog lookup;
	final CalendarPanel2 owner;

	FolderSelectTask(final CalendarPanel2 owner, final GroupShareDialog lookup) {
		this.owner = owner;
		this.lookup = lookup;
	}

	@Override
	public void run() {
		// Does nothing unless the lookup was confirmed with a folder chosen. Permission type 0 is
		// replaced by 1 before showFolderDialog runs.
		if (lookup.isConfirmed() && lookup.getSelectedFolder() != null) {
			owner.selectedFolder = lookup.getSelectedFolder();
			if (owner.selectedFolder
					.getPermissionType() == 0) {
				owner.selectedFolder
				.setPermissionType(1);
			}

			owner.showFolderDialog(false, false);
		}
	}
}
