/*
 * Rebuilds the Move To Folder menu each time it opens. It lists the writable folders owned by the
 * active appointment's owner, taken from the folder list that matches its slot type. Each item's
 * command is "MoveAction" plus the folder code, and the controller handles it.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import appointment.Appointment;

class MoveToFolderMenuListener
implements MenuListener {
    final CalendarMenuComponents owner;

    MoveToFolderMenuListener(CalendarMenuComponents owner) {
        this.owner = owner;
    }

    @Override
    public void menuSelected(MenuEvent event) {
        JMenu menu = (JMenu)event.getSource();
        // Emptied first, so an early return below leaves an empty menu rather than stale items.
        menu.removeAll();
        Appointment item = owner.controller.getActiveAppointment();
        // Nothing is offered when nothing is selected, when the entry is unsaved (id 0) or when it
        // is read-only.
        if (item == null || item.getId() == 0 || item.isReadOnly()) {
            return;
        }
        GroupFolderData[] folders = owner.controller.calendarFolders;
        GroupFolderData.RecordType type = GroupFolderData.RecordType.CALENDAR;
        // Slot type 2 uses task folders and 5 uses project folders; anything else uses calendar
        // folders, with the matching record type for the default-folder lookup.
        if (item.getSlotType() == 2) {
            folders = owner.controller.taskFolders;
            type = GroupFolderData.RecordType.TASK;
        } else if (item.getSlotType() == 5) {
            folders = owner.controller.projectFolders;
            type = GroupFolderData.RecordType.PROJECT;
        }
        GroupFolderData defaultFolder = owner.controller.findGroupFolder(item.getOwnerCode(), type);
        if (defaultFolder != null && !defaultFolder.isReadOnly()) {
            // The default folder of the item's owner. Its entry always carries folder code 0.
            menu.add(new ActionMenuItem(ActionFactory.createAction(null, defaultFolder.toString(), "MoveAction0", owner.controller)));
        }
        int index = 0;
        while (index < folders.length) {
            // Folders with code 0 are skipped, so at most one item carries "MoveAction0"; a
            // writable folder with code 17 gives "MoveAction17".
            if (folders[index].getFolderCode() != 0 && folders[index].getUserCode() == item.getOwnerCode() && !folders[index].isReadOnly()) {
                menu.add(new ActionMenuItem(ActionFactory.createAction(null, folders[index].toString(), "MoveAction" + folders[index].getFolderCode(), owner.controller)));
            }
            ++index;
        }
    }

    @Override
    public void menuDeselected(MenuEvent event) {
    }

    @Override
    public void menuCanceled(MenuEvent event) {
    }
}
