/*
 * Applies one edit to an appointment as an undoable background task. run() either writes a single
 * field of a stored entry through CalendarQuery.updateField or, for an entry with id 0, builds and
 * saves a new appointment in a writable folder. runSwingUpdate uses what run() left behind: it
 * refreshes any open detail window, saves the item in the frame and registers this edit with the
 * undo manager. Undo queues a new, non-undoable instance that carries the old value, so the
 * reverse change takes the same path. The constructor sets the wait cursor, and runSwingUpdate
 * resets it.
 */
package appointment;

import appointment.db.CalendarQuery;

import com.uvc.data.GroupFolderData;
import com.uvc.services.WindowInterface;
import com.uvc.ui.OptionalMessageDialog;
import com.uvc.ui.SwingBackgroundTask;
import com.uvc.ui.UIHelper;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.TimeZoneUtils;

import java.awt.Cursor;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.undo.AbstractUndoableEdit;

import common.Recurrence;
import common.Reminder;

class EntryUpdateEdit
extends AbstractUndoableEdit
implements SwingBackgroundTask {
    private Appointment entry;
    private String newValue;
    /**
     * Field code that picks which property run() changes: 0 subject, 1 flags, 3 autoSubject, 4
     * options, 5 kind, 6 color; the code is passed unchanged to CalendarQuery.updateField.
     */
    private int field;
    /**
     * False for edits created by undo(), so replaying an undo is never pushed onto the undo
     * manager.
     */
    private boolean undoable;
    /**
     * Previous value of the field as text. It is filled only after a successful update of an
     * existing entry and stays null for new entries, which keeps new entries off the undo stack.
     */
    private String oldValue;
    /**
     * Set once a new entry reaches the save step, whether or not the save then succeeds;
     * runSwingUpdate passes it to frame.saveItem for field 0.
     */
    private boolean saved = false;
    /**
     * True only after the database call succeeded; when it is false, runSwingUpdate does nothing
     * but reset the cursor.
     */
    private boolean changed = false;
    /**
     * Folder that a new entry is placed in; null after run() means no folder was found for the
     * entry's owner.
     */
    private GroupFolderData targetFolder = null;
    final CalendarPanel2 frame;

    EntryUpdateEdit(CalendarPanel2 frame, Appointment entry, String newValue, int field, boolean undoable) {
        this.frame = frame;
        this.entry = entry;
        this.newValue = newValue;
        this.field = field;
        this.undoable = undoable;
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    @Override
    public void run() {
        // A non-zero id means the entry already exists, so only the one field is written; id 0
        // means a new entry that must be created.
        if (entry.getId() != 0) {
            // The local entry is changed only after the database accepts the update, which keeps
            // it in step with the stored record.
            if (CalendarQuery.updateField(frame.globalPool, field, entry, newValue, true)) {
                changed = true;
                switch (field) {
                    case 0: {
                        oldValue = entry.subject;
                        entry.subject = newValue;
                        break;
                    }
                    case 1: {
                        oldValue = Integer.toString(entry.flags);
                        // Numeric fields are parsed from text, with 0 for unparsable input, and
                        // narrowed to short; for example, "7" gives 7 and "abc" gives 0.
                        entry.flags = (short)NumberUtils.parseInt(newValue, 0);
                        break;
                    }
                    case 3: {
                        oldValue = entry.autoSubject;
                        entry.autoSubject = newValue;
                        break;
                    }
                    case 4: {
                        oldValue = Integer.toString(entry.options);
                        entry.options = (short)NumberUtils.parseInt(newValue, 0);
                        break;
                    }
                    case 5: {
                        oldValue = Integer.toString(entry.kind);
                        entry.kind = (short)NumberUtils.parseInt(newValue, 0);
                        break;
                    }
                    case 6: {
                        oldValue = Integer.toString(entry.color);
                        entry.color = (short)NumberUtils.parseInt(newValue, 0);
                    }
                }
            }
        } else {
            // Starts from folder code 0 and takes the code of the owner's folder when one is
            // found.
            entry.contactId = 0;
            targetFolder = frame.getGroupFolder(entry.getOwnerCode(), true);
            if (targetFolder != null) {
                entry.contactId = targetFolder.getFolderCode();
            }
            // When the entry belongs to another user whose folder is missing or read-only, the
            // entry is either rejected with a message or moved to the current user's own calendar.
            if (entry.uriIdentifier != frame.globalPool.getUserIDCode() && (targetFolder == null || targetFolder.isReadOnly())) {
                // Rejection happens in view type 3 or when the current user is not in the
                // displayed user list; the message names the user and then either the read-only
                // folder or the missing calendar.
                if (frame.getViewType() == 3 || !frame.isUserInList(frame.globalPool.getUserIDCode())) {
                    String message = frame.currentUser.toString();
                    if (targetFolder != null) {
                        message = message + " (" + targetFolder.toString() + ")";
                        message = message + " " + LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Read_Only");
                    } else {
                        message = message + " - " + LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "NoActiveCalendarForUser");
                    }
                    UIHelper.showMessage(frame, message, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
                    return;
                }
                // fall back to the current user's own calendar
                targetFolder = frame.getGroupFolder(frame.globalPool.getUserIDCode(), true);
                entry.uriIdentifier = frame.globalPool.getUserIDCode();
                entry.contactId = targetFolder == null ? 0 : targetFolder.getFolderCode();
            }
            // Index 0 of the category combo leaves autoSubject as it was; any later selection's
            // text becomes the category.
            if (frame.categoryCombo.getSelectedIndex() > 0) {
                entry.autoSubject = frame.categoryCombo.getSelectedItem().toString();
            }
            entry.status = 2;
            entry.subject = newValue;
            // Both this space check and the double-booking check can end run() with changed still
            // false, so nothing is saved and runSwingUpdate only resets the cursor.
            if (!frame.userPrefs.checkAvailableSpace(8, entry.getOwnerCode(), true, true)) {
                return;
            }
            if (!frame.checkDoubleBooking(frame, entry, entry.getStartDate(), entry.getEndDate(), frame.getGroupFolderAt(entry.getOwnerCode(), entry.getFolderCode()), null)) {
                return;
            }
            // The new record is built from the entry's fields: the typed text becomes the
            // description, and the creator is the logged-in user.
            AppointmentBaseObject appointmentObject = new AppointmentBaseObject(frame.application);
            AppointmentRecord core = appointmentObject.core;
            Recurrence recurrence = appointmentObject.status;
            Reminder reminder = appointmentObject.organizer;
            core.userCode = entry.getOwnerCode();
            core.description = newValue;
            core.location = entry.location;
            core.startDate = entry.getStartDate();
            core.dueDate = entry.getEndDate();
            core.notes = entry.notes;
            core.category = entry.color;
            core.createdUserCode = frame.globalPool.getUserIDCode();
            core.timeZoneId = entry.timeZone;
            core.appointmentGroupCode = entry.getFolderCode();
            core.categoryLinks = entry.autoSubject;
            // A positive category on the entry turns on a reminder whose alert time is the start
            // minus the user's lead minutes; for example, a 10:00 start with 15 lead minutes gives
            // 09:45. Any exception while filling the reminder is swallowed, so the appointment is
            // still saved.
            if (entry.category > 0) {
                try {
                    reminder.enabled = 1;
                    Calendar alertTime = Calendar.getInstance();
                    alertTime.setTime(entry.getStartDate());
                    alertTime.add(Calendar.MINUTE, -frame.userPrefs.reminderLeadMinutes);
                    // A time-zone index above 0 picks a zone from TimeZoneUtils.timeZoneIds; index
                    // 0 leaves the default zone.
                    if (frame.userPrefs.timeZoneIndex > 0) {
                        alertTime.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.timeZoneIds[frame.userPrefs.timeZoneIndex]));
                    }
                    reminder.alertTime = alertTime.getTime();
                    reminder.soundFile = frame.userPrefs.reminderSoundFile.trim();
                    reminder.soundName = frame.userPrefs.reminderSoundName.trim();
                    // Bits of reminderFlags: 1 popup, 2 email, 4 mobile; for example, flags 5
                    // enable popup and mobile.
                    reminder.popup = (frame.userPrefs.reminderFlags & 1) > 0;
                    reminder.emailEnabled = (frame.userPrefs.reminderFlags & 2) > 0;
                    reminder.sendToMobile = (frame.userPrefs.reminderFlags & 4) > 0;
                } catch (Throwable e) {
                }
            }
            // Set before the save call, so it stays true even when saveAppointment fails.
            saved = true;
            if (CalendarQuery.saveAppointment(frame.globalPool, appointmentObject, true)) {
                // The code assigned on save becomes the entry's id, so later edits of this entry
                // take the update path.
                entry.id = core.code;
                changed = true;
            } else {
                UIHelper.showMessage(frame, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Add/Update_Failed"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
            }
        }
    }

    public void runSwingUpdate() {
        if (changed) {
            // An open detail window for the entry gets the new value for the same field, so it
            // shows the stored data.
            WindowInterface window = frame.findOpenWindow(entry);
            if (window != null) {
                ((AppointmentView)window.getDetailPanel()).loadField(field, newValue);
            }
            if (field == 0) {
                // For field 0 the saved flag tells saveItem whether the entry was just created;
                // for other fields false is always passed.
                frame.saveItem(entry, saved, true);
                // An edit is added only if it recorded an old value and is marked undoable, so new
                // entries and undo replays are never placed on the undo stack.
                if (oldValue != null && undoable) {
                    frame.application.getUndoManager().addEdit(this);
                }
                // A new entry saved without a found folder produces a warning naming the owner's
                // default calendar folder, or an empty name if there is none.
                if (saved && targetFolder == null) {
                    GroupFolderData folder = frame.findGroupFolder(entry.getOwnerCode(), GroupFolderData.RecordType.CALENDAR);
                    String message = StringUtils.replace(LocaleUtils.getString("Resources/LocaleInfo", "NewEntryAddedToNonActiveFolderWarning"), "%1", folder != null ? folder.toString() : "");
                    OptionalMessageDialog.show(frame, message, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, false);
                }
            } else {
                frame.saveItem(entry, false, true);
                if (oldValue != null && undoable) {
                    frame.application.getUndoManager().addEdit(this);
                }
            }
        }
        // The wait cursor from the constructor is cleared on every path, including when nothing
        // changed.
        frame.setCursor(null);
    }

    @Override
    public void undo() {
        // super.undo() runs first, so the base class marks the edit undone, or throws, before the
        // replay is queued.
        super.undo();
        // The replay writes oldValue back with undoable false; for example, undoing a subject
        // change from "Lunch" to "Meeting" stores "Lunch" again without adding a new undo entry.
        frame.application.getThreadPool().invokeInBackground(new EntryUpdateEdit(frame, entry, oldValue, field, false));
    }

    @Override
    public String getPresentationName() {
        String name = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Update") + " \"" + entry.getTitle() + "\"";
        // Labels longer than 50 characters are cut to 50 characters followed by "...".
        if (name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        return name;
    }
}
