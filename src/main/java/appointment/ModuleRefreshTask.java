/*
 * Applies a new checked selection from CalendarTree. run gives the users and folders to the owning
 * panel, then gives the task users, and separately the project users, together with the selected
 * folders to each caching handler from getModuleItemHandlers(2) and (5), and saves the
 * subscriptions. runSwingUpdate then saves the tree state, refreshes the card images and requests
 * a TAGGEDSELECTIONUPDATE screen refresh.
 */
package appointment;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.gui.BackgroundTask;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleItemInterface;

import java.util.ArrayList;

class ModuleRefreshTask implements BackgroundTask {
	/**
	 * These are the lists built by reloadSelectedItems, kept by reference. They must hold only
	 * UserInfoData or GroupFolderData items, as the array casts below require.
	 */
	final ArrayList users;
	final ArrayList defaultFolders;
	final ArrayList folders;
	final ArrayList taskUsers;
	final ArrayList projectUsers;
	final CalendarTree tree;
	final boolean fullRefresh;

	ModuleRefreshTask(final CalendarTree tree, final ArrayList users,
			final ArrayList defaultFolders, final ArrayList folders,
			final boolean fullRefresh, final ArrayList taskUsers,
			final ArrayList projectUsers) {
		this.tree = tree;
		this.users = users;
		this.defaultFolders = defaultFolders;
		this.folders = folders;
		this.fullRefresh = fullRefresh;
		this.taskUsers = taskUsers;
		this.projectUsers = projectUsers;
	}

	@Override
	public void run() {
		tree.owner.applyLoadedData(users, defaultFolders, folders, fullRefresh);

		ModuleItemInterface[] handlers = tree.owner.application
		.getModuleItemHandlers(2);
		for (int i = 0; i < handlers.length; i++) {
			// Handlers that do not implement ModuleCacheInterface are skipped. Each handler gets
			// the same folder array, with task users here and project users in the second loop.
			if (handlers[i] instanceof ModuleCacheInterface) {
				((ModuleCacheInterface) handlers[i]).setModuleSelectedUsers(
						ModuleType.CALENDAR, (UserInfoData[]) taskUsers
						.toArray(new UserInfoData[taskUsers.size()]),
						(GroupFolderData[]) folders
						.toArray(new GroupFolderData[folders
						                             .size()]));
			}
		}

		handlers = tree.owner.application
		.getModuleItemHandlers(5);
		for (int i = 0; i < handlers.length; i++) {
			if (handlers[i] instanceof ModuleCacheInterface) {
				((ModuleCacheInterface) handlers[i]).setModuleSelectedUsers(
						ModuleType.CALENDAR, (UserInfoData[]) projectUsers
						.toArray(new UserInfoData[projectUsers.size()]),
						(GroupFolderData[]) folders
						.toArray(new GroupFolderData[folders
						                             .size()]));
			}
		}

		// The new selection is saved to the preferences after the change and before the tree
		// saves its preferences under an empty name.
		tree.owner.saveSubscriptions(!tree.owner.folderTree.isSingleMode());
	}

	@Override
	public void runSwingUpdate() {
		// save the tree preferences (on the Swing thread, which may be rebuilding the tree)
		tree.saveState(tree.owner.localProperties, "");
		tree.refreshPanels();
		tree.owner.refreshScreen(
				RefreshType.TAGGEDSELECTIONUPDATE, null);
	}
}
