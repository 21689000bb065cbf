/*
 * Refreshes the invitation request table. run builds a user array with the folder manager's
 * current user first and the messenger's UVCLIST users after it, so 3 listed users give 4 entries,
 * and reloads the model with that array. runSwingUpdate notifies the table of the new data and
 * clears the parent frame's cursor.
 */
package appointment;

import com.uvc.data.UserInfoData;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.gui.BackgroundTask;

class UserListUpdater implements BackgroundTask {
  final InvitationDialog owner;

  UserListUpdater(InvitationDialog owner0) {
    owner = owner0;
  }

  public void run() {
    UserInfoData[] userList = owner.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST);
    UserInfoData userList2[] = new UserInfoData[userList.length + 1];
    userList2[0] = owner.folderManager.getCurrentUser();
    System.arraycopy(userList, 0, userList2, 1, userList.length);
    owner.tableModel.reloadEntries(false, userList2);
  }

  public void runSwingUpdate() {
    owner.tableModel.fireTableDataChanged();
    owner.parentFrame.setCursor(null);
  }
}
