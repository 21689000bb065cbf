// Stand-in for the groupware server: an in-memory, thread-safe store that answers the named
// remote procedures the calendar module calls (GV_*, plus the CQ_*/FQ_* calls that
// appointment.db.CalendarQuery and planner.db.FolderQuery send, and FS_SaveFolder/FS_DeleteFolder). It starts with only what its
// settings file names (signed-in user, users, folders, categories); every appointment,
// exception and invitation is written by the module through the procedures.
package host;

import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class GroupwareServer {

    /**
     * Parameters of GV_Appointment_Trx_550 after the 20 appointment columns: the recurrence's 7
     * (Code, Frequency, Interval, WeekdayMask, WeekInterval, HasRepeatEnd, RepeatUntil), then the
     * reminder's 8 (Code, Type, AlertTime, Active, SoundFile, Popup, Message, EmailEnabled).
     */
    public static final int RECURRENCE_FIELDS = 7;

    /** One appointment with its recurrence (Frequency > 0) and reminder (Type > 0). */
    private static final class Row implements Cloneable {
        int code, userCode, priority, status, category, createdUserCode, showTimeAs, parentCode;
        int accessType, timeZone, groupCode, lastModifiedUser;
        String description, location, notes, categoryLinks, contactLinks, contactLinkCodes, customFields;
        Date startDate, dueDate, created, lastModified;
        boolean deleted;
        int frequency, interval, weekdayMask, weekInterval;
        boolean hasRepeatEnd;
        Date repeatUntil;
        int reminderType;
        Date alertTime;
        boolean reminderActive, popup, email;
        String soundFile, message;

        Row copy() {
            try {
                return (Row) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An exception of a series: the occurrence on that day is deleted or moved. */
    private static final class RepeatItem {
        final int appointmentCode;
        final Date date;
        final int type;

        RepeatItem(int appointmentCode, Date date, int type) {
            this.appointmentCode = appointmentCode;
            this.date = date;
            this.type = type;
        }
    }

    /** One invitation or response row of an appointment. */
    private static final class Invitation {
        int code, module, appointmentCode, recipientType, recipientCode, messageType, status;
        int folderCode, extra, senderCode, ownerCode;
        String name;
        Date messageDate;
    }

    /** Reply of one call: status (0 = OK), the key written or touched, the rows selected. */
    static final class Reply {
        final int status;
        final int key;
        final List<Object[]> rows;

        Reply(int status, int key, List<Object[]> rows) {
            this.status = status;
            this.key = key;
            this.rows = rows;
        }
    }

    private static final Reply FAILED = new Reply(1, 0, Collections.emptyList());

    private final int signedInUser;
    private final Map<Integer, UserInfoData> users = new TreeMap<>();
    private final List<GroupFolderData> folders = new ArrayList<>();
    private final Set<Long> subscriptions = new HashSet<>();
    private final List<CategoryData> categories = new ArrayList<>();

    private final Map<Integer, Row> appointments = new LinkedHashMap<>();
    private final List<RepeatItem> repeatItems = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final Map<Long, Date> folderChanges = new HashMap<>();
    private final Map<String, String> activeModuleUsers = new HashMap<>();
    private int nextCode = 1;
    private int nextInvitation = 1;
    private long lastTick;

    /** Reads the settings file (see stubs/host/server.properties). */
    public static GroupwareServer load(File settingsFile) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            p.load(in);
        }
        return new GroupwareServer(p);
    }

    public GroupwareServer(Properties settings) {
        signedInUser = Integer.parseInt(settings.getProperty("signedInUser").trim());
        for (String key : new TreeMap<>(settings).keySet().toArray(new String[0])) {
            String[] k = key.split("\\.");
            String[] v = settings.getProperty(key).split("\\|");
            if (k[0].equals("user") && k.length == 2) {
                int code = Integer.parseInt(k[1]);
                users.put(code, newUser(code, v[0].trim(), v[1].trim(), Integer.parseInt(v[2].trim())));
            } else if (k[0].equals("folder") && k.length == 3) {
                folders.add(newFolder(settings, key, Integer.parseInt(k[1]), Integer.parseInt(k[2]),
                    RecordType.valueOf(v[0].trim()), v[1].trim(), Integer.parseInt(v[2].trim())));
            }
        }
        for (String name : settings.getProperty("categories", "").split(",")) {
            if (!name.isBlank()) {
                categories.add(newCategory(categories.size(), name.trim()));
            }
        }
    }

    // ----- what the host's start needs --------------------------------------------------------

    public int getSignedInUser() {
        return signedInUser;
    }

    public UserInfoData[] getUsers() {
        return users.values().toArray(new UserInfoData[0]);
    }

    public UserInfoData getUser(int userCode) {
        return users.get(userCode);
    }

    /** All folders of the settings, of every record type and user. */
    public synchronized GroupFolderData[] getFolders() {
        return folders.toArray(new GroupFolderData[0]);
    }

    public synchronized GroupFolderData[] getFolders(RecordType type) {
        return folders.stream().filter(f -> f.getRecordType() == type).toArray(GroupFolderData[]::new);
    }

    public CategoryData[] getCategories() {
        return categories.toArray(new CategoryData[0]);
    }

    /** A new procedure object of this server (GlobalPoolInterface.getRemoteProcedure). */
    public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount) {
        return new ServerProcedure(this, name, paramCount);
    }

    /** Whether the user owns any appointment that is not deleted. */
    public synchronized boolean hasAppointments(int userCode) {
        return appointments.values().stream().anyMatch(r -> !r.deleted && r.userCode == userCode);
    }

    // ----- settings -> host data objects ------------------------------------------------------

    private static UserInfoData newUser(int code, String fullName, String handle, int accessType) {
        return new UserInfoData(0, code, fullName, fullName, handle, null, 0, "", accessType, 0);
    }

    private GroupFolderData newFolder(Properties s, String key, int user, int code, RecordType type,
            String description, int access) {
        boolean doubleBooking = Boolean.parseBoolean(s.getProperty(key + ".doublebooking", "true"));
        GroupFolderData f = new GroupFolderData(code, user, 0, description, true, false, 0, 0, folders.size(),
            access, type, 0, doubleBooking, 0, 0);
        if (s.getProperty(key + ".url") != null) {
            f.setPublishSubscribeDetails(0, s.getProperty(key + ".url"), s.getProperty(key + ".username", ""),
                s.getProperty(key + ".password", ""), s.getProperty(key + ".path", ""),
                Boolean.parseBoolean(s.getProperty(key + ".publish")) ? 1 : 0,
                Boolean.parseBoolean(s.getProperty(key + ".details")), Boolean.parseBoolean(s.getProperty(key + ".auto")));
        }
        if (Boolean.parseBoolean(s.getProperty(key + ".subscription"))) {
            subscriptions.add(key(user, code));
        }
        return f;
    }

    private static CategoryData newCategory(int index, String name) {
        return new CategoryData(index, name);
    }

    // ----- the procedures ---------------------------------------------------------------------

    /** Runs one procedure on the store; ServerProcedure calls it with a copy of its parameters. */
    synchronized Reply call(String name, Object[] p) {
        switch (name) {
            case "GV_SelectCalendar_550":
                return select(r -> r.userCode == i(p[2]) && r.groupCode == i(p[1]), this::l37);
            case "GV_SelectUserCalendarDetails_550": {
                Set<Long> pairs = pairs(s(p[1]), s(p[2]));
                return select(r -> pairs.contains(key(r.userCode, r.groupCode))
                    && overlaps(r, d(p[3]), d(p[4]), true), this::l37);
            }
            case "GV_SelectUserCalendarRepeatItems_420":
                return repeatItems(codes(s(p[1])), null, d(p[2]), d(p[3]), true);
            case "GV_SelectVCalendar_410":
                return select(r -> r.userCode == i(p[2]) && r.groupCode == i(p[3])
                    && overlaps(r, d(p[0]), d(p[1]), true), GroupwareServer::l22);
            case "GV_AppointmentExists_380":
                return select(r -> Objects.equals(r.startDate, d(p[0])) && Objects.equals(r.dueDate, d(p[1]))
                    && Objects.equals(r.description, s(p[2])) && r.userCode == i(p[3]), r -> new Object[] {r.code});
            case "GV_Appointment_Trx_550":
                return saveAppointment(p);
            case "GV_UpdatePublishCalendar_410": {
                Date now = now();
                GroupFolderData folder = folder(i(p[2]), i(p[1]));
                if (folder != null) {
                    folder.setLastPublishDate(now);
                }
                return rows(Collections.singletonList(new Object[] {now}));
            }
            case "GV_UpdateActiveModuleUsers_470":
                activeModuleUsers.put(signedInUser + ":" + i(p[0]), s(p[1]));
                return ok(0);
            case "GV_CopyCalendar_550":
                return copyCalendar(p);
            case "GV_DeleteUndeleteCalendar_740":
                return deleteUndeleteCopies(i(p[0]) == 5, i(p[1]), i(p[2]), d(p[3]));
            case "GV_Invitation_710":
                return writeInvitation(p);
            case "GV_SelectMessageRequestDetails_710":
                return selectInvitations(i(p[1]), i(p[2]));

            // CalendarQuery modes: p0 start, p1 end, then users, folder owners, folder codes.
            case "CQ_SelectAppointments":
                return select(r -> r.frequency == 0 && visible(r, p, 2) && overlaps(r, d(p[0]), d(p[1]), false),
                    GroupwareServer::l26);
            case "CQ_SelectRepeatingAppointments":
                return select(r -> r.frequency > 0 && visible(r, p, 2)
                    && repeatsUntil(r, d(p[0])), GroupwareServer::l26);
            case "CQ_SelectRepeatItems":
                return repeatItems(null, p, d(p[0]), d(p[1]), false);
            case "CQ_SelectAppointment":
                return select(r -> r.code == i(p[0]), this::l37);
            case "CQ_SearchNotes": {
                Pattern like = like(s(p[2]));
                return select(r -> visible(r, p, 3) && overlaps(r, d(p[0]), d(p[1]), false)
                    && r.notes != null && like.matcher(r.notes).matches(), r -> new Object[] {r.code});
            }
            case "CQ_SelectAppointmentDetails":
                return select(r -> visible(r, p, 2) && overlaps(r, d(p[0]), d(p[1]), false), this::l37);
            case "CQ_SelectAlertTime":
                return select(r -> r.code == i(p[0]) && r.reminderType > 0, r -> new Object[] {r.alertTime});
            case "CQ_SelectFolderChanges":
                return folderChanges(i(p[0]));
            case "CQ_UndeleteAppointment":
                return setDeleted(i(p[0]), false);
            case "CQ_DeleteAppointment":
                if (i(p[0]) == 0) {
                    return setDeleted(i(p[1]), true);
                }
                return addRepeatItem(i(p[1]), d(p[2]));
            case "CQ_MoveAppointment":
                return moveAppointment(i(p[0]), d(p[1]), d(p[2]), d(p[3]), i(p[4]));
            case "CQ_CopyAppointment":
                return copyAppointment(p);
            case "CQ_MoveToFolder":
                return moveToFolder(i(p[0]), i(p[1]));
            case "CQ_UpdateField":
                return updateField(i(p[0]), i(p[1]), s(p[2]));
            case "FQ_SelectSubscriptions":
                return selectSubscriptions(i(p[0]));
            case "FS_DeleteFolder":
                return deleteFolder(i(p[0]), i(p[1]));
            case "FS_SaveFolder":
                return saveFolder(p);
            default:
                return FAILED;
        }
    }

    private Reply saveAppointment(Object[] p) {
        int c = 1;
        Row r = i(p[c]) == 0 ? new Row() : appointments.get(i(p[c]));
        if (r == null) {
            return FAILED;
        }
        if (r.code == 0) {
            r.code = nextCode++;
            r.created = now();
            appointments.put(r.code, r);
        } else {
            touch(r);
        }
        r.userCode = i(p[c + 1]);
        r.description = s(p[c + 2]);
        r.location = s(p[c + 3]);
        r.startDate = d(p[c + 4]);
        r.dueDate = d(p[c + 5]);
        r.priority = i(p[c + 6]);
        r.status = i(p[c + 7]);
        r.category = i(p[c + 8]);
        r.notes = s(p[c + 9]);
        r.createdUserCode = i(p[c + 10]);
        r.showTimeAs = i(p[c + 11]);
        r.parentCode = i(p[c + 12]);
        r.accessType = i(p[c + 13]);
        r.categoryLinks = s(p[c + 14]);
        r.contactLinks = s(p[c + 15]);
        r.timeZone = i(p[c + 16]);
        r.groupCode = i(p[c + 17]);
        r.contactLinkCodes = s(p[c + 18]);
        r.customFields = s(p[c + 19]);
        int rc = c + 20;
        r.frequency = i(p[rc + 1]);
        r.interval = i(p[rc + 2]);
        r.weekdayMask = i(p[rc + 3]);
        r.weekInterval = i(p[rc + 4]);
        r.hasRepeatEnd = b(p[rc + 5]);
        r.repeatUntil = d(p[rc + 6]);
        int ac = rc + RECURRENCE_FIELDS;
        r.reminderType = i(p[ac + 1]);
        r.alertTime = d(p[ac + 2]);
        r.reminderActive = b(p[ac + 3]);
        r.soundFile = s(p[ac + 4]);
        r.popup = b(p[ac + 5]);
        r.message = s(p[ac + 6]);
        r.email = b(p[ac + 7]);
        r.deleted = false;
        touch(r);
        return ok(r.code);
    }

    /** Mode 0: copy into an attendee's folder; 1: update (or make) that copy; 5: mark the group master. */
    private Reply copyCalendar(Object[] p) {
        int mode = i(p[0]);
        Row source = live(i(p[2]));
        if (source == null) {
            return FAILED;
        }
        if (mode == 5) {
            source.parentCode = source.code;
            source.status = i(p[10]);
            touch(source);
            return ok(source.code);
        }
        Row old = null;
        if (mode == 1) {
            for (Row r : appointments.values()) {
                if (!r.deleted && r.userCode == i(p[4]) && r.parentCode == source.code && r.code != source.code) {
                    old = r;
                }
            }
        }
        Row copy = source.copy();
        if (old == null) {
            copy.code = nextCode++;
            copy.created = now();
            copy.createdUserCode = signedInUser;
            copy.groupCode = i(p[5]);
        } else {
            touch(old);
            copy.code = old.code;
            copy.created = old.created;
            copy.createdUserCode = old.createdUserCode;
            copy.groupCode = i(p[5]) != 0 ? i(p[5]) : old.groupCode;
        }
        copy.userCode = i(p[4]);
        copy.parentCode = source.code;
        copy.status = i(p[10]);
        applyTimes(copy, d(p[6]), d(p[7]), d(p[8]), p[9] == null ? -1 : i(p[9]));
        appointments.put(copy.code, copy);
        touch(copy);
        return ok(copy.code);
    }

    /** Deletes (or restores) the attendee copies of an appointment, or one occurrence of them. */
    private Reply deleteUndeleteCopies(boolean delete, int sourceCode, int userCode, Date occurrence) {
        for (Row r : appointments.values()) {
            if (r.userCode != userCode || r.parentCode != sourceCode || r.code == sourceCode) {
                continue;
            }
            if (occurrence == null) {
                r.deleted = delete;
            } else if (delete) {
                repeatItems.add(new RepeatItem(r.code, occurrence, 1));
            } else {
                repeatItems.removeIf(e -> e.appointmentCode == r.code && sameDay(e.date, occurrence));
            }
            touch(r);
        }
        return ok(0);
    }

    /** Op 0 adds a row, 1 updates the latest row of the recipient (adding one if none), 2 deletes. */
    private Reply writeInvitation(Object[] p) {
        int op = i(p[0]);
        Invitation match = null;
        for (Invitation inv : invitations) {
            if (inv.module == i(p[1]) && inv.appointmentCode == i(p[2]) && inv.recipientType == i(p[3])
                    && (inv.recipientType >= 5 ? Objects.equals(inv.name, s(p[5])) : inv.recipientCode == i(p[4]))) {
                match = inv;
            }
        }
        if (op == 2) {
            Invitation gone = match;
            invitations.removeIf(inv -> gone != null && inv.module == gone.module
                && inv.appointmentCode == gone.appointmentCode && inv.recipientType == gone.recipientType
                && inv.recipientCode == gone.recipientCode && Objects.equals(inv.name, gone.name));
            return ok(0);
        }
        Invitation inv = op == 1 ? match : null;
        if (inv == null) {
            inv = new Invitation();
            inv.code = nextInvitation++;
            inv.module = i(p[1]);
            inv.appointmentCode = i(p[2]);
            inv.recipientType = i(p[3]);
            inv.recipientCode = i(p[4]);
            inv.name = s(p[5]);
            inv.senderCode = signedInUser;
            Row owner = appointments.get(inv.appointmentCode);
            inv.ownerCode = owner == null ? 0 : owner.userCode;
            invitations.add(inv);
        }
        inv.messageType = i(p[6]);
        inv.messageDate = d(p[7]);
        inv.status = i(p[8]);
        inv.folderCode = i(p[9]);
        inv.extra = i(p[10]);
        return ok(inv.code);
    }

    private Reply selectInvitations(int module, int appointmentCode) {
        List<Object[]> out = new ArrayList<>();
        for (Invitation inv : invitations) {
            if (inv.module == module && inv.appointmentCode == appointmentCode) {
                out.add(new Object[] {inv.code, inv.ownerCode, inv.messageType, inv.messageDate,
                    inv.recipientType, inv.name, inv.recipientCode, inv.status, null, inv.senderCode, inv.folderCode});
            }
        }
        return rows(out);
    }

    /** Exceptions in the range whose series matches the code list (proc 3) or the folder filter. */
    private Reply repeatItems(Set<Integer> codes, Object[] filter, Date from, Date to, boolean toInclusive) {
        List<Object[]> out = new ArrayList<>();
        for (RepeatItem e : repeatItems) {
            Row r = live(e.appointmentCode);
            if (r == null || e.date.before(from) || (toInclusive ? e.date.after(to) : !e.date.before(to))) {
                continue;
            }
            if (codes != null ? codes.contains(r.userCode) || codes.contains(r.groupCode) : visible(r, filter, 2)) {
                out.add(new Object[] {r.code, r.userCode, e.date, e.type, r.groupCode});
            }
        }
        return rows(out);
    }

    private Reply folderChanges(int userCode) {
        List<Object[]> out = new ArrayList<>();
        folderChanges.forEach((k, date) -> {
            if ((int) (k >> 32) == userCode) {
                out.add(new Object[] {date, (int) (long) k});
            }
        });
        return rows(out);
    }

    private Reply setDeleted(int code, boolean deleted) {
        Row r = appointments.get(code);
        if (r == null) {
            return FAILED;
        }
        r.deleted = deleted;
        touch(r);
        return ok(code);
    }

    private Reply addRepeatItem(int code, Date occurrence) {
        Row r = live(code);
        if (r == null) {
            return FAILED;
        }
        repeatItems.add(new RepeatItem(code, occurrence, 1));
        touch(r);
        return ok(code);
    }

    private Reply moveAppointment(int code, Date start, Date end, Date alert, int timeZone) {
        Row r = live(code);
        if (r == null) {
            return FAILED;
        }
        applyTimes(r, start, end, alert, timeZone);
        touch(r);
        return ok(code);
    }

    /**
     * Mode 10: a detached occurrence of the series in its own folder (no recurrence, parent = the
     * series, the given status). Mode 11: a full copy into the given owner and folder.
     * p1 source, p2 owner, p3 folder, p4 start, p5 end, p6 alert, p7 time zone (-1 keep), p8 status.
     */
    private Reply copyAppointment(Object[] p) {
        Row source = live(i(p[1]));
        if (source == null) {
            return FAILED;
        }
        Row copy = source.copy();
        copy.code = nextCode++;
        copy.created = now();
        copy.createdUserCode = signedInUser;
        if (i(p[0]) == 10) {
            copy.frequency = 0;
            copy.parentCode = source.code;
            copy.status = i(p[8]);
        } else {
            copy.userCode = i(p[2]);
            copy.groupCode = i(p[3]);
            copy.parentCode = 0;
            copy.status = source.status & ~(0x1000 | 0x2);
        }
        applyTimes(copy, d(p[4]), d(p[5]), d(p[6]), i(p[7]));
        appointments.put(copy.code, copy);
        touch(copy);
        return ok(copy.code);
    }

    private Reply moveToFolder(int code, int folderCode) {
        Row r = live(code);
        if (r == null) {
            return FAILED;
        }
        touch(r);
        r.groupCode = folderCode;
        touch(r);
        return ok(code);
    }

    /** Field codes: 0 subject, 1 status, 3 category names, 4 private, 5 show time as, 6 category. */
    private Reply updateField(int code, int field, String value) {
        Row r = live(code);
        if (r == null) {
            return FAILED;
        }
        switch (field) {
            case 0:
                r.description = value;
                break;
            case 1:
                r.status = number(value);
                break;
            case 3:
                r.categoryLinks = value;
                break;
            case 4:
                r.accessType = "1".equals(value) ? r.accessType | 1 : r.accessType & ~1;
                break;
            case 5:
                r.showTimeAs = number(value);
                break;
            case 6:
                r.category = number(value);
                break;
            default:
                return ok(code);
        }
        touch(r);
        return ok(code);
    }

    /** The subscribed calendars of a user, in the 17-column folder layout. */
    private Reply selectSubscriptions(int userCode) {
        List<Object[]> out = new ArrayList<>();
        for (GroupFolderData f : folders) {
            if (f.getUserCode() == userCode && subscriptions.contains(key(userCode, f.getFolderCode()))) {
                out.add(new Object[] {f.getFolderCode(), f.getUserCode(), 0, f.getDescription(), f.getURL(), true,
                    false, 0, 0, 0, 0, 0, 0, f.getUserAccess(), f.getUserName(), f.getUserPassword(), ""});
            }
        }
        return rows(out);
    }

    /**
     * Adds (p1 = 0) or updates a user's folder: p0 user, p2 name, p3 record type, p4 URL, p5 user
     * name, p6 password, p7 relative path, p8 publish, p9 with details, p10 after each change,
     * p11 sharing, p12 1 for a subscription. Returns the folder code.
     */
    private Reply saveFolder(Object[] p) {
        int user = i(p[0]);
        GroupFolderData f = i(p[1]) == 0 ? null : folder(user, i(p[1]));
        if (f == null) {
            if (i(p[1]) != 0) {
                return FAILED;
            }
            int code = 1;
            for (GroupFolderData g : folders) {
                if (g.getUserCode() == user) {
                    code = Math.max(code, g.getFolderCode() + 1);
                }
            }
            boolean subscription = i(p[12]) == 1;
            f = new GroupFolderData(code, user, 0, s(p[2]), true, false, 0, 0, folders.size(), subscription ? 4 : 130,
                RecordType.values()[i(p[3])], 0, true, i(p[11]), 0);
            folders.add(f);
            if (subscription) {
                subscriptions.add(key(user, code));
            }
        }
        f.setDescription(s(p[2]));
        f.setPermissionType(i(p[11]));
        f.setPublishSubscribeDetails(0, s(p[4]), s(p[5]), s(p[6]), s(p[7]), i(p[8]), b(p[9]), b(p[10]));
        return ok(f.getFolderCode());
    }

    /** Removes a user's folder and deletes the appointments in it. */
    private Reply deleteFolder(int userCode, int folderCode) {
        for (Row r : appointments.values()) {
            if (!r.deleted && r.userCode == userCode && r.groupCode == folderCode) {
                r.deleted = true;
                touch(r);
            }
        }
        folders.remove(folder(userCode, folderCode));
        subscriptions.remove(key(userCode, folderCode));
        return ok(folderCode);
    }

    private GroupFolderData folder(int userCode, int folderCode) {
        for (GroupFolderData f : folders) {
            if (f.getUserCode() == userCode && f.getFolderCode() == folderCode) {
                return f;
            }
        }
        return null;
    }

    // ----- result layouts ---------------------------------------------------------------------

    private static Object[] l26(Row r) {
        return new Object[] {r.code, r.description, r.location, r.startDate, r.dueDate, r.priority, r.status,
            r.category, r.showTimeAs, r.parentCode, r.frequency, r.interval, r.weekdayMask, r.weekInterval,
            r.hasRepeatEnd, r.repeatUntil, r.reminderType, r.userCode, r.timeZone, r.groupCode, r.accessType,
            r.frequency, r.categoryLinks, r.contactLinks, r.customFields, r.createdUserCode};
    }

    private Object[] l37(Row r) {
        UserInfoData creator = users.get(r.createdUserCode);
        return new Object[] {r.code, r.userCode, r.description, r.location, r.startDate, r.dueDate, r.priority,
            r.status, r.category, r.notes, r.showTimeAs, r.parentCode, r.accessType, r.timeZone, r.groupCode,
            r.frequency > 0 ? r.code : 0, r.frequency, r.interval, r.weekdayMask, r.weekInterval,
            r.hasRepeatEnd, r.repeatUntil, r.reminderType > 0 ? r.code : 0, r.reminderType, r.alertTime,
            r.reminderActive, r.soundFile, r.popup, r.message, r.email, r.categoryLinks, r.contactLinks,
            r.customFields, creator == null ? null : creator.getFullName(), r.created, r.lastModified,
            r.frequency};
    }

    private static Object[] l22(Row r) {
        return new Object[] {r.code, r.description, r.location, r.startDate, r.dueDate, r.priority, r.status,
            r.category, r.notes, r.created, r.showTimeAs, r.parentCode, r.accessType, r.timeZone,
            r.categoryLinks, r.lastModified, r.frequency, r.interval, r.weekdayMask, r.weekInterval,
            r.hasRepeatEnd, r.repeatUntil};
    }

    // ----- helpers ----------------------------------------------------------------------------

    private interface Filter {
        boolean test(Row r);
    }

    private interface Layout {
        Object[] columns(Row r);
    }

    /** The live rows the filter accepts, as a snapshot in the given layout. */
    private Reply select(Filter filter, Layout layout) {
        List<Object[]> out = new ArrayList<>();
        for (Row r : appointments.values()) {
            if (!r.deleted && r.startDate != null && filter.test(r)) {
                out.add(layout.columns(r));
            }
        }
        return rows(out);
    }

    /**
     * Non-recurring rows overlap the range; recurring rows start before its end and repeat
     * (without end, or until a day not before its start). The end is exclusive unless said.
     */
    private static boolean overlaps(Row r, Date start, Date end, boolean endInclusive) {
        boolean startsInTime = endInclusive ? !r.startDate.after(end) : r.startDate.before(end);
        if (r.frequency > 0) {
            return startsInTime && repeatsUntil(r, start);
        }
        Date due = r.dueDate == null ? r.startDate : r.dueDate;
        return startsInTime && !due.before(start);
    }

    /** A series that still repeats on or after the date. */
    private static boolean repeatsUntil(Row r, Date date) {
        return !r.hasRepeatEnd || r.repeatUntil == null || !r.repeatUntil.before(date);
    }

    /** The folder filter at p[at+1] (owners) / p[at+2] (codes) if given, else the users at p[at]. */
    private static boolean visible(Row r, Object[] p, int at) {
        Set<Long> pairs = pairs(s(p[at + 1]), s(p[at + 2]));
        return pairs.isEmpty() ? codes(s(p[at])).contains(r.userCode) : pairs.contains(key(r.userCode, r.groupCode));
    }

    private static void applyTimes(Row r, Date start, Date end, Date alert, int timeZone) {
        if (start != null) {
            r.startDate = start;
        }
        if (end != null) {
            r.dueDate = end;
        }
        if (alert != null && r.reminderType > 0) {
            r.alertTime = alert;
        }
        if (timeZone != -1) {
            r.timeZone = timeZone;
        }
    }

    /** Stamps the row and its folder as changed now. */
    private void touch(Row r) {
        r.lastModified = now();
        r.lastModifiedUser = signedInUser;
        folderChanges.put(key(r.userCode, r.groupCode), r.lastModified);
    }

    /** Server time; strictly increasing, so a change always comes after the last publish. */
    private Date now() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return new Date(lastTick);
    }

    private Row live(int code) {
        Row r = appointments.get(code);
        return r == null || r.deleted ? null : r;
    }

    private static Reply ok(int key) {
        return new Reply(0, key, Collections.emptyList());
    }

    private static Reply rows(List<Object[]> rows) {
        return new Reply(0, 0, rows);
    }

    private static long key(int userCode, int folderCode) {
        return ((long) userCode << 32) | (folderCode & 0xffffffffL);
    }

    private static Set<Integer> codes(String csv) {
        Set<Integer> set = new HashSet<>();
        for (String c : csv == null ? new String[0] : csv.split(",")) {
            if (!c.isBlank()) {
                set.add(Integer.parseInt(c.trim()));
            }
        }
        return set;
    }

    /** (user, folder) pairs from two parallel comma lists. */
    private static Set<Long> pairs(String userCsv, String folderCsv) {
        Set<Long> set = new HashSet<>();
        if (userCsv == null || folderCsv == null || userCsv.isBlank()) {
            return set;
        }
        String[] u = userCsv.split(",");
        String[] f = folderCsv.split(",");
        for (int n = 0; n < u.length; n++) {
            set.add(key(Integer.parseInt(u[n].trim()), Integer.parseInt(f[n].trim())));
        }
        return set;
    }

    /** SQL LIKE (% and _ wildcards), case-insensitive. */
    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar x = new GregorianCalendar();
        x.setTime(a);
        Calendar y = new GregorianCalendar();
        y.setTime(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int i(Object o) {
        return o == null ? 0 : o instanceof Boolean ? ((Boolean) o ? 1 : 0) : ((Number) o).intValue();
    }

    private static boolean b(Object o) {
        return i(o) != 0;
    }

    private static String s(Object o) {
        return (String) o;
    }

    private static Date d(Object o) {
        return (Date) o;
    }
}
