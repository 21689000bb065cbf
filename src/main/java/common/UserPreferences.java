package common;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserColorsAndSettingsData;
import com.uvc.data.UserGroupData;
import com.uvc.data.UserGroupMappingData;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import util.ColorParser;

/**
 * The signed-in user's settings: the calendar options (public fields), the two property stores,
 * the folders, categories and access lists of the account, and the storage quota. The start fills
 * the account part (userCode, names, folders, categories, accessLists ...) and may set
 * storeDirectory to keep the property stores and the options in files.
 */
public class UserPreferences implements UserPreferenceDataInterface {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    /** Module code of calendar items in the quota and modification calls. */
    private static final int CALENDAR_MODULE = 8;

    // --- the account (filled by the start) ---
    public int userCode;
    public String firstName = "";
    public String lastName = "";
    public String handle = "";
    /** Every folder the user can see: calendar, task and project folders, and (DEFAULT) subscriptions. */
    public final List<GroupFolderData> folders = new ArrayList<>();
    public final List<CategoryData> categoryList = new ArrayList<>();
    /** Who shares with the user, by table (1 calendars, 2 tasks, 5 projects). */
    public final Map<Integer, List<UserAccessEntry>> accessLists = new HashMap<>();
    /** The user's own workgroups and their members; null when the user has none. */
    public UserGroupData[] userGroups;
    public UserGroupMappingData[] userGroupMappings;
    /** The colours the user chose for folders, by module. */
    public final Map<Integer, UserColorsAndSettingsData[]> colorSettingsByModule = new HashMap<>();
    /** Custom field templates ("module:userCode" to template XML, see CustomFieldXml). */
    public final Map<String, String> customFieldTemplates = new HashMap<>();
    /** Longest note text, by module; others get 32000. */
    public final Map<Integer, Integer> noteSizeLimits = new HashMap<>();
    /** Items allowed by module (0 or missing: no limit) and items stored so far. */
    public final Map<Integer, Integer> spaceLimits = new HashMap<>();
    public final Map<Integer, Integer> usedSpace = new HashMap<>();
    /** Where save() keeps the two property stores and the options; null keeps them in memory. */
    public File storeDirectory;

    // --- calendar options ---
    /** Colours of the views, ','-separated entries as read by ColorParser (empty: the default). */
    public String colorSettings = "";
    /** First day of the week, 0 Sunday to 6 Saturday. */
    public int weekStartDay;
    public boolean showWeekNumbers;
    /** The user's time zone, an index into TimeZoneUtils.zoneIds (0 the local zone). */
    public int timeZoneIndex;
    public String primaryLabel = "";
    public boolean showAdditionalTimeZone;
    public int additionalTimeZoneIndex;
    public String secondaryLabel = "";
    /** Rows per hour of the day view: 1, 2, 4, 6, 10 or 12. */
    public int rowsPerHour = 2;
    /** 0 fits the working hours into the window, -1 uses fixed row heights. */
    public int fitWindow = -1;
    /** Working hours: from firstRow:firstRowMinutes to lastRow:lastRowMinutes. */
    public int firstRow = 8;
    public int firstRowMinutes;
    public int lastRow = 17;
    public int lastRowMinutes;
    /** Working days, one bit a day: Sunday 64 down to Saturday 1. */
    public int dayMask = 0x3E;
    /** 0 no grid lines, 1 horizontal, 2 vertical, 3 both. */
    public int gridLines = 3;
    /** Font size of the views, 0 small to 2 large. */
    public int fontSize = 1;
    /** Bit 8: bold headers and titles. */
    public int displayFlags;
    public int borderWidth = 1;
    public int hourHeightPx;
    public int lineWidth = 1;
    public boolean showCurrentTime = true;
    public int viewFlags;
    public boolean linkMultiDayItems = true;
    public boolean spanMultiDayItems = true;
    /** Bit 2 always shows the start time, bit 4 the end time of items. */
    public int timeDisplayFlags;
    /** Bit 1: owner labels on items of a group tab, of a single-user tab. */
    public int groupFlags;
    public int singleFlags;
    /** How tasks are shown: 0 on start, 1 on due date, 2 on start and due date, 3 spanning. */
    public int taskViewMode;
    /** Bits 1 seven days ahead, 2 start only without due date, 4 completed tasks. */
    public int taskDisplayFlags;
    /** New appointments. */
    public int defaultStartHour = 9;
    public int defaultStartMinute;
    public int defaultCategory;
    public int defaultShowTime;
    /** The codes of the priority and category choices. */
    public int[] priorities = {0, 1, 2};
    public int[] categories = {0, 1, 2, 3, 4, 5, 6, 7};
    /** Alerts of new appointments: minutes before the start, shown in defaultAlertUnit (0 minutes, 1 hours, 2 days). */
    public int reminderLeadMinutes = 15;
    public int defaultAlertUnit;
    /** Bits 1 pop-up, 2 e-mail, 4 mobile. */
    public int reminderFlags = 1;
    public String reminderSoundFile = "";
    public String reminderSoundName = "";
    public String defaultAlertMessage = "";
    public String exportDirectory = System.getProperty("java.io.tmpdir");
    /** 0 plain text, 1 HTML mail. */
    public int mailFormat = 1;

    /**
     * The option fields that the module's preference pages and menus set: save() writes them to
     * options.properties as name=value, load() reads them back.
     */
    private static final String[] STORED_OPTIONS = {"weekStartDay", "showWeekNumbers", "timeZoneIndex",
        "primaryLabel", "showAdditionalTimeZone", "additionalTimeZoneIndex", "secondaryLabel", "rowsPerHour",
        "fitWindow", "firstRow", "firstRowMinutes", "lastRow", "lastRowMinutes", "dayMask", "gridLines",
        "fontSize", "displayFlags", "showCurrentTime", "spanMultiDayItems", "linkMultiDayItems",
        "timeDisplayFlags", "taskViewMode", "taskDisplayFlags", "defaultStartHour", "defaultStartMinute",
        "reminderLeadMinutes"};

    private final PreferenceProperties localProperties = new PreferenceProperties();
    private final PreferenceProperties remoteProperties = new PreferenceProperties();
    private final Map<String, GroupFolderData> defaultFolders = new HashMap<>();
    private final List<RefreshScreenInterface> listeners = new ArrayList<>();
    private final Set<Integer> changedFolders = new LinkedHashSet<>();
    private int updateDepth;
    private boolean pendingRefresh;
    /** The host's answer to the edition check; this host has no Gold licence, so nothing here sets it. */
    private boolean goldEdition;

    /**
     * Colour index of a colour list (colorSettings), or null when the list has no colour there:
     * the view then uses its own.
     */
    public static Color getColor(String colors, int index) {
        if (colors == null) {
            return null;
        }
        String[] entries = colors.split(",", -1);
        return index < entries.length ? ColorParser.parseColor(entries[index]) : null;
    }

    /** The store kept on this computer (LOCALSTORE) or with the account (REMOTESTORE). */
    @Override
    public PreferenceProperties getUserProperties(StoreType store) {
        return store == StoreType.LOCALSTORE ? localProperties : remoteProperties;
    }

    /** Reads the two property stores and the options from storeDirectory, if it holds them. */
    public void load() throws IOException {
        if (storeDirectory == null) {
            return;
        }
        read(localProperties, new File(storeDirectory, "local.properties"));
        read(remoteProperties, new File(storeDirectory, "remote.properties"));
        Properties options = new Properties();
        read(options, new File(storeDirectory, "options.properties"));
        try {
            for (String name : STORED_OPTIONS) {
                String value = options.getProperty(name);
                Field field = UserPreferences.class.getField(name);
                if (value == null) {
                    continue;
                } else if (field.getType() == int.class) {
                    field.setInt(this, NumberUtils.parseInt(value, field.getInt(this)));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(this, Boolean.parseBoolean(value));
                } else {
                    field.set(this, value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String key : options.stringPropertyNames()) {
            if (key.startsWith("colors.")) {
                List<UserColorsAndSettingsData> list = new ArrayList<>();
                for (String entry : options.getProperty(key).split(";")) {
                    String[] v = entry.split("\\|", -1);
                    list.add(new UserColorsAndSettingsData(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
                        ColorParser.parseColor(v[2]), ColorParser.parseColor(v[3])));
                }
                colorSettingsByModule.put(Integer.valueOf(key.substring(7)), list.toArray(new UserColorsAndSettingsData[0]));
            }
        }
    }

    private static void read(Properties properties, File file) throws IOException {
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                properties.load(in);
            }
        }
    }

    /** Writes the two property stores and the options to storeDirectory (nothing without one). */
    public void save() {
        if (storeDirectory == null) {
            return;
        }
        try {
            Files.createDirectories(storeDirectory.toPath());
            write(localProperties, new File(storeDirectory, "local.properties"));
            write(remoteProperties, new File(storeDirectory, "remote.properties"));
            Properties options = new Properties();
            for (String name : STORED_OPTIONS) {
                options.setProperty(name, String.valueOf(UserPreferences.class.getField(name).get(this)));
            }
            // the colours chosen in Change Colors, per module: user|folder|colour|text colour;...
            for (Map.Entry<Integer, UserColorsAndSettingsData[]> e : colorSettingsByModule.entrySet()) {
                StringBuilder list = new StringBuilder();
                for (UserColorsAndSettingsData c : e.getValue()) {
                    list.append(list.length() > 0 ? ";" : "").append(c.getUserCode()).append('|').append(c.getFolderCode())
                        .append('|').append(rgb(c.getColor())).append('|').append(rgb(c.getTextColor()));
                }
                if (list.length() > 0) {
                    options.setProperty("colors." + e.getKey(), list.toString());
                }
            }
            write(options, new File(storeDirectory, "options.properties"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save the preferences in " + storeDirectory, e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rgb(Color color) {
        return color == null ? "" : String.valueOf(color.getRGB() & 0xffffff);
    }

    private static void write(Properties properties, File file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            properties.store(out, "calendar preferences");
        }
    }

    /** Registers a panel told (UPDATEPREFFOLDERS) when the folders of the account change. */
    public void addListener(RefreshScreenInterface listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RefreshScreenInterface listener) {
        listeners.remove(listener);
    }

    /** Until the matching endUpdate, listeners are told about changes only once, at the end. */
    public void beginUpdate() {
        updateDepth++;
    }

    public void endUpdate() {
        if (updateDepth > 0 && --updateDepth == 0 && pendingRefresh) {
            fireFoldersChanged();
        }
    }

    private void fireFoldersChanged() {
        if (updateDepth > 0) {
            pendingRefresh = true;
            return;
        }
        pendingRefresh = false;
        Runnable tell = () -> {
            for (RefreshScreenInterface l : new ArrayList<>(listeners)) {
                l.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, this);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            tell.run();
        } else {
            SwingUtilities.invokeLater(tell);
        }
    }

    /** Notes that a (group) folder of the module changed; updateFolderView passes it on. */
    public synchronized void setFolderState(int module, int folderCode) {
        changedFolders.add(folderCode);
    }

    /** Tells the listeners about the folders changed since the last call, if any. */
    public void updateFolderView(int module, Date date, boolean allFolders, boolean refresh) {
        boolean changed;
        synchronized (this) {
            changed = allFolders || !changedFolders.isEmpty();
            changedFolders.clear();
        }
        if (changed && refresh) {
            fireFoldersChanged();
        }
    }

    /**
     * Stamps the change time on the default folders of the module's items, of all users with
     * allUsers, otherwise of the user whose code is owner; auto-publish compares it with the last
     * publish.
     */
    public synchronized void markModified(int module, Object owner, boolean allUsers) {
        if (module != CALENDAR_MODULE) {
            return;
        }
        Date now = new Date();
        for (GroupFolderData folder : defaultFolders.values()) {
            if (folder.getRecordType() == GroupFolderData.RecordType.CALENDAR
                    && (allUsers || (owner instanceof Integer && folder.getUserCode() == (Integer) owner))) {
                folder.appointmentLastModifiedDate = now;
            }
        }
    }

    /**
     * The user's default folder of the type (folder code 0). The same object is returned each
     * time, so its settings and change time stay with it.
     */
    @Override
    public synchronized GroupFolderData getDefaultFolder(GroupFolderData.RecordType type, int userCode, int access) {
        return defaultFolders.computeIfAbsent(type + ":" + userCode, k -> {
            String name = type == GroupFolderData.RecordType.TASK ? "Tasks"
                : type == GroupFolderData.RecordType.PROJECT ? "Projects" : "Calendar";
            return new GroupFolderData.DefaultGroupFolderData(new GroupFolderData(0, userCode, 0,
                LocaleUtils.getString(BUNDLE, name), true, false, 0, 0, 0, access, type, 0, true, 0, 0));
        });
    }

    /**
     * The folders of the type (DEFAULT: the calendar subscriptions); ownOnly keeps the user's own.
     * The default calendar folders (code 0) are not among them: getDefaultFolder gives those.
     */
    @Override
    public synchronized GroupFolderData[] getGroupFolderData(GroupFolderData.RecordType type, boolean ownOnly) {
        List<GroupFolderData> result = new ArrayList<>();
        for (GroupFolderData f : folders) {
            if (f.getRecordType() == type && (!ownOnly || f.getUserCode() == userCode)
                    && (type != GroupFolderData.RecordType.CALENDAR || f.getFolderCode() != 0)) {
                result.add(f);
            }
        }
        return result.toArray(new GroupFolderData[0]);
    }

    /** Whether the user sees a folder of the type that belongs to owner (writable ones only with writableOnly). */
    public synchronized boolean hasFolderAccess(GroupFolderData.RecordType type, boolean writableOnly, int owner) {
        for (GroupFolderData f : folders) {
            if (f.getRecordType() == type && f.getUserCode() == owner && (!writableOnly || !f.isReadOnly())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CategoryData[] getCategoryData(CategoryData.ViewType viewType) {
        return categoryList.toArray(new CategoryData[0]);
    }

    /** The users who share items of the table with this user (1 calendars, 2 tasks, 5 projects). */
    public synchronized UserAccessEntry[] getUserAccessList(int tableRef) {
        List<UserAccessEntry> list = accessLists.get(tableRef);
        return list == null ? new UserAccessEntry[0] : list.toArray(new UserAccessEntry[0]);
    }

    /** What the owner shares of the table with this user; a stranger gives access 0 with orEmpty, null without. */
    public UserAccessEntry getUserAccess(int tableRef, int owner, boolean orEmpty) {
        for (UserAccessEntry entry : getUserAccessList(tableRef)) {
            if (entry.userCode == owner) {
                return entry;
            }
        }
        return orEmpty ? new UserAccessEntry(owner, 0, null) : null;
    }

    public UserGroupData[] getUserGroups() {
        return userGroups;
    }

    public UserGroupMappingData[] getUserGroupMappings() {
        return userGroupMappings;
    }

    public UserColorsAndSettingsData[] getUserColorsAndSettingsData(int module) {
        UserColorsAndSettingsData[] settings = colorSettingsByModule.get(module);
        return settings == null ? new UserColorsAndSettingsData[0] : settings;
    }

    /** The custom field template the owner set for the module's items, or null. */
    @Override
    public String getModuleCustomFieldsTemplate(int module, int owner) {
        return customFieldTemplates.get(module + ":" + owner);
    }

    @Override
    public int getNoteSizeLimit(int module) {
        return noteSizeLimits.getOrDefault(module, 32000);
    }

    /**
     * The edition check of the host: a feature of the "Gold" edition. This host has no licence for
     * it, so the answer is no; with showMessage the user is told (message, or the edition text).
     */
    @Override
    public boolean isGoldUser(String feature, boolean showMessage, Object message, Component parent) {
        if (goldEdition) {
            return true;
        }
        if (showMessage) {
            String text = message != null ? message.toString()
                : LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition.");
            JOptionPane.showMessageDialog(parent, text, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"),
                JOptionPane.INFORMATION_MESSAGE);
        }
        return false;
    }

    /**
     * Whether the account may store one more item of the module (code: the user or folder it goes
     * to; the quota is the account's). With showMessage a full quota is reported to the user.
     */
    public synchronized boolean checkAvailableSpace(int module, int code, boolean showMessage, boolean adding) {
        int limit = spaceLimits.getOrDefault(module, 0);
        boolean ok = limit <= 0 || usedSpace.getOrDefault(module, 0) + (adding ? 1 : 0) <= limit;
        if (!ok && showMessage) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "AccountMaintenaceAvailableResourceWarning"),
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.WARNING_MESSAGE));
        }
        return ok;
    }

    /** Counts an item stored (or with removed, deleted) against the module's quota. */
    public synchronized void updateUsedSpace(int module, int code, boolean removed) {
        usedSpace.put(module, Math.max(0, usedSpace.getOrDefault(module, 0) + (removed ? -1 : 1)));
    }
}
