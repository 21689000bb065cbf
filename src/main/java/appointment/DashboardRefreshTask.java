/*
 * Loads the dashboard's data for DashboardPanel.loadEvents. run does the data work, and
 * runSwingUpdate then applies the result to the panel's Swing components. When the panel's
 * dataDirty flag is set, run reloads the selected dashboard folders from the stored user
 * properties, registers their owners with the controller and clears the flag. It then builds the
 * day's rows into pendingEvents. runSwingUpdate hides the overlay, ends any inline edit, installs
 * the rows as a new EventListModel and restores the cursor.
 */
package appointment;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.gui.BackgroundTask;
import common.FolderTree;

import java.util.ArrayList;
import java.util.List;

class DashboardRefreshTask implements BackgroundTask
{
   final DashboardPanel owner;
   private ArrayList pendingEvents;

   DashboardRefreshTask(DashboardPanel panel)
   {
      owner = panel;
      pendingEvents = null;
   }
   
   public void run()
   {
      // check if we need to refresh the selected folder list
      if (owner.dataDirty)
      {
         List allFolders = owner.controller.getAllFolders(false);
         owner.selectedFolders = FolderTree.loadSelectedFolders(
             (GroupFolderData)allFolders.get(0),
              allFolders,
              owner.moduleContext.getUserPreferenceData().getUserProperties(StoreType.REMOTESTORE),
              "SelectedDashboardCalendarFolders");

         // collect the users owning the selected folders
         ArrayList folderOwners = new ArrayList();
         List userList = owner.controller.getUserList();
         for (int i = 0; i < owner.selectedFolders.length; ++i)
         {
            CalendarPanel2.addUserIfPresent(folderOwners, userList,
               owner.selectedFolders[i].getUserCode());
         }

         // The dashboard module's users and folders are registered before buildEvents asks the
         // controller for data.
         owner.controller.setModuleSelectedUsers(ModuleType.DASHBOARD,
                                (UserInfoData[])folderOwners.toArray(new UserInfoData[folderOwners.size()]),
                                owner.selectedFolders);
         // Cleared only after the folders and users are stored, so a failure above leaves the
         // reload pending.
         owner.dataDirty = false;                                 
      }
      
      pendingEvents = owner.buildEvents(0); 
   }   
   
   public void runSwingUpdate()
   {
      owner.loadingOverlay.setVisible(false);
      // Editing stops before the model is swapped, so no editor stays open on a row of the old
      // model.
      if (owner.eventList.isEditing())
         owner.eventList.getCellEditor().stopCellEditing();
      
      // pendingEvents stays null if run did not finish, and then the current model is kept.
      if (pendingEvents != null)
         owner.eventList.setModel(new EventListModel(owner, pendingEvents));
      
      owner.setCursor(null);
   }
}
