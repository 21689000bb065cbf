/*
 * Rebuilds the Duplicate menu each time it opens. For every user in the controller's user list it
 * makes a submenu of that user's writable folders, taken from the folder list that matches the
 * active appointment's slot type, and it adds a submenu only if it ends up non-empty. Each item's
 * action command encodes the user code and folder code, and the controller is the listener for all
 * of them.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.ActionSubMenu;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import appointment.Appointment;

class DuplicateMenuListener
implements MenuListener {
    final CalendarMenuComponents owner;

    DuplicateMenuListener(CalendarMenuComponents owner) {
        this.owner = owner;
    }

    @Override
    public void menuSelected(MenuEvent event) {
        JMenu menu = (JMenu)event.getSource();
        // Cleared first so items from the last opening never linger; if a check below returns
        // early, the menu stays empty.
        menu.removeAll();
        Appointment item = owner.controller.getActiveAppointment();
        // No targets are offered when nothing is selected, when the entry is unsaved (id 0) or
        // when it has contacts.
        if (item == null || item.getId() == 0 || item.hasContacts()) {
            return;
        }
        for (UserInfoData user : (List<UserInfoData>) owner.controller.getUserList()) {
            ActionSubMenu userMenu = new ActionSubMenu(null, user.toString(), null, false);
            GroupFolderData[] folders = owner.controller.calendarFolders;
            GroupFolderData.RecordType type = GroupFolderData.RecordType.CALENDAR;
            // Slot type 2 selects task folders and 5 selects project folders; any other type keeps
            // calendar folders, with the matching record type for the default-folder lookup.
            if (item.getSlotType() == 2) {
                folders = owner.controller.taskFolders;
                type = GroupFolderData.RecordType.TASK;
            } else if (item.getSlotType() == 5) {
                folders = owner.controller.projectFolders;
                type = GroupFolderData.RecordType.PROJECT;
            }
            GroupFolderData defaultFolder = owner.controller.findGroupFolder(user.getUserCode(), type);
            if (defaultFolder != null && !defaultFolder.isReadOnly()) {
                // The user's default folder is sent with folder code 0; for example, user code 12
                // gives the command "DuplicateAction12_0".
                userMenu.add(new ActionMenuItem(ActionFactory.createAction(null, defaultFolder.toString(), "DuplicateAction" + user.getUserCode() + "_" + 0, owner.controller)));
            }
            int index = 0;
            while (index < folders.length) {
                // Folders with code 0 are skipped, which leaves code 0 only on the default-folder
                // entry above; a writable folder 17 of user 12 gives "DuplicateAction12_17".
                if (folders[index].getFolderCode() != 0 && folders[index].getUserCode() == user.getUserCode() && !folders[index].isReadOnly()) {
                    userMenu.add(new ActionMenuItem(ActionFactory.createAction(null, folders[index].toString(), "DuplicateAction" + user.getUserCode() + "_" + folders[index].getFolderCode(), owner.controller)));
                }
                ++index;
            }
            // A user with no writable folder of this type gets no submenu at all.
            if (userMenu.getMenuComponentCount() <= 0) continue;
            menu.add(userMenu);
        }
    }

    @Override
    public void menuDeselected(MenuEvent event) {
    }

    @Override
    public void menuCanceled(MenuEvent event) {
    }
}
