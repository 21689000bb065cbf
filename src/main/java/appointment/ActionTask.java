/*
 * Runs one appointment action, chosen by an integer type, in two phases. run() does the data-store
 * work and sets request.done only when that work succeeds. runSwingUpdate() then does the matching
 * screen, undo and window work, but only if done is set, and it resets the cursor in every case.
 * The two phases share the request object, including done and copy, and this task's own
 * originalStart, originalEnd and refreshParent. runSwingUpdate reads those values, so it relies on
 * run having finished first.
 */
package appointment;

import appointment.db.CalendarQuery;

import appointment.Appointment;
import model.folder.FolderStore;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.WindowInterface;
import com.uvc.gui.BackgroundTask;

import java.util.ArrayList;
import java.util.Date;

/**
 * Performs an appointment action in the background and then updates the UI
 * on the Swing thread, depending on the action type.
 */
class ActionTask implements BackgroundTask {
    /**
     * Holds the inputs for both phases. It also carries results from run to runSwingUpdate: done,
     * and for type 6 the new copy.
     */
    final AppointmentDragState request;
    /**
     * Selects the branch in both methods. A value outside 1 to 6 and 20 does nothing in run and
     * changes no field.
     */
    final int actionType;
    /**
     * Set only on the type 1 path, to whether the deleted appointment is a group item.
     * runSwingUpdate reads it to refresh the folder view.
     */
    boolean refreshParent;
    /**
     * Filled only by type 5, just before the move, so the undo edit can hold the times the
     * appointment had before it moved.
     */
    Date originalStart;
    Date originalEnd;

    ActionTask(AppointmentDragState request, int actionType) {
        this.request = request;
        this.actionType = actionType;
        this.refreshParent = false;
    }

    public void run() {
        // Type 20 stores the save result in done, so a failed save leaves done false.
        if (actionType == 20) {
            request.done = FolderStore.saveFolder(request.owner.globalPool, request.folderData, true);
        } else if (actionType == 2) {
            if (CalendarQuery.updateFolderEntry((GlobalPoolInterface)request.owner.globalPool, request.appointment.getId(),
                    request.appointment.isGroupItem(), (Date) null, true)) {
                request.owner.broadcastChange(8, request.appointment.getFolderId(),
                        request.appointment.getOwnerCode(), request.appointment.getFolderCode(), request.appointment.getFolderCode(), true);
                request.done = true;
            }
        } else if (actionType != 1 && actionType != 6) {
            if (actionType == 5) {
                // A refusal returns before anything is written, so the appointment and done stay
                // unchanged.
                if (!request.owner.checkDoubleBooking(request.owner,
                        request.appointment, request.startDate.getTime(), request.endDate.getTime(),
                        request.owner.getGroupFolderAt(request.appointment.getOwnerCode(), request.appointment.getFolderCode()),
                        request.appointment)) {
                    return;
                }
                // For a group item, approval is tested against a copy that carries the new times.
                // If approval is refused, the original has not been touched.
                if (request.appointment.isGroupItem()) {
                    ArrayList entries = InvitationDialog.buildEntries(request.owner.application, null, request.appointment, false, 0);
                    Appointment modified = new Appointment(request.appointment);
                    modified.setStart(request.startDate.getTime());
                    modified.setEnd(request.endDate.getTime());
                    if (!InvitationDialog.canApprove(entries, modified, request.owner, request.owner)) {
                        return;
                    }
                }
                Date alarmDate = request.owner.getAlertDate(
                        request.appointment, request.startDate);
                // The old times are saved here because a successful move overwrites them below.
                originalStart = request.appointment.getStartDate();
                originalEnd = request.appointment.getEndDate();
                // The local start, end and time zone change only after the store accepts the move,
                // so memory never runs ahead of the store.
                if (CalendarQuery.moveAppointment(request.owner.globalPool, request.appointment,
                        request.startDate.getTime(), request.endDate.getTime(),
                        alarmDate, request.newTimeZone, true)) {
                    request.appointment.setStart(request.startDate.getTime());
                    request.appointment.setEnd(request.endDate.getTime());
                    request.appointment.timeZone = (short)request.newTimeZone;
                    // This notification goes out once the local object holds its new times.
                    if ((request.appointment.flags & 16) > 0) {
                        request.owner.notifyItemChange(1, 0, request.appointment);
                    }
                    request.done = true;
                }
            } else if (actionType == 3 || actionType == 4) {
                // The boolean after the copy is true only for type 4. done takes the dispatch
                // result directly.
                request.done = InvitationDialog.dispatchInvitations(request.owner.parentFrame, request.owner,
                        request.owner.application, request.appointment, request.copy, true, actionType == 4,
                        request.mode, request.refDate);
            }
        } else {
            // Only type 6 runs this check. Unlike type 5, it passes null as the second argument.
            if (actionType == 6 && !request.owner.checkDoubleBooking(request.owner, null, request.startDate.getTime(), request.endDate.getTime(),
                    request.owner.getGroupFolderAt(request.appointment.getOwnerCode(), request.appointment.getFolderCode()),
                    request.appointment)) {
                return;
            }
            // This notification runs before the delete and whether or not the delete succeeds, but
            // only in mode 0 with flag bit 16 set.
            if (request.mode == 0 && (request.appointment.flags & 16) > 0) {
                request.owner.notifyItemChange(2, 0, request.appointment);
            }
            if (CalendarQuery.deleteAppointment(request.owner.globalPool, request.mode, request.appointment.getId(),
                    request.appointment.isGroupItem(), request.refDate.getTime(), true)) {
                // cursorTask is optional and runs only after a successful delete.
                request.owner.moveItem(request.appointment,  request.refDate, request.mode);
                if (request.cursorTask != null) {
                    request.cursorTask.run();
                }
                // Type 6 deletes the original and then inserts a copy at the new times. Its
                // double-booking check runs before the delete, so a refusal leaves the original
                // in place and done unset, and runSwingUpdate skips its UI work.
                if (actionType == 6) {
                    // The alarm date is derived from the new start, not the original one.
                    Date alarmDate = request.owner.getAlertDate(request.appointment,request.startDate);
                    request.copy = new Appointment(request.appointment);
                    // The inserted record gets the appointment's flags with bit 1 set. The same
                    // bit is set on the in-memory copy below so both agree.
                    if (CalendarQuery.insertAppointment(request.owner.globalPool, 10,
                            request.copy, request.appointment.isGroupItem(),
                            request.appointment.getFolderCode(), request.startDate.getTime(), request.endDate.getTime(),
                            alarmDate, request.appointment.getTimeZone() != 0 ? request.owner.userPrefs.timeZoneIndex :
                            0, request.appointment.flags | 1, true)) {
                        request.copy.setStart(request.startDate.getTime());
                        request.copy.setEnd(request.endDate.getTime());
                        // This mirrors the insert call. A nonzero time zone becomes the user's
                        // time-zone index, and zero stays zero.
                        if (request.copy.timeZone != 0) {
                            request.copy.timeZone = (short)request.owner.userPrefs.timeZoneIndex;
                        }
                        // These fields are set only on the in-memory copy that runSwingUpdate
                        // saves. The original appointment keeps its own values.
                        request.copy.ownerId = 0;
                        request.copy.folderId = request.appointment.getFolderId();
                        request.copy.flags |= 1;
                        request.copy.repeatType = 0;
                        request.done = true;
                    }
                } else {
                    // Only a group item marks its folder state here and sets refreshParent for the
                    // Swing phase.
                    this.refreshParent = request.appointment.isGroupItem();
                    if (this.refreshParent) {
                        request.owner.userPrefs.setFolderState(1, request.appointment.getFolderId());
                    }
                    request.owner.broadcastChange(8, request.appointment.getFolderId(),
                            request.appointment.getOwnerCode(), request.appointment.getFolderCode(), request.appointment.getFolderCode(), true);
                    request.done = true;

                }
            }
        }

    }

    public void runSwingUpdate() {
        // This gate skips all UI work after a failure or an early return in run. The cursor reset
        // at the end still runs.
        if (request.done) {
            if (actionType == 20) {
                // The refresh is bracketed by beginUpdate and endUpdate on userPrefs.
                request.owner.userPrefs.beginUpdate();
                request.owner.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
                request.owner.userPrefs.endUpdate();
            }
            if (actionType == 2) {
                request.owner.saveItem(request.appointment, true, true);
            } else if (actionType == 3|| actionType == 4) {
                request.owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            } else if (actionType == 5) {
                // The undo edit uses the times captured in run before the move.
                if (request.recordUndo) {
                    request.owner.application.getUndoManager().addEdit(new UndoableActionEdit(
                            request.owner, "MoveAction", request.appointment, originalStart, originalEnd));
                }
                request.owner.saveItem(request.appointment, false, true);
                // Any open window for the moved appointment is closed without saving, the false
                // argument.
                WindowInterface w = request.owner.findOpenWindow(request.appointment);
                if (w != null) {
                    w.doClose(false);
                }
            } else if (actionType == 1 || actionType == 6) {
                if (actionType == 6) {
                    request.owner.saveItem(request.copy, true, true);
                    // Type 6 passes the new copy with code 105. A plain delete passes no copy and
                    // uses 103 for mode 1 or 104 otherwise, so mode 2 gives 104.
                    request.owner.confirmGroupUpdate(request.appointment, request.copy, request.refDate, 105);
                } else {
                    // Only mode 0 deletions are recorded for undo, and not the one that undoes a copy.
                    if (request.mode == 0 && request.recordUndo) {
                        request.owner.application.getUndoManager().addEdit(new UndoableActionEdit(request.owner, "DeleteAction", new Appointment[]{request.appointment}));
                    }
                    request.owner.confirmGroupUpdate(request.appointment, null, request.refDate, request.mode == 1 ? 103 : 104);
                    request.owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
                }
                // This is true only after a type 1 delete of a group item, so type 6 never reaches
                // the folder-view update.
                if (this.refreshParent) {
                    request.owner.userPrefs.updateFolderView(1, request.appointment.getStartDate(), false, true);
                }
                WindowInterface w = request.owner.findOpenWindow(request.appointment);
                if (w != null) {
                    w.doClose(false);
                }
            }
        }
        // The cursor is reset whether or not done was set.
        request.owner.setCursor(null);
    }


}
