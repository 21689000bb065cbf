/*
 * Runs the calendar module's main screen. The constructor and initComponents build the layout: a
 * collapsible left side with the date picker and a folder tree of users and folders, and a right
 * side with an optional search pane above a card panel holding the day/week, month and
 * available-time views. initialize must run next, because it sets userPrefs, the property stores
 * and the appointment cache that most later methods use. getUserList loads users and folders on
 * first use, and applyLoadedData swaps the selected users, folders and subscriptions under
 * stateLock. Views ask this class for appointments, and isEditable decides which items pass the
 * folder, category and search filters.
 */
package appointment;

import common.CategoryDialog;
import common.CategoryItem;
import common.CategoryRenderer;
import common.FolderTree;
import common.Recurrence;
import common.Reminder;
import common.SearchFilter;
import common.SearchFilterSet;
import common.UserAccessEntry;
import common.UserColorUtils;
import common.UserPreferences;
import common.cache.UserCacheUpdater;
import appointment.Appointment;
import common.items.CalendarItemHandler;
import common.items.SearchState;
import common.mail.Attachment;

import appointment.db.CalendarQuery;
import appointment.print.CalendarDayPrintPanel;
import app.calendar.print.CalendarDetailPrintPanel;
import app.calendar.print.CalendarTablePrintPanel;
import appointment.ui.CalendarDisplayPanel;
import appointment.ui.CalendarGeneralPanel;
import app.calendar.ui.CalendarOptionsPanel;
import app.calendar.ui.CalendarSubscriptionContext;
import appointment.ui.FolderEditDialog;
import app.calendar.ui.TimeZonePreferencePanel;

import extras.buttons.ActionButton;

import folders.ExtraPreferencePanel;
import folders.GroupFolderDialog;
import folders.GroupShareDialog;
import folders.SubscriptionPanel;

import com.uvc.LoadingMonitor;
import com.uvc.UserSession;
import com.uvc.borders.ScrollPaneStyles;
import com.uvc.borders.SideBorder;
import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserColorsAndSettingsData;
import com.uvc.data.UserGroupData;
import com.uvc.data.UserGroupMappingData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.ActionCheckBoxItem;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.ActionRadioItem;
import com.uvc.ui.ActionToolBar;
import com.uvc.ui.ComboListModel;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.HeaderPanel;
import com.uvc.ui.LinkPanel;
import com.uvc.ui.LocalizedLabel;
import com.uvc.ui.ResizableSplitPane;
import com.uvc.ui.TitleSetter;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.TreeScrollPane;
import com.uvc.ui.UiUtils;
import com.uvc.ui.icons.ArrowIcon;
import com.uvc.gui.UserComboBox;
import com.uvc.gui.icons.IconLoader;
import com.uvc.swing.icons.IconScaler;
import com.uvc.ui.resources.WindowRegistry;
import com.uvc.ui.split.ConfigurableSplitPane;
import com.uvc.ui.split.ExpandingSplitPane;
import com.uvc.ui.tree.TreeNodeItem;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleItemInterface;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.module.ModuleUtils;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.module.PluggableModulePanelInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.services.WindowInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.ArrayMap;
import com.uvc.utils.FileUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class CalendarPanel2
		extends JPanel
		implements ModuleCacheInterface, ModuleItemInterface, ModuleUILinkInterface, PluggableModuleInterface, PluggableModulePanelInterface, CalendarView2, ActionListener
{
	/**
	 * Card shown for both the day view (type 0) and the week view (type 1); switchView only
	 * changes the date picker's selection mode between them.
	 */
	BaseCalendarView weekCard;
	BaseCalendarView monthCard;
	/**
	 * Card for view type 3. It is built from the same class as weekCard, and only the boolean
	 * passed to its constructor differs.
	 */
	BaseCalendarView availableTimeCard;
	private BaseCalendarView extraCard = null;
	private DashboardPanel dashboardPanel;
	UserSelectionPanel mainPanel;
	CalendarMenuComponents actionBar;
	CalendarTree folderTree;
	GlobalPoolInterface globalPool;
	Frame parentFrame;
	UserSession application;
	UserInfoData currentUser;
	UserPreferences userPrefs;
	IconSet viewState;
	/**
	 * The date this panel treats as today. onWakeupFromSystray compares it with the clock to
	 * notice that the day has changed.
	 */
	Calendar today = Calendar.getInstance();

	/**
	 * Kept at midnight, with its first day of week taken from the preferences. getSelectedDate
	 * derives the week start or month start from it for the week and month views.
	 */
	private Calendar selectedDate;
	/**
	 * Picks where loadUserList reads user groups from: 1 reads them from the messenger module, 2
	 * from the preferences, and any other value clears them. rebuildFolderTree groups the tree
	 * only when this is above 0.
	 */
	int userGroupMode = 0;
	/**
	 * Null until loadUserList has run. After that, element 0 is always the panel's own calendar
	 * user, followed by the other users in sorted order.
	 */
	private List accessibleUsers;
	/**
	 * Held by loadUserList and by getUserList's second null check, so only one thread builds the
	 * user and folder lists.
	 */
	private final Object cacheLock = new Object();
	/**
	 * Guards the swap of users, selectedFolders and subscribedFolders. Readers copy the three
	 * references while holding it, then work on the copies without the lock.
	 */
	private final Object stateLock = new Object();
	/**
	 * Users whose calendars are shown. It starts empty, so the length checks in the loaders work
	 * before anything is loaded.
	 */
	private UserInfoData[] users = new UserInfoData[0];

	/**
	 * Non-default calendar folders of the own user and accessible users, filled from the
	 * background folder load in loadUserList.
	 */
	GroupFolderData[] calendarFolders;
	GroupFolderData[] taskFolders;
	GroupFolderData[] projectFolders;

	private UserGroupData[] userGroups;
	private UserGroupMappingData[] userGroupMappings;
	private GroupFolderData[] subscribableFolders;

	/**
	 * After loadUserList, element 0 is the own default calendar folder. With the isGoldUser check
	 * passed, elements 1 and 2 are the own task and project defaults. rebuildFolderTree and
	 * loadUserList pass element 0 to FolderTree.loadSelectedFolders.
	 */
	GroupFolderData[] defaultFolders;

	/**
	 * Null until applyLoadedData first runs. Several methods return early or report no match while
	 * it is null.
	 */
	private GroupFolderData[] selectedFolders;
	private GroupFolderData[] subscribedFolders = new GroupFolderData[0];

	private CategoryData[] categories;

	CalendarSearchPanel filterPanel;
	private ViewModeController viewMode;
	private GroupByMenuItem navigationBar;
	LinkPanel headerPanel;
	private ActionToolBar toolBar;
	/**
	 * Set by an UPDATEPREFFOLDERS refresh. The next selectUserNode clears it and looks for the
	 * folder in GroupFolderDialog.currentFolder so it can check that folder.
	 */
	private boolean pendingFolderRefresh = false;
	/**
	 * When true, initialize starts no auto-publish timer and screenLayoutChanged leaves out the
	 * date picker's second row.
	 */
	private boolean sandboxRestricted = true;
	TreeNodeItem subscriptionsNode;
	/**
	 * Folder that the folder dialogs, the share action and confirmDeleteFolder work on.
	 */
	GroupFolderData selectedFolder = null;

	public static final Color DEFAULT_BLUE = new Color(160, 192, 255);
	public static final Color DEFAULT_ORANGE = new Color(255, 192, 128);

	/**
	 * Tracks open appointment windows. Their positions are stored under the given key, loaded in
	 * initialize, and findOpenWindow searches them.
	 */
	private final WindowRegistry openWindows = new WindowRegistry("AppointmentFramePos");
	private CalendarDataCache appointmentCache;

	private CalendarPanel3 datePicker;

	JComboBox categoryCombo;

	private LinkPanel categoryPanel;

	/**
	 * Index into categoryCombo. 0 is the leading "All" entry, so isEditable filters by category
	 * only for indexes above 0.
	 */
	private int categoryViewIndex = 0;

	/**
	 * True while rebuildFolderTree replaces the category combo model, so the action events that
	 * this fires do not trigger a refresh.
	 */
	boolean updatingTree = false;

	PreferenceProperties localProperties;
	private PreferenceProperties remoteProperties;

	private static final Color OWN_CALENDAR_COLOR = new Color(128, 191, 255);

	/**
	 * Fallback colors for users with no saved color. applyUserColors picks one by list position
	 * modulo 6.
	 */
	private static Color[] USER_COLOR_PALETTE =
		new Color[] { new Color(255, 216, 216), new Color(216, 255, 216), new Color(216, 216, 255), new Color(224, 224, 224), new Color(216, 255, 255), new Color(255, 216, 255) };
	/**
	 * Handle of the auto-publish timer, kept so cleanup can cancel it.
	 */
	private ScheduledFuture refreshTask;
	final ArrayList pendingItems = new ArrayList(1);
	private JButton shareButton;
	/**
	 * Set around the view switch in moveAppointment so switchView skips its own refresh;
	 * refreshDates and setItem follow straight after.
	 */
	private boolean suppressRefresh = false;
	/**
	 * Search state for this calendar: a stale flag plus the id sets that the server search
	 * returned. It is used as its own lock.
	 */
	private final SearchState searchState = new SearchState();
	/**
	 * Per-module search states keyed by ModuleType ordinal. Other modules set the users and
	 * folders they show, and the refresh listener that refreshEditors calls.
	 */
	private ArrayMap moduleSearchStates = new ArrayMap();
	/**
	 * Month of the last getAppointmentsOn call. When the month changes, the date picker is told to
	 * redraw. refreshScreen nulls it so the next call always fires.
	 */
	private Calendar lastLoadedMonth = null;
	private ButtonGroup viewButtonGroup;
	private JPanel cardPanel;
	private JButton expandAllButton;
	private JPanel expandCollapsePanel;
	private JPanel folderHeader;
	private JPanel collapsedPanel;
	private JPanel folderPane;
	private JPanel rightPane;
	private JSplitPane mainSplitPane;
	private JSplitPane folderSplitPane;
	private JSplitPane searchSplitPane;
	private JScrollPane folderScrollPane;
	/**
	 * loadUserList marks it not done, starts the background folder load, and then waits on it for
	 * up to 45000 ms.
	 */
	LoadingMonitor loadTimer = new LoadingMonitor();
	/**
	 * Built on first use by getMyCalendarUser from the own user code and preference name fields.
	 */
	private UserInfoData myCalendarUser = null;
	/**
	 * Access lists for calendar, task and project data. The task and project lists stay null
	 * unless the isGoldUser check passes; getAccessInfo then falls back to the preferences.
	 */
	private UserAccessEntry[] userAccess;
	private UserAccessEntry[] taskAccess;
	private UserAccessEntry[] projectAccess;
	/**
	 * Comma-joined user codes last sent to the server procedure in applyLoadedData. The procedure
	 * runs again only when the key changes.
	 */
	private String lastUserKey = "";
	/**
	 * Link components handed out by getModuleUILinkItems, keyed by their location, so
	 * updateModuleUILinkItems can enable or disable them later.
	 */
	private ArrayMap moduleLinkItems = new ArrayMap();
	/**
	 * The user combo of the host panel (mainPanel), handed over when that panel is built.
	 */
	UserComboBox userCombo;

	/**
	 * Builds the component tree only. Everything that needs preferences waits for initialize,
	 * because userPrefs is not yet set here.
	 */
	public CalendarPanel2(Frame parentFrame, GlobalPoolInterface globalPool, UserSession application)
	{
		// Must run first: it creates the split panes, the folder header, the scroll pane and the
		// card panel that the following lines cast, fill and wire.
		this.initComponents();
		this.headerPanel = new HeaderPanel();
		this.toolBar = new ActionToolBar(2);
		this.headerPanel.setLayout(new GridBagLayout());

		this.headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		this.toolBar.setBorder(BorderFactory.createEmptyBorder());
		this.toolBar.setRollover(true);

		((ExpandingSplitPane)this.mainSplitPane).setupCollapsible(this.expandCollapsePanel, "expandedPanel", "collapsedPanel", 50);

		// The expand button shows only in the collapsed left pane. Its command is handled in
		// actionPerformed by moving the main divider back to 225.
		this.expandAllButton.setIcon(new ArrowIcon(Color.darkGray, Color.darkGray, Color.darkGray, 9, 3));
		this.expandAllButton.setActionCommand("ExpandAllAction");
		this.expandAllButton.addActionListener(this);

		// The tree gets this panel as owner, so its check-box changes reach back to this class.
		this.folderTree = new CalendarTree(this, (TreeScrollPane)this.folderScrollPane);
		this.folderTree.setHeader(this.folderHeader, false);
		this.navigationBar = new GroupByMenuItem(this);
		this.folderHeader.add(this.navigationBar, "After");
		this.folderScrollPane.setViewportView(this.folderTree);

		this.globalPool = globalPool;
		this.parentFrame = parentFrame;
		this.application = application;
		// Read once here. The auto-publish timer and the date picker's height in
		// screenLayoutChanged depend on it.
		this.sandboxRestricted = this.application.isSandboxRestricted();

		this.viewMode = new ViewModeController(this, this.headerPanel, this.toolBar, false);
		this.mainPanel = new UserSelectionPanel(parentFrame, this.globalPool, this, this.application);
		this.actionBar = new CalendarMenuComponents(this, this.folderTree, this.application);

		this.categoryPanel = new LinkPanel(true);
		this.categoryPanel.setBackground(UiUtils.getColors()[0]);
		LocalizedLabel label = new LocalizedLabel();
		label.setLocalizedText("Resources/MainPackage/LocaleInfo", "Categories:");
		if (SystemUtils.isMac()) label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

		this.categoryCombo = new JComboBox();
		this.categoryPanel.setLayout(new BorderLayout(0, 2));
		this.categoryPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		this.categoryPanel.add(label, "North");
		this.categoryCombo.putClientProperty("JComponent.sizeVariant", "small");
		this.categoryPanel.add(this.categoryCombo, "Center");

		// The date picker sits on top of the folder split, with the category chooser in its south
		// area.
		this.datePicker = new CalendarPanel3(this, this.application);
		this.datePicker.add(this.categoryPanel, "South");
		ScrollPaneStyles.apply(this.folderScrollPane, true, false, false, false, null, 166);
		new TitleSetter(false, "Resources/DayPlanner/LocaleInfo", "Show_Live_Calendars_for").install(this.folderScrollPane);

		this.viewState = new IconSet();
		// The three cards share viewState, so all of them use one icon set.
		this.weekCard = new DayPlannerPanel(this, this.viewState, false, this.application);
		this.monthCard = new DayPlannerPanel2(this, this.viewState, this.application);
		this.availableTimeCard = new DayPlannerPanel(this, this.viewState, true, this.application);
		this.dashboardPanel = new DashboardPanel(this, this.application);

		this.folderSplitPane.setTopComponent(this.datePicker);
		this.cardPanel.add(this.weekCard, "WeekCard");
		this.cardPanel.add(this.monthCard, "MonthCard");
		this.cardPanel.add(this.availableTimeCard, "AvailableTimeCard");
		if (this.extraCard != null) this.cardPanel.add(this.extraCard, "AvailableTimeCard");

		// Placed as the top part of the search split pane. onFindToggled shows and hides that
		// part.
		this.filterPanel = new CalendarSearchPanel(parentFrame, this.globalPool, this, this.application);
		this.searchSplitPane.setTopComponent(this.filterPanel);

		this.folderTree.setApplication(this.application);
		this.folderTree.setScrollPane(this.folderScrollPane);
		this.categoryCombo.setRenderer(new CategoryRenderer(true));
		// The combo reports through actionPerformed under this command. The updatingTree flag
		// filters out changes made while the tree is rebuilt.
		this.categoryCombo.setActionCommand("CategoryViewTypeAction");
		this.categoryCombo.addActionListener(this);
	}

	/**
	 * Re-applies changed preferences to the views and reloads the appointment cache. It needs
	 * initialize to have run, since it uses userPrefs and appointmentCache.
	 */
	public void updatePreferences()
	{
		this.actionBar.selectTimeSlot(this.userPrefs.rowsPerHour, this.userPrefs.fitWindow);
		// Keeps the own calendar user's handle and display name in step with the edited profile
		// fields.
		getMyCalendarUser().setHandle(this.userPrefs.handle);
		getMyCalendarUser().setFullName(this.userPrefs.firstName + ' ' + this.userPrefs.lastName);
		this.viewMode.load();
		Appointment.resetDefaults();
		this.datePicker.configureViews(50, this.userPrefs.weekStartDay, this.userPrefs.showWeekNumbers ? 1 : 0);
		this.weekCard.reset();
		this.monthCard.reset();
		this.filterPanel.refreshTable();
		this.availableTimeCard.reset();
		if (this.extraCard != null) this.extraCard.reset();
		this.appointmentCache.reload();
	}

	/**
	 * Passes theme properties to each view and to the search table columns. The views redraw only
	 * when updateUI is true.
	 */
	public void setupTheme(Properties properties, boolean defaultUI, boolean updateUI)
	{
		this.weekCard.setProperties(properties, defaultUI);
		this.monthCard.setProperties(properties, defaultUI);
		this.filterPanel.setColumnSettings(properties, defaultUI);
		this.availableTimeCard.setProperties(properties, defaultUI);
		if (updateUI)
		{
			this.weekCard.reset();
			this.monthCard.reset();
			this.availableTimeCard.reset();
			this.filterPanel.refreshTable();
		}
	}

	/**
	 * Stops background refreshing and closes every open appointment window.
	 */
	public void cleanup()
	{
		// Cancels the auto-publish timer, interrupting a run in progress; nulling the handle
		// afterwards leaves nothing to cancel twice.
		if (this.refreshTask != null) this.refreshTask.cancel(true);

		this.refreshTask = null;
		this.pendingItems.clear();
		this.userPrefs.removeListener(this.mainPanel);
		this.weekCard.refreshView();
		this.availableTimeCard.refreshView();
		this.dashboardPanel.refreshDates();
		this.categoryViewIndex = 0;

		// The window list is copied to an array first, so the loop does not rely on the registry
		// list staying unchanged while each window closes.
		Object[] wins = this.openWindows.getWindows().toArray();
		for (int i = 0; i < wins.length; i++)
		{
			((WindowInterface)wins[i]).doClose(false);
		}

		if (this.extraCard != null) this.extraCard.refreshView();
	}

	/**
	 * Restores divider positions and borders for the given layout.
	 */
	public void screenLayoutChanged(PluggableModuleInterface.LayoutType layoutType, boolean isShowing)
	{
		((ResizableSplitPane)this.mainSplitPane).setDefaultDividerLocation(225);
		((ResizableSplitPane)this.mainSplitPane).restoreDividerLocation(this.localProperties, "CalendarSplitPane", false);

		// 50 is the same collapse threshold given to setupCollapsible, so a saved width above it
		// reopens the folder pane.
		if (this.localProperties.getInt(null, "CalendarSplitPane", 225) > 50)
		{
			((ResizableSplitPane)this.mainSplitPane).setCollapsed(false);
		}
		// The smallest folder split position that still shows the date picker header, one row and
		// the category chooser. With 24, 20 and 40 pixels, for example, this is 84, and 104 on a
		// tall screen with a 20 pixel second row.
		int min = this.datePicker.getNavPanelHeight() + this.datePicker.getRowHeight(0) + this.categoryPanel.getPreferredSize().height;

		// Only screens taller than 800 pixels, outside sandbox mode, get room for a second date
		// picker row.
		if ((Toolkit.getDefaultToolkit().getScreenSize().height > 800) && (!this.sandboxRestricted)) min += this.datePicker.getRowHeight(1);

		// A saved position under "CalendarSplitPane2" wins; min is only the default.
		this.folderSplitPane.setDividerLocation(this.localProperties.getInt(null, "CalendarSplitPane2", min));

		if (UiUtils.isFlatTheme())
		{
			UiUtils.applyBorder(this.rightPane, true, false, true, true, true);
		}
		else
		{
			this.rightPane.setBorder(new SideBorder(false, true, true, false, null));
		}

		// Dual view leaves the folder pane's right edge without a border and uses a smaller outer
		// inset than other layouts.
		if (layoutType == PluggableModuleInterface.LayoutType.DUALVIEW)
		{
			UiUtils.applyBorder(this.folderSplitPane, true, true, false, true, true);
			if (UiUtils.isFlatTheme())
				setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
			else
				setBorder(BorderFactory.createEmptyBorder(4, 0, 3, 0));
		}
		else
		{
			UiUtils.applyBorder(this.folderSplitPane, true, true, true, true, true);
			if (UiUtils.isFlatTheme())
				setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 0));
			else
				setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 0));
		}

		((ConfigurableSplitPane)this.searchSplitPane).restoreDividerLocation(this.userPrefs.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE),
			"CalendarSearchSplitPane", false, false);
	}

	/**
	 * Second stage of setup, after the constructor. The order matters: userPrefs must be set
	 * before getMyCalendarUser reads the name fields, and the property stores must exist before
	 * window positions and view settings are read from them.
	 */
	public void initialize()
	{
		this.userPrefs = ((UserPreferences)this.application.getUserPreferenceData());
		this.mainPanel.onReady();
		// Registers for link actions from the contact, inbox and task modules, and registers this
		// panel as item handler for table 1.
		this.application.registerModuleUILinkListener(this, ApplicationInterface.ModuleType.CONTACT);
		this.application.registerModuleUILinkListener(new AppointmentLinkHandler(this), ApplicationInterface.ModuleType.INBOX);
		this.application.registerModuleUILinkListener(new TaskLinkHandler(this), ApplicationInterface.ModuleType.TASK);
		this.application.addModuleItemHandler(this, 1);

		this.currentUser = getMyCalendarUser();
		this.localProperties = this.userPrefs.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
		this.remoteProperties = this.userPrefs.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);
		this.openWindows.loadPositions(this.localProperties);
		this.userPrefs.addListener(this.mainPanel);
		this.viewMode.load();
		Appointment.resetDefaults();

		// Created only here, so methods that use appointmentCache must not run before initialize.
		this.appointmentCache = new CalendarDataCache(this.application, this.userPrefs);

		this.actionBar.selectTimeSlot(this.userPrefs.rowsPerHour, this.userPrefs.fitWindow);

		this.datePicker.configureViews(3, this.userPrefs.weekStartDay, this.userPrefs.showWeekNumbers ? 1 : 0);

		this.selectedDate = Calendar.getInstance();
		// Rebuilding from year, month and day drops the time of day, so selectedDate starts at
		// midnight.
		this.selectedDate = new GregorianCalendar(this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH), this.selectedDate.get(Calendar.DATE));
		// weekStartDay counts from 0, while Calendar day constants start at SUNDAY = 1. So 0 maps
		// to Sunday and 1 to Monday.
		this.selectedDate.setFirstDayOfWeek(this.userPrefs.weekStartDay + 1);

		this.datePicker.setDate(this.selectedDate);

		this.weekCard.setModel(this.userPrefs);
		this.monthCard.setModel(this.userPrefs);
		this.availableTimeCard.setModel(this.userPrefs);
		if (this.extraCard != null) this.extraCard.setModel(this.userPrefs);

		this.filterPanel.setSettings(this.userPrefs);
		// Runs AutoPublishTask on the thread pool's timer unless sandbox-restricted. The handle is
		// kept for cleanup.
		if (!this.sandboxRestricted) this.refreshTask = this.application.getThreadPool().scheduleTimer(new AutoPublishTask(this), 60000L, 30000L, true, true);

		// Format is "view,fullWeek,fullMonth", as written by saveUserProperties. "2,1,0" opens the
		// month view with full week on and full month off; the default "0,0,1" opens the day view.
		String viewPrefs = this.remoteProperties.getString(null, "CalendarViewType", "0,0,1");
		String[] prefBits = StringUtils.split(viewPrefs, ',');
		int viewType = 0;
		if (prefBits.length > 0) viewType = NumberUtils.parseInt(prefBits[0], 0);
		// Both flags are read only when all three parts exist. A value like "1,1" sets the view
		// but leaves the flags as they were.
		if (prefBits.length > 2)
		{
			this.viewMode.showFullWeek = (prefBits[1].charAt(0) == '1');
			this.viewMode.showFullMonth = (prefBits[2].charAt(0) == '1');
		}

		// A saved mode of 0 (the default) means single mode, where each check box toggles by itself.
		this.folderTree.setSingleMode(this.localProperties.getInt(null, "CalendarUserTreeSelectionMode", 0) == 0);

		this.viewMode.setViewType(viewType);

		// Updates the grouping control once the view type and tree mode are set.
		this.navigationBar.updateGroupVisibility();
	}

	/**
	 * Collects the own folders marked for public publishing: the default calendar folder first,
	 * then own non-default calendar folders with the publish flag. Before folders are loaded the
	 * result is an empty array.
	 */
	final GroupFolderData[] getPublishedCalendarFolders()
	{
		if (this.calendarFolders == null) return new GroupFolderData[0];

		ArrayList folders = new ArrayList();

		GroupFolderData defaultFolder = this.userPrefs.getDefaultFolder(GroupFolderData.RecordType.CALENDAR, this.globalPool.getUserIDCode(), 130);

		if (defaultFolder.isPublishToPublic()) folders.add(defaultFolder);

		for (int i = 0; i < this.calendarFolders.length; i++)
		{
			// Skips folders of other users and folders without the publish flag.
			if ((this.calendarFolders[i].getUserCode() != this.globalPool.getUserIDCode()) || (!this.calendarFolders[i].isPublishToPublic())) continue;

			folders.add(this.calendarFolders[i]);
		}

		return (GroupFolderData[])folders.toArray(new GroupFolderData[folders.size()]);
	}

	/**
	 * The reset flag is set before the background task starts, so CalendarPublishTask sees it on
	 * this folder.
	 */
	void publishFolder(GroupFolderData folder)
	{
		folder.bResetLastPublishDate = true;
		this.application.getThreadPool().invokeInBackground(new CalendarPublishTask(this, folder));
	}

	/**
	 * Stamps the current time as the last change time of the matching calendar folder, stopping at
	 * the first match. calendarFolders must already be loaded.
	 */
	public void markFolderModified(int folderCode)
	{
		// Code 0 is ignored; showFolderDialog treats a folder code of 0 as the default folder.
		if (folderCode == 0) return;

		for (int i = 0; i < this.calendarFolders.length; i++)
		{
			if (this.calendarFolders[i].getFolderCode() != folderCode) continue;
			this.calendarFolders[i].appointmentLastModifiedDate = Calendar.getInstance().getTime();
			break;
		}
	}

	public UserInfoData getCurrentUser()
	{
		return this.currentUser;
	}

	/**
	 * Normal preferences get a fixed six-slot array. Slots whose condition fails, and slot 5, stay
	 * null, so callers must skip nulls. The two dashboard types get one options panel; any other
	 * type gets null.
	 */
	public PluggablePanelInterface[] getPreferencePanels(PluggableModuleInterface.PreferencePanelType panelType)
	{
		if ((panelType != PluggableModuleInterface.PreferencePanelType.DASHBOARD) && (panelType != PluggableModuleInterface.PreferencePanelType.MINIDASHBOARD))
		{
			if (panelType != PluggableModuleInterface.PreferencePanelType.NORMAL) return null;

			PluggablePanelInterface[] panels = new PluggablePanelInterface[6];
			CalendarGeneralPanel rightPanel = new CalendarGeneralPanel(this.userPrefs, this, this.application);

			panels[0] = new CalendarDisplayPanel(rightPanel, this.userPrefs, this.application);
			panels[1] = rightPanel;
			panels[2] = new TimeZonePreferencePanel(this.userPrefs);

			// The subscription panel is left out while SystemUtils.restricted is set.
			if (!SystemUtils.restricted) panels[3] = new CalendarSubscriptionContext(this.mainPanel, this.application);

			if (this.userPrefs.isGoldUser("GOLD1", false, null, null)) panels[4] = new ExtraPreferencePanel(2, this.application, this);

			return panels;
		}

		PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
		panels[0] = new CalendarOptionsPanel(this, this.dashboardPanel, this.userPrefs, this.application);
		return panels;
	}

	/**
	 * Builds the print choices: day, week and month layouts, a table printout of the search
	 * results and, once users are loaded, a detail printout.
	 */
	public PluggablePanelInterface[] getPrintingPreferencePanels()
	{
		ArrayList panels = new ArrayList();

		// Copies the current full-week and full-month switches into the print settings, so the
		// week and month print panels start from what the screen shows.
		this.localProperties.setProperty(CalendarDayPrintPanel.getPrefix(1) + ".ShowFullWeek", this.viewMode.showFullWeek ? "true" : "false");
		this.localProperties.setProperty(CalendarDayPrintPanel.getPrefix(2) + ".ShowFullWeek", this.viewMode.showFullMonth ? "true" : "false");

		CalendarDayPrintPanel dayPanel = new CalendarDayPrintPanel(this.application, this.localProperties, this.currentUser, getSelectedDate(), this, 0);
		CalendarDayPrintPanel buddyPanel = new CalendarDayPrintPanel(this.application, this.localProperties, this.currentUser, getSelectedDate(), this, 1);
		CalendarDayPrintPanel monthPanel = new CalendarDayPrintPanel(this.application, this.localProperties, this.currentUser, getSelectedDate(), this, 2);
		CalendarTablePrintPanel tablePanel = new CalendarTablePrintPanel(this.application, this.localProperties, this.filterPanel.getResultTable(), false);

		panels.add(dayPanel);
		panels.add(buddyPanel);
		panels.add(monthPanel);
		panels.add(tablePanel);

		// The detail panel needs the user list, so it is added only after loadUserList has run.
		if (this.accessibleUsers != null)
		{
			List userList = getUserList();
			int appId = 0;
			Appointment matchingItem = getActiveAppointment();

			if (matchingItem != null)
			{
				if (!(matchingItem instanceof Appointment))
				{
					ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(matchingItem.getSlotType());

					for (int i = 0; i < handlers.length; i++)
					{
						PluggablePanelInterface[] itemPanels = handlers[i].getItemPrintingPreferencePanels(new ModuleItemData[] { new ModuleItemData(matchingItem.getCategories(),
							matchingItem.getOwnerCode(), matchingItem.getFolderId(), matchingItem.getId(), matchingItem.getSlotType()) });

						if (itemPanels != null)
						{
							panels.addAll(Arrays.asList(itemPanels));
							break;
						}
					}

					matchingItem = null;
				}
				else if (matchingItem.isLocal())
				{
					// A local (subscription) item is not passed as the single item. Its id is kept
					// so the same item can be put first in the subscription list below.
					appId = matchingItem.getId();
					matchingItem = null;
				}
			}

			ArrayList subscriptionAppts = null;
			if (this.subscribedFolders.length > 0)
			{
				ArrayList fakeUsers = new ArrayList();
				// The list named fakeUsers receives the subscription appointments that
				// loadFoldersForRange produces.
				ArrayList users = this.appointmentCache.requestNewFolders(this, this.subscribedFolders);
				this.appointmentCache.loadFoldersForRange(this.subscribedFolders, this, null, null, users, fakeUsers);
				subscriptionAppts = new ArrayList();

				for (Appointment appt : (ArrayList<Appointment>)fakeUsers)
				{
					AppointmentBaseObject baseObj = new AppointmentBaseObject(this.application, true);
					baseObj.fromTransfer(appt);
					// The matching subscription copy goes to index 0, and all others are appended
					// in load order.
					if ((appId == 0) || (appt.getId() != appId)) subscriptionAppts.add(baseObj);
					else subscriptionAppts.add(0, baseObj);
				}
			}

			int viewType = getViewType();
			CalendarDetailPrintPanel detailPanel = new CalendarDetailPrintPanel(this.application, this.localProperties, this.userPrefs,
				userList, this.users, this.selectedFolders, subscriptionAppts, this, getSelectedDate(), viewType,
				matchingItem instanceof Appointment ? new Appointment[] { (Appointment)matchingItem } : null, matchingItem instanceof Appointment, isViewShowing(3) && (matchingItem instanceof Appointment));

			panels.add(detailPanel);
		}

		return (PluggablePanelInterface[])panels.toArray(new PluggablePanelInterface[panels.size()]);
	}

	/**
	 * Builds a throwaway view for printing: 0 prints one day, 1 prints up to seven days from date,
	 * 2 prints a month, and any other type returns null.
	 */
	public JComponent createPrintView(int viewType, Calendar date, int startHour, int endHour, boolean flag, Dimension d)
	{
		if (viewType == 0)
		{
			DayPlannerPanel panel = new DayPlannerPanel(this, this.viewState, false, this.application);
			// Empty properties give the print copy default styling instead of the screen theme.
			panel.setProperties(new Properties(), false);
			return panel.createPrintPanel(viewType, new Calendar[] { date }, this.users, this.userPrefs, startHour, endHour, d);
		}

		if (viewType == 1)
		{
			DayPlannerPanel panel = new DayPlannerPanel(this, this.viewState, false, this.application);
			panel.setProperties(new Properties(), false);
			ArrayList dates = new ArrayList();
			Calendar cal = date;

			for (int i = 0; i < 7; i++)
			{
				Calendar cal2 = (Calendar)cal.clone();
				int itemDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

				// Unless flag is set, a day is kept only if its bit in dayMask is set. The bit is
				// 64 >> dayIndex, with Sunday at index 0. A mask of 62 keeps Monday (32) through
				// Friday (2).
				if ((flag) || ((this.userPrefs.dayMask & 64 >> itemDay) > 0)) dates.add(cal2);

				cal.add(Calendar.DATE, 1);
			}

			return panel.createPrintPanel(viewType, (Calendar[])dates.toArray(new Calendar[dates.size()]), this.users, this.userPrefs, startHour, endHour, d);
		}

		if (viewType == 2)
		{
			DayPlannerPanel2 panel = new DayPlannerPanel2(this, this.viewState, this.application);
			return panel.createPanel(viewType, this.userPrefs, date, flag, d);
		}

		return null;
	}

	/**
	 * False whenever this panel's frame is not the active one or the panel is hidden. Types 0 to 2
	 * must also match the current view; type 3 only needs the panel to be showing.
	 */
	public boolean isViewShowing(int viewType)
	{
		if ((this.application.getDesktopExtensions().getActiveFrame() != DialogUtils.getFrameForComponent(this)) || (!isShowing())) return false;

		if ((viewType == 0) && (getViewType() == 0)) return true;

		if ((viewType == 1) && (getViewType() == 1)) return true;

		if ((viewType == 2) && (getViewType() == 2)) return true;

		return viewType == 3;
	}

	public void handleViewTypeChange(int viewType)
	{
	}

	/**
	 * Saves the selected folders and subscriptions to the local store. The keys get a "_Single"
	 * suffix when single is true.
	 */
	void saveSubscriptions(boolean single)
	{
		if (this.selectedFolders == null) return;

		// Locked so that applyLoadedData cannot swap the arrays halfway through the write.
		synchronized (this.stateLock)
		{
			this.folderTree.saveSelectedFolders(this.selectedFolders, this.localProperties, single ? "SelectedCalendarFoldersV2_Single" : "SelectedCalendarFoldersV2");

			String postfix = single ? "_Single" : "";
			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < this.subscribedFolders.length; i++)
			{
				if (i > 0) builder.append(',');

				// Subscriptions are stored as comma-separated folder codes, such as "12,40".
				// getSubscribedFoldersFromPrefs reads them back.
				builder.append(this.subscribedFolders[i].getFolderCode());
			}

			this.localProperties.setString(null, "SelectedSubscriptions" + postfix, builder.toString());
		}
	}

	/**
	 * Local saves cover the tree state and both divider positions. Remote saves cover the view
	 * type string read back by initialize.
	 */
	public void saveUserProperties(UserPreferenceDataInterface.StoreType storeType)
	{
		if (this.extraCard != null) this.extraCard.onStoreTypeChanged(storeType);

		this.filterPanel.onStoreChanged(storeType);

		if (storeType == UserPreferenceDataInterface.StoreType.LOCALSTORE)
		{
			this.folderTree.saveState(this.localProperties, "");

			((ResizableSplitPane)this.mainSplitPane).saveDividerLocation();
			this.localProperties.setInt(null, "CalendarSplitPane2", this.folderSplitPane.getDividerLocation());
		}
		else
		{
			// For the month view with full week on and full month off this gives "2,1,0".
			String str = Integer.toString(getViewType()) + ',' + (this.viewMode.showFullWeek ? "1" : "0") + ',' + (this.viewMode.showFullMonth ? "1" : "0");

			this.remoteProperties.setString(null, "CalendarViewType", str);
		}
	}

	/**
	 * Called when the host panel builds its user combo box.
	 */
	void setUserCombo(UserComboBox combo)
	{
		this.userCombo = combo;
	}

	/**
	 * Switches the current user. The share button works only on the own calendar. The three views
	 * capture an image of their current state.
	 */
	public void changeUser(UserInfoData user, boolean updateTree)
	{
		this.currentUser = user;
		this.shareButton.setEnabled(user.getUserCode() == this.globalPool.getUserIDCode());
		selectUserNode(true, updateTree);
		this.weekCard.captureImage();
		this.availableTimeCard.captureImage();
		this.monthCard.captureImage();
	}

	/**
	 * Sends a change notice through the messenger as lines separated by carriage returns: "V2",
	 * moduleRef, a tab-separated group of userCode, itemId, folderCode and the all-day flag, then
	 * tableRef. broadcastChange(8, 0, 12, 0, 0, false) sends "V2\r8\r12\t0\t0\t0\r0\r".
	 */
	void broadcastChange(int moduleRef, int tableRef, int userCode, int itemId, int folderCode, boolean allDay)
	{
		StringBuilder msg = new StringBuilder("V2\r");
		msg.append(moduleRef).append('\r');
		msg.append(userCode).append('\t').append(itemId).append('\t').append(folderCode).append('\t').append(allDay ? 1 : 0).append('\r');
		msg.append(tableRef).append('\r');

		this.application.getMessengerModule().sendMessageCmd(309370, 150, MessengerModuleInterface.MessageType.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT, "", msg.toString(),
			null, 0, true);
	}

	ViewModeController getViewMode()
	{
		return this.viewMode;
	}

	int getViewType()
	{
		return this.viewMode.getCurrentViewType();
	}

	/**
	 * View 3 reads from the available-time card and view 2 from the month card. Day and week views
	 * share the week card.
	 */
	public Appointment getActiveAppointment()
	{
		if (getViewType() == 3) return this.availableTimeCard.getItem();

		if (getViewType() == 2) return this.monthCard.getItem();

		return this.weekCard.getItem();
	}

	public void updateSelection()
	{
		this.actionBar.updateToolbarEnablement(getActiveAppointment());
	}

	/**
	 * Must run before changeUser, which enables and disables the share button created here.
	 */
	void addToolbar(JPanel panelTop)
	{
		panelTop.add(this.toolBar);
		panelTop.add(Box.createHorizontalStrut(20));

		this.shareButton = new ActionButton(3, this);

		panelTop.add(this.shareButton);
	}

	/**
	 * Builds the split structure. The left side is a card panel switching between the folder split
	 * (date picker on top, folder tree below) and a collapsed strip with the expand button. The
	 * right side is a vertical split with the search panel on top and the view cards below.
	 */
	private void initComponents()
	{
		this.viewButtonGroup = new ButtonGroup();
		this.mainSplitPane = new ExpandingSplitPane();
		this.expandCollapsePanel = new LinkPanel();
		this.folderSplitPane = new ResizableSplitPane();
		this.folderPane = new JPanel();
		this.folderHeader = new LinkPanel(true);
		this.folderScrollPane = new TreeScrollPane();
		this.collapsedPanel = new LinkPanel();
		this.expandAllButton = SwingPluggableExtensions.createButton((Action)null);
		this.rightPane = new JPanel();
		this.searchSplitPane = new ConfigurableSplitPane(true, 250);
		this.cardPanel = new JPanel();

		setPreferredSize(new Dimension(700, 420));
		setLayout(new BorderLayout());

		this.mainSplitPane.setDividerLocation(225);
		this.mainSplitPane.setContinuousLayout(true);

		this.expandCollapsePanel.setLayout(new CardLayout());

		this.folderSplitPane.setDividerLocation(380);
		// Orientation 0 is JSplitPane.VERTICAL_SPLIT, so the date picker sits above the folder
		// tree.
		this.folderSplitPane.setOrientation(0);
		this.folderSplitPane.setContinuousLayout(true);
		this.folderSplitPane.setMinimumSize(new Dimension(10, 0));

		this.folderPane.setMinimumSize(new Dimension(10, 140));
		this.folderPane.setLayout(new BorderLayout());

		this.folderHeader.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
		this.folderHeader.setMinimumSize(new Dimension(0, 0));
		this.folderHeader.setLayout(new BorderLayout());
		this.folderPane.add(this.folderHeader, "North");

		this.folderScrollPane.setMinimumSize(new Dimension(25, 40));
		this.folderScrollPane.setPreferredSize(new Dimension(250, 100));
		this.folderPane.add(this.folderScrollPane, "Center");

		this.folderSplitPane.setBottomComponent(this.folderPane);

		this.expandCollapsePanel.add(this.folderSplitPane, "expandedPanel");

		this.collapsedPanel.setLayout(new BorderLayout());
		this.collapsedPanel.add(this.expandAllButton, "First");

		this.expandCollapsePanel.add(this.collapsedPanel, "collapsedPanel");

		this.mainSplitPane.setLeftComponent(this.expandCollapsePanel);

		this.rightPane.setMinimumSize(new Dimension(20, 0));
		this.rightPane.setLayout(new BorderLayout());

		// Divider at 0 keeps the search area closed until the find toggle opens it.
		this.searchSplitPane.setDividerLocation(0);
		this.searchSplitPane.setOrientation(0);
		this.searchSplitPane.setContinuousLayout(true);

		this.cardPanel.setLayout(new CardLayout());
		this.searchSplitPane.setBottomComponent(this.cardPanel);

		this.rightPane.add(this.searchSplitPane, "Center");

		this.mainSplitPane.setRightComponent(this.rightPane);

		add(this.mainSplitPane, "Center");
	}

	/**
	 * Opens or closes the search pane to follow the find toggle, then refreshes so isEditable
	 * applies or lifts the search filter.
	 */
	void onFindToggled(ItemEvent evt)
	{
		((ConfigurableSplitPane)this.searchSplitPane).setTopVisible(this.actionBar.findToggle.isSelected(), false);
		this.filterPanel.setActive(this.actionBar.findToggle.isSelected());

		// Closing the search clears the table's selection instead of refreshing its results.
		if (this.actionBar.findToggle.isSelected()) this.filterPanel.onVisibilityChanged(true);
		else this.filterPanel.selectRowFor(null, null);

		refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
	}

	/**
	 * Jumps the day view to date and selects detail there. If there is no date, or the jump is not
	 * wanted, it only lets the active card handle the item.
	 */
	public void moveAppointment(Calendar date, Appointment detail, boolean isSelectionInCurrentView)
	{
		if ((isSelectionInCurrentView) && (date != null))
		{
			if (detail != null)
			{
				// The flag is replaced by the inverse of the card's isSelected, so the jump
				// happens only when the card reports the item as not selected.
				if (getViewType() == 3)
					isSelectionInCurrentView = !this.availableTimeCard.isSelected(detail);
				else if (getViewType() == 2) isSelectionInCurrentView = !this.monthCard.isSelected(detail);
				else
					isSelectionInCurrentView = !this.weekCard.isSelected(detail);
			}

			if (isSelectionInCurrentView)
			{
				this.selectedDate = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
				this.selectedDate.setFirstDayOfWeek(this.userPrefs.weekStartDay + 1);

				if (getViewType() != 0)
				{
					// Stops switchView from refreshing during the switch, because refreshDates and
					// setItem below redraw the view anyway.
					this.suppressRefresh = true;
					this.viewMode.setViewType(0);
					this.suppressRefresh = false;
				}

				this.datePicker.setDate(this.selectedDate);
				this.viewMode.refreshDates();
				this.weekCard.setItem(detail, true);
			}
		}
		else
		{
			// The return value is ignored here, so the call is made only for its effect on the
			// card.
			if (getViewType() == 3)
				this.availableTimeCard.isSelected(detail);
			else if (getViewType() == 2) this.monthCard.isSelected(detail);
			else
				this.weekCard.isSelected(detail);
		}

		this.filterPanel.selectRowFor(date, detail);
		updateSelection();
	}

	/**
	 * The week view returns up to seven days from the week start, leaving out days cleared in
	 * dayMask unless full week is on. Other views take the date picker's current selection.
	 */
	public Calendar[] getVisibleDates()
	{
		ArrayList dates = new ArrayList();

		if (getViewType() == 1)
		{
			dates.clear();
			boolean all = isReadOnly2();
			// getSelectedDate returns a clone in the week view, so advancing cal here does not
			// move selectedDate.
			Calendar cal = getSelectedDate();

			for (int i = 0; i < 7; i++)
			{
				Calendar cal2 = (Calendar)cal.clone();
				int itemDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

				if ((all) || ((this.userPrefs.dayMask & 64 >> itemDay) > 0)) dates.add(cal2);

				cal.add(Calendar.DATE, 1);
			}
		}
		else
		{
			this.datePicker.collectSelection(dates);
		}

		return (Calendar[])dates.toArray(new Calendar[dates.size()]);
	}

	/**
	 * Day and available-time views return the stored object itself, so callers that change it must
	 * clone it first, as closeDialogs does.
	 */
	public Calendar getSelectedDate()
	{
		if ((getViewType() == 0) || (getViewType() == 3)) return this.selectedDate;

		if (getViewType() == 1)
		{
			Calendar cal = (Calendar)this.selectedDate.clone();
			// Moves to the configured first weekday within the same week, using the first day of
			// week set on selectedDate. With Monday as start, a Thursday becomes that week's
			// Monday.
			if (cal.get(Calendar.DAY_OF_WEEK) != this.userPrefs.weekStartDay + 1) cal.set(Calendar.DAY_OF_WEEK, this.userPrefs.weekStartDay + 1);
			return cal;
		}

		// Month view, and any other type, gets the first of the selected month at midnight.
		return new GregorianCalendar(this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH), 1);
	}

	/**
	 * Redraws every card for the current dates. The search runs again only when the find toggle is
	 * on and the last result is marked stale.
	 */
	void refreshViews()
	{
		this.viewMode.refreshDates();

		if (this.actionBar.findToggle.isSelected() && this.searchState.stale) this.filterPanel.onRefresh(RefreshScreenInterface.RefreshType.NORMAL);
		else this.filterPanel.selectRowFor(null, null);

		this.weekCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
		this.monthCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
		this.availableTimeCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
	}

	/**
	 * Same as refreshViews, but first replaces selectedDate. The object is stored as given, not
	 * copied.
	 */
	void changeDate(Calendar date)
	{
		this.selectedDate = date;
		this.viewMode.refreshDates();

		if (this.actionBar.findToggle.isSelected() && this.searchState.stale) this.filterPanel.onRefresh(RefreshScreenInterface.RefreshType.NORMAL);
		else this.filterPanel.selectRowFor(null, null);

		this.weekCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
		this.monthCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
		this.availableTimeCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);

		if (this.extraCard != null) this.extraCard.setDate(date);
	}

	/**
	 * Steps forward one unit of the current view: a day for the day and available-time views,
	 * seven days for the week, and a month otherwise. The month view starts from its first day.
	 */
	public void closeDialogs()
	{
		Calendar date = (Calendar)getSelectedDate().clone();
		if ((getViewType() == 0) || (getViewType() == 3))
			date.add(Calendar.DATE, 1);
		else if (getViewType() == 1)
			date.add(Calendar.DATE, 7);
		else {
			date.add(Calendar.MONTH, 1);
		}
		this.datePicker.setDate(date);
		changeDate(date);
	}

	/**
	 * Steps back one unit of the current view, the mirror of closeDialogs.
	 */
	public void scrollToToday()
	{
		Calendar date = (Calendar)getSelectedDate().clone();
		if ((getViewType() == 0) || (getViewType() == 3))
			date.add(Calendar.DATE, -1);
		else if (getViewType() == 1)
			date.add(Calendar.DATE, -7);
		else {
			date.add(Calendar.MONTH, -1);
		}
		this.datePicker.setDate(date);
		changeDate(date);
	}

	/**
	 * Jumps to today's date at midnight with the configured first weekday.
	 */
	public void reload()
	{
		Calendar date = Calendar.getInstance();
		date = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		date.setFirstDayOfWeek(this.userPrefs.weekStartDay + 1);
		this.datePicker.setDate(date);
		changeDate(date);
	}

	/**
	 * Returns the show-full-week flag. getVisibleDates uses it to ignore the day mask.
	 */
	public boolean isReadOnly2()
	{
		return this.viewMode.isShowFullWeek();
	}

	/**
	 * Shows the card for the view type and sets the matching date picker selection mode. Day and
	 * week views share WeekCard.
	 */
	void switchView(int viewType)
	{
		CardLayout card = (CardLayout)this.cardPanel.getLayout();
		if (viewType == 0)
		{
			this.datePicker.setSelectionMode(3);
			card.show(this.cardPanel, "WeekCard");
			this.weekCard.setActive(false);
			if (!this.suppressRefresh) this.weekCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
		}
		else if (viewType == 1)
		{
			this.datePicker.setSelectionMode(1);
			card.show(this.cardPanel, "WeekCard");
			this.weekCard.setActive(false);
			if (!this.suppressRefresh) this.weekCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
		}
		else if (viewType == 2)
		{
			this.datePicker.setSelectionMode(2);
			card.show(this.cardPanel, "MonthCard");
			this.monthCard.setActive(false);
			if (!this.suppressRefresh) this.monthCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
		}
		else
		{
			this.datePicker.setSelectionMode(3);
			card.show(this.cardPanel, "AvailableTimeCard");
			this.availableTimeCard.setActive(false);

			// The available-time view works on one calendar at a time, so a loaded tree in multi
			// mode is forced into single mode and its selection reapplied.
			if ((this.accessibleUsers != null) && (!this.folderTree.isSingleMode()))
			{
				this.folderTree.setSingleMode(true);
				this.folderTree.refreshSelection();
			}

			if (!this.suppressRefresh) this.availableTimeCard.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
		}
	}

	void showCategoryDialog(Appointment item, Frame parent)
	{
		if (item == null) return;

		if (!(item instanceof Appointment))
		{
			ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(item.getSlotType());
			for (int i = 0; i < handlers.length; i++)
				if (((handlers[i] instanceof CalendarItemHandler)) && (((CalendarItemHandler)handlers[i]).handleItem(item, DialogUtils.getFrameForComponent(this)))) break;
			return;
		}

		// The current category names come from autoSubject. ValueUpdateTask receives them with the
		// dialog and applies the edited list.
		String categoryNames = item.autoSubject;

		CategoryDialog d = new CategoryDialog(parent, false, CategoryData.ViewType.CALENDAR, new String[] { categoryNames }, this.application);

		ValueUpdateTask task = new ValueUpdateTask(this, d, categoryNames, item);
		d.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), task, false);
	}

	/**
	 * Adds the category val to the item's comma list, or removes it when bSet is false. The result
	 * is written through the public setStatus as property type 3.
	 */
	private void setStatus(Appointment detail, String val, boolean bSet)
	{
		String customStr = detail.getCategories();

		if (!bSet) customStr = CategoryDialog.removeFromList(customStr, val);
		else customStr = CategoryDialog.addToList(customStr, val);

		setStatus(detail, customStr, 3);
	}

	void openApprovalDialog(ActionEvent evt)
	{
		Appointment detail = getActiveAppointment();

		if (!(detail instanceof Appointment)) return;

		AppointmentRequestDialog dlg = new AppointmentRequestDialog(DialogUtils.getFrameForComponent(this), false, this.userPrefs, (Appointment)detail, this, this.application);

		dlg.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), false);
	}

	/**
	 * Parses the first calendar entry of an .ics file into a new appointment owned by the current
	 * user and opens it in an unsaved editor. The editor starts on the selected date at the
	 * default start time.
	 */
	public void importIcsFile(File inputFile)
	{
		AppointmentTransfer transfer = new AppointmentTransfer();

		// A null result means the file could not be opened or its encoding not detected, and
		// nothing else happens.
		if (transfer.openAndDetectEncoding(inputFile) == null) return;

		AppointmentBaseObject baseObject = new AppointmentBaseObject(this.application);
		AppointmentRecord record = baseObject.core;
		record.userCode = this.globalPool.getUserIDCode();
		record.appointmentGroupCode = 0;
		try
		{
			if (transfer.readVCalendarEntry(baseObject, this.globalPool.getUserIDCode(), this.application))
			{
				GregorianCalendar startDate = new GregorianCalendar();
				startDate.setTime(getSelectedDate().getTime());
				GregorianCalendar endDate = new GregorianCalendar();
				setDayBounds(startDate, endDate);
				// The editor is built empty for a new item, and then the parsed object is attached
				// to it.
				createAppointmentView(null, false, false, false, this.globalPool.getUserIDCode(), startDate, endDate, null, null, true).setBaseObject(baseObject);
			}
		}
		catch (Throwable t)
		{
			UVCLogger.log(t, null, true);
		}

		transfer.closeReader();
	}

	/**
	 * Places the file in the temp directory when no directory is given. The item title, made safe
	 * for file names, becomes the base name, with a fixed fallback when that is empty.
	 */
	static File getIcsFile(Appointment detail, String outputDir)
	{
		if (outputDir == null) outputDir = FileUtils.getTempDirectory();

		String subject = FileUtils.toFileName(detail.getTitle());

		if ((subject == null) || (subject.length() == 0))
		{
			subject = "UVC";
		}

		File attachFile = FileUtils.getFile(outputDir, subject + ".ics", true);

		return attachFile;
	}

	/**
	 * Writes the item as iCalendar text and returns the file, or null if writing failed. An error
	 * while closing is ignored.
	 */
	static File writeIcsFile(AbstractApplication application, Appointment detail, String outputDir)
	{
		String textContent = AppointmentTransfer.buildVEvent(application, detail.getOwnerCode(), detail.getFolderId(), detail.getId(), null, null);
		FileWriter writer = null;
		File attachFile = getIcsFile(detail, outputDir);
		try
		{
			writer = new FileWriter(attachFile);
			writer.write(textContent);
		}
		catch (Throwable writeError)
		{
			UVCLogger.log(writeError, null, true);
			attachFile = null;
		}
		finally
		{
			try
			{
				if (writer != null) writer.close();
			}
			catch (Throwable closeError)
			{
			}

		}

		return attachFile;
	}

	/**
	 * Exports the item as an .ics file and opens a new mail with no recipients. The subject is a
	 * localized prefix plus the title, the body is the item details, and the file is attached.
	 */
	void forwardItemAsIcs(Appointment detail)
	{
		if (detail == null) return;

		String subject = detail.getDetails();
		File attachFile = writeIcsFile(this.application, detail, this.userPrefs.exportDirectory);

		if (attachFile == null) return;

		ArrayList attachments = new ArrayList();
		attachments.add(new Attachment("UVC.ics", attachFile.getAbsolutePath(), this.userPrefs.mailFormat));

		this.application.getBrowserInterface().sendMail(new ArrayList(), LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "UVC_Appointment:") + ' ' + detail.getTitle(), subject, attachments, true, false);
	}

	/**
	 * Reads the task display options from the popup by position: radio items at indexes 1 to 3
	 * choose the view mode and check boxes at 5 to 7 set flag bits. Reordering the menu breaks
	 * this.
	 */
	private void applyTaskMenuSettings(JPopupMenu popup)
	{
		this.userPrefs.taskViewMode = 0;

		if (((ActionRadioItem)popup.getComponent(1)).isSelected()) this.userPrefs.taskViewMode = 1;
		else if (((ActionRadioItem)popup.getComponent(2)).isSelected()) this.userPrefs.taskViewMode = 2;
		else if (((ActionRadioItem)popup.getComponent(3)).isSelected()) this.userPrefs.taskViewMode = 3;

		// -8 clears the three low bits. For flags 13 (binary 1101) this gives 8; with check boxes
		// 5 and 7 selected the result is 8 | 1 | 4 = 13.
		this.userPrefs.taskDisplayFlags &= -8;
		if (((ActionCheckBoxItem)popup.getComponent(5)).isSelected()) this.userPrefs.taskDisplayFlags |= 0x1;

		if (((ActionCheckBoxItem)popup.getComponent(6)).isSelected()) this.userPrefs.taskDisplayFlags |= 2;

		if (((ActionCheckBoxItem)popup.getComponent(7)).isSelected()) this.userPrefs.taskDisplayFlags |= 4;

		this.application.savePreferences();
		refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
	}

	/**
	 * Lists one user's calendar folders: the default folder first when asked for, then the
	 * non-default ones. With writeable set, read-only folders are left out.
	 */
	public ArrayList getFoldersForUser(int userCode, boolean writeable, boolean isDefaultIncluded)
	{
		// Called for its side effect: it makes sure the folder arrays are loaded before they are
		// read.
		getUserList();

		ArrayList list = new ArrayList(10);

		if (isDefaultIncluded)
		{
			GroupFolderData defaultFolder = findGroupFolder(userCode, GroupFolderData.RecordType.CALENDAR);
			if ((defaultFolder != null) && ((!writeable) || (!defaultFolder.isReadOnly()))) list.add(defaultFolder);
		}

		for (int i = 0; i < this.calendarFolders.length; i++)
		{
			if ((this.calendarFolders[i].getUserCode() != userCode) || ((writeable) && (this.calendarFolders[i].isReadOnly()))) continue;

			list.add(this.calendarFolders[i]);
		}
		return list;
	}

	/**
	 * New folders pass the isGoldUser check, which shows its message on failure. Editing needs a
	 * selected folder. A default-type folder opens FolderEditDialog, and anything else opens
	 * GroupFolderDialog.
	 */
	void showFolderDialog(boolean isNewFolder, boolean isSharing)
	{
		if ((isNewFolder) && (!this.userPrefs.isGoldUser("GOLD1", true, LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition."),
			DialogUtils.getFrameForComponent(this))))
		{
			return;
		}

		if ((this.calendarFolders == null) || (((!isNewFolder) && (this.selectedFolder == null)))) return;

		if ((!isNewFolder) && (this.selectedFolder.getRecordType() == GroupFolderData.RecordType.DEFAULT))
		{
			FolderEditDialog dialog = new FolderEditDialog(DialogUtils.getFrameForComponent(this), false, true, this.mainPanel, this.application);

			dialog.setFolder(this.selectedFolder);
			dialog.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), false);
		}
		else
		{
			ArrayList list = getFoldersForUser(this.globalPool.getUserIDCode(), false, true);
			GroupFolderData folderToShow = this.selectedFolder;
			boolean isDefaultFolder = false;

			if (isNewFolder)
			{
				folderToShow = null;
			}
			else if ((folderToShow != null) && (folderToShow.getFolderCode() == 0))
			{
				folderToShow = new GroupFolderData.DefaultGroupFolderData((GroupFolderData)folderToShow);
				isDefaultFolder = true;
			}

			GroupFolderDialog dialog = new GroupFolderDialog(DialogUtils.getFrameForComponent(this), false, (GroupFolderData)folderToShow, isDefaultFolder, this.globalPool.getUserIDCode(),
				isNewFolder ? GroupFolderData.RecordType.CALENDAR : this.selectedFolder.getRecordType(), null, list, true, 1, this, this.application);

			if (isSharing) dialog.selectSharingTab();

			dialog.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), false);
		}
	}

	/**
	 * Asks before deleting the selected folder. The folder name replaces "%1" in the message, and
	 * AppointmentDragState carries out the deletion after confirmation.
	 */
	private void confirmDeleteFolder()
	{
		if (this.selectedFolder == null) return;

		String msg = LocaleUtils.getString("Resources/LocaleInfo", "This_action_will_cause_all_tasks_linked_to_this_folder_to_be_deleted.\nAre_you_sure_you_want_to_continue?");

		DialogUtils.showConfirm(DialogUtils.getFrameForComponent(this), StringUtils.replace(msg, "%1", this.selectedFolder.toString()), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 3,
			20, new AppointmentDragState(this, this.selectedFolder), true);
	}

	/**
	 * Commands are compared by reference with ==. This matches because commands set from string
	 * literals are interned by Java. Commands carrying a suffix are tested with startsWith
	 * instead.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String action = evt.getActionCommand();

		if (action == "FindToggleButtonAction")
			this.actionBar.findToggle.doClick();
		else if (action == "ShowAction")
			this.viewMode.setViewType(0);
		else if (action == "ShowAction2")
			this.viewMode.setViewType(1);
		else if (action == "ShowAction3")
			this.viewMode.setViewType(2);
		else if (action == "ShowAction4")
			this.viewMode.setViewType(3);
		else if (action == "ShowTaskAction")
			applyTaskMenuSettings((JPopupMenu)((JMenuItem)evt.getSource()).getParent());
		else if (action == "SubscriptionAction")
			showSubscriptionPreferences(evt);
		else if (action == "ChangeColorsAction")
			showColorPreferences(evt);
		else if (action == "FolderAction")
			showPreferences(true, true);
		else if (action == "ShareAction")
		{
			// Without the isGoldUser check, or without own non-default folders, sharing falls back
			// to the own default calendar folder's dialog.
			if ((!this.userPrefs.isGoldUser("GOLD1", false, null, null)) || (getFoldersForUser(this.globalPool.getUserIDCode(), false, false).isEmpty()))
			{
				this.selectedFolder = findGroupFolder(this.globalPool.getUserIDCode(), GroupFolderData.RecordType.CALENDAR);

				showFolderDialog(false, false);
			}
			else
			{
				GroupShareDialog dialog = new GroupShareDialog(DialogUtils.getFrameForComponent(this), false, GroupFolderData.RecordType.CALENDAR, this.calendarFolders,
					findGroupFolder(this.globalPool.getUserIDCode(), GroupFolderData.RecordType.CALENDAR),
					getGroupFolder(this.globalPool.getUserIDCode(), true), this.application);

				FolderSelectTask task = new FolderSelectTask(this, dialog);
				dialog.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), task, false);
			}
		}
		else if (action == "NewFolderAction")
			showFolderDialog(true, false);
		else if (action == "EditFolderAction")
			showFolderDialog(false, false);
		else if (action == "DeleteFolderAction")
			confirmDeleteFolder();
		else if (action == "CategoryViewTypeAction")
		{
			// Ignores combo events fired while rebuildFolderTree swaps the combo model.
			if (this.updatingTree) return;
			this.categoryViewIndex = this.categoryCombo.getSelectedIndex();
			refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
		}
		else if (action == "RefreshAction")
		{
			this.folderTree.saveState(this.localProperties, "");
			this.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
		}
		else if (action == "PrintAction")
			printItems(evt);
		else if (action == "ViewUserApprovalAction")
			openApprovalDialog(evt);
		else if (action == "CategoryAction")
			showCategoryDialog(getActiveAppointment(), DialogUtils.getFrameForComponent(this));
		else if (action == "ForwardICSAction")
			forwardItemAsIcs(getActiveAppointment());
		else if (action == "PrivateAction")
		{
			Appointment detail = getActiveAppointment();
			if (detail == null) return;

			// Property type 4 receives "1" or "0" from the private check item.
			setStatus(detail, this.actionBar.privateItem.isSelected() ? "1" : "0", 4);
		}
		else if (action == "ShowTimeAsAction")
		{
			Appointment detail = getActiveAppointment();
			if (detail == null) return;
			// The index of the selected "show time as" radio item becomes the value, written as
			// property type 5.
			for (int i = 0; i < this.actionBar.showTimeAsMenu.getMenuComponentCount(); i++)
				if (((ActionRadioItem)this.actionBar.showTimeAsMenu.getMenuComponent(i)).isSelected())
				{
					setStatus(detail, Integer.toString(i), 5);
					break;
				}
		}
		else if (action == "CategoryTypeAction")
		{
			Appointment detail = getActiveAppointment();

			if (detail == null) return;

			// The bare command takes the index of the selected radio item. Longer commands
			// starting with the same text are handled by the next branch, which adds the suffix as
			// a category.
			for (int i = 0; i < this.actionBar.categoryTypeMenu.getMenuComponentCount(); i++)
				if (((ActionRadioItem)this.actionBar.categoryTypeMenu.getMenuComponent(i)).isSelected())
				{
					setStatus(detail, Integer.toString(i), 6);
					break;
				}
		}
		else if (action.startsWith("CategoryTypeAction"))
		{
			Appointment detail = getActiveAppointment();
			if (detail == null) return;

			setStatus(detail, action.substring("CategoryTypeAction".length()), true);
		}
		else
		{
			if (action == "StatusAction")
			{
				Appointment detail = getActiveAppointment();
				if (detail == null) return;

				for (int i = 0; i < this.actionBar.statusMenu.getMenuComponentCount(); i++)
					if (((ActionRadioItem)this.actionBar.statusMenu.getMenuComponent(i)).isSelected())
					{
						// Keeps the low 8 bits of flags and puts the status index in bits 8 and
						// up. For flags 0x305 and index 2, flags becomes 0x05 and the value sent
						// is 5 | 2 << 8 = 517.
						detail.flags &= 255;

						setStatus(detail, Integer.toString(detail.flags | i << 8), 1);

						return;
					}
				return;
			}

			if (action.startsWith("MoveAction"))
			{
				// The suffix is the target folder code; a suffix that is not a number throws from
				// parseInt.
				moveItems(new Appointment[] { getActiveAppointment() },
					Integer.parseInt(action.substring("MoveAction".length())), true);
			}
			else if (action.startsWith("DuplicateAction"))
			{
				// "DuplicateAction12_40" copies to folder 40 of user 12; both parts are required.
				String[] args = StringUtils.split(action.substring("DuplicateAction".length()), '_');
				// Null dates leave the start and end for CopyItemsTask to decide.
				showAppointments(new Appointment[] { getActiveAppointment() }, null, null,
					Integer.parseInt(args[0]), Integer.parseInt(args[1]));
			}
			else if (action == "ExpandAllAction")
			{
				this.mainSplitPane.setDividerLocation(225);
			}
			else if (action.startsWith("TimeAction"))
			{
				onTimeChanged(evt);
			}
			else if (action == "FitWindowAction")
			{
				onFitWindowToggled(evt);
			}
			else if (action == "TimeZoneAction")
			{
				showTimeZoneDialog(evt);
			}
			else if (getViewType() == 2)
			{
				this.monthCard.handleAction(evt);
			}
			else if (getViewType() == 3)
			{
				this.availableTimeCard.handleAction(evt);
			}
			else
				this.weekCard.handleAction(evt);
		}
	}

	/**
	 * Lets every calendar item handler registered for tables 2 and 5 act on the items first. Then
	 * it shows the wait cursor and runs MoveToFolderTask in the background.
	 */
	void moveItems(Appointment[] items, int targetFolderCode, boolean isFromCut)
	{
		if (items.length == 0) return;
		ModuleItemInterface[] handlers;
		int i;
		handlers = this.application.getModuleItemHandlers(2);

		for (i = 0; i < handlers.length; i++)
		{
			if (!(handlers[i] instanceof CalendarItemHandler)) continue;
			((CalendarItemHandler)handlers[i]).handleItems(items, DialogUtils.getFrameForComponent(this), targetFolderCode);
		}

		handlers = this.application.getModuleItemHandlers(5);

		for (i = 0; i < handlers.length; i++)
		{
			if (!(handlers[i] instanceof CalendarItemHandler)) continue;
			((CalendarItemHandler)handlers[i]).handleItems(items, DialogUtils.getFrameForComponent(this), targetFolderCode);
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		this.application.getThreadPool().invokeInBackground(new MoveToFolderTask(this, items, targetFolderCode, isFromCut));
	}

	/**
	 * Same pattern as moveItems, but the handlers get the target user as well, and CopyItemsTask
	 * does the copy.
	 */
	public void showAppointments(Appointment[] items, Date targetStart, Date targetEnd, int targetFolderCode, int targetUserCode)
	{
		if (items.length == 0) return;
		ModuleItemInterface[] handlers;
		int i;
		handlers = this.application.getModuleItemHandlers(2);

		for (i = 0; i < handlers.length; i++)
		{
			if (!(handlers[i] instanceof CalendarItemHandler)) continue;
			((CalendarItemHandler)handlers[i]).handleItemsAt(items, DialogUtils.getFrameForComponent(this), targetFolderCode, targetUserCode);
		}

		handlers = this.application.getModuleItemHandlers(5);

		for (i = 0; i < handlers.length; i++)
		{
			if (!(handlers[i] instanceof CalendarItemHandler)) continue;
			((CalendarItemHandler)handlers[i]).handleItemsAt(items, DialogUtils.getFrameForComponent(this), targetFolderCode, targetUserCode);
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		this.application.getThreadPool().invokeInBackground(new CopyItemsTask(this, items, targetStart, targetEnd, targetFolderCode, targetUserCode));
	}

	/**
	 * Searches the user's folders, default folder included, for the code. Null when none matches.
	 */
	public GroupFolderData getGroupFolderAt(int userCode, int folderCode)
	{
		ArrayList list = getFoldersForUser(userCode, false, true);
		for (GroupFolderData data : (ArrayList<GroupFolderData>)list)
			if (data.getFolderCode() == folderCode) return data;

		return null;
	}

	/**
	 * Sets the fill and text colors and the owner label of an item view. Local items take their
	 * subscription folder's colors. Other items take the first selected folder they belong to, and
	 * the owner's user colors fill any gap.
	 */
	public void applyFilter(ItemView tabItem, boolean isExternalTab, boolean useDefaultAccess)
	{
		if (this.selectedFolders == null) return;

		Appointment detail = tabItem.item;

		Color result = null;
		Color textColor = null;

		synchronized (this.stateLock)
		{
			if (detail.isLocal())
			{
				for (int i = 0; i < this.subscribedFolders.length; i++)
				{
					if ((!detail.isLocal()) || (this.subscribedFolders[i].getFolderCode() != detail.getFolderId())) continue;

					result = this.subscribedFolders[i].getColor();
					textColor = this.subscribedFolders[i].getTextColor();
					break;
				}

			}
			else
			{
				for (int i = 0; i < this.selectedFolders.length; i++)
				{
					if (!detail.belongsTo(this.selectedFolders[i])) continue;

					textColor = this.selectedFolders[i].getTextColor();
					result = this.selectedFolders[i].getColor();
					break;
				}

				if ((result == null) || (textColor == null))
				{
					for (int i = 0; i < this.users.length; i++)
					{
						if (this.users[i].getUserCode() != detail.getOwnerCode()) continue;
						if (result == null) result = this.users[i].getColor();
						if (textColor == null) textColor = this.users[i].getTextColor();

						break;
					}

				}

			}

			// The owner label is added only when more than one user is shown and bit 1 is set in
			// groupFlags for external tabs, or in singleFlags for other tabs.
			if ((this.users.length > 1) && (((isExternalTab) && ((this.userPrefs.groupFlags & 0x1) > 0)) || ((!isExternalTab) && ((this.userPrefs.singleFlags & 0x1) > 0))))
				if (getViewType() == 3)
				{
					// In the available-time view the label is just the folder description, and
					// only when the owner has more than one folder.
					ArrayList user = getFoldersForUser(detail.getOwnerCode(), false, true);
					if (user.size() > 1)
					{
						for (GroupFolderData folder : (ArrayList<GroupFolderData>)user)
						{
							if (folder.getFolderCode() != detail.getFolderId()) continue;

							tabItem.userName = folder.getDescription();
							break;
						}
					}

				}
				else
				{
					for (int i = 0; i < this.users.length; i++)
					{
						if (this.users[i].getUserCode() != detail.getOwnerCode()) continue;

						tabItem.userName = this.users[i].toString();
						ArrayList others = getFoldersForUser(detail.getOwnerCode(), false, true);
						if (others.size() <= 1) break;

						for (GroupFolderData folder : (ArrayList<GroupFolderData>)others)
						{
							if (folder.getFolderCode() != detail.getFolderId()) continue;

							// Owners with several folders get the folder in brackets, for example
							// "Name (Work)".
							tabItem.userName = (tabItem.userName + " (" + folder.getDescription() + ")");
							break;
						}

						break;
					}

				}
		}
		// Items with no color anywhere get the own calendar blue, and text two darker steps of the
		// fill color.
		if (result == null) result = OWN_CALENDAR_COLOR;
		if (textColor == null) textColor = result.darker().darker();

		tabItem.fillColor = result;
		tabItem.textColor = textColor;
	}

	void printItems(ActionEvent evt)
	{
		this.application.showPrintDialog(DialogUtils.getFrameForComponent(this), getPrintingPreferencePanels(), false, null);
	}

	private void showSubscriptionPreferences(ActionEvent evt)
	{
		CalendarSubscriptionContext pnlDetail = new CalendarSubscriptionContext(this.mainPanel, this.application);

		this.application.showPreferenceDialog(DialogUtils.getFrameForComponent(this), new PluggablePanelInterface[] { pnlDetail }, null);
	}

	/**
	 * Puts the display and general panels in slots 0 and 1 when general is set, and the time zone
	 * panel in slot 2 when listen is set. Unset slots stay null.
	 */
	private void showPreferences(boolean general, boolean listen)
	{
		CalendarGeneralPanel rightPanel = new CalendarGeneralPanel(this.userPrefs, this, this.application);
		CalendarDisplayPanel leftPanel = new CalendarDisplayPanel(rightPanel, this.userPrefs, this.application);
		TimeZonePreferencePanel pnlDetail = new TimeZonePreferencePanel(this.userPrefs);

		PluggablePanelInterface[] panels = new PluggablePanelInterface[3];
		if (general)
		{
			panels[0] = leftPanel;
			panels[1] = rightPanel;
		}
		if (listen) panels[2] = pnlDetail;
		showPreferenceDialog(panels);
	}

	/**
	 * Concatenates the default, calendar, task and project folders, plus subscribable ones when
	 * asked. getUserList is called first so all arrays are loaded.
	 */
	public List getAllFolders(boolean bIncludeSubscribed)
	{
		getUserList();

		List folders = new ArrayList(this.defaultFolders.length + this.calendarFolders.length + this.taskFolders.length + this.projectFolders.length + this.subscribableFolders.length);

		folders.addAll(Arrays.asList(this.defaultFolders));
		folders.addAll(Arrays.asList(this.calendarFolders));
		folders.addAll(Arrays.asList(this.taskFolders));
		folders.addAll(Arrays.asList(this.projectFolders));

		if (bIncludeSubscribed) folders.addAll(Arrays.asList(this.subscribableFolders));

		return folders;
	}

	private void showColorPreferences(ActionEvent evt)
	{
		if (!this.userPrefs.isGoldUser("GOLD1", true,
			LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition."), DialogUtils.getFrameForComponent(this))) return;

		List accessibleUsers = getUserList();

		SubscriptionPanel rightPanel = new SubscriptionPanel(1, accessibleUsers, getAllFolders(true), this.globalPool.getUserIDCode(), this, this.application);

		PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
		panels[0] = rightPanel;
		this.application.showPreferenceDialog(DialogUtils.getFrameForComponent(this), panels, null);
	}

	private void showTimeZoneDialog(ActionEvent evt)
	{
		TimeZonePreferencePanel pnlDetail = new TimeZonePreferencePanel(this.userPrefs);

		PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
		panels[0] = pnlDetail;
		showPreferenceDialog(panels);
	}

	/**
	 * ReloadTask is passed to the dialog with the panels.
	 */
	private void showPreferenceDialog(PluggablePanelInterface[] panels)
	{
		this.application.showPreferenceDialog(DialogUtils.getFrameForComponent(this), panels, new ReloadTask(this));
	}

	/**
	 * Stores 0 when fit-to-window is checked and -1 when it is not.
	 */
	private void onFitWindowToggled(ActionEvent evt)
	{
		ActionCheckBoxItem item = (ActionCheckBoxItem)evt.getSource();

		this.userPrefs.fitWindow = 0;
		if (!item.isSelected()) this.userPrefs.fitWindow = -1;

		this.application.savePreferences();
	}

	private void onTimeChanged(ActionEvent evt)
	{
		// The command suffix is the rows per hour, with 2 when it is not a number. "TimeAction4"
		// stores 4.
		this.userPrefs.rowsPerHour = NumberUtils.parseInt(evt.getActionCommand().substring("TimeAction".length()), 2);
		this.application.savePreferences();
	}

	/**
	 * The null checks are needed because JPanel's constructor calls updateUI before this class's
	 * fields are set.
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		if (this.actionBar != null) this.actionBar.updateTexts();
		if (this.viewMode != null) this.viewMode.updateLook();
		if (this.categoryPanel != null) this.categoryPanel.setBackground(UiUtils.getColors()[0]);
		if (this.openWindows != null) this.openWindows.refreshLook();
	}

	@Override
	public void applyComponentOrientation(ComponentOrientation o)
	{
		super.applyComponentOrientation(o);
		if (this.actionBar != null) this.actionBar.applyOrientation(o);
		if (this.viewMode != null) this.viewMode.applyOrientation(o);
		this.openWindows.applyOrientation(o);
	}

	boolean isUserInList(int userCode)
	{
		for (int i = 0; i < this.users.length; i++)
		{
			if (this.users[i].getUserCode() == userCode) return true;
		}

		return false;
	}

	void invalidateUserCache(int userCode)
	{
		this.appointmentCache.removeUser(userCode);
	}

	/**
	 * Handles change notices by module code. 100 means access changed, 30, 31 and 33 mean folder
	 * changes, and 8 means an item changed. Each drops the user's cached items and refreshes only
	 * when the change concerns users this panel uses.
	 */
	public void refreshCache(int moduleCode, int actionCode, String[] values)
	{
		if (moduleCode == 100)
		{
			this.appointmentCache.removeUser(actionCode);

			UserAccessEntry calendarAccess = getAccessInfo(1, actionCode);
			UserAccessEntry userCalendarAccess = this.userPrefs.getUserAccess(1, actionCode, true);

			UserAccessEntry taskAccess = getAccessInfo(2, actionCode);
			UserAccessEntry userTaskAccess = this.userPrefs.getUserAccess(2, actionCode, true);

			UserAccessEntry projectAccess = getAccessInfo(5, actionCode);
			UserAccessEntry userProjectAccess = this.userPrefs.getUserAccess(5, actionCode, true);

			// A refresh is sent only when a cached access type no longer matches the preferences
			// for calendar, task or project data.
			if ((calendarAccess.accessType != userCalendarAccess.accessType) || (taskAccess.accessType != userTaskAccess.accessType) ||
				(projectAccess.accessType != userProjectAccess.accessType))
			{
				this.application.sendRefresh(1, moduleCode, actionCode, this.mainPanel, RefreshScreenInterface.RefreshType.REFRESHUSERCACHE, null);
			}
		}
		else if ((moduleCode == 31) || (moduleCode == 30) || (moduleCode == 33))
		{
			int tableRef = ModuleUtils.getTableRefFromAccountManagementFolderTableRef(moduleCode);

			// The change matters if the user has access to that table, or owns a loaded folder of
			// that record type, or there is folder access for that user.
			boolean userFound = (getAccessInfo(tableRef, actionCode).accessType > 0) || (this.userPrefs.getUserAccess(tableRef, actionCode, true).accessType > 0) ||
				(hasGroupFolder(ModuleUtils.getRecordTypeFromTableRef(tableRef), actionCode)) ||
				(this.userPrefs.hasFolderAccess(ModuleUtils.getRecordTypeFromTableRef(tableRef), false, actionCode));

			if (userFound)
			{
				this.appointmentCache.removeUser(actionCode);
				this.application.sendRefresh(1, moduleCode, actionCode, this.mainPanel, RefreshScreenInterface.RefreshType.REFRESHUSERCACHE, null);
			}
		}
		else if (moduleCode == 8)
		{
			this.appointmentCache.removeUser(actionCode);
			if (!isUserInList(actionCode)) return;

			this.application.sendRefresh(1, moduleCode, actionCode, this, RefreshScreenInterface.RefreshType.REFRESHCACHE, null);

			// values[2] must be present. Its tab fields 1 and 2 are the new and old folder codes
			// that saveItem places in broadcastChange.
			String[] params = StringUtils.split(values[2], '\t');

			if (params.length >= 3)
			{
				int sourceFolder = NumberUtils.parseInt(params[1], 0);
				int targetFolder = NumberUtils.parseInt(params[2], 0);

				markFolderModified(sourceFolder);

				if (sourceFolder != targetFolder) markFolderModified(targetFolder);
			}
		}
	}

	/**
	 * Applies a refresh of the given type. Cache and preference refreshes do their extra work
	 * first. UPDATEPREFFOLDERS and REFRESHBUDDYLISTGROUPS return early; every other type ends by
	 * refreshing the search panel and each card.
	 */
	public void refreshScreen(RefreshScreenInterface.RefreshType refreshType, Object value)
	{
		// Cleared so the next getAppointmentsOn call makes the date picker redraw.
		this.lastLoadedMonth = null;

		if (refreshType == RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE)
		{
			this.appointmentCache.removeUser(this.globalPool.getUserIDCode());
			reloadCache(true);
			refreshEditors();
			broadcastChange(8, 0, this.globalPool.getUserIDCode(), 0, 0, false);
		}
		else
		{
			if (refreshType == RefreshScreenInterface.RefreshType.REFRESHCACHE)
			{
				reloadCache(true);
				refreshEditors();
			}
			else if (refreshType == RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS)
			{
				broadcastChange(31, 0, this.globalPool.getUserIDCode(), 0, 0, false);
				// The folder tree is rebuilt later. selectUserNode sees this flag and checks the
				// folder that the dialog just edited.
				this.pendingFolderRefresh = true;
				return;
			}

			if (refreshType == RefreshScreenInterface.RefreshType.UPDATEPREFUSERCOLORS)
			{
				this.folderTree.saveState(this.localProperties, "");

				// Passing null settings only fills in missing colors from the defaults before the
				// tree is rebuilt.
				applyUserColors(null, getUserList());
				rebuildFolderTree();
				refreshEditors();
			}
			else if (refreshType == RefreshScreenInterface.RefreshType.REFRESHBUDDYLISTGROUPS)
			{
				this.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
				return;
			}

			if (refreshType == RefreshScreenInterface.RefreshType.UPDATEPREFCUSTOMFIELDS)
			{
				broadcastChange(31, 0, this.globalPool.getUserIDCode(), 0, 0, false);
			}
		}

		this.filterPanel.onRefresh(refreshType);
		this.weekCard.refreshScreen(refreshType);
		this.monthCard.refreshScreen(refreshType);
		this.availableTimeCard.refreshScreen(refreshType);
		if (this.extraCard != null) this.extraCard.refreshScreen(refreshType);
	}

	/**
	 * After a reconnect, drops cached users, marks the search stale, and has the host panel and
	 * dashboard refresh.
	 */
	public void reconnectNotify()
	{
		this.appointmentCache.removeStaleUsers(new UserInfoData[0]);
		reloadCache(true);
		this.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.RECONNECTNOTIFY, null);

		this.dashboardPanel.onReconnectNotify();
	}

	/**
	 * Only the card of the current view is told about the visibility change.
	 */
	public void onComponentVisibility(ComponentEvent evt, boolean isVisible)
	{
		if (getViewType() == 0) this.weekCard.setActive(isVisible);
		else if (getViewType() == 1) this.weekCard.setActive(isVisible);
		else if (getViewType() == 2) this.monthCard.setActive(isVisible);
		else if (getViewType() == 3) this.availableTimeCard.setActive(isVisible);
		else if (this.extraCard != null) this.extraCard.setActive(isVisible);

		if (this.actionBar.findToggle.isSelected()) this.filterPanel.onVisibilityChanged(isVisible);

		((ResizableSplitPane)this.mainSplitPane).updateLayout();
		((ConfigurableSplitPane)this.searchSplitPane).updateLayout();
	}

	/**
	 * Collects appointments between the two dates for the selected users and folders, then adds
	 * items from subscribed folders. It returns an empty list when no user is selected, before
	 * subscriptions are looked at.
	 */
	ArrayList getAppointmentsBetween(Calendar startDate, Calendar endDate)
	{
		ArrayList items = new ArrayList();
		UserInfoData[] selUsers;
		GroupFolderData[] selFolders;
		GroupFolderData[] subscriptionFolders;
		// Copies the three references under the lock, so the loads below work on one consistent
		// selection.
		synchronized (this.stateLock)
		{
			selUsers = this.users;
			selFolders = this.selectedFolders;
			subscriptionFolders = this.subscribedFolders;
		}

		if (selUsers.length == 0) return items;

		ArrayList users = this.appointmentCache.requestNewFolders(this, subscriptionFolders);

		this.appointmentCache.loadCalendarRange(selUsers, selFolders, this, startDate, endDate, true, items);
		this.appointmentCache.loadFoldersForRange(subscriptionFolders, this, startDate, endDate, users, items);

		return items;
	}

	/**
	 * Calls the refresh listener that each module registered through getModuleDataVector. Each
	 * state's lock is held during the call.
	 */
	final void refreshEditors()
	{
		for (SearchState state : (Collection<SearchState>)this.moduleSearchStates.values())
		{
			synchronized (state)
			{
				if (state.refreshListener != null) state.refreshListener.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
			}
		}
	}

	/**
	 * Drops the cached appointments, so the next lookup loads them from the server again.
	 */
	void reloadCache()
	{
		this.appointmentCache.reload();
	}

	/**
	 * Marks the search result stale so isEditable runs the server search again. Unless advanced
	 * search is on, it also passes the search text to every cache-capable handler of tables 2 and
	 * 5.
	 */
	void reloadCache(boolean bEnableHightlighting)
	{
		synchronized (this.searchState)
		{
			this.searchState.stale = bEnableHightlighting;
		}

		if (!this.filterPanel.isAdvancedSearch())
		{
			ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(2);
			for (int i = 0; i < handlers.length; i++)
				if ((handlers[i] instanceof ModuleCacheInterface))
				{
					((ModuleCacheInterface)handlers[i]).setModuleSearchCriteria(ApplicationInterface.ModuleType.CALENDAR, this.filterPanel
						.getSearchText());
				}
			handlers = this.application.getModuleItemHandlers(5);

			for (int i = 0; i < handlers.length; i++)
			{
				if (!(handlers[i] instanceof ModuleCacheInterface)) continue;
				((ModuleCacheInterface)handlers[i]).setModuleSearchCriteria(ApplicationInterface.ModuleType.CALENDAR, this.filterPanel.getSearchText());
			}
		}
	}

	/**
	 * Other modules ask whether an appointment passes this calendar's filters; any other value
	 * gives false.
	 */
	public boolean isDataFound(ApplicationInterface.ModuleType moduleType, Object value)
	{
		if ((value instanceof Appointment)) return isEditable((Appointment)value);

		return false;
	}

	public void setModuleSearchCriteria(ApplicationInterface.ModuleType moduleType, Object searchParams)
	{
	}

	/**
	 * Creates the state on first use, so every module has one to write into.
	 */
	private SearchState getSearchState(ApplicationInterface.ModuleType moduleType)
	{
		SearchState state = (SearchState)this.moduleSearchStates.get(moduleType.ordinal());

		if (state == null)
		{
			state = new SearchState();
			this.moduleSearchStates.put(moduleType.ordinal(), state);
		}
		return state;
	}

	/**
	 * Records which users and folders another module shows. It then reapplies the current
	 * selection without dropping cached items, so those users are added to the key sent to the
	 * server.
	 */
	public void setModuleSelectedUsers(ApplicationInterface.ModuleType moduleType, UserInfoData[] users, GroupFolderData[] folders)
	{
		SearchState state = getSearchState(moduleType);

		synchronized (state)
		{
			state.users = users;
			state.folders = folders;

			if ((this.users == null) || (this.selectedFolders == null)) applyLoadedData(new ArrayList(0), new ArrayList(0), new ArrayList(0), false);
			else
				applyLoadedData(Arrays.asList(this.users), Arrays.asList(this.subscribedFolders), Arrays.asList(this.selectedFolders), false);
		}
	}

	/**
	 * Returns that module's items for the given day. Only Calendar values are accepted, and the
	 * module must have set both users and folders. The refresh listener is kept for
	 * refreshEditors, or cleared when nothing was loaded.
	 */
	public List getModuleDataVector(ApplicationInterface.ModuleType moduleType, Object value, RefreshScreenInterface refreshListener)
	{
		ArrayList result = new ArrayList();

		SearchState state = (SearchState)this.moduleSearchStates.get(moduleType.ordinal());

		if ((state == null) || (!(value instanceof Calendar))) return result;

		synchronized (state)
		{
			if ((state.users != null) && (state.folders != null) && (state.users.length > 0) && (state.folders.length > 0))
			{
				this.appointmentCache.loadDayItems(state.users, state.folders, this, (Calendar)value, result, true);
				state.refreshListener = refreshListener;
			}
			else
			{
				state.refreshListener = null;
			}
		}
		return result;
	}

	/**
	 * Decides whether an item is shown. Non-local items must belong to a selected folder, the
	 * chosen category must be in the item's list, and when find is on the item must match the
	 * search.
	 */
	public boolean isEditable(Appointment detail)
	{
		boolean isAccessAllowed = false;
		if ((!detail.isLocal()) && (this.selectedFolders != null))
		{
			for (int i = 0; i < this.selectedFolders.length; i++)
			{
				if (!detail.belongsTo(this.selectedFolders[i])) continue;

				isAccessAllowed = true;
				break;
			}

			if (!isAccessAllowed)
			{
				return false;
			}

		}

		// Index 0 is "All". Categories are matched exactly against the item's comma-separated
		// list.
		if ((this.categoryViewIndex > 0) && (this.categoryViewIndex < this.categoryCombo.getItemCount()))
		{
			boolean isCategoryExist = false;
			String category = this.categoryCombo.getItemAt(this.categoryViewIndex).toString();

			String[] categories = StringUtils.split(detail.getCategories(), ',');
			for (int i = 0; i < categories.length; i++)
			{
				if (!category.equals(categories[i])) continue;

				isCategoryExist = true;
				break;
			}

			if (!isCategoryExist)
			{
				return false;
			}

		}

		boolean searching = this.actionBar.findToggle.isSelected();
		boolean advancedSearch = (searching) && (this.filterPanel.isAdvancedSearch());

		if ((searching) && ((advancedSearch) || (this.filterPanel.getSearchText().length() != 0)))
		{
			// Local items are matched in memory on title, location and note, without asking the
			// server.
			if (detail.isLocal())
			{
				Appointment local = (Appointment)detail;
				String searchText = this.filterPanel.getSearchText().toLowerCase();
				return (local.getTitle().toLowerCase().indexOf(searchText) != -1) || ((local.location != null) && (local.location.toLowerCase().indexOf(searchText) != -1)) ||
					((local.note != null) && (local.note.toLowerCase().indexOf(searchText) != -1));
			}

			if (!(detail instanceof Appointment))
			{
				ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(detail.getSlotType());
				for (int i = 0; i < handlers.length; i++)
					if (((handlers[i] instanceof ModuleCacheInterface)) && (((ModuleCacheInterface)handlers[i]).isDataFound(ApplicationInterface.ModuleType.CALENDAR, detail)))
					{
						return true;
					}
			}

			synchronized (this.searchState)
			{
				// A stale search runs the server query once here and clears the flag, so later
				// items reuse the id sets.
				if (this.searchState.stale && searching)
				{
					if ((advancedSearch) || (this.filterPanel.getSearchText().length() > 0)) collectSearchResultsFor(this.searchState, searching, advancedSearch);

					this.searchState.stale = false;
				}

				if (advancedSearch)
				{
					boolean matching = false;
					for (SearchFilter filter : (ArrayList<SearchFilter>)(ArrayList)this.filterPanel.getSearchView().filters)
					{
						// Field 1 filters are decided by the server id sets: an item passes if it
						// is not in excludedIds and is in includedIds.
						if (filter.field == 1)
						{
							matching = !this.searchState.excludedIds.contains(detail.getId());

							if (matching)
								matching = this.searchState.includedIds.contains(detail.getId());
						}
						else
						{
							matching = matchesFilter(filter, detail);
						}

						if ((matching) && (this.filterPanel.getSearchView().isMatchAll())) return true;

						if ((matching) || (this.filterPanel.getSearchView().isMatchAll())) continue;

						return false;
					}

					return matching;
				}

				if (matchesText(detail, this.filterPanel.getSearchText().toLowerCase())) return true;

				// Besides the text match, ids returned by the server search also pass, as do new
				// items that saveItem added to includedIds.
				if (this.searchState.includedIds.contains(detail.getId())) return true;

				return false;
			}
		}

		return true;
	}

	/**
	 * Tests one advanced filter against one field: 0 title, 2 start, 3 end, 4 owner name, 5 flags,
	 * 6 custom value. Any other field, field 1 included, gives false.
	 */
	private boolean matchesFilter(SearchFilter filter, Appointment detail)
	{
		boolean matching = false;

		switch (filter.field)
		{
			case 0:
				matching = filter.matches(detail.getTitle());
				break;
			case 2:
				if (detail.getStartDate() == null) break;
				// The constructor values do not matter; setTime replaces them with the item's
				// start.
				GregorianCalendar calStart = new GregorianCalendar(1970, 1, 1);
				calStart.setTime(detail.getStartDate());
				matching = filter.matches(calStart);
				break;
			case 3:
				if (detail.getEndDate() == null) break;
				GregorianCalendar calEnd = new GregorianCalendar(1970, 1, 1);
				calEnd.setTime(detail.getEndDate());
				matching = filter.matches(calEnd);
				break;
			case 4:
				matching = filter.matches(detail.ownerName);
				break;
			case 5:
				matching = filter.matches(detail.flags);
				break;
			case 6:
				matching = this.filterPanel.getSearchOptions().matches(filter, detail.getCustomValue());
				break;
		}

		return matching;
	}

	/**
	 * Runs a server search for each field 1 filter. Match modes 1 and 3 feed excludedIds, and the
	 * others feed includedIds.
	 */
	private void collectSearchResults(HashSet includedIds, HashSet excludedIds, SearchFilterSet searchView, UserInfoData[] users, GroupFolderData[] selectedFolders)
	{
		boolean included = false;
		boolean excluded = false;
		for (SearchFilter filter : (ArrayList<SearchFilter>)(ArrayList)searchView.filters)
		{
			if (filter.field != 1) continue;

			// Modes 2 and 3 send the bare value, 4 sends "value%", 5 sends "%value", and all
			// others "%value%". For "lunch" in mode 4 this sends "lunch%".
			String searchText = "%" + filter.getValue() + "%";
			if ((filter.matchMode == 2) || (filter.matchMode == 3)) searchText = filter.getValue();
			else if (filter.matchMode == 4) searchText = filter.getValue() + "%";
			else if (filter.matchMode == 5) searchText = "%" + filter.getValue();

			ArrayList results = searchAppointments(users, selectedFolders, this.filterPanel.getFromDate(),
				this.filterPanel.getToDate(), searchText);

			if ((filter.matchMode == 1) || (filter.matchMode == 3))
			{
				if ((excluded) && (searchView.isMatchAll()))
				{
					excludedIds.retainAll(results);
				}
				else
				{
					excludedIds.addAll(results);
				}
			}
			else if ((included) && (!searchView.isMatchAll()))
			{
				includedIds.retainAll(results);
			}
			else
			{
				includedIds.addAll(results);
				included = true;
			}
		}

		// With isMatchAll, ids found in includedIds are finally taken out of excludedIds.
		if (searchView.isMatchAll()) excludedIds.removeAll(includedIds);
	}

	/**
	 * Refills the state's id sets under its lock. Simple search sends the text between "%" marks,
	 * while advanced search goes through collectSearchResults.
	 */
	private void collectSearchResultsFor(SearchState state, boolean searching, boolean advancedSearch)
	{
		synchronized (state)
		{
			state.includedIds.clear();
			state.excludedIds.clear();

			SearchFilterSet searchView = null;
			if ((searching) && (advancedSearch)) searchView = this.filterPanel.getSearchView();

			if (!advancedSearch)
			{
				state.includedIds.addAll(searchAppointments(getUsers(),
					this.selectedFolders, this.filterPanel.getFromDate(), this.filterPanel.getToDate(), "%" + this.filterPanel.getSearchText() + "%"));
			}
			else
				collectSearchResults(state.includedIds, state.excludedIds, searchView, getUsers(), this.selectedFolders);
		}
	}

	/**
	 * Looks for the lowercased query in title, note, location and custom value, treating null
	 * fields as empty. The caller must pass the query already lowercased.
	 */
	private boolean matchesText(Appointment detail, String lowercaseSearchStr)
	{
		String subject = "";
		String content = "";
		String sender = "";
		String searchTxt = "";

		if (detail.getTitle() != null) subject = detail.getTitle().toLowerCase();

		if (detail.note != null) content = detail.note.toLowerCase();

		if (detail.getLocation() != null) sender = detail.getLocation().toLowerCase();

		if (detail.getCustomValue() != null) searchTxt = detail.getCustomValue().toLowerCase();

		return (subject.indexOf(lowercaseSearchStr) != -1) || (content.indexOf(lowercaseSearchStr) != -1) || (sender.indexOf(lowercaseSearchStr) != -1) ||
			(searchTxt.indexOf(lowercaseSearchStr) != -1);
	}

	/**
	 * Returns the ids from search query 4 over the date range, users and folders. No folders means
	 * an empty list without a query. A row that fails to read is logged and skipped.
	 */
	private ArrayList searchAppointments(UserInfoData[] users, GroupFolderData[] selectedFolders, Calendar startDate, Calendar endDate, String searchTxt)
	{
		ArrayList ids = new ArrayList();

		if ((selectedFolders == null) || (selectedFolders.length == 0)) return ids;

		ResultSetInterface result = new CalendarQuery(4, startDate.getTime(), endDate.getTime(), searchTxt, users, selectedFolders, this.application).execute();

		if (result != null)
		{
			while (result.moveNext())
			{
				try
				{
					ids.add(Integer.valueOf(result.getLong(0)));
				}
				catch (Throwable t)
				{
					UVCLogger.log(t, "SearchUserCalendar: " + t, false);
				}
			}

			result.close();
		}

		return ids;
	}

	/**
	 * Opens the time-slot menu at the mouse position.
	 */
	public void handleMouse(MouseEvent evt)
	{
		Component component = evt.getComponent();
		Point point = evt.getPoint();
		UiUtils.showPopup(this.actionBar.timeMenu, component, point);
	}

	public JPopupMenu createPopupMenu(Appointment detail)
	{
		return this.actionBar.createPopupMenu(detail);
	}

	/**
	 * Returns the days with events in the given month for the selected users and folders, or null
	 * when no user is selected.
	 */
	ArrayList getMonthAppointments(int year, int month)
	{
		UserInfoData[] users;
		GroupFolderData[] folders;
		synchronized (this.stateLock)
		{
			users = this.users;
			folders = this.selectedFolders;
			GroupFolderData[] localFolders = this.subscribedFolders;
		}

		if (users.length == 0) return null;

		Calendar startDate = new GregorianCalendar(year, month, 1);
		startDate.setFirstDayOfWeek(this.userPrefs.weekStartDay + 1);

		return this.appointmentCache.getDaysWithEvents(startDate, users, folders);
	}

	/**
	 * Tells whether the cache already covers the month, and also the month before and after when
	 * asked. With month 4 (May, since Calendar months count from 0) and isPrevious set, April is
	 * checked first. No selected users counts as covered.
	 */
	public boolean isSlotFree(int year, int month, boolean isPrevious, boolean isNext)
	{
		UserInfoData[] users;
		GroupFolderData[] folders;
		synchronized (this.stateLock)
		{
			users = this.users;
			folders = this.selectedFolders;
			GroupFolderData[] localFolders = this.subscribedFolders;
		}

		if (users.length == 0) return true;

		Calendar startDate = new GregorianCalendar(year, month, 1);
		startDate.setFirstDayOfWeek(this.userPrefs.weekStartDay + 1);

		if (isPrevious)
		{
			startDate.add(Calendar.MONTH, -1);
			if (!this.appointmentCache.isRangeCovered(startDate, users, folders)) return false;

			startDate.add(Calendar.MONTH, 1);
		}

		boolean result = this.appointmentCache.isRangeCovered(startDate, users, folders);

		if ((result) && (isNext))
		{
			startDate.add(Calendar.MONTH, 1);
			return this.appointmentCache.isRangeCovered(startDate, users, folders);
		}

		return result;
	}

	/**
	 * Loads one day's items for the given users and folders. Users that are not selected have
	 * their server-side caches refreshed first.
	 */
	ArrayList loadAppointments(Calendar date, UserInfoData[] users, GroupFolderData[] folders, boolean onlineOnly)
	{
		ArrayList items = new ArrayList();

		boolean bOffline = false;

		for (int i = 0; i < users.length; i++)
		{
			if (!isUserInList(users[i].getUserCode()))
			{
				CalendarQuery.refreshUserCache(this.globalPool, users[i].getUserCode());
				UserCacheUpdater.refresh(this.globalPool, users[i].getUserCode(), 1);
				bOffline = true;
			}
		}

		// When every requested user is already selected, the load is forced to use online data
		// only.
		if (!bOffline) onlineOnly = true;

		this.appointmentCache.loadDayItems(users, folders, this, date, items, onlineOnly);

		return items;
	}

	void resetUserCache()
	{
		this.appointmentCache.removeStaleUsers(this.users);
	}

	/**
	 * Loads the day's items for selected users and subscribed folders, and tells the date picker
	 * when the month or year differs from the last call.
	 */
	public ArrayList getAppointmentsOn(Calendar date)
	{
		ArrayList items = new ArrayList();
		UserInfoData[] users;
		GroupFolderData[] folders;
		GroupFolderData[] subscriptionFolders;
		synchronized (this.stateLock)
		{
			users = this.users;
			folders = this.selectedFolders;
			subscriptionFolders = this.subscribedFolders;
		}

		if (users.length + subscriptionFolders.length != 0)
		{
			ArrayList incompleteFolders = this.appointmentCache.requestNewFolders(this, subscriptionFolders);

			this.appointmentCache.loadDayItems(users, folders, this, date, items, true);
			this.appointmentCache.loadFoldersForDay(subscriptionFolders, this, date, incompleteFolders, items);
		}

		// Comparing month and year keeps one month from repeating in the next year from being
		// mistaken for the same month.
		if ((this.lastLoadedMonth == null) || (this.lastLoadedMonth.get(Calendar.MONTH) != date.get(Calendar.MONTH)) || (this.lastLoadedMonth.get(Calendar.YEAR) != date.get(Calendar.YEAR)))
			this.datePicker.fireChange(true);

		this.lastLoadedMonth = ((Calendar)date.clone());

		return items;
	}

	boolean isTimeAvailable(Appointment item, Calendar date)
	{
		return this.appointmentCache.hasItemAt(item, date);
	}

	/**
	 * Group items only. Action 102 or 105 uses confirmation operation 3, and any other action uses
	 * 4. The AppointmentDragState gets 0 for actions 102 and 104, and 1 otherwise.
	 */
	void confirmGroupUpdate(Appointment newApp, Appointment oldApp, Calendar date, int actionType)
	{
		if (newApp.isGroupItem())
			if ((actionType == 102) || (actionType == 105))
				DialogUtils.showConfirm(DialogUtils.getFrameForComponent(this),
					LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "This_is_a_group_appointment/event.\nWould_you_like_to_send_a_request_to_users_in_group_to_update_appointment?"),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 3, 3, new AppointmentDragState(this, newApp, oldApp, date, actionType == 102 ? 0 : 1, null), true);
			else
				DialogUtils.showConfirm(DialogUtils.getFrameForComponent(this),
					LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "This_is_a_group_appointment/event.\nWould_you_like_to_send_a_request_to_users_in_group_to_update_appointment?"),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 3, 4, new AppointmentDragState(this, newApp, oldApp, date, actionType == 104 ? 0 : 1, null), true);
	}

	/**
	 * Finds an open editor window showing the same item id. Unsaved items have id 0 and never
	 * match.
	 */
	WindowInterface findOpenWindow(Appointment detail)
	{
		int itemId = detail.getId();

		if (itemId == 0) return null;

		List list = this.openWindows.getWindows();
		for (WindowInterface item : (List<WindowInterface>)list)
		{
			AppointmentView pnlAppointment = (AppointmentView)item.getDetailPanel();
			Appointment existingItem = pnlAppointment.getItem();
			if (existingItem == null) continue;
			if (existingItem.getId() == itemId) return item;
		}

		return null;
	}

	/**
	 * Returns false and shows the first conflict if the folder forbids double booking and another
	 * item in it overlaps the range from day to dayEnd. Items with a folder id go to the one-year
	 * scan in checkDoubleBookingForFolder.
	 */
	boolean checkDoubleBooking(Component c, Appointment app, Date day, Date dayEnd, GroupFolderData folder, Appointment parentApp)
	{
		if ((folder == null) || (folder.isDoubleBookingAllowed()))
		{
			return true;
		}

		if ((app != null) && (app.folderId > 0))
		{
			return checkDoubleBookingForFolder(c, app, folder, parentApp);
		}

		UserInfoData[] fakeUsers = new UserInfoData[1];
		fakeUsers[0] = getUser(folder.getUserCode());
		GroupFolderData[] fakeFolders = new GroupFolderData[1];
		fakeFolders[0] = folder;
		Calendar curDate = Calendar.getInstance();
		curDate.setTime(day);
		ArrayList items = loadAppointments(curDate, fakeUsers, fakeFolders, false);
		for (Appointment item : (ArrayList<Appointment>)items)
		{
			// The parent item is skipped, whether it matches by id or by folder id.
			if ((parentApp != null) && ((parentApp.getId() == item.getId()) || (parentApp.getId() == item.getFolderId()))) continue;

			GregorianCalendar start = new GregorianCalendar(1970, 1, 1);
			GregorianCalendar end = new GregorianCalendar(1970, 1, 1);
			Calendar matchingItem = AppointmentSchedule.nextOccurrence(item, curDate, this.userPrefs.weekStartDay, -1, start, end);

			// The two ranges overlap when each starts before the other ends. An existing item from
			// 10:00 to 11:00 conflicts with 10:30 to 11:30, but not with 11:00 to 12:00.
			if ((matchingItem != null) && (start.getTimeInMillis() < dayEnd.getTime()) && (end.getTimeInMillis() > day.getTime()))
			{
				UiUtils.showMessage(c, LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "DoubleBookingNotAllowedForCalendar") + "\n" +
					folder.getDescription() + " Conflict: " + item.getTitle() + " - " + start.getTime(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);

				return false;
			}
		}

		return true;
	}

	/**
	 * Walks day by day through up to 365 days from the item's start day. On each day the item
	 * recurs, its times are compared with the folder's items for that day.
	 */
	boolean checkDoubleBookingForFolder(Component c, Appointment app, GroupFolderData folder, Appointment parentApp)
	{
		if ((folder == null) || (folder.isDoubleBookingAllowed()))
		{
			return true;
		}

		boolean bConflictFound = false;
		UserInfoData[] fakeUsers = new UserInfoData[1];
		fakeUsers[0] = getUser(folder.getUserCode());
		GroupFolderData[] fakeFolders = new GroupFolderData[1];
		fakeFolders[0] = folder;

		Calendar curDate = Calendar.getInstance();
		curDate.setTime(app.getStartDate());
		Calendar startDate = new GregorianCalendar(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), curDate.get(Calendar.DATE));
		Calendar endDate = (Calendar)startDate.clone();
		// The scan window runs from the start day to the same day one year later.
		endDate.add(Calendar.YEAR, 1);
		AppointmentSchedule schedule = new AppointmentSchedule(null, startDate, endDate);

		curDate = (Calendar)startDate.clone();
		GregorianCalendar beginTime = new GregorianCalendar(1970, 1, 1);
		GregorianCalendar finishTime = new GregorianCalendar(1970, 1, 1);

		for (int i = 0; i < 365; i++)
		{
			if (schedule.hasOccurrence(app, curDate, this.userPrefs.weekStartDay, -1))
			{
				AppointmentSchedule.nextOccurrence(app, curDate, this.userPrefs.weekStartDay, -1, beginTime, finishTime);
				// Loads with onlineOnly set, then resetUserCache drops the folder owner's cached
				// data if that user is not selected.
				ArrayList items = loadAppointments(curDate, fakeUsers, fakeFolders, true);

				for (Appointment item : (ArrayList<Appointment>)items)
				{
					if ((parentApp != null) && (parentApp.getId() == item.getId())) continue;

					GregorianCalendar start = new GregorianCalendar(1970, 1, 1);
					GregorianCalendar end = new GregorianCalendar(1970, 1, 1);
					Calendar matchingItem = AppointmentSchedule.nextOccurrence(item, curDate, this.userPrefs.weekStartDay, -1, start, end);

					if ((matchingItem != null) && (start.getTimeInMillis() < finishTime.getTimeInMillis()) && (end.getTimeInMillis() > beginTime.getTimeInMillis()))
					{
						UiUtils.showMessage(c, LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "DoubleBookingNotAllowedForCalendar") + " Conflict: " +
							item.getTitle() + " - " + start.getTime(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);

						bConflictFound = true;
						break;
					}

				}

			}

			curDate.add(Calendar.DATE, 1);
			if (curDate.after(endDate)) break;
		}
		resetUserCache();

		return !bConflictFound;
	}

	/**
	 * Stores a saved appointment in the cache, tells other clients, and marks the new and old
	 * folders changed. New items go into includedIds so an active search still shows them.
	 */
	void saveItem(Appointment newApp, boolean isNew, boolean isAdding)
	{
		if ((newApp instanceof Appointment))
		{
			Appointment oldApp = this.appointmentCache.updateItem((Appointment)newApp, isNew);
			if (isNew)
			{
				this.userPrefs.markModified(8, newApp.getOwnerCode(), false);
				this.searchState.includedIds.add(newApp.getId());
			}
			else
			{
				// Existing items may need a group update confirmation, and the search result is
				// marked stale because the edit can change what matches.
				confirmGroupUpdate((Appointment)newApp, null, null, 102);
				reloadCache(true);
			}

			int oldFolderId = newApp.getFolderCode();
			if (oldApp != null) oldFolderId = oldApp.getFolderCode();

			// The tableRef slot carries the item id, the itemId slot the new folder and the
			// folderCode slot the old folder. refreshCache reads the two folder codes back from
			// these slots.
			broadcastChange(8, newApp.getId(), newApp.getOwnerCode(), newApp.getFolderCode(), oldFolderId, false);

			markFolderModified(newApp.getFolderCode());

			if (oldFolderId != newApp.getFolderCode()) markFolderModified(oldFolderId);
		}

		if (isAdding)
		{
			refreshScreen(isNew ? RefreshScreenInterface.RefreshType.ADD : RefreshScreenInterface.RefreshType.UPDATE, null);
			refreshEditors();
		}
	}

	/**
	 * Opcode 1 records the change on a single occurrence at newDate. Other opcodes go through
	 * findMatchingItem and a modification mark.
	 */
	void moveItem(Appointment detail, Calendar newDate, int opCode)
	{
		if ((detail instanceof Appointment))
		{
			if (opCode == 1) this.appointmentCache.markOccurrence((Appointment)detail, newDate.getTime(), 1);
			else {
				this.appointmentCache.findMatchingItem((Appointment)detail, false);
				this.userPrefs.markModified(8, ((Appointment)detail).getCategories(), true);
			}

			markFolderModified(detail.getFolderCode());

			refreshEditors();
		}
	}

	boolean isCalendarFolderSelected(int userCode, int folderCode)
	{
		if (this.selectedFolders == null) return false;

		synchronized (this.stateLock)
		{
			for (int i = 0; i < this.selectedFolders.length; i++)
				if ((userCode == this.selectedFolders[i].getUserCode()) && (this.selectedFolders[i].getRecordType() == GroupFolderData.RecordType.CALENDAR) &&
					(folderCode == this.selectedFolders[i].getFolderCode()))
				{
					return true;
				}

			return false;
		}
	}

	/**
	 * Opens an editor for an appointment, or for a new one when detail is null. When the item must
	 * first be fetched from the server the editor opens later and this returns null, as it does
	 * for restricted items.
	 */
	public AppointmentView createAppointmentView(Appointment detail, boolean isEditable, boolean createNew, boolean newItem, int currentUserCode, Calendar startTime, Calendar endTime,
		ContactInfoData[] contacts, Runnable callback, boolean localOpen)
	{
		// New items cannot be created on the server while working offline.
		if ((this.globalPool.isWorkingOffline()) && (createNew))
			createNew = false;

		if ((detail != null) && (!(detail instanceof Appointment)))
		{
			ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(detail.getSlotType());
			for (int i = 0; i < handlers.length; i++)
				if (handlers[i].openItem(new ModuleItemData(detail.getCategories(), detail.getOwnerCode(), detail.getFolderId(), detail.getId(),
					detail.getSlotType()), null))
				{
					break;
				}
			return null;
		}

		Appointment appointment = (Appointment)detail;
		UserInfoData[] fakeUsers = new UserInfoData[0];
		GroupFolderData[] fakeFolders = new GroupFolderData[0];

		// Existing items get the current user and folder selection. New items get empty arrays.
		if (!newItem)
		{
			fakeUsers = this.users;
			fakeFolders = this.selectedFolders;
		}

		if (appointment != null)
		{
			WindowInterface win = findOpenWindow(appointment);

			// An editor already open for this item is brought to the front and returned instead of
			// opening a second one.
			if (win != null)
			{
				win.activate();

				return (AppointmentView)win.getDetailPanel();
			}

			if (appointment.isRestricted()) return null;

			// Read-only items always open from local data.
			if (appointment.isReadOnly()) localOpen = true;

			if ((!localOpen) && (!appointment.isLocal()) && (appointment.folderId > 0))
			{
				SyncState state = new SyncState(DialogUtils.getFrameForComponent(this), false, 1);
				// OpenAppointmentTask runs behind a sync progress dialog and builds the editor
				// when it finishes.
				OpenAppointmentTask task = new OpenAppointmentTask(this, state, appointment, fakeUsers, fakeFolders, currentUserCode, isEditable, createNew, startTime, endTime, contacts, callback);

				state.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), task, true);
				return null;
			}
		}

		int defaultFolderCode = -1;

		// The new item's default folder is the first writable selected calendar folder of that
		// user, or -1 when none is found.
		GroupFolderData folder = getGroupFolder(currentUserCode, true);

		if ((folder != null) && (!folder.isReadOnly())) defaultFolderCode = folder.getFolderCode();

		String category = "";
		// A category chosen in the combo, other than "All", is preset on the editor.
		if (this.categoryCombo.getSelectedIndex() > 0) category = this.categoryCombo.getSelectedItem().toString();

		AppointmentView pnlDetail = new AppointmentView(this.globalPool, appointment, getUserList(), fakeUsers, fakeFolders, currentUserCode, defaultFolderCode, isEditable, createNew,
			this.userPrefs, this, startTime, endTime, category, contacts, false, this.application);

		pnlDetail.setCallback(callback);

		this.application.showWindowDetailPanel(DialogUtils.getFrameForComponent(this), pnlDetail, getDetailWindowGroup());

		return pnlDetail;
	}

	/**
	 * Prefers the checked calendar folder selected in the tree when it belongs to the user and
	 * passes the read-only rule. Otherwise returns the first selected calendar folder of the user
	 * that passes, or null.
	 */
	public GroupFolderData getGroupFolder(int userCode, boolean doNotReturnReadOnly)
	{
		TreeNodeItem node = (TreeNodeItem)this.folderTree.getLastSelectedPathComponent();

		GroupFolderData folder = null;

		if ((node != null) && (node.isChecked()) && ((node.getUserObject() instanceof GroupFolderData))) folder = (GroupFolderData)node.getUserObject();

		if ((folder != null) && (folder.getUserCode() == userCode) && (folder.getRecordType() == GroupFolderData.RecordType.CALENDAR) && ((!doNotReturnReadOnly) || (!folder.isReadOnly())))
			return (GroupFolderData)node.getUserObject();

		if (this.selectedFolders == null) return null;

		synchronized (this.stateLock)
		{
			for (int i = 0; i < this.selectedFolders.length; i++)
			{
				if ((userCode != this.selectedFolders[i].getUserCode()) || (this.selectedFolders[i].getRecordType() != GroupFolderData.RecordType.CALENDAR) ||
					((doNotReturnReadOnly) && (this.selectedFolders[i].isReadOnly()))) continue;

				return this.selectedFolders[i];
			}

			return null;
		}
	}

	WindowRegistry getDetailWindowGroup()
	{
		return this.openWindows;
	}

	/**
	 * Read-only items are left alone. Items with a folder id go through NewAppointmentTask behind
	 * a sync dialog; others go to confirmAction with opcode 1, which shows the delete confirmation
	 * text.
	 */
	public void scheduleAt(Appointment detail, Calendar dateTime, Runnable callback)
	{
		if (detail == null) return;

		if (detail.isReadOnly()) return;

		if (!(detail instanceof Appointment))
		{
			ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(detail.getSlotType());

			for (int i = 0; i < handlers.length; i++)
			{
				if (handlers[i].deleteItems(new ModuleItemData[] { new ModuleItemData(detail.getCategories(), detail.getOwnerCode(), detail.getFolderId(), detail.getId(),
					detail.getSlotType()) }, null)) break;
			}
			return;
		}

		Appointment appointment = (Appointment)detail;
		if (appointment.folderId > 0)
		{
			SyncState state = new SyncState(DialogUtils.getFrameForComponent(this), false, 0);

			NewAppointmentTask task = new NewAppointmentTask(this, state, appointment, dateTime, callback);

			state.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), task, true);
		}
		else
		{
			confirmAction(appointment, 1, new AppointmentDragState(this, appointment, null, dateTime, 0, callback));
		}
	}

	/**
	 * Items with a folder id are moved by MoveAppointmentTask behind a sync dialog; others go to
	 * confirmAction with opcode 5.
	 */
	public void rescheduleAppointment(Appointment detail, Calendar aS, Calendar endTime, Calendar date, int opCode)
	{
		if (!(detail instanceof Appointment))
		{
			ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(detail.getSlotType());
			for (int i = 0; i < handlers.length; i++)
				if (((handlers[i] instanceof CalendarItemHandler)) && (((CalendarItemHandler)handlers[i]).handleItemMove(detail, DialogUtils.getFrameForComponent(this), aS, endTime, date, opCode))) break;
			return;
		}

		Appointment appointment = (Appointment)detail;
		if (appointment.folderId > 0)
		{
			SyncState state = new SyncState(DialogUtils.getFrameForComponent(this), false, 1);

			MoveAppointmentTask task = new MoveAppointmentTask(this, state, appointment, endTime, date, opCode, aS);

			state.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), task, true);
		}
		else
		{
			confirmAction(appointment, 5, new AppointmentDragState(this, appointment, null, 0, endTime, date, opCode, true));
		}
	}

	/**
	 * Opcodes 5 and 6 ask first only for items with a folder id and bit 1 of flags clear, and
	 * otherwise proceed at once through onDragProgress(opCode, 100). Every other opcode always
	 * asks for delete confirmation.
	 */
	void confirmAction(Appointment detail, int opCode, AppointmentDragState dropState)
	{
		if ((opCode == 5) || (opCode == 6))
		{
			if ((detail.getFolderId() != 0) && ((detail.flags & 0x1) == 0))
			{
				DialogUtils.showConfirm(DialogUtils.getFrameForComponent(this),
					LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "This_appointment_belongs_to_a_group_appointment._Do_you_still_want_to_make_modification?"),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 3, opCode, dropState, true);
			}
			else
				dropState.onDragProgress(opCode, 100);
		}
		else
		{
			String msg = LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Are_you_sure_you_want_to_delete_appointment_?");
			// The group wording is used under the same folder and flag rule as the move
			// confirmation.
			if ((detail.getFolderId() != 0) && ((detail.flags & 0x1) == 0)) msg = LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "This_appointment_belongs_to_a_group_appointment.\nAre_you_sure_you_want_to_delete?");

			DialogUtils.showConfirm(DialogUtils.getFrameForComponent(this), msg, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 3, opCode, dropState, true);
		}
	}

	/**
	 * Keeps the reminder's lead time when an item moves. With a 10:00 start and a 9:45 alert, the
	 * delta is 15 minutes, so a new start at 14:00 gives 13:45. Null when there is no row or no
	 * alert.
	 */
	Date getAlertDate(Appointment app, Calendar newStart)
	{
		GregorianCalendar result = null;
		ResultSetInterface rs = new CalendarQuery(7, app.getId(), app.getFolderId(), app.getCategories(), this.application).execute();
		if (rs != null)
		{
			if (rs.moveNext()) try
			{
				Date alertDate = rs.getUTCDate(0);

				if (alertDate != null)
				{
					result = new GregorianCalendar();
					long delta = app.getStartDate().getTime() - alertDate.getTime();
					result.setTimeInMillis(newStart.getTimeInMillis() - delta);
				}

			}
			catch (Throwable t)
			{
				UVCLogger.log(t, "SelectAlertDate: " + t, false);
			}

			rs.close();
		}
		return result == null ? null : result.getTime();
	}

	/**
	 * The end is one hour after the start. With 9 and 30 this gives 09:30:00.000 to 10:30:00.000.
	 * Whatever date endDate held before is discarded.
	 */
	void setDayBounds(Calendar startDate, Calendar endDate)
	{
		startDate.set(Calendar.HOUR_OF_DAY, this.userPrefs.defaultStartHour);
		startDate.set(Calendar.MINUTE, this.userPrefs.defaultStartMinute);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);

		endDate.setTime(startDate.getTime());
		endDate.add(Calendar.HOUR, 1);
	}

	public UserInfoData[] getUsers()
	{
		return this.users;
	}

	public GroupFolderData[] getGroupFolders()
	{
		return this.subscribedFolders;
	}

	/**
	 * Lazy load with a second null check under cacheLock, so concurrent first callers do not both
	 * build the list. The first call can block while loadUserList waits for the folder load.
	 */
	public List getUserList()
	{
		if (this.accessibleUsers == null)
		{
			synchronized (this.cacheLock)
			{
				if (this.accessibleUsers == null) return loadUserList();
			}
		}

		return this.accessibleUsers;
	}

	/**
	 * Needs userPrefs, so it must not run before initialize has set it.
	 */
	public UserInfoData getMyCalendarUser()
	{
		if (this.myCalendarUser == null)
		{
			this.myCalendarUser =
				new UserInfoData(0, this.globalPool.getUserIDCode(), LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "My_Calendar"), this.userPrefs.firstName + ' ' + this.userPrefs.lastName,
					this.userPrefs.handle, null, 0, "", 2, 0);
		}

		return this.myCalendarUser;
	}

	/**
	 * Searches the default folders only. They must be loaded, which getUserList makes sure of.
	 */
	public GroupFolderData findGroupFolder(int userCode, GroupFolderData.RecordType recordType)
	{
		for (int i = 0; i < this.defaultFolders.length; i++)
		{
			if ((this.defaultFolders[i].getUserCode() != userCode) || (this.defaultFolders[i].getRecordType() != recordType)) continue;

			return this.defaultFolders[i];
		}

		return null;
	}

	/**
	 * Keeps folders of the own user and of users in the accessible list, and removes the rest
	 * through the iterator.
	 */
	private void removeUnmatchedFolders(ArrayList accessibleUsers, ArrayList folders)
	{
		Iterator i = folders.iterator();
		while (i.hasNext())
		{
			GroupFolderData folder = (GroupFolderData)i.next();
			boolean loaded = folder.getUserCode() == this.globalPool.getUserIDCode();

			if (!loaded)
			{
				Iterator j = accessibleUsers.iterator();
				while (j.hasNext())
				{
					UserInfoData user = (UserInfoData)j.next();

					if (folder.getUserCode() == user.getUserCode())
					{
						loaded = true;
						break;
					}
				}
			}

			if (!loaded) i.remove();
		}
	}

	/**
	 * Code 0 gives null, the own code gives the own calendar user, and other codes are searched in
	 * the user list, loading it when needed.
	 */
	public UserInfoData getUser(int userCode)
	{
		if (userCode == 0) return null;

		if (this.globalPool.getUserIDCode() == userCode) return getMyCalendarUser();

		List users = getUserList();
		for (UserInfoData user : (List<UserInfoData>)users)
			if (user.getUserCode() == userCode) return user;

		return null;
	}

	/**
	 * Table ref 2 reads task access, 5 reads project access, and anything else reads calendar
	 * access. A list not loaded falls back to the preferences. A user missing from a loaded list
	 * gets an entry with access 0.
	 */
	UserAccessEntry getAccessInfo(int tableRef, int userCode)
	{
		UserAccessEntry[] localAccess = this.userAccess;

		if (tableRef == 2)
			localAccess = this.taskAccess;
		else if (tableRef == 5) localAccess = this.projectAccess;

		if (localAccess == null) return this.userPrefs.getUserAccess(tableRef, userCode, true);

		for (int i = 0; i < localAccess.length; i++)
		{
			if (localAccess[i].userCode != userCode) continue;

			return localAccess[i];
		}
		return new UserAccessEntry(userCode, 0, null);
	}

	boolean hasGroupFolder(GroupFolderData.RecordType recordType, int userCode)
	{
		GroupFolderData[] localFolders = this.calendarFolders;

		if (recordType == GroupFolderData.RecordType.TASK)
			localFolders = this.taskFolders;
		else if (recordType == GroupFolderData.RecordType.PROJECT) localFolders = this.projectFolders;

		if (localFolders == null) return false;

		for (int i = 0; i < localFolders.length; i++)
		{
			if (localFolders[i].getUserCode() != userCode) continue;

			return true;
		}

		return false;
	}

	public CategoryData[] getCategories()
	{
		return this.categories;
	}

	/**
	 * Builds the whole user and folder state. It starts the background folder load, builds the
	 * accessible users from the access lists, waits for the folders, then filters, colors and
	 * stores everything. Last it restores the saved folder selection and applies it.
	 */
	ArrayList loadUserList()
	{
		synchronized (this.cacheLock)
		{
			this.categories = this.application.getUserPreferenceData().getCategoryData(CategoryData.ViewType.CALENDAR);

			ArrayList accessibleUsers = new ArrayList();
			ArrayList folders = new ArrayList();
			ArrayList taskFolders = new ArrayList();
			ArrayList projectFolders = new ArrayList();
			ArrayList subscribableFolders = new ArrayList();
			ArrayList defaultFolders = new ArrayList();
			boolean gold = this.userPrefs.isGoldUser("GOLD1", false, null, null);
			this.loadTimer.setDone(false);
			// Runs while this thread reads access lists and users. The task fills the five lists
			// passed to it.
			this.application.getThreadPool().invokeInBackground(new LoadGroupFoldersTask(this, subscribableFolders, gold, folders, taskFolders, projectFolders));

			ImageIcon availableIcon = IconLoader.getIcon("CalendarAvailableTimeAccess");
			ImageIcon fullAccessIcon = IconLoader.getIcon("CalendarFullAccess");
			ImageIcon readOnlyIcon = IconLoader.getIcon("CalendarReadOnlyAccess");
			ImageIcon taskFullAccessIcon = IconLoader.getIcon("TaskFullAccess");
			ImageIcon taskReadOnlyIcon = IconLoader.getIcon("TaskReadOnlyAccess");
			ImageIcon projectFullAccessIcon = IconLoader.getIcon("ProjectFullAccess");
			ImageIcon projectReadOnlyIcon = IconLoader.getIcon("ProjectReadOnlyAccess");

			UserInfoData[] users = this.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST);

			this.userAccess = this.userPrefs.getUserAccessList(1);
			this.taskAccess = null;
			this.projectAccess = null;

			for (int i = 0; i < this.userAccess.length; i++)
			{
				for (int j = 0; j < users.length; j++)
				{
					if (users[j].getUserCode() != this.userAccess[i].userCode) continue;

					users[j].setAccessType(this.userAccess[i].accessType);

					accessibleUsers.add(users[j]);
					// A user is listed whatever the access value, but the default calendar folder
					// is added only when the low four bits are above 0.
					if ((this.userAccess[i].accessType & 0xF) <= 0) break;

					defaultFolders.add(this.userPrefs.getDefaultFolder(GroupFolderData.RecordType.CALENDAR, this.userAccess[i].userCode, this.userAccess[i].accessType));

					break;
				}

			}

			if (gold)
			{
				this.taskAccess = this.userPrefs.getUserAccessList(2);
				this.projectAccess = this.userPrefs.getUserAccessList(5);

				for (int i = 0; i < this.taskAccess.length; i++)
				{
					for (int j = 0; j < users.length; j++)
					{
						if (users[j].getUserCode() != this.taskAccess[i].userCode) continue;
						// Users with only task or project access are added with access type 0 if
						// the calendar pass did not list them.
						if (!accessibleUsers.contains(users[j]))
						{
							users[j].setAccessType(0);
							accessibleUsers.add(users[j]);
						}

						if ((this.taskAccess[i].accessType & 0xF) <= 0) break;

						defaultFolders.add(this.userPrefs.getDefaultFolder(GroupFolderData.RecordType.TASK, this.taskAccess[i].userCode, this.taskAccess[i].accessType));

						break;
					}

				}

				for (int i = 0; i < this.projectAccess.length; i++)
				{
					for (int j = 0; j < users.length; j++)
					{
						if (users[j].getUserCode() != this.projectAccess[i].userCode) continue;
						if (!accessibleUsers.contains(users[j]))
						{
							users[j].setAccessType(0);
							accessibleUsers.add(users[j]);
						}

						if ((this.projectAccess[i].accessType & 0xF) <= 0) break;

						defaultFolders.add(this.userPrefs.getDefaultFolder(GroupFolderData.RecordType.PROJECT, this.projectAccess[i].userCode, this.projectAccess[i].accessType));

						break;
					}

				}

			}

			if (this.userGroupMode == 1)
			{
				this.userGroups = this.application.getMessengerModule().getUserGroupData();
				this.userGroupMappings = this.application.getMessengerModule().getUserGroupMappingData();
			}
			else if (this.userGroupMode == 2)
			{
				this.userGroups = this.userPrefs.getUserGroups();
				this.userGroupMappings = this.userPrefs.getUserGroupMappings();
			}
			else
			{
				this.userGroups = null;
				this.userGroupMappings = null;
			}

			// Sorting happens before the own user is inserted, so the own calendar always stays
			// first.
			Collections.sort(accessibleUsers);

			UserInfoData item = getMyCalendarUser();
			item.setColor(OWN_CALENDAR_COLOR);
			accessibleUsers.add(0, item);

			item.setIcon(fullAccessIcon);
			// Own default calendar folder at index 0, which rebuildFolderTree and the selection
			// loader rely on.
			defaultFolders.add(0, this.userPrefs.getDefaultFolder(GroupFolderData.RecordType.CALENDAR, item.getUserCode(), 130));

			if (gold)
			{
				defaultFolders.add(1, this.userPrefs.getDefaultFolder(GroupFolderData.RecordType.TASK, item.getUserCode(), 130));
				defaultFolders.add(2, this.userPrefs.getDefaultFolder(GroupFolderData.RecordType.PROJECT, item.getUserCode(), 130));
			}

			UserColorsAndSettingsData[] colorSettings = this.userPrefs.getUserColorsAndSettingsData(1);

			// waits for the background folder load
			this.loadTimer.await(45000);

			removeUnmatchedFolders(accessibleUsers, folders);
			removeUnmatchedFolders(accessibleUsers, taskFolders);
			removeUnmatchedFolders(accessibleUsers, projectFolders);

			this.calendarFolders = ((GroupFolderData[])folders.toArray(new GroupFolderData[folders.size()]));
			this.taskFolders = ((GroupFolderData[])taskFolders.toArray(new GroupFolderData[taskFolders.size()]));
			this.projectFolders = ((GroupFolderData[])projectFolders.toArray(new GroupFolderData[projectFolders.size()]));
			this.defaultFolders = ((GroupFolderData[])defaultFolders.toArray(new GroupFolderData[defaultFolders.size()]));
			this.subscribableFolders = ((GroupFolderData[])subscribableFolders.toArray(new GroupFolderData[subscribableFolders.size()]));
			// Set here, still inside cacheLock, so later getUserList calls stop loading.
			this.accessibleUsers = accessibleUsers;

			applyUserColors(colorSettings, accessibleUsers);

			ArrayList allFolders = new ArrayList(folders);
			allFolders.addAll(taskFolders);
			allFolders.addAll(projectFolders);
			allFolders.addAll(subscribableFolders);
			allFolders.addAll(defaultFolders);
			for (GroupFolderData folder : (ArrayList<GroupFolderData>)allFolders)
			{
				// The low four bits pick the icon: 2 gives full access, 1 the available-time icon
				// for calendars or the read-only icon for tasks and projects, and 4 read-only. For
				// 0x12 the masked value is 2.
				if ((folder.getUserAccess() & 0xF) == 2)
				{
					if (folder.getRecordType() == GroupFolderData.RecordType.TASK)
						folder.setIcon(taskFullAccessIcon);
					else if (folder.getRecordType() == GroupFolderData.RecordType.PROJECT)
						folder.setIcon(projectFullAccessIcon);
					else
					{
						folder.setIcon(fullAccessIcon);
					}
				}
				else if ((folder.getUserAccess() & 0xF) == 1)
				{
					if (folder.getRecordType() == GroupFolderData.RecordType.TASK)
						folder.setIcon(taskReadOnlyIcon);
					else if (folder.getRecordType() == GroupFolderData.RecordType.PROJECT)
						folder.setIcon(projectReadOnlyIcon);
					else
						folder.setIcon(availableIcon);
				}
				else if ((folder.getUserAccess() & 0xF) == 4)
				{
					if (folder.getRecordType() == GroupFolderData.RecordType.TASK)
					{
						folder.setIcon(taskReadOnlyIcon);
					}
					else if (folder.getRecordType() == GroupFolderData.RecordType.PROJECT)
						folder.setIcon(projectReadOnlyIcon);
					else
					{
						folder.setIcon(readOnlyIcon);
					}
				}

				folder.applyColorSettingsToFolder(colorSettings);
			}

			boolean bPublishRegistered = false;
			for (int i = 0; i < this.calendarFolders.length; i++)
			{
				if ((this.calendarFolders[i].getUserCode() == this.globalPool.getUserIDCode()) && (this.calendarFolders[i].isPublishToPublic()))
				{
					bPublishRegistered = true;
					break;
				}
			}

			// Only when an own folder is published does query 8 run, filling each own folder's
			// last change time from the server.
			if (bPublishRegistered)
			{
				ResultSetInterface result = new CalendarQuery(8, 0, 0, this.globalPool.getUserIDCode(), this.application).execute();

				if (result != null)
				{
					while (result.moveNext())
					{
						try
						{
							Date dtPublished = result.getDate(0);
							int folderId = result.getLong(1);

							for (int i = 0; i < this.calendarFolders.length; i++)
							{
								if ((this.calendarFolders[i].getUserCode() != this.globalPool.getUserIDCode()) || (folderId != this.calendarFolders[i].getFolderCode())) continue;

								this.calendarFolders[i].appointmentLastModifiedDate = dtPublished;
								break;
							}

						}
						catch (Throwable t)
						{
							UVCLogger.log(t, null, true);
						}
					}

					result.close();
				}
			}

			ArrayList validSelectedUsers = new ArrayList();
			ArrayList validSelectedTaskUsers = new ArrayList();
			ArrayList validSelectedProjectUsers = new ArrayList();

			// Restores the saved folder selection and derives the selected users from it. Task and
			// project owners are also collected for the other modules.
			GroupFolderData[] selFolders =
				FolderTree.loadSelectedFolders(this.defaultFolders[0], allFolders, this.localProperties,
				this.folderTree.isSingleMode() ? "SelectedCalendarFoldersV2" : "SelectedCalendarFoldersV2_Single");

			for (GroupFolderData folder : selFolders)
			{
				addUserIfPresent(validSelectedUsers, accessibleUsers, folder.getUserCode());

				if (folder.getRecordType() == GroupFolderData.RecordType.TASK) addUserIfPresent(validSelectedTaskUsers, accessibleUsers, folder.getUserCode());
				else if (folder.getRecordType() == GroupFolderData.RecordType.PROJECT) addUserIfPresent(validSelectedProjectUsers, accessibleUsers, folder.getUserCode());

			}
			// Passing true marks the search stale as the selection is applied.
			applyLoadedData(validSelectedUsers, Arrays.asList(this.subscribedFolders),
				Arrays.asList(selFolders), true);

			ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(2);
			for (int i = 0; i < handlers.length; i++)
				if ((handlers[i] instanceof ModuleCacheInterface)) ((ModuleCacheInterface)handlers[i]).setModuleSelectedUsers(ApplicationInterface.ModuleType.CALENDAR,
						(UserInfoData[])validSelectedTaskUsers.toArray(new UserInfoData[validSelectedTaskUsers.size()]), selFolders);
			handlers = this.application.getModuleItemHandlers(5);

			for (int i = 0; i < handlers.length; i++)
			{
				if (!(handlers[i] instanceof ModuleCacheInterface)) continue;
				((ModuleCacheInterface)handlers[i]).setModuleSelectedUsers(ApplicationInterface.ModuleType.CALENDAR,
					(UserInfoData[])validSelectedProjectUsers.toArray(new UserInfoData[validSelectedProjectUsers.size()]), selFolders);
			}

			this.filterPanel.setRecords(accessibleUsers);

			return accessibleUsers;
		}
	}

	/**
	 * Turns the saved comma list of folder codes into subscribable folders, in the saved order.
	 * Codes with no match are dropped, and a code listed twice adds its folder twice. "12,40"
	 * gives folders 12 and 40 if both can be subscribed.
	 */
	final GroupFolderData[] getSubscribedFoldersFromPrefs(boolean isMultiMode)
	{
		ArrayList list = new ArrayList();

		String postfix = isMultiMode ? "_Single" : "";
		String subscriptions = this.localProperties.getString(null, "SelectedSubscriptions" + postfix);
		String[] codes = new String[0];

		if ((subscriptions != null) && (subscriptions.length() > 0)) codes = StringUtils.split(subscriptions, ',');

		for (int i = 0; i < codes.length; i++)
		{
			int code = NumberUtils.parseInt(codes[i], 0);
			for (GroupFolderData f : this.subscribableFolders)
			{
				if (code != f.getFolderCode()) continue;
				list.add(f);
			}

		}

		return (GroupFolderData[])list.toArray(new GroupFolderData[list.size()]);
	}

	/**
	 * Saved settings are applied first. Users still without a color get OWN_CALENDAR_COLOR for the
	 * own user, or the palette color at their list position modulo 6. Position 7 gets palette
	 * entry 1.
	 */
	private void applyUserColors(UserColorsAndSettingsData[] colorSettings, List users)
	{
		int index = 0;
		for (UserInfoData data : (List<UserInfoData>)users)
		{
			if (colorSettings != null) UserColorUtils.applyColors(data, colorSettings);

			if (data.getColor() == null)
			{
				if (data.getUserCode() == this.globalPool.getUserIDCode()) data.setColor(OWN_CALENDAR_COLOR);
				else {
					data.setColor(USER_COLOR_PALETTE[(index % 6)]);
				}
			}
			index++;
		}
	}

	/**
	 * Adds the accessible user with that code once; unknown codes add nothing.
	 */
	static void addUserIfPresent(ArrayList filteredList, List accessibleUsers, int userCode)
	{
		for (UserInfoData user : (List<UserInfoData>)accessibleUsers)
		{
			if (userCode != user.getUserCode()) continue;

			if (!filteredList.contains(user)) filteredList.add(user);
			break;
		}
	}

	/**
	 * Rebuilds the whole tree from the loaded lists and the saved selection. updatingTree stays
	 * set while the category combo is reloaded, and a refresh follows when selectUserNode changed
	 * nothing itself.
	 */
	void rebuildFolderTree()
	{
		this.updatingTree = true;

		List allFolders = getAllFolders(false);
		GroupFolderData[] selFolders = FolderTree.loadSelectedFolders(this.defaultFolders[0], allFolders, this.localProperties,
			this.folderTree.isSingleMode() ? "SelectedCalendarFoldersV2" : "SelectedCalendarFoldersV2_Single");

		GroupFolderData[] validSubscriptions = getSubscribedFoldersFromPrefs(!this.folderTree.isSingleMode());

		UserInfoData[] users = new UserInfoData[getUserList().size()];

		getUserList().toArray(users);

		TreeNodeItem rootNode = this.folderTree.getRootNode();

		rootNode.removeAllChildren();

		if (this.userGroupMode > 0)
		{
			ArrayList addedUsers = new ArrayList(users.length);
			// Index 0 is the own calendar user, which stays at the top outside any group.
			addUserNode(rootNode, selFolders, users[0]);
			addedUsers.add(users[0]);

			for (UserGroupData group : this.userGroups)
			{
				TreeNodeItem groupNode = new TreeNodeItem(group);
				for (int j = 0; j < users.length; j++)
				{
					// A user in several groups appears under each of them; addedUsers only tracks
					// who was placed at all.
					if (!isUserInGroup(users[j], group)) continue;

					addUserNode(groupNode, selFolders, users[j]);

					if (!addedUsers.contains(users[j])) addedUsers.add(users[j]);
				}

				if (!groupNode.isLeaf()) rootNode.add(groupNode);

			}

			// Users in no group are collected under a final "Other" node.
			if (addedUsers.size() < users.length)
			{
				TreeNodeItem groupNode = new TreeNodeItem(LocaleUtils.getString("Other"));

				for (int j = 0; j < users.length; j++)
				{
					if (addedUsers.contains(users[j])) continue;
					addUserNode(groupNode, selFolders, users[j]);
				}

				rootNode.add(groupNode);
			}

		}
		else
		{
			for (int i = 0; i < users.length; i++)
			{
				addUserNode(rootNode, selFolders, users[i]);
			}

		}

		this.subscriptionsNode = new TreeNodeItem(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Calendar_Subscriptions"));
		for (GroupFolderData data : this.subscribableFolders)
		{
			TreeNodeItem node = new TreeNodeItem(data, data.getColor(), null, null);
			this.subscriptionsNode.add(node);
			if (!FolderTree.containsFolder(validSubscriptions, data)) continue;
			node.setChecked(true);
		}

		// The subscriptions node appears only when there is at least one subscribable folder.
		if (!this.subscriptionsNode.isLeaf()) rootNode.add(this.subscriptionsNode);

		this.folderTree.setModel(new DefaultTreeModel(rootNode));
		this.folderTree.loadPreferences(this.localProperties, "");

		ArrayList categoryData = new ArrayList(this.categories.length + 1);

		categoryData.add(LocaleUtils.getString("Resources/LocaleInfo", "All"));

		for (int i = 0; i < this.categories.length; i++)
		{
			categoryData.add(new CategoryItem(this.categories[i], 14));
		}

		this.categoryCombo.setModel(new ComboListModel(categoryData));

		// A saved index beyond the new list resets to "All".
		if (this.categoryViewIndex < categoryData.size()) this.categoryCombo.setSelectedIndex(this.categoryViewIndex);
		else this.categoryViewIndex = 0;

		this.updatingTree = false;

		if (selectUserNode(false, false)) refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
	}

	private boolean isUserInGroup(UserInfoData user, UserGroupData group)
	{
		for (UserGroupMappingData mapping : this.userGroupMappings)
		{
			if ((mapping.categoryCode != group.getCode()) || (mapping.userCode != user.getUserCode())) continue;
			return true;
		}

		return false;
	}

	/**
	 * Adds one user with its default folders, its own folders nested by parent code, and task and
	 * project subnodes. Selected folders are checked. A user with no children is left out.
	 */
	private void addUserNode(TreeNodeItem rootNode, GroupFolderData[] selectedFolders, UserInfoData user)
	{
		TreeNodeItem userNode = new TreeNodeItem(user, user.getColor(), user.getTextColor(), user.getIcon());
		userNode.setUserNode(true);

		Color calendarFolderColor = null;
		Color taskFolderColor = null;

		// Offline, users with no local rows are drawn in light gray. Errors while checking the
		// local tables are ignored, leaving normal colors.
		if (this.globalPool.isWorkingOffline())
		{
			try
			{
				this.globalPool.getLocalDatabaseManager().getTableManager().initializeTables(new String[] { "Appointment", "Task" });
				if (!this.globalPool.getLocalDatabaseManager().getTableManager().isUserCodeInTable(user.getUserCode(), "Appointment"))
				{
					calendarFolderColor = Color.LIGHT_GRAY;
				}
				if (!this.globalPool.getLocalDatabaseManager().getTableManager().isUserCodeInTable(user.getUserCode(), "Task"))
				{
					taskFolderColor = Color.LIGHT_GRAY;
				}
			}
			catch (Throwable tableError)
			{
			}

		}

		userNode.setForegroundColor(calendarFolderColor);

		TreeNodeItem taskNode = new TreeNodeItem(LocaleUtils.getString("Resources/LocaleInfo", "Tasks"), null, taskFolderColor, new ImageIcon(getClass().getResource("/Icons/ToDo16.png")));
		TreeNodeItem projectNode = new TreeNodeItem(LocaleUtils.getString("Resources/LocaleInfo", "Project_Tasks"), null, taskFolderColor, new ImageIcon(getClass().getResource("/Icons/Project16.png")));

		taskNode.setLevel(12);
		projectNode.setLevel(12);

		ArrayList subfolders = new ArrayList();
		ArrayList nodes = new ArrayList();

		for (GroupFolderData data : this.defaultFolders)
		{
			if (data.getUserCode() != user.getUserCode()) continue;

			TreeNodeItem node = null;

			if (data.getRecordType() == GroupFolderData.RecordType.CALENDAR)
			{
				node = new TreeNodeItem(data, data.getColor(), calendarFolderColor, data.getIcon());
				userNode.add(node);
			}
			else if (data.getRecordType() == GroupFolderData.RecordType.TASK)
			{
				node = new TreeNodeItem(data, data.getColor(), taskFolderColor, data.getIcon());
				taskNode.add(node);
			}
			else if (data.getRecordType() == GroupFolderData.RecordType.PROJECT)
			{
				node = new TreeNodeItem(data, data.getColor(), taskFolderColor, data.getIcon());
				projectNode.add(node);
			}

			if (node == null) continue;
			node.setLevel(0);
			nodes.add(node);
		}

		for (GroupFolderData data : this.calendarFolders)
		{
			// Folder code 0 is skipped here because the default folders above already cover it.
			if ((data.getFolderCode() == 0) || (data.getUserCode() != user.getUserCode())) continue;

			TreeNodeItem node = new TreeNodeItem(data, data.getColor(), calendarFolderColor, data.getIcon());
			node.setLevel(0);
			nodes.add(node);

			if (data.getParentCode() == 0) userNode.add(node);
			else subfolders.add(node);
		}

		for (GroupFolderData data : this.taskFolders)
		{
			if ((data.getFolderCode() == 0) || (data.getUserCode() != user.getUserCode())) continue;

			TreeNodeItem node = new TreeNodeItem(data, data.getColor(), taskFolderColor, data.getIcon());
			node.setLevel(0);
			nodes.add(node);

			if (data.getParentCode() == 0) taskNode.add(node);
			else subfolders.add(node);
		}

		for (GroupFolderData data : this.projectFolders)
		{
			if ((data.getFolderCode() == 0) || (data.getUserCode() != user.getUserCode())) continue;

			TreeNodeItem node = new TreeNodeItem(data, data.getColor(), taskFolderColor, data.getIcon());
			node.setLevel(0);
			nodes.add(node);

			if (data.getParentCode() == 0) projectNode.add(node);
			else subfolders.add(node);
		}

		for (TreeNodeItem subNode : (ArrayList<TreeNodeItem>)subfolders)
		{
			// Folders with a parent code are attached only after all nodes exist, so a parent
			// listed later can still be found.
			FolderTree.attachToParent(subNode, nodes, userNode, taskNode, projectNode);
		}

		for (TreeNodeItem node : (ArrayList<TreeNodeItem>)nodes)
		{
			if (!FolderTree.containsFolder(selectedFolders, (GroupFolderData)node.getUserObject()))
			{
				continue;
			}

			node.setChecked(true);
		}

		TreeNodeItem.sortChildren(userNode);

		boolean bTaskActive = this.application.isModuleActive(ApplicationInterface.ModuleType.TASK);
		boolean bProjectActive = this.application.isModuleActive(ApplicationInterface.ModuleType.PROJECT);

		// Task and project groups are added only when that module is active and the group has
		// folders.
		if ((bTaskActive) && (!taskNode.isLeaf()))
		{
			TreeNodeItem.sortChildren(taskNode);
			userNode.add(taskNode);
		}

		if ((bProjectActive) && (!projectNode.isLeaf()))
		{
			TreeNodeItem.sortChildren(projectNode);
			userNode.add(projectNode);
		}

		if (!userNode.isLeaf()) rootNode.add(userNode);
	}

	/**
	 * Syncs the tree check state with the current user. It returns false when it checked and
	 * selected a node itself, which already reloaded the selection, and true when the caller
	 * should refresh.
	 */
	final boolean selectUserNode(boolean isTemporary, boolean ignoreExisting)
	{
		TreeNodeItem selectedNode = (TreeNodeItem)this.folderTree.getLastSelectedPathComponent();
		TreeNodeItem itemToSelect = selectedNode;

		while ((itemToSelect != null) && (!(itemToSelect.getUserObject() instanceof UserInfoData))) itemToSelect = (TreeNodeItem)itemToSelect.getParent();

		// With ignoreExisting set, every node is unselected first; outside temporary mode the node
		// selected before is checked again.
		if (ignoreExisting)
		{
			this.folderTree.setNodeSelected(this.folderTree.getRootNode(), false);

			if ((!isTemporary) && (selectedNode != null))
			{
				selectedNode.setChecked(true);
				this.folderTree.repaint();
			}
		}

		UserInfoData activeUser = null;

		TreeNodeItem root = this.folderTree.getRootNode();
		Enumeration i = root.preorderEnumeration();

		while (i.hasMoreElements())
		{
			TreeNodeItem node = (TreeNodeItem)i.nextElement();

			if ((node.getUserObject() instanceof UserInfoData))
			{
				UserInfoData user = (UserInfoData)node.getUserObject();

				if ((node.isChecked()) && (activeUser == null))
					activeUser = user;
				else if ((isTemporary) && (!node.isChecked()) && (user.getUserCode() == this.currentUser.getUserCode()))
				{
					node.setChecked(true);
					this.folderTree.setSelectionPath(new TreePath(node.getPath()));
					this.folderTree.reloadSelectedItems(true);
					this.folderTree.repaint();
					return false;
				}
			}

		}

		if (this.pendingFolderRefresh)
		{
			i = root.depthFirstEnumeration();

			while (i.hasMoreElements())
			{
				TreeNodeItem node = (TreeNodeItem)i.nextElement();

				if (!(node.getUserObject() instanceof GroupFolderData)) continue;

				// The flag is cleared at the first folder node met, so only one pass looks for the
				// folder just edited.
				this.pendingFolderRefresh = false;

				if ((GroupFolderDialog.currentFolder == null) || (GroupFolderDialog.currentFolder.getRecordType() != GroupFolderData.RecordType.CALENDAR) ||
					(GroupFolderDialog.currentFolder.getFolderCode() != ((GroupFolderData)node.getUserObject()).getFolderCode())) continue;

				node.setChecked(true);
				this.folderTree.setSelectionPath(new TreePath(node.getPath()));
				GroupFolderDialog.currentFolder = null;
				this.folderTree.reloadSelectedItems(true);
				this.folderTree.repaint();
				return false;
			}

		}

		// A checked user node that is not the current user becomes the host panel's selection. An
		// unchecked current user gives way to the first checked user.
		if (itemToSelect != null) if ((itemToSelect.isChecked()) && (((UserInfoData)itemToSelect.getUserObject()).getUserCode() != this.currentUser.getUserCode()))
				this.mainPanel.setSelectedUser((UserInfoData)itemToSelect.getUserObject(), false);
			else if ((!itemToSelect.isChecked()) && (((UserInfoData)itemToSelect.getUserObject()).getUserCode() == this.currentUser.getUserCode()) && (activeUser != null))
			{
				this.mainPanel.setSelectedUser(activeUser, false);
			}
		return true;
	}

	/**
	 * Replaces the selected users, subscriptions and folders. It sends the union of these users
	 * and the other modules' users to the server when that set changes, and drops stale cache
	 * entries.
	 */
	void applyLoadedData(List validSelectedUsers, List validSubscriptions, List validFolders, boolean uncacheItems)
	{
		if (uncacheItems) reloadCache(true);

		UserInfoData[] oldSelectedUsers = this.users;

		if (oldSelectedUsers == null) oldSelectedUsers = new UserInfoData[0];

		ArrayList moduleUserList = new ArrayList();

		for (SearchState state : (Collection<SearchState>)this.moduleSearchStates.values())
		{
			if (state.users == null) continue;

			for (int i = 0; i < state.users.length; i++)
			{
				if (moduleUserList.contains(state.users[i])) continue;

				moduleUserList.add(state.users[i]);
			}
		}

		synchronized (this.stateLock)
		{
			// All three arrays are swapped under stateLock, so readers never see users from one
			// selection and folders from another.
			this.subscribedFolders = ((GroupFolderData[])validSubscriptions.toArray(new GroupFolderData[validSubscriptions.size()]));
			this.users = ((UserInfoData[])validSelectedUsers.toArray(new UserInfoData[validSelectedUsers.size()]));
			this.selectedFolders = ((GroupFolderData[])validFolders.toArray(new GroupFolderData[validFolders.size()]));

			for (int i = 0; i < this.users.length; i++)
			{
				if (moduleUserList.contains(this.users[i])) continue;

				moduleUserList.add(this.users[i]);
			}

		}

		UserInfoData[] users = (UserInfoData[])moduleUserList.toArray(new UserInfoData[moduleUserList.size()]);
		StringBuilder userEntries = new StringBuilder();

		for (int i = 0; i < users.length; i++)
		{
			if (i > 0) userEntries.append(',');

			userEntries.append(users[i].getUserCode());
		}

		// The key is the comma-joined user codes, such as "1,12,40". The server procedure runs
		// only when it differs from the last one sent and the client is online.
		if (!this.lastUserKey.equals(userEntries.toString()))
		{
			this.lastUserKey = userEntries.toString();
			if (!this.globalPool.isWorkingOffline())
			{
				RemoteProcedureInterface proc = this.globalPool.getRemoteProcedure("GV_UpdateActiveModuleUsers_470", 2, null);

				proc.setParamValue(0, (short)1);
				proc.setParamValue(1, this.lastUserKey);
				proc.executeSql(2);
				proc.close();
			}
		}

		this.appointmentCache.removeStaleUsers(users);
		this.appointmentCache.removeStaleFolders(this.subscribedFolders);

		// The per-user cache refresh below runs only when local caching is on.
		if (!this.globalPool.isLocalCachingEnabled()) return;

		for (int i = 0; i < this.users.length; i++)
		{
			boolean newUser = true;
			for (int j = 0; j < oldSelectedUsers.length; j++)
			{
				// Users are compared by reference, so only objects missing from the previous
				// selection count as new and get their caches refreshed.
				if (this.users[i] != oldSelectedUsers[j]) continue;

				newUser = false;
				break;
			}

			if (newUser)
			{
				CalendarQuery.refreshUserCache(this.globalPool, this.users[i].getUserCode());
				UserCacheUpdater.refresh(this.globalPool, this.users[i].getUserCode(), 1);
			}
		}
	}

	/**
	 * Opens the item referenced by another module in an editor, building a placeholder appointment
	 * from the reference, on the selected date at the default start time. False when the owner is
	 * unknown.
	 */
	public boolean openItem(ModuleItemData moduleItem, Runnable callback)
	{
		UserInfoData user = getUser(moduleItem.getOwnerUserCode());

		if (user != null)
		{
			GregorianCalendar startTime = new GregorianCalendar();
			startTime.setTime(getSelectedDate().getTime());
			GregorianCalendar endTime = new GregorianCalendar();
			setDayBounds(startTime, endTime);
			Appointment detail = new Appointment(moduleItem.getTableRefCode(), moduleItem.getOwnerUserCode(), user.getAccessType(),
				"", "", 0, 0, 0, 0, 0, 0, null, null, 0, 0, 0, moduleItem.getFolderCode(), 0, "", "", null);

			createAppointmentView(detail, false, false, false, moduleItem.getOwnerUserCode(), startTime, endTime, null, callback, true);
			return true;
		}
		return false;
	}

	public boolean deleteItems(ModuleItemData[] items, Runnable callback)
	{
		return false;
	}

	/**
	 * Returns a one-element array holding a menu item for menus and popups, or a toolbar button
	 * for toolbars; other types leave the element null. The array is stored by location for later
	 * enabling.
	 */
	public ModuleActionComponentData[] getModuleUILinkItems(ModuleUILinkInterface.ItemType itemType, Object location)
	{
		ModuleActionComponentData[] result = new ModuleActionComponentData[1];

		if ((itemType == ModuleUILinkInterface.ItemType.MENU) || (itemType == ModuleUILinkInterface.ItemType.POPUPMENU))
		{
			ActionMenuItem item = new ActionMenuItem(ActionFactory.createMenuAction("Resources/DayPlanner/LocaleInfo",
				"New_Appointment_for_Contact...", "NewContactLinkAppointmentAction", null));

			result[0] = new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.DEFAULT, -1, item);
		}
		else if (itemType == ModuleUILinkInterface.ItemType.TOOLBAR)
		{
			ToolbarButton item = new ToolbarButton();
			item.setAction(ActionFactory.createAction("Resources/DayPlanner/LocaleInfo", "New_Appointment", "New_Appointment...", "NewContactLinkAppointmentAction",
				null));
			item.setIconKey("Calendar/New");

			result[0] = new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.TOOLBARS, -1, item);
		}

		this.moduleLinkItems.put(location, result);

		return result;
	}

	public void releaseModuleUILinkItems(ModuleUILinkInterface.ItemType itemType, Object location)
	{
		this.moduleLinkItems.remove(location);
	}

	/**
	 * Creates a new appointment with the chosen contacts, starting today at the default start
	 * time. It runs only for a user whose access has 2 in the low four bits, the value given the
	 * full-access icon.
	 */
	public void moduleUILinkActionPerformed(ActionEvent evt, int currentUserCode, Object[] items, Runnable callback)
	{
		if (evt.getActionCommand().equals("NewContactLinkAppointmentAction"))
		{
			UserInfoData currentUser = getUser(currentUserCode);
			if ((currentUser == null) || ((currentUser.getAccessType() & 0xF) != 2)) return;
			Calendar startDate = Calendar.getInstance();
			GregorianCalendar endDate = new GregorianCalendar();
			setDayBounds(startDate, endDate);
			createAppointmentView(null, false, false, true, currentUserCode, startDate, endDate, (ContactInfoData[])items, callback, false);
		}
	}

	/**
	 * Enables the link item only when items are passed and the user's access has 2 in the low four
	 * bits.
	 */
	public void updateModuleUILinkItems(ModuleUILinkInterface.ItemType itemType, Object location, int currentUserCode, Object[] items)
	{
		UserInfoData currentUser = getUser(currentUserCode);
		ModuleActionComponentData[] comps = (ModuleActionComponentData[])this.moduleLinkItems.get(location);
		if (comps != null) comps[0].getComponent().setEnabled((items.length > 0) && (currentUser != null) && ((currentUser.getAccessType() & 0xF) == 2));
	}

	void notifyItemChange(int oldUserCode, int newUserCode, Appointment detail)
	{
		CalendarQuery.notifyChange(this.globalPool, oldUserCode, newUserCode, detail, true);
	}

	/**
	 * With showItem, opens an editor with the contact attached and lets ApplyResultTask handle the
	 * result. Otherwise it builds and saves the record directly, then adds it to the cache and
	 * notifies the owner.
	 */
	public void createContactAppointment(int ownerUserCode, int currentUserCode, int contactId, String searchTxt, String linkType, int linkedId, Calendar startDate, Calendar endDate, Reminder reminder,
		Recurrence converssion, boolean showItem)
	{
		if (showItem)
		{
			AppointmentView pnl = createAppointmentView(null, true, false, true, currentUserCode, startDate, endDate, new ContactInfoData[]{new ContactInfoData(contactId, currentUserCode, 0, 0, searchTxt)}, null, false);
			ApplyResultTask task = new ApplyResultTask(this, pnl, ownerUserCode);
			pnl.setLink(16, linkType, linkedId, converssion, reminder);
			pnl.setCallback(task);
		}
		else
		{
			AppointmentBaseObject app = new AppointmentBaseObject(this.application);
			AppointmentRecord item = app.core;
			app.organizer = reminder;
			app.status = converssion;
			item.userCode = currentUserCode;
			item.description = linkType;
			item.location = "";

			item.status = 16;
			item.startDate = startDate.getTime();
			item.dueDate = endDate.getTime();
			item.priority = 1;
			item.category = linkedId;
			item.createdUserCode = this.globalPool.getUserIDCode();

			if (CalendarQuery.save(this.globalPool, app, true))
			{
				// sourceType 2 is set on the converted item before saveItem stores and broadcasts
				// it.
				Appointment detail = app.toTransfer(this);
				detail.sourceType = 2;

				saveItem(detail, true, true);
				notifyItemChange(0, ownerUserCode, detail);
			}
		}
	}

	/**
	 * Called when the app is restored. If the day of month has changed, a view still on the old
	 * today jumps to the new today, and any other view just refreshes. Otherwise, if showing, the
	 * host panel gets a shown event.
	 */
	public void onWakeupFromSystray()
	{
		Calendar today = Calendar.getInstance();

		if (today.get(Calendar.DATE) != this.today.get(Calendar.DATE))
		{
			if (Utils.isSameDay(this.selectedDate, this.today))
			{
				reload();
			}
			else
			{
				this.today = today;
				refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
			}

		}
		else if (isShowing()) this.mainPanel.componentShown(new ComponentEvent(this.mainPanel, 102));
	}

	public ModuleActionComponentsInterface getModuleActionComponentsInterface()
	{
		return this.actionBar;
	}

	public String getTitle()
	{
		return LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Day_Planner");
	}

	/**
	 * Tab and medium use the tab icon, the special view uses its own icon, dual, mini and large
	 * use that icon scaled to 32 by 32, and everything else uses the small icon.
	 */
	public ImageIcon getModuleIcon(PluggableModulePanelInterface.IconType iconType)
	{
		if ((iconType == PluggableModulePanelInterface.IconType.TABVIEW) || (iconType == PluggableModulePanelInterface.IconType.MEDIUM)) return IconLoader.getIcon("TabViewCalendarIcon");

		if (iconType == PluggableModulePanelInterface.IconType.SPCIALVIEW) return IconLoader.getIcon("SpecialViewCalendarIcon");

		if ((iconType == PluggableModulePanelInterface.IconType.DUALVIEW) || (iconType == PluggableModulePanelInterface.IconType.MINIVIEW) ||
			(iconType == PluggableModulePanelInterface.IconType.LARGE))
		{
			return IconScaler.scale(IconLoader.getIcon("SpecialViewCalendarIcon"), 32, 32, true);
		}

		return IconLoader.getIcon("SmallCalendarIcon");
	}

	public PluggableModulePanelInterface getModulePanel()
	{
		return this;
	}

	public JPanel getPanel()
	{
		return this.mainPanel;
	}

	public ComponentListener getPanelListener()
	{
		return this.mainPanel;
	}

	public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType interfaceCode)
	{
		return null;
	}

	public void uninstallModule()
	{
	}

	public boolean canCloseAndExit()
	{
		return true;
	}

	public JPanel[] getDashboardPanels(boolean showDualView)
	{
		return new JPanel[] { this.dashboardPanel };
	}

	/**
	 * Only the first item is used. It becomes a placeholder appointment printed through a detail
	 * panel with fresh properties. Null when its owner is unknown.
	 */
	public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items)
	{
		UserInfoData user = getUser(items[0].getOwnerUserCode());

		if (user != null)
		{
			Appointment detail = new Appointment(items[0].getTableRefCode(), items[0].getOwnerUserCode(), user.getAccessType(),
				items[0].getLinkType(), items[0].getFolderCode());

			PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
			Properties envProps = new Properties();
			CalendarDetailPrintPanel dayViewPanel = new CalendarDetailPrintPanel(this.application, envProps, this.userPrefs,
				getUserList(), null, null, null, this, Calendar.getInstance(), 5, new Appointment[] { detail },
				true, true);

			panels[0] = dayViewPanel;
			return panels;
		}

		return null;
	}

	public void prepareForOfflineOnline(boolean isGoingOffline)
	{
	}

	public void onWorkingOfflineOnline(boolean isGoingOffline)
	{
		if (isGoingOffline) this.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.RECONNECTNOTIFY, null);
	}

	/**
	 * Writes one property value of the item in the background through EntryUpdateEdit;
	 * propertyType picks which property, as the action handlers show.
	 */
	public void setStatus(Appointment detail, String customValue, int propertyType)
	{
		if (!(detail instanceof Appointment))
		{
			ModuleItemInterface[] handlers = this.application.getModuleItemHandlers(detail.getSlotType());
			for (int i = 0; i < handlers.length; i++)
			{
				if (!(handlers[i] instanceof CalendarItemHandler)) continue;
				((CalendarItemHandler)handlers[i]).handleItemsWithValues(new Appointment[] { detail }, DialogUtils.getFrameForComponent(this),
					new String[] { customValue }, propertyType);
			}
			return;
		}

		this.application.getThreadPool().invokeInBackground(new EntryUpdateEdit(this, (Appointment)detail, customValue, propertyType, true));
	}
}
