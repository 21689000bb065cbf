package appointment.db;

import appointment.Appointment;
import appointment.AppointmentBaseObject;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

import java.util.Date;

/**
 * The calendar's queries and writes on the server. An instance is one query, chosen by its mode:
 * 0 dated (non-recurring) appointments in a range, 1 recurring appointments from a date on,
 * 2 recurrence exceptions in a range, 3 one appointment by code, 4 codes of appointments whose
 * notes match a LIKE pattern, 5 appointment details for printing, 7 the alert time of one
 * appointment, 8 the last change per folder of a user. execute() sends it through the session's
 * pool and returns the rows, or null on failure. The static methods are the writes.
 */
public class CalendarQuery {

    private final int mode;
    private final AbstractApplication application;
    private Date start;
    private Date end;
    private String pattern;
    private UserInfoData[] users;
    private GroupFolderData[] folders;
    private int code;
    private int userCode;

    /** Modes 0, 1 (end null) and 2. */
    public CalendarQuery(int mode, Date start, Date end, UserInfoData[] users, GroupFolderData[] folders,
            AbstractApplication application) {
        this.mode = mode;
        this.start = start;
        this.end = end;
        this.users = users;
        this.folders = folders;
        this.application = application;
    }

    /** Mode 3 (code, user, folder; selected by code) and mode 8 (0, 0, user). */
    public CalendarQuery(int mode, int code, int userCode, int groupCode, AbstractApplication application) {
        this.mode = mode;
        this.code = code;
        this.userCode = mode == 8 ? groupCode : userCode;
        this.application = application;
    }

    /** Mode 7 (code, folder, categories); selected by code. */
    public CalendarQuery(int mode, int code, int folderCode, Object categories, AbstractApplication application) {
        this.mode = mode;
        this.code = code;
        this.application = application;
    }

    /** Mode 4. */
    public CalendarQuery(int mode, Date start, Date end, String pattern, UserInfoData[] users,
            GroupFolderData[] folders, AbstractApplication application) {
        this(mode, start, end, users, folders, application);
        this.pattern = pattern;
    }

    /** Mode 5. */
    public CalendarQuery(int mode, int unused, Date start, Date end, UserInfoData[] users,
            GroupFolderData[] folders, AbstractApplication application) {
        this(mode, start, end, users, folders, application);
    }

    public ResultSetInterface execute() {
        GlobalPoolInterface pool = application.getGlobalPool();
        RemoteProcedureInterface rp;
        switch (mode) {
            case 0:
                rp = range(pool, "CQ_SelectAppointments", 5);
                break;
            case 1:
                rp = range(pool, "CQ_SelectRepeatingAppointments", 5);
                break;
            case 2:
                rp = range(pool, "CQ_SelectRepeatItems", 5);
                break;
            case 3:
                rp = pool.getRemoteProcedure("CQ_SelectAppointment", 1, null);
                rp.setParamValue(0, code);
                break;
            case 4:
                rp = range(pool, "CQ_SearchNotes", 6);
                break;
            case 5:
                rp = range(pool, "CQ_SelectAppointmentDetails", 5);
                break;
            case 7:
                rp = pool.getRemoteProcedure("CQ_SelectAlertTime", 1, null);
                rp.setParamValue(0, code);
                break;
            case 8:
                rp = pool.getRemoteProcedure("CQ_SelectFolderChanges", 1, null);
                rp.setParamValue(0, userCode);
                break;
            default:
                return null;
        }
        if (rp.executeQuery(false) != 0) {
            rp.close();
            return null;
        }
        return rp;
    }

    /**
     * p0 start, p1 end, [p2 pattern,] then the user codes, the folder owners and the folder codes
     * as comma lists (owners and codes pairwise; null when no folders are given).
     */
    private RemoteProcedureInterface range(GlobalPoolInterface pool, String name, int count) {
        RemoteProcedureInterface rp = pool.getRemoteProcedure(name, count, null);
        int i = 0;
        rp.setParamValue(i++, start, false);
        rp.setParamValue(i++, end, false);
        if (count == 6) {
            rp.setParamValue(i++, pattern);
        }
        StringBuilder userList = new StringBuilder();
        for (int n = 0; users != null && n < users.length; n++) {
            userList.append(n > 0 ? "," : "").append(users[n].getUserCode());
        }
        rp.setParamValue(i++, userList.toString());
        if (folders == null) {
            rp.setParamValue(i++, (String) null);
            rp.setParamValue(i++, (String) null);
        } else {
            StringBuilder owners = new StringBuilder();
            StringBuilder codes = new StringBuilder();
            for (int n = 0; n < folders.length; n++) {
                owners.append(n > 0 ? "," : "").append(folders[n].getUserCode());
                codes.append(n > 0 ? "," : "").append(folders[n].getFolderCode());
            }
            rp.setParamValue(i++, owners.toString());
            rp.setParamValue(i++, codes.toString());
        }
        return rp;
    }

    /** Undo of a delete: restores the appointment with this code. */
    public static boolean updateFolderEntry(GlobalPoolInterface pool, int code, boolean isGroupItem, Date date,
            boolean showErrors) {
        return call(pool, "CQ_UndeleteAppointment", code);
    }

    /** New start and end, time zone and (if the appointment has a reminder and alarm is given) alert time. */
    public static boolean moveAppointment(GlobalPoolInterface pool, Appointment item, Date start, Date end,
            Date alarm, int timeZone, boolean showErrors) {
        return call(pool, "CQ_MoveAppointment", item.getId(), start, end, alarm, timeZone);
    }

    /** Mode 0 deletes the appointment (undo restores it), mode 1 only its occurrence on that day. */
    public static boolean deleteAppointment(GlobalPoolInterface pool, int mode, int code, boolean isGroupItem,
            Date occurrence, boolean showErrors) {
        return call(pool, "CQ_DeleteAppointment", mode, code, occurrence);
    }

    /** Mode 10: stores a moved occurrence of the series as an appointment of its own with the given status. */
    public static boolean insertAppointment(GlobalPoolInterface pool, int mode, Appointment source,
            boolean isGroupItem, int groupId, Date start, Date end, Date alarm, int timeZone, int status,
            boolean showErrors) {
        return copy(pool, source, mode, source.getId(), 0, 0, start, end, alarm, timeZone, status);
    }

    /**
     * Mode 11: copies the appointment (with recurrence and reminder) into the owner's folder; null
     * dates and time zone -1 keep the source's values.
     */
    public static boolean execute(GlobalPoolInterface pool, int mode, Appointment source, int ownerCode,
            int folderCode, Date start, Date end, Date alarm, int timeZone, int status, boolean showErrors) {
        return copy(pool, source, mode, source.getId(), ownerCode, folderCode, start, end, alarm, timeZone, status);
    }

    /** Stores a copy of the source's row; the source object then carries the copy's new code. */
    private static boolean copy(GlobalPoolInterface pool, Appointment source, Object... values) {
        RemoteProcedureInterface rp = prepare(pool, "CQ_CopyAppointment", values);
        int key = rp.executeSqlWithPKey();
        rp.close();
        if (key != 0) {
            source.id = key;
        }
        return key != 0;
    }

    /** Mode 2: moves the appointment to another folder of its owner. */
    public static boolean execute(GlobalPoolInterface pool, int mode, Appointment item, int fromFolder,
            int toFolder, boolean showErrors) {
        return call(pool, "CQ_MoveToFolder", item.getId(), toFolder);
    }

    /** Field codes: 0 subject, 1 status, 3 category names, 4 private ("1"/"0"), 5 show time as, 6 category. */
    public static boolean updateField(GlobalPoolInterface pool, int field, Appointment entry, String value,
            boolean showErrors) {
        return call(pool, "CQ_UpdateField", entry.getId(), field, value);
    }

    /** Adds (code 0) or updates the appointment with its recurrence and reminder; a new code is written back. */
    public static boolean saveAppointment(GlobalPoolInterface pool, AppointmentBaseObject obj, boolean showErrors) {
        int coreFields = obj.core.getNumFields();
        int recurrenceFields = obj.status.getNumFields();
        RemoteProcedureInterface rp = pool.getRemoteProcedure("GV_Appointment_Trx_550",
            1 + coreFields + recurrenceFields + obj.organizer.getNumFields(), null);
        rp.setParamValue(0, (short) (obj.core.code == 0 ? 0 : 1));
        obj.core.setParamValues(rp, 1);
        obj.status.setParamValues(rp, 1 + coreFields);
        obj.organizer.setParamValues(rp, 1 + coreFields + recurrenceFields);
        int key = rp.executeSqlWithPKey();
        rp.close();
        if (key != 0) {
            obj.core.code = key;
        }
        return key != 0;
    }

    public static boolean save(GlobalPoolInterface pool, AppointmentBaseObject obj, boolean showErrors) {
        return saveAppointment(pool, obj, showErrors);
    }

    /** The server sets no limit on saving. */
    public static boolean isAllowed(GlobalPoolInterface pool, AbstractApplication application, boolean mainPanel) {
        return true;
    }

    /** The server keeps no booking policy of its own; double booking is checked by the client. */
    public static boolean hasConflict(GlobalPoolInterface pool, int type, int kind, int userCode, Date time,
            boolean showErrors) {
        return false;
    }

    /** The offline cache of a user is dropped; the session works online only, so there is none. */
    public static void invalidateUserCache(GlobalPoolInterface pool, int userCode) {
    }

    /** As invalidateUserCache. */
    public static void refreshUserCache(GlobalPoolInterface pool, int userCode) {
    }

    /** As invalidateUserCache. */
    public static void invalidate(GlobalPoolInterface pool, int userCode) {
    }

    /** Change notices to other users go out through the panel's realtime broadcast; nothing to do here. */
    public static void notifyChange(GlobalPoolInterface pool, int kind, int userCode, Appointment item,
            boolean showErrors) {
    }

    /** Runs a changing procedure; Integer, String and Date (or null) values bind in order. */
    private static boolean call(GlobalPoolInterface pool, String name, Object... values) {
        RemoteProcedureInterface rp = prepare(pool, name, values);
        int status = rp.executeSql(2);
        rp.close();
        return status == 0;
    }

    private static RemoteProcedureInterface prepare(GlobalPoolInterface pool, String name, Object... values) {
        RemoteProcedureInterface rp = pool.getRemoteProcedure(name, values.length, null);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Integer) {
                rp.setParamValue(i, ((Integer) values[i]).intValue());
            } else if (values[i] instanceof String) {
                rp.setParamValue(i, (String) values[i]);
            } else {
                rp.setParamValue(i, (Date) values[i], false);
            }
        }
        return rp;
    }
}
