/*
 * Undo record for move, move-to-folder, copy and delete actions on appointments. Each constructor
 * stores what its kind of undo needs: the items alone, one item with a start and an end date, or
 * items with a target index and a folder code. undo() picks a branch by the action name and passes
 * the stored data to AppointmentDragState or frame.moveItems. getPresentationName builds a
 * localized label and limits its length.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.utils.LocaleUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.undo.AbstractUndoableEdit;

import appointment.Appointment;

class UndoableActionEdit
extends AbstractUndoableEdit {
    private String actionName;
    /**
     * Passed to frame.moveItems when a folder move is undone.
     */
    private int targetIndex;
    /**
     * Used only to look up the folder name shown in the label for folder moves and copies.
     */
    private int folderCode;
    private Appointment[] items;
    /**
     * Set only by the single-item constructor; on MoveAction undo it and endDate become the times
     * handed to AppointmentDragState.
     */
    private Date startDate;
    private Date endDate;
    final CalendarPanel2 frame;

    UndoableActionEdit(CalendarPanel2 frame, String actionName, Appointment[] items) {
        this.frame = frame;
        this.actionName = actionName;
        this.items = items;
    }

    UndoableActionEdit(CalendarPanel2 frame, String actionName, Appointment item, Date startDate, Date endDate) {
        this.frame = frame;
        this.actionName = actionName;
        this.items = new Appointment[]{item};
        this.startDate = startDate;
        this.endDate = endDate;
    }

    UndoableActionEdit(CalendarPanel2 frame, String actionName, Appointment[] items, int targetIndex, int folderCode) {
        this.frame = frame;
        this.actionName = actionName;
        this.items = items;
        this.targetIndex = targetIndex;
        this.folderCode = folderCode;
    }

    @Override
    public void undo() {
        // The base class runs first, so it throws before anything is replayed if undo is not
        // allowed.
        super.undo();
        // An action name that matches none of the four branches makes undo do nothing beyond the
        // base class.
        if (actionName == "MoveAction") {
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            start.setTime(startDate);
            end.setTime(endDate);
            new AppointmentDragState(frame, (Appointment) items[0], null, 0, start, end, items[0].getTimeZone(), false).onDragProgress(5, 100);
        } else if (actionName.equals("MoveToFolderAction")) {
            frame.moveItems(items, targetIndex, false);
        } else if (actionName == "CopyAction") {
            new AppointmentDragState(frame, (Appointment) items[0], new GregorianCalendar(), 0, null, null, 0, false).onDragProgress(1, 100);
        } else if (actionName == "DeleteAction") {
            new AppointmentDragState(frame, (Appointment) items[0], null, null, 10, null).onDragProgress(2, 100);
        }
    }

    @Override
    public String getPresentationName() {
        String name = "";
        // The label quotes only the first item, even when several items were affected.
        String itemText = items != null && items[0] != null ? "\"" + items[0].toString() + "\"" : "";
        String folderText = "";
        if ((actionName.equals("MoveToFolderAction") || actionName == "CopyAction") && items != null && items[0] != null) {
            GroupFolderData folder = frame.getGroupFolderAt(items[0].getOwnerCode(), folderCode);
            if (folder != null) {
                folderText = "\"" + folder.toString() + "\"";
            }
        }
        if (actionName == "DeleteAction") {
            name = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete") + " " + itemText;
        } else if (actionName.equals("MoveToFolderAction")) {
            name = LocaleUtils.getString("Resources/LocaleInfo", "Move_to") + " " + folderText;
        } else if (actionName == "MoveAction") {
            name = LocaleUtils.getString("Resources/LocaleInfo", "Move_to") + " " + itemText;
        } else if (actionName == "CopyAction") {
            name = LocaleUtils.getString("Resources/LocaleInfo", "Copy_to") + " " + itemText;
        }
        // Labels longer than 50 characters are cut to 50 characters followed by "...".
        if (name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        return name;
    }
}
