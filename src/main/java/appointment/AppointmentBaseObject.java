/*
 * Holds one appointment as three parts (the core record, the recurrence in status and the reminder
 * in organizer) plus a few display fields. It fills them from a query row, from a record set, or
 * from a transfer Appointment, and toTransfer copies them back out. With folder access data,
 * parseResultSet rejects rows from folders not in the list and blanks the text of rows in
 * limited-access folders. compareTo orders appointments for display by start time, using only the
 * time of day when either appointment recurs.
 */
package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.database.RecordSetInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.utils.UVCLogger;

import java.util.Date;
import java.util.GregorianCalendar;

public class AppointmentBaseObject implements Comparable {

    private AbstractApplication application;
    public common.Recurrence status;
    public common.Reminder organizer;
    public AppointmentRecord core;
    public String note;
    public Date startTime;
    public Date endTime;
    public short recurrenceType;
    /**
     * Set by parseResultSet when the folder's access is limited, in which case the text fields are
     * blank.
     */
    public boolean restricted;

    public AppointmentBaseObject(AbstractApplication app) {
        restricted = false;
        application = app;
        core = new AppointmentRecord();
        status = new common.Recurrence();
        organizer = new common.Reminder();
    }

    /**
     * When disableTracking is true, dirty-flag tracking is turned off on all three parts right
     * after they are built.
     */
    public AppointmentBaseObject(AbstractApplication app, boolean  disableTracking) {
        this(app);
        if (disableTracking) {
            core.disableDirtyFlags();
            status.disableDirtyFlags();
            organizer.disableDirtyFlags();
        }
    }

    /**
     * Copies the core, recurrence and reminder fields into a new Appointment. Only the low two
     * bits of priority pass, so 6 (binary 110) becomes 2. The recurrence details are then set one
     * field at a time after construction.
     */
    public Appointment toTransfer(CalendarPanel2 controller) {
        Appointment result;
        if (controller != null) {
            result = new Appointment(core.code, core.userCode, 0,
                    core.description,
                    core.location, core.status,
                    core.accessType,
                    core.priority & 0x3, core.category,
                    status.type, organizer.enabled, core.startDate,
                    core.dueDate, core.timeZoneId, core.showTimeAsFlag,
                    core.parentCode, core.appointmentGroupCode,
                    recurrenceType,
                    core.categoryLinks, core.contactLinks, core.customFieldValues);
        }
        else {
            result = new Appointment(core.code, core.userCode, 0,
                    core.description,
                    core.location, core.status,
                    core.accessType,
                    core.priority & 0x3, core.category,
                    status.type, organizer.enabled, core.startDate,
                    core.dueDate, core.timeZoneId, core.showTimeAsFlag,
                    core.parentCode, core.appointmentGroupCode,
                    recurrenceType,
                    core.categoryLinks, core.contactLinks, core.customFieldValues);
        }
        result.priority = core.createdUserCode;
        result.repeatType = status.type;
        result.interval = status.interval;
        result.weekdayMask = status.dayMask;
        result.weekInterval = status.monthInterval;
        result.hasRepeatEnd = status.hasEndDate;
        result.setRepeatUntil(status.patternEndDate);
        return result;
    }

    /**
     * Copies the editable fields back from a transfer Appointment. category is always set to 7,
     * and the two link fields and note are cleared whatever they held.
     */
    public void fromTransfer(Appointment source) {
        core.description = source.getTitle();
        core.location = source.location;
        core.startDate = source.getStartDate();
        core.dueDate = source.getEndDate();
        core.timeZoneId = source.timeZone;
        core.notes = source.note;
        core.category = 7;
        status.type = source.repeatType;
        status.interval = source.interval;
        status.dayMask = source.weekdayMask;
        status.monthInterval = source.weekInterval;
        status.hasEndDate = source.hasRepeatEnd;
        status.patternEndDate = source.getRepeatUntil();
        core.contactLinks = core.categoryLinks = note = "";
    }

    /**
     * Runs a query of kind 3 for one appointment and parses only its first row, with no folder
     * filtering. The result set is closed once it has been obtained. Returns false if the query
     * gives no result set, no row, or a row that fails to parse.
     */
    public boolean loadById(int appCode, int groupCode, int userCode) {
        boolean success = false;
        appointment.db.CalendarQuery query = new appointment.db.CalendarQuery(3, appCode, userCode, groupCode, application);
        ResultSetInterface rsp = query.execute();
        if (rsp != null) {
            if (rsp.moveNext()) success = parseResultSet(rsp, null);
            rsp.close();
        }
        // On failure the text fields are set to empty strings, so they are empty rather than null
        // or half-parsed.
        if (!success) {
            core.description = core.location = core.categoryLinks = core.contactLinks = ""; 
        }
        return success;
    }

    /**
     * Reads the row's 37 columns by position, and each read advances iCol, so the order must match
     * the query's column list exactly. Any exception is logged and gives false, leaving the fields
     * partly filled. When folderList is null, no access check is made.
     */
    public boolean parseResultSet(ResultSetInterface rsp, GroupFolderData[] folderList) {
        boolean parseSuccessful = false;
        try {
            int iCol = 0;
            core.code = rsp.getLong(iCol++);
            core.userCode = rsp.getLong(iCol++);
            core.description = rsp.getStringNoNull(iCol++);
            core.location = rsp.getStringNoNull(iCol++);
            core.startDate = rsp.getDate(iCol++);
            core.dueDate = rsp.getDate(iCol++);
            core.priority = rsp.getShort(iCol++);
            core.status = rsp.getShort(iCol++);
            core.category = rsp.getShort(iCol++);
            core.notes = rsp.getString(iCol++);
            core.showTimeAsFlag = rsp.getShort(iCol++);
            core.parentCode = rsp.getLong(iCol++);
            core.accessType = rsp.getShort(iCol++);
            core.timeZoneId = rsp.getShort(iCol++);
            core.appointmentGroupCode = rsp.getLong(iCol++);
            status.code = rsp.getLong(iCol++);
            status.type = rsp.getShort(iCol++);
            status.interval = rsp.getShort(iCol++);
            status.dayMask = rsp.getShort(iCol++);
            status.monthInterval = rsp.getShort(iCol++);
            status.hasEndDate = rsp.getBoolean(iCol++);
            status.patternEndDate = rsp.getDate(iCol++);
            organizer.code = rsp.getLong(iCol++);
            organizer.enabled = rsp.getShort(iCol++);
            organizer.alertTime = rsp.getUTCDate(iCol++);
            organizer.active = rsp.getBoolean(iCol++);
            organizer.soundFile = rsp.getString(iCol++);
            organizer.popup = rsp.getBoolean(iCol++);
            organizer.message = rsp.getString(iCol++);
            organizer.emailEnabled = rsp.getBoolean(iCol++);
            core.categoryLinks = rsp.getStringNoNull(iCol++);
            core.contactLinks = rsp.getStringNoNull(iCol++);
            core.customFieldValues = rsp.getString(iCol++);
            note = rsp.getString(iCol++);
            startTime = rsp.getDate(iCol++);
            endTime = rsp.getDate(iCol++);
            recurrenceType = rsp.getShort(iCol++);
            // Both times are converted from server time to local time. Any exception here goes to
            // the catch and makes the parse fail.
            startTime = application.getGlobalPool().convertServerTimeToLocalTime(startTime).getTime();
            endTime = application.getGlobalPool().convertServerTimeToLocalTime(endTime).getTime();
            // Looks for the folder entry with the same user code and group code, and only the
            // first match counts.
            if (folderList != null) {
                boolean flagFound = false;
                int flagInd = 0;
                while (flagInd < folderList.length) {
                    if (folderList[flagInd].getUserCode() == core.userCode &&
                            folderList[flagInd].getFolderCode() == core.appointmentGroupCode) {
                        // limited folder access: blank out the text fields of the appointment
                        if ((folderList[flagInd].getUserAccess() & 0xf) == 0x01 &&
                                core.showTimeAsFlag != 1) {
                            // The access value is masked to its low four bits, so 0x21 counts as
                            // limited (0x21 & 0xf is 1). Appointments whose showTimeAsFlag is 1
                            // keep their text.
                            restricted = true;
                            core.notes = core.location = core.description = core.contactLinks = core.categoryLinks = note = "";
                            organizer.message = organizer.soundFile = core.customFieldValues = "";
                        }
                        flagFound = true;
                        break;
                    }
                    flagInd++;
                } 
                // A row whose folder is not in the list is rejected with false, even though its
                // fields were already overwritten.
                if (!flagFound) return false;
            } 
            parseSuccessful = true;
        }
        catch (Throwable t) {
            UVCLogger.logException(t, "AppointmentBaseObject.parseSingleEntry: " + t, false);
        }
        return parseSuccessful;
    }

    /**
     * Parses a shorter layout of 22 columns, which has no user, group, reminder or contact-link
     * fields. In this layout startTime and endTime sit between the core columns. No folder check
     * is made, and any exception is logged and gives false.
     */
    public boolean parseRecordSet(RecordSetInterface rsp) {
        boolean parseSuccessful = false;
        try {
            int iCol = 0;
            core.code = rsp.getLong(iCol++);
            core.description = rsp.getStringNoNull(iCol++);
            core.location = rsp.getStringNoNull(iCol++);
            core.startDate = rsp.getDate(iCol++);
            core.dueDate = rsp.getDate(iCol++);
            core.priority = rsp.getShort(iCol++);
            core.status = rsp.getShort(iCol++);
            core.category = rsp.getShort(iCol++);
            core.notes = rsp.getString(iCol++);
            startTime = rsp.getDate(iCol++);
            core.showTimeAsFlag = rsp.getShort(iCol++);
            core.parentCode = rsp.getLong(iCol++);
            core.accessType = rsp.getShort(iCol++);
            core.timeZoneId = rsp.getShort(iCol++);
            core.categoryLinks = rsp.getStringNoNull(iCol++);
            endTime = rsp.getDate(iCol++);
            status.type = rsp.getShort(iCol++);
            status.interval = rsp.getShort(iCol++);
            status.dayMask = rsp.getShort(iCol++);
            status.monthInterval = rsp.getShort(iCol++);
            status.hasEndDate = rsp.getBoolean(iCol++);
            status.patternEndDate = rsp.getDate(iCol++);
            // Uses the same server-to-local conversion as parseResultSet.
            startTime = application.getGlobalPool().convertServerTimeToLocalTime(startTime).getTime();
            endTime = application.getGlobalPool().convertServerTimeToLocalTime(endTime).getTime();
            parseSuccessful = true;
        }
        catch (Throwable t) {
            UVCLogger.logException(t, "AppointmentBaseObject.parseSingleEntry: " + t, false);
        }
        return parseSuccessful;
    }

    /**
     * When start instants are equal, appointments sort by priority and then by description. If
     * either appointment recurs (status.type above 0), they sort by the hour and minute of the
     * start regardless of date, falling back to the full instant. Otherwise they sort by start
     * instant. Example: a recurring 09:30 on a later day sorts before a 10:00 on an earlier day,
     * since 9 is below 10.
     */
    @Override
    public int compareTo(Object other) {
        AppointmentBaseObject right = (AppointmentBaseObject) other;
        GregorianCalendar left = new GregorianCalendar(1970, 1, 1);
        left.setTime(core.startDate);
        GregorianCalendar pivot = new GregorianCalendar(1970, 1, 1);
        pivot.setTime(right.core.startDate);
        if (left.equals(pivot)) {
            if (core.priority > right.core.priority) {
                return 1;
            }
            else if (core.priority == right.core.priority) {
                return core.description.compareTo(right.core.description);
            }
            else {
                return -1;
            }
        }
        else if (status.type > 0 || right.status.type > 0) {
            if (left.get(GregorianCalendar.HOUR_OF_DAY) > pivot.get(GregorianCalendar.HOUR_OF_DAY)) {
                return 1;
            }
            else if (left.get(GregorianCalendar.HOUR_OF_DAY) == pivot.get(GregorianCalendar.HOUR_OF_DAY)) {
                if (left.get(GregorianCalendar.MINUTE) > pivot.get(GregorianCalendar.MINUTE)) {
                    return 1;
                }
                else if (left.get(GregorianCalendar.MINUTE) == pivot.get(GregorianCalendar.MINUTE)) {
                    // When hour and minute match on different days, the later date sorts after the
                    // earlier one, so this branch never returns 0.
                    return left.after(pivot) ? 1 : -1;
                }
                else {
                    return -1;
                }
            }
            else {
                return -1;
            }
        }
        else {
            // Different instants never compare equal here, so only the equal-start branch can
            // return 0, and only when priority and description also match.
            if (left.after(pivot)) return 1;
            else return -1;
        }
    } 
}
