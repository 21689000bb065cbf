package appointment;

import com.uvc.data.UserInfoData;

import java.util.ArrayList;

  /**
   * run loads the user list off the Swing thread; runSwingUpdate then refills the combo on it.
   */
  class UserListLoader implements com.uvc.gui.BackgroundTask {
    
  final UserSelectionPanel panel;
  /**
   * Holds UserInfoData entries. It is set by run and read by runSwingUpdate.
   */
  private java.util.ArrayList loadedUsers;
  
  UserListLoader(UserSelectionPanel usp) {
    panel = usp;
  }
  
  // background operation
  public void run() {
  
    // set combo in automatic updating mode states
    // that manual reselections should be ignored
    panel.updatingCombo = true;
    
    // load all users in the background
    loadedUsers = panel.userList.loadUserList();
  }
    
  // runs on the Swing thread after the loading is finished
  public void runSwingUpdate() {
      
    // set again here: another loader's update may have cleared it since run
    panel.updatingCombo = true;
    
    // The selection to restore after the refill. If there is none, the first user with calendar
    // folders is chosen.
    com.uvc.data.UserInfoData cui = 
      (com.uvc.data.UserInfoData)panel.userCombo.getSelectedItem();
    
    // set cui to the first user in the list (if any)
    // that has calendar folders assigned to it
    if(cui == null) {
      
      for(UserInfoData uid : panel.userList.getUsers()) {

        if(!panel.userList.getFoldersForUser(
        	uid.getUserCode(), true, true).isEmpty()) {
          cui = uid;
          break;
        }
      }
    }
    
    // read the previous selection and try to find it in the new item list
    int selIndex = -1;
      
    // clear and re-load the combo
    panel.userCombo.removeAllItems();
    
    for(UserInfoData uid : (ArrayList<UserInfoData>)loadedUsers) {
     
      // check if the item can be reconciled with a previously displayed one
      if(cui != null && cui.getUserCode() == uid.getUserCode()) {
        // The item count before addItem is the index this user will get.
        selIndex = panel.userCombo.getItemCount();
      }
      
      panel.userCombo.addItem(uid);
    } 
    
    // re-loads the calendar folder tree for available users
    panel.userList.rebuildFolderTree();
    
    // restore the selection
    if(selIndex != -1) {
      panel.userCombo.setSelectedIndex(selIndex);
    } 
    
    // re-enable automatic updating handling
    panel.updatingCombo = false;
    
    // re-enables the cursor so the user can use the UI again
    panel.userList.setCursor(null);
    
    // Runs after updatingCombo is cleared, so the selected user's folders load once, without
    // reselect.
    panel.loadSelectedUser(false);
  }
}
