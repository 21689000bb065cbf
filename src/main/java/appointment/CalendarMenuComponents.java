/*
 * Builds and maintains the calendar module's menus, toolbar buttons and quick-link panel, and
 * wires nearly every item to an action on the CalendarPanel2 controller or its view mode object.
 * setupMainMenuItems and setupToolbarItems do their work only in PHASE1. They create the
 * components, keep references to them in fields, and return ModuleActionComponentData lists that
 * tell the host which parent each piece belongs to (menubar, View, Go or main toolbar). Later
 * calls such as createPopupMenu, updateUIMainMenu, updateToolbarEnablement and selectTimeSlot read
 * the active appointment, the controller's view type and the shared UserPreferences to enable,
 * hide or select those stored components, so they must run only after the matching setup call.
 * Several menus are read back by fixed child positions, so the order they are built in and the
 * index lookups must change together.
 */
package appointment;

import static com.uvc.data.CategoryData.ViewType.CALENDAR;
import static com.uvc.module.ModuleActionComponentsInterface.LoadingPhase.PHASE1;
import static com.uvc.module.ModuleActionComponentsInterface.ParentType.DEFAULT;
import static com.uvc.module.ModuleActionComponentsInterface.ParentType.GO;
import static com.uvc.module.ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR;
import static com.uvc.module.ModuleActionComponentsInterface.ParentType.MENUBAR;
import static com.uvc.module.ModuleActionComponentsInterface.ParentType.VIEW;

import com.uvc.UserSession;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.ui.ActionButton;
import com.uvc.ui.ActionCheckBoxItem;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenu;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.ActionRadioItem;
import com.uvc.ui.ActionSeparator;
import com.uvc.ui.ActionSubMenu;
import com.uvc.ui.BaseToggleButton;
import com.uvc.ui.LinkPanel;
import com.uvc.ui.MiniCalendar;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.ToolbarToggleButton;
import com.uvc.ui.link.IconLinkButton;
import com.uvc.ui.link.LinkStyle;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.utils.SystemUtils;

import common.CategoryToolbarButton;
import common.UserPreferences;
import appointment.Appointment;
import locale.DateFormats;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Implements the host's module component contract and registers itself as the update listener of
 * several submenus it builds, so those submenus are refreshed by this object.
 */
public final class CalendarMenuComponents implements ModuleActionComponentsInterface {

	/**
	 * Right-click menu for appointments, returned by createPopupMenu; it stays null until
	 * setupMainMenuItems runs for PHASE1, which is what updateTexts and applyOrientation test
	 * before touching it.
	 */
	private ActionMenu contextMenu;
	/**
	 * Popup for the time grid, holding the new-item actions, six time-division radios, the
	 * fit-to-window checkbox and time zones; it is null until PHASE1 setup.
	 */
	ActionMenu timeMenu;

	ActionSubMenu taskViewMenu;
	/**
	 * Context-menu submenus that carry the shared MoveToFolderMenuListener and
	 * DuplicateMenuListener; the same listener instances are also attached to moveToMenuMain and
	 * copyToMenuMain.
	 */
	private ActionSubMenu moveToMenu;
	private ActionSubMenu copyToMenu;
	/**
	 * The radio children of these three submenus are looked up by position. showTimeAsMenu is
	 * indexed by the appointment's kind, categoryTypeMenu by its color, and statusMenu by bits 8
	 * to 10 of its flags, both when texts are refreshed and when the popup is shown.
	 */
	ActionSubMenu showTimeAsMenu;
	ActionSubMenu categoryTypeMenu;
	ActionSubMenu statusMenu;
	ActionCheckBoxItem privateItem;

	private ActionMenuItem newAppointmentItem;
	private ActionMenuItem newEventItem;
	private ActionMenuItem newGroupItem;

	private ActionMenuItem openItem;
	private ActionMenuItem deleteItem;
	private ActionMenuItem categoriesItem;
	private ActionMenuItem forwardItem;
	private ActionMenuItem printItem;

	private ActionMenuItem inviteesItem;

	private ActionMenuItem timeNewAppointmentItem;
	private ActionMenuItem timeNewEventItem;
	private ActionMenuItem timeNewGroupItem;

	/**
	 * Time-division radios of timeMenu, kept in one ButtonGroup so that selecting one clears the
	 * others; selectTimeSlot picks among them.
	 */
	ActionRadioItem sixtyMinutesItem;
	ActionRadioItem thirtyMinutesItem;
	ActionRadioItem fifteenMinutesItem;
	ActionRadioItem tenMinutesItem;
	ActionRadioItem sixMinutesItem;
	ActionRadioItem fiveMinutesItem;
	/**
	 * Fit-to-window checkbox of timeMenu, selected by selectTimeSlot when its viewType argument is
	 * 0.
	 */
	ActionCheckBoxItem fitWindowItem;
	private ActionMenuItem timeZonesItem;

	/**
	 * Items of taskViewMenu, the submenu placed in viewMenuHost's popup: four radios, a separator,
	 * then three checkboxes, the layout that updateViewMenuSelection reads by index.
	 */
	private ActionRadioItem showTasksOnStartItem;
	private ActionRadioItem showTasksOnDueItem;
	private ActionRadioItem showTasksStartAndDueItem;
	private ActionRadioItem spanTasksItem;
	private ActionCheckBoxItem showTasksSevenDaysItem;
	private ActionCheckBoxItem showStartOnlyIfNoDueItem;
	private ActionCheckBoxItem showCompletedTasksItem;

	private ActionMenuItem subscriptionsItem;
	private ActionMenuItem newFolderItem;
	ActionMenuItem editFolderItem;
	ActionMenuItem deleteFolderItem;
	private ActionMenuItem setupFoldersItem;
	private ActionMenuItem changeColorsItem;
	private ActionMenuItem refreshItem;

	// main menu
	private ActionSubMenu dayPlannerMenu;
	/**
	 * Main-menu copies of the move and copy submenus. A Swing component can have only one parent,
	 * so the context-menu instances cannot also sit in dayPlannerMenu.
	 */
	private ActionSubMenu moveToMenuMain;
	private ActionSubMenu copyToMenuMain;
	/**
	 * View-menu submenus whose contents updateUIMainMenu delegates to the controller's filter
	 * panel table header; they are enabled only while findToggle is selected.
	 */
	private ActionSubMenu headersMenu;
	private ActionSubMenu sortByMenu;
	private ActionSubMenu taskViewOptionsMenu;
	/**
	 * View-menu submenu of time divisions, built separately from timeMenu's radios, with children
	 * read by updateTimeDivisionSelection.
	 */
	private ActionSubMenu timeDivisionMenu;

	/**
	 * View-menu toggles: searchBarToggle mirrors findToggle's state, and showHiddenDaysToggle
	 * sends its action to the controller's view mode object rather than to the controller.
	 */
	private ActionCheckBoxItem searchBarToggle;
	private ActionCheckBoxItem showHiddenDaysToggle;
	/**
	 * updateUIMainMenu selects these radios from controller.getViewType(): 0 selects day, 1 week
	 * and 2 month.
	 */
	private ActionRadioItem dayViewItem;
	private ActionRadioItem weekViewItem;
	private ActionRadioItem monthViewItem;

	private ActionRadioItem dayByUserItem; // null when sandbox restricted

	/**
	 * Toolbar buttons from setupToolbarItems; updateToolbarEnablement enables open, delete and
	 * forward from the active appointment.
	 */
	private ActionButton newAppointmentToolbarButton;
	private ActionButton openToolbarButton;
	private ActionButton deleteToolbarButton;

	/**
	 * Toolbar button built with both the CategoryAction and CategoryTypeAction commands on the
	 * controller; it is enabled only for a writable appointment.
	 */
	CategoryToolbarButton categoriesToolbarButton;

	private ActionButton forwardToolbarButton;
	private ActionButton printToolbarButton;
	/**
	 * Find toggle created in setupToolbarItems. updateUIMainMenu reads its state for the VIEW
	 * refresh, so the toolbar setup must have run before that refresh.
	 */
	BaseToggleButton findToggle;

	/**
	 * Target of most actions created here; it also supplies the active appointment, the view type,
	 * the view mode object, the filter panel and the header panel.
	 */
	CalendarPanel2 controller;
	/**
	 * Preference object from the session. It is read each time a menu is refreshed, so selections
	 * follow changes other code makes to it, and updateViewMenuSelection also writes taskViewMode
	 * back to it.
	 */
	private UserPreferences userPrefs;
	private UserSession session;

	/**
	 * Its popup menu receives the task view submenu and the folder items in setupMainMenuItems.
	 */
	private CalendarTree viewMenuHost;

	/**
	 * Stores the collaborators only, and no components exist until the setup methods run. The
	 * session's preference data is cast to UserPreferences, so any other object type there fails
	 * with ClassCastException at construction.
	 */
	CalendarMenuComponents(CalendarPanel2 controller,
			CalendarTree viewMenuHost, UserSession session) {
		this.controller = controller;
		this.session = session;
		this.viewMenuHost = viewMenuHost;

		this.userPrefs = (UserPreferences) session.getUserPreferenceData();
	}

	/**
	 * Reapplies localized texts after a language change. The radio labels come from DateFormats
	 * string arrays rather than resource keys, so they are set by hand before
	 * updateComponentTreeUI refreshes each menu tree. Menus not yet built are skipped.
	 */
	public void updateTexts() {
		if (contextMenu != null) {
			// handle ShowTimeAs in day planner
			String[] showTimeAsText = DateFormats.getStringArray("ShowTimeAsText");
			// Child i matches string i because setupMainMenuItems added one radio per string in
			// the same order.
			for (int i = 0; i < showTimeAsText.length; i++) {
				ActionRadioItem item = ((ActionRadioItem) showTimeAsMenu
						.getMenuComponent(i));
				item.setText(showTimeAsText[i]);
			}

			// handle Appointment Category Types in day planner
			String[] categoryText = DateFormats
					.getStringArray("AppointmentCategoryText");
			for (int i = 0; i < categoryText.length; i++) {
				ActionRadioItem item = ((ActionRadioItem) categoryTypeMenu
						.getMenuComponent(i));
				item.setText(categoryText[i]);
			}

			// handle Appointment Status in day planner
			String[] statusText = DateFormats.getStringArray("AppointmentStatusText");
			for (int i = 0; i < statusText.length; i++) {
				// Empty status strings got no radio at build time, so they are skipped here as
				// well.
				if (statusText[i].length() != 0) {
					ActionRadioItem item = ((ActionRadioItem) statusMenu
							.getMenuComponent(i));
					item.setText(statusText[i]);
				}
			}

			SwingUtilities.updateComponentTreeUI(contextMenu);
		}

		if (timeMenu != null)
			SwingUtilities.updateComponentTreeUI(timeMenu);
	}

	/**
	 * Applies left-to-right or right-to-left orientation to both popups and all their children; it
	 * does nothing before PHASE1 setup.
	 */
	public void applyOrientation(ComponentOrientation o) {
		if (contextMenu != null)
			contextMenu.applyComponentOrientation(o);
		if (timeMenu != null)
			timeMenu.applyComponentOrientation(o);
	}

	/**
	 * Prepares and returns the single shared context menu for the given appointment, or for null
	 * when no appointment is targeted. The same instance is returned each time, so every call
	 * rewrites its enabled, visible and selected state. It needs setupMainMenuItems(PHASE1) first,
	 * because each item touched here is a field set there.
	 */
	public JPopupMenu createPopupMenu(Appointment activeAppointment) {
		// enable menu items as necessary
		deleteItem.setEnabled(activeAppointment != null
				&& !activeAppointment.isReadOnly());
		// Rules used here: delete, categories, move and the radio submenus need a writable
		// appointment, and open and forward need an unrestricted one. Invitees also needs the
		// global pool to be online, and forward also needs a session that is not sandbox
		// restricted.
		openItem.setEnabled(activeAppointment != null
				&& !activeAppointment.isRestricted());
		inviteesItem
				.setEnabled(!session.getGlobalPool().isWorkingOffline()
						&& activeAppointment != null
						&& !activeAppointment.isReadOnly()
						&& activeAppointment instanceof Appointment);
		categoriesItem.setEnabled(activeAppointment != null
				&& !activeAppointment.isReadOnly());
		forwardItem.setEnabled(activeAppointment != null
				&& !session.isSandboxRestricted()
				&& !activeAppointment.isRestricted()
				&& !activeAppointment.isRestricted()
				&& activeAppointment instanceof Appointment);

		// The platform setting decides whether unavailable move, copy and radio submenus stay
		// visible but disabled, or are hidden outright. Copy only needs an appointment, even a
		// read-only one.
		if (SystemUtils.keepDisabledItemsVisible()) { // enable/disable move, copy...
			moveToMenu.setEnabled(activeAppointment != null
					&& !activeAppointment.isReadOnly());
			copyToMenu.setEnabled(activeAppointment != null);
			showTimeAsMenu
					.setEnabled(activeAppointment != null
							&& !activeAppointment.isReadOnly()
							&& activeAppointment instanceof Appointment);
			categoryTypeMenu
					.setEnabled(activeAppointment != null
							&& !activeAppointment.isReadOnly()
							&& activeAppointment instanceof Appointment);
			statusMenu
					.setEnabled(activeAppointment != null
							&& !activeAppointment.isReadOnly()
							&& activeAppointment instanceof Appointment);
		} else { // hide move, copy...
			moveToMenu.setVisible(activeAppointment != null
					&& !activeAppointment.isReadOnly());
			copyToMenu.setVisible(activeAppointment != null);
			showTimeAsMenu.setVisible(activeAppointment != null
					&& !activeAppointment.isReadOnly()
					&& activeAppointment instanceof Appointment);
			categoryTypeMenu.setVisible(activeAppointment != null
					&& !activeAppointment.isReadOnly()
					&& activeAppointment instanceof Appointment);
			statusMenu.setVisible(activeAppointment != null
					&& !activeAppointment.isReadOnly()
					&& activeAppointment instanceof Appointment);
		}

		// Private is always a visible item, so it is only enabled or disabled, never hidden.
		privateItem.setEnabled(activeAppointment != null
				&& !activeAppointment.isReadOnly()
				&& activeAppointment instanceof Appointment);

		// set selected radio box
		if (activeAppointment != null) {
			// Bit 0 of options drives the Private checkbox; for example, options 3 checks it and
			// options 2 clears it.
			privateItem.setSelected((activeAppointment.options & 1) != 0);
			// A radio is selected only when its index exists, so an out-of-range kind, color or
			// status leaves the group's previous selection in place. For example, kind 2 with
			// three Show-As radios selects the third.
			if (showTimeAsMenu.getMenuComponentCount() > activeAppointment
					.getKind())
				((ActionRadioItem) showTimeAsMenu
						.getMenuComponent(activeAppointment.getKind()))
						.setSelected(true);
			if (categoryTypeMenu.getMenuComponentCount() > activeAppointment.color)
				((ActionRadioItem) categoryTypeMenu
						.getMenuComponent(activeAppointment.color))
						.setSelected(true);
			// The status index is the three bits 8 to 10 of flags, giving a value from 0 to 7; for
			// example, flags 0x0512 gives (0x0512 >> 8) & 7 = 5.
			int statusIndex = (activeAppointment.flags >> 8) & 7;
			if (statusMenu.getMenuComponentCount() > statusIndex)
				((ActionRadioItem) statusMenu.getMenuComponent(statusIndex))
						.setSelected(true);
		} else
			privateItem.setSelected(false);

		return contextMenu;
	}

	/**
	 * Builds every menu component for the module in PHASE1 and returns null for any other phase,
	 * and each PHASE1 call replaces the stored fields with new components. The returned list holds
	 * the pieces the host places in the menubar, View and Go menus. The context menu, the time
	 * menu and the additions to viewMenuHost's popup are kept only in this object.
	 */
	public List setupMainMenuItems(LoadingPhase loadingPhase) {
		ArrayList modulesMenuData;

		if (loadingPhase != PHASE1)
			return null;

		// One listener of each kind is shared by the context-menu and main-menu move and copy
		// submenus.
		MoveToFolderMenuListener moveTo = new MoveToFolderMenuListener(this);
		DuplicateMenuListener copyTo = new DuplicateMenuListener(this);

		// context menu
		contextMenu = new ActionMenu();
		timeMenu = new ActionMenu();

		newAppointmentItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Appointment",
				"New_Appointment...", "NewAction", controller, true, false,
				false), true);
		openItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Open", "Open...",
				"OpenAction", controller), true);
		deleteItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Delete", "Delete...",
				"DeleteAction", controller), true);
		inviteesItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo",
				"Invitees/Acceptance_Status...",
				"ViewUserApprovalAction", controller));
		newEventItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Event...",
				"NewEventAction", controller));
		newGroupItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Group_Meeting...",
				"NewGroupMeetingAction", controller));
		printItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Print", "Print...",
				"PrintAction", controller), true);
		categoriesItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Categories",
				"Categories...", "CategoryAction", controller, true, false,
				false), true);
		forwardItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Forward_via_e-mail",
				"Forward_via_e-mail...", "ForwardICSAction", controller),
				true);

		privateItem = new ActionCheckBoxItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Private", "PrivateAction",
				controller));
		// Move and copy submenus start empty here and have their listeners attached right away.
		moveToMenu = new ActionSubMenu("Resources/LocaleInfo", "Move_to",
				"MoveAction", false);
		moveToMenu.addMenuListener(moveTo);
		copyToMenu = new ActionSubMenu("Resources/LocaleInfo", "Copy_to",
				"CopyAction", false);
		copyToMenu.addMenuListener(copyTo);
		showTimeAsMenu = new ActionSubMenu("Resources/DayPlanner/LocaleInfo",
				"Show_Space_As", null, false);
		categoryTypeMenu = new ActionSubMenu("Resources/DayPlanner/LocaleInfo",
				"CategoryType", null, false);
		statusMenu = new ActionSubMenu("Resources/MainPackage/LocaleInfo",
				"Status", null, false);

		// handle ShowTimeAs in day planner
		ButtonGroup showTimeAsGroup = new ButtonGroup();
		ActionRadioItem radio;
		// One radio is created per localized string, in array order, so that the child index
		// equals the value the appointment stores. Each ButtonGroup keeps at most one of its
		// radios selected.
		String[] showTimeAsText = DateFormats.getStringArray("ShowTimeAsText");
		for (int i = 0; i < showTimeAsText.length; i++) {
			radio = new ActionRadioItem(ActionFactory.createAction(null, null,
					"ShowTimeAsAction", controller));
			radio.setText(showTimeAsText[i]);
			showTimeAsGroup.add(radio);
			showTimeAsMenu.add(radio);
		}

		// handle Appointment Category Types in day planner
		ButtonGroup catTypeGroup = new ButtonGroup();
		String[] categoryText = DateFormats
				.getStringArray("AppointmentCategoryText");
		for (int i = 0; i < categoryText.length; i++) {
			radio = new ActionRadioItem(ActionFactory.createAction(null, null,
					"CategoryTypeAction", controller));
			radio.setText(categoryText[i]);
			catTypeGroup.add(radio);
			categoryTypeMenu.add(radio);
		}

		// handle Appointment Status in day planner
		ButtonGroup statusGroup = new ButtonGroup();
		String[] statusText = DateFormats.getStringArray("AppointmentStatusText");
		for (int i = 0; i < statusText.length; i++) {
			// Empty status strings produce no radio.
			if (statusText[i].length() != 0) {
				radio = new ActionRadioItem(ActionFactory
						.createAction(null, null, "StatusAction", controller));
				radio.setText(statusText[i]);
				statusGroup.add(radio);
				statusMenu.add(radio);
			}
		}

		// show items in context menu for day planner
		contextMenu.add(newAppointmentItem);
		contextMenu.add(newEventItem);
		contextMenu.add(newGroupItem);
		contextMenu.add(openItem);
		contextMenu.add(deleteItem);

		// The context menu groups create, open and delete first, then move, copy and the
		// appointment properties, then categories and invitees, then forward and print.
		contextMenu.add(new ActionSeparator());
		contextMenu.add(moveToMenu);
		contextMenu.add(copyToMenu);
		contextMenu.add(privateItem);
		contextMenu.add(showTimeAsMenu);
		contextMenu.add(categoryTypeMenu);
		contextMenu.add(statusMenu);

		contextMenu.add(new ActionSeparator());
		contextMenu.add(categoriesItem);
		contextMenu.add(inviteesItem);

		contextMenu.add(new ActionSeparator());
		contextMenu.add(forwardItem);
		contextMenu.add(printItem);

		// day planner
		timeNewAppointmentItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Appointment",
				"New_Appointment...",
				"NewAction", controller, true, false, false), true);
		timeNewEventItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Event...",
				"NewEventAction", controller));
		timeNewGroupItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Group_Meeting...",
				"NewGroupMeetingAction", controller));

		// The number after TimeAction in each command is the value selectTimeSlot compares
		// against, so an item's command and its branch there must agree.
		sixtyMinutesItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "60_Minutes", "TimeAction1",
				controller));
		thirtyMinutesItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "30_Minutes", "TimeAction2",
				controller));
		fifteenMinutesItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "15_Minutes", "TimeAction4",
				controller));
		tenMinutesItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "10_Minutes", "TimeAction6",
				controller));
		sixMinutesItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "6_Minutes",
				"TimeAction10", controller));
		fiveMinutesItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "5_Minutes",
				"TimeAction12", controller));

		fitWindowItem = new ActionCheckBoxItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "FitCalendarWindow",
				"FitWindowAction", controller));

		timeZonesItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Time_Zones...",
				"TimeZoneAction", controller));

		// The six time radios share one group, so selecting one clears the others.
		ButtonGroup timeGroup = new ButtonGroup();
		timeGroup.add(sixtyMinutesItem);
		timeGroup.add(thirtyMinutesItem);
		timeGroup.add(fifteenMinutesItem);
		timeGroup.add(tenMinutesItem);
		timeGroup.add(sixMinutesItem);
		timeGroup.add(fiveMinutesItem);

		// The time popup holds new items, separator, six radios, separator, fit-to-window,
		// separator and time zones, in that order.
		timeMenu.add(timeNewAppointmentItem);
		timeMenu.add(timeNewEventItem);
		timeMenu.add(timeNewGroupItem);
		timeMenu.add(new ActionSeparator());
		timeMenu.add(sixtyMinutesItem);
		timeMenu.add(thirtyMinutesItem);
		timeMenu.add(fifteenMinutesItem);
		timeMenu.add(tenMinutesItem);
		timeMenu.add(sixMinutesItem);
		timeMenu.add(fiveMinutesItem);
		timeMenu.add(new ActionSeparator());
		timeMenu.add(fitWindowItem);
		timeMenu.add(new ActionSeparator());
		timeMenu.add(timeZonesItem);

		// day planner view menu
		taskViewMenu = new ActionSubMenu("Resources/DayPlanner/LocaleInfo",
				"Task_View_Options", null, false);
		// updateUIMainMenu sends this submenu to updateViewMenuSelection when it is the source,
		// which is why this object is registered on it.
		taskViewMenu.setUpdateListener(this);

		// All seven task view items carry the same ShowTaskAction command on the controller.
		showTasksOnStartItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo",
				"Show_Tasks_Only_on_Start_Date", "ShowTaskAction", controller));
		showTasksOnDueItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo",
				"Show_Tasks_Only_on_Due_Date", "ShowTaskAction", controller));
		showTasksStartAndDueItem = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo",
				"Show_Tasks_on_Start_Date_and_Due_Date", "ShowTaskAction",
				controller));
		spanTasksItem = new ActionRadioItem(
				ActionFactory.createBasicAction("Resources/DayPlanner/LocaleInfo",
						"Span_Tasks_between_Start_Date_and_Due_Date",
						"ShowTaskAction", controller));
		showTasksSevenDaysItem = new ActionCheckBoxItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo",
				"Start_Showing_Tasks_7_Days_Before", "ShowTaskAction",
				controller));
		showStartOnlyIfNoDueItem = new ActionCheckBoxItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo",
				"If_Task_has_no_Due_Date_Show_Only_on_Start_Date",
				"ShowTaskAction", controller));
		showCompletedTasksItem = new ActionCheckBoxItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "Show_Completed_Tasks",
				"ShowTaskAction", controller));

		newFolderItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Calendar_Folder...",
				"NewFolderAction", controller));
		editFolderItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Edit_Calendar_Folder...",
				"EditFolderAction", controller));
		deleteFolderItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Delete_Calendar_Folder...",
				"DeleteFolderAction", controller));
		subscriptionsItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo",
				"Setup_Calendar_Subscriptions...", "SubscriptionAction",
				controller));
		setupFoldersItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Setup_Calendar_Folders...",
				"FolderAction", controller));
		changeColorsItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Change_Colors...",
				"ChangeColorsAction", controller));
		refreshItem = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Refresh", "RefreshAction",
				controller));

		// task view options
		ButtonGroup taskViewGroup = new ButtonGroup();
		// Only the four mode radios are grouped; the three checkboxes toggle on their own.
		taskViewGroup.add(showTasksOnStartItem);
		taskViewGroup.add(showTasksOnDueItem);
		taskViewGroup.add(showTasksStartAndDueItem);
		taskViewGroup.add(spanTasksItem);
		// This order puts the radios at 0 to 3, the separator at 4 and the checkboxes at 5 to 7,
		// as updateViewMenuSelection expects.
		taskViewMenu.add(showTasksOnStartItem);
		taskViewMenu.add(showTasksOnDueItem);
		taskViewMenu.add(showTasksStartAndDueItem);
		taskViewMenu.add(spanTasksItem);
		taskViewMenu.add(new ActionSeparator());
		taskViewMenu.add(showTasksSevenDaysItem);
		taskViewMenu.add(showStartOnlyIfNoDueItem);
		taskViewMenu.add(showCompletedTasksItem);

		// view menu
		ActionMenu viewMenu = viewMenuHost.getPopupMenu();

		// These items go into the tree host's own popup and are not returned to the host, so they
		// stay out of the main menubar.
		viewMenu.add(new ActionSeparator());
		viewMenu.add(taskViewMenu);
		viewMenu.add(new ActionSeparator());
		viewMenu.add(newFolderItem);
		viewMenu.add(editFolderItem);
		viewMenu.add(deleteFolderItem);
		viewMenu.add(new ActionSeparator());
		viewMenu.add(subscriptionsItem);
		viewMenu.add(setupFoldersItem);
		viewMenu.add(changeColorsItem);
		viewMenu.add(new ActionSeparator());
		viewMenu.add(refreshItem);

		// Each entry pairs a parent type and the value -1 with the component; entries are added in
		// the order the View items should read.
		modulesMenuData = new ArrayList<>();
		// top level menu for day planner
		dayPlannerMenu = new ActionSubMenu("Resources/DayPlanner/LocaleInfo",
				"Day_Planner", "DayPlannerMenuAction", true);
		// The day planner menu goes into the list before it has children; it is filled at the end
		// of this method, and the list holds the same object, so the filling still reaches the
		// host.
		modulesMenuData.add(new ModuleActionComponentData(MENUBAR, -1,
				dayPlannerMenu));
		dayPlannerMenu.setUpdateListener(this);

		// View menu
		headersMenu = new ActionSubMenu("Resources/LocaleInfo", "Headers",
				"HeadersAction", false);
		// Headers and Sort by get this object as update listener so that updateUIMainMenu can fill
		// them through the table header.
		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1, headersMenu));
		headersMenu.setUpdateListener(this);

		sortByMenu = new ActionSubMenu("Resources/LocaleInfo", "Sort_by",
				"SortByMenuAction", false);
		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1, sortByMenu));
		sortByMenu.setUpdateListener(this);

		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				new ActionSeparator()));

		// The search bar item uses the same FindToggleButtonAction command as the toolbar find
		// toggle, and its selection is copied from findToggle on each VIEW refresh.
		searchBarToggle = new ActionCheckBoxItem(ActionFactory.createAction(
				"Resources/LocaleInfo", "Search_Bar", "Search_Bar",
				"FindToggleButtonAction", controller, true, false, false));
		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				searchBarToggle));

		// The action targets the view mode object, so toggling it does not pass through the
		// controller.
		showHiddenDaysToggle = new ActionCheckBoxItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "Show_Hidden_Days",
				"ShowFullWeekAction", controller.getViewMode()));
		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				showHiddenDaysToggle));

		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				new ActionSeparator()));

		// View-type radios use distinct ShowAction commands, and their selection is rebuilt from
		// the controller's view type on each VIEW refresh.
		dayViewItem = new ActionRadioItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Day", "ShowAction",
				controller));
		weekViewItem = new ActionRadioItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Week", "ShowAction2",
				controller));
		monthViewItem = new ActionRadioItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Month", "ShowAction3",
				controller));

		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				dayViewItem));
		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				weekViewItem));
		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				monthViewItem));

		// only when not sandbox restricted
		if (!session.isSandboxRestricted()) {
			// Only created for sessions that are not sandbox restricted, so updateUIMainMenu
			// checks the field before selecting it.
			dayByUserItem = new ActionRadioItem(ActionFactory.createAction(
					"Resources/DayPlanner/LocaleInfo", "Day_By_User",
					"ShowAction4", controller));
			modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
					dayByUserItem));
		}

		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				new ActionSeparator()));

		// The time-division submenu is enabled by updateUIMainMenu only for view types 0, 1 and 3.
		timeDivisionMenu = new ActionSubMenu("Resources/DayPlanner/LocaleInfo",
				"Time_Division", null, false);
		timeDivisionMenu.setUpdateListener(this);
		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				timeDivisionMenu));

		// New instances and a new ButtonGroup are used here because timeMenu already owns the
		// first set; they reuse the same TimeAction commands.
		ButtonGroup timeGroup2 = new ButtonGroup();

		ActionRadioItem sixtyMinute = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "60_Minutes",
				"TimeAction1", controller));
		timeDivisionMenu.add(sixtyMinute);
		timeGroup2.add(sixtyMinute);

		ActionRadioItem thirtyMinute = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "30_Minutes",
				"TimeAction2", controller));
		timeDivisionMenu.add(thirtyMinute);
		timeGroup2.add(thirtyMinute);

		ActionRadioItem fifteenMinute = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "15_Minutes",
				"TimeAction4", controller));
		timeDivisionMenu.add(fifteenMinute);
		timeGroup2.add(fifteenMinute);

		ActionRadioItem tenMinute = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "10_Minutes",
				"TimeAction6", controller));
		timeDivisionMenu.add(tenMinute);
		timeGroup2.add(tenMinute);

		ActionRadioItem sixMinute = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "6_Minutes",
				"TimeAction10", controller));
		timeDivisionMenu.add(sixMinute);
		timeGroup2.add(sixMinute);

		ActionRadioItem fiveMinute = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo", "5_Minutes",
				"TimeAction12", controller));
		timeDivisionMenu.add(fiveMinute);
		timeGroup2.add(fiveMinute);

		// Added after the separator, this checkbox lands at index 7, the position
		// updateTimeDivisionSelection reads.
		ActionCheckBoxItem fitToWindow = new ActionCheckBoxItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "FitCalendarWindow",
				"FitWindowAction", controller));
		timeDivisionMenu.add(new ActionSeparator());
		timeDivisionMenu.add(fitToWindow);

		// This is a second task view submenu with the same layout as taskViewMenu, needed because
		// the first one already sits in viewMenuHost's popup.
		taskViewOptionsMenu = new ActionSubMenu(
				"Resources/DayPlanner/LocaleInfo", "Task_View_Options", null,
				false);
		taskViewOptionsMenu.setUpdateListener(this);
		modulesMenuData.add(new ModuleActionComponentData(VIEW, -1,
				taskViewOptionsMenu));

		// add Task View Options
		ButtonGroup taskViewGroup2 = new ButtonGroup();

		ActionRadioItem showTasksOnStart = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo",
				"Show_Tasks_Only_on_Start_Date", "ShowTaskAction", controller));
		taskViewOptionsMenu.add(showTasksOnStart);
		taskViewGroup2.add(showTasksOnStart);

		ActionRadioItem showTasksOnDue = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo",
				"Show_Tasks_Only_on_Due_Date", "ShowTaskAction", controller));
		taskViewOptionsMenu.add(showTasksOnDue);
		taskViewGroup2.add(showTasksOnDue);

		ActionRadioItem showTasksStartAndDue = new ActionRadioItem(ActionFactory
				.createBasicAction("Resources/DayPlanner/LocaleInfo",
						"Show_Tasks_on_Start_Date_and_Due_Date",
						"ShowTaskAction", controller));
		taskViewOptionsMenu.add(showTasksStartAndDue);
		taskViewGroup2.add(showTasksStartAndDue);

		ActionRadioItem spanTasks = new ActionRadioItem(ActionFactory.createBasicAction(
				"Resources/DayPlanner/LocaleInfo",
				"Span_Tasks_between_Start_Date_and_Due_Date",
				"ShowTaskAction", controller));
		taskViewOptionsMenu.add(spanTasks);
		taskViewGroup2.add(spanTasks);

		taskViewOptionsMenu.add(new ActionSeparator());

		ActionCheckBoxItem showTasksSevenDays = new ActionCheckBoxItem(
				ActionFactory.createBasicAction("Resources/DayPlanner/LocaleInfo",
						"Start_Showing_Tasks_7_Days_Before",
						"ShowTaskAction", controller));
		taskViewOptionsMenu.add(showTasksSevenDays);

		ActionCheckBoxItem showStartOnlyIfNoDue = new ActionCheckBoxItem(
				ActionFactory.createBasicAction("Resources/DayPlanner/LocaleInfo",
						"If_Task_has_no_Due_Date_Show_Only_on_Start_Date",
						"ShowTaskAction", controller));
		taskViewOptionsMenu.add(showStartOnlyIfNoDue);

		ActionCheckBoxItem showCompletedTasks = new ActionCheckBoxItem(
				ActionFactory.createBasicAction("Resources/DayPlanner/LocaleInfo",
						"Show_Completed_Tasks", "ShowTaskAction", controller));
		taskViewOptionsMenu.add(showCompletedTasks);

		// add Go-To menu
		modulesMenuData.add(new ModuleActionComponentData(GO, -1,
				new ActionSeparator()));
		// Go-menu navigation items send their actions to the view mode object rather than to the
		// controller.
		ActionMenuItem back = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Previous", "Previous",
				"PreviousAction", controller.getViewMode()));
		back.setIconName("Previous");
		modulesMenuData.add(new ModuleActionComponentData(GO, -1, back));
		ActionMenuItem today = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Today", "Today",
				"TodayAction", controller.getViewMode()));
		today.setIconName("empty16");
		modulesMenuData.add(new ModuleActionComponentData(GO, -1, today));
		ActionMenuItem forward = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Next", "Next",
				"NextAction", controller.getViewMode()));
		forward.setIconName("Next");
		modulesMenuData.add(new ModuleActionComponentData(GO, -1, forward));

		// day planner menu
		ActionMenuItem calSubs = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo",
				"Setup_Calendar_Subscriptions...", "SubscriptionAction",
				controller));
		// Children are added in a fixed order that updateUIMainMenu addresses by index, separators
		// included: 9 open, 10 delete, 14 categories, 15 invitees and 17 forward. Inserting or
		// removing anything before 17 shifts those positions.
		dayPlannerMenu.add(calSubs);

		ActionMenuItem calFolders = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Setup_Calendar_Folders...",
				"FolderAction", controller));
		dayPlannerMenu.add(calFolders);

		ActionMenuItem changeColors = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "Change_Colors...",
				"ChangeColorsAction", controller));
		dayPlannerMenu.add(changeColors);

		dayPlannerMenu.add(new ActionSeparator());

		ActionMenuItem newFolder = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Calendar_Folder...",
				"NewFolderAction", controller));
		dayPlannerMenu.add(newFolder);

		dayPlannerMenu.add(new ActionSeparator());

		ActionMenuItem newAppointment = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Appointment",
				"New_Appointment...", "NewAction", controller, true, false,
				false), true);
		dayPlannerMenu.add(newAppointment);
		ActionMenuItem newEvent = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Event...",
				"NewEventAction", controller));
		dayPlannerMenu.add(newEvent);
		ActionMenuItem newGroup = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Group_Meeting...",
				"NewGroupMeetingAction", controller));
		dayPlannerMenu.add(newGroup);
		ActionMenuItem open = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Open", "Open...",
				"OpenAction", controller), true);
		dayPlannerMenu.add(open);
		ActionMenuItem delete = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Delete", "Delete...",
				"DeleteAction", controller), true);
		dayPlannerMenu.add(delete);

		dayPlannerMenu.add(new ActionSeparator());
		// These are separate move and copy instances, sharing the context menu's listeners, placed
		// at indices 12 and 13.
		moveToMenuMain = new ActionSubMenu("Resources/LocaleInfo", "Move_to",
				"MoveAction", false);
		moveToMenuMain.addMenuListener(moveTo);
		dayPlannerMenu.add(moveToMenuMain);
		copyToMenuMain = new ActionSubMenu("Resources/LocaleInfo", "Copy_to",
				"CopyAction", false);
		copyToMenuMain.addMenuListener(copyTo);
		dayPlannerMenu.add(copyToMenuMain);

		ActionMenuItem categories = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Categories",
				"Categories...", "CategoryAction", controller, true, false,
				false), true);
		dayPlannerMenu.add(categories);
		ActionMenuItem viewUserApproval = new ActionMenuItem(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo",
				"Invitees/Acceptance_Status...",
				"ViewUserApprovalAction", controller));
		dayPlannerMenu.add(viewUserApproval);

		dayPlannerMenu.add(new ActionSeparator());
		ActionMenuItem forwardICS = new ActionMenuItem(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Forward_via_e-mail",
				"Forward_via_e-mail...", "ForwardICSAction", controller), true);
		dayPlannerMenu.add(forwardICS);

		return modulesMenuData;
	}

	/**
	 * Refreshes main-menu components before they are shown. For VIEW it resets the View items this
	 * module added; for DEFAULT it refreshes whichever of this module's submenus is the source.
	 * The VIEW branch reads findToggle, so setupToolbarItems must have run first.
	 */
	public void updateUIMainMenu(JMenu source, ParentType parentType) {
		if (parentType == VIEW) { // MENUBAR-VIEW
			// Keeps the menu checkbox in step with the toolbar find toggle, which is the state
			// both share.
			searchBarToggle.setSelected(findToggle.isSelected());
			// Show hidden days is only meaningful for view types 1 and 2, so it is disabled for
			// the others.
			showHiddenDaysToggle.setSelected(controller.isReadOnly2());
			showHiddenDaysToggle
					.setEnabled(controller.getViewType() == 1
							|| controller.getViewType() == 2);
			// One radio is set per view type value; for example, view type 3 clears day, week and
			// month and selects day by user when that item exists.
			dayViewItem.setSelected(controller.getViewType() == 0);
			weekViewItem.setSelected(controller.getViewType() == 1);
			monthViewItem.setSelected(controller.getViewType() == 2);
			if (dayByUserItem != null)
				dayByUserItem
						.setSelected(controller.getViewType() == 3);
			timeDivisionMenu
					.setEnabled(controller.getViewType() <= 1
							|| controller.getViewType() == 3);
			// Headers and sort order apply to the search results, so they are enabled only while
			// find is on.
			headersMenu.setEnabled(findToggle.isSelected());
			sortByMenu.setEnabled(findToggle.isSelected());
		} else if (parentType == DEFAULT) {
			// The source is matched by identity against the submenus built here; any other source
			// falls through to the day planner branch.
			if (source == headersMenu)
				controller.filterPanel.tableHeader.updateHeadersMenu((ActionSubMenu) source);
			else if (source == sortByMenu)
				controller.filterPanel.tableHeader.updateSortByMenu((ActionSubMenu) source);
			else if (source == taskViewOptionsMenu || source == taskViewMenu)
				updateViewMenuSelection((ActionSubMenu) source);
			else if (source == timeDivisionMenu)
				updateTimeDivisionSelection(timeDivisionMenu);
			else { // MENUBAR*: day planner
				// The fixed indices below count separators as children of the day planner menu;
				// moveToMenuMain and copyToMenuMain are reached through their fields instead.
				Appointment item = controller.getActiveAppointment();
				// enable-disable depending upon selection
				((JMenuItem) source.getMenuComponent(9))
						.setEnabled(item != null && !item.isRestricted());
				((JMenuItem) source.getMenuComponent(10))
						.setEnabled(item != null && !item.isReadOnly());
				// Uses the same show-or-disable choice as createPopupMenu, applied to the
				// main-menu copies.
				if (SystemUtils.keepDisabledItemsVisible()) { // enable move, copy
					moveToMenuMain.setEnabled(item != null && !item.isReadOnly());
					copyToMenuMain.setEnabled(item != null);
				} else { // hide move, copy
					moveToMenuMain.setVisible(item != null && !item.isReadOnly());
					copyToMenuMain.setVisible(item != null);
				}
				((JMenuItem) source.getMenuComponent(14))
						.setEnabled(item != null && !item.isReadOnly());
				((JMenuItem) source.getMenuComponent(15))
						.setEnabled(!session.getGlobalPool().isWorkingOffline()
								&& item != null && !item.isReadOnly()
								&& item instanceof Appointment);
				((JMenuItem) source.getMenuComponent(17))
						.setEnabled(item != null && !item.isRestricted() && !item.isRestricted()
								&& item instanceof Appointment);
			} // end else
		} // end if parentType
	}

	/**
	 * Selects the task view radio and the three flag checkboxes of a menu laid out as four radios
	 * at 0 to 3, a separator at 4 and checkboxes at 5 to 7. Both taskViewMenu and
	 * taskViewOptionsMenu have that layout, so either may be passed in. The correction below
	 * rewrites the stored preference, not just the display, and only values above 3 are corrected.
	 * The flag bits are 1 for seven days before, 2 for start date only when there is no due date,
	 * and 4 for completed tasks; for example, taskDisplayFlags 5 checks the first and third boxes.
	 */
	void updateViewMenuSelection(ActionSubMenu menu) {
		// first, correct an out-of-range selection index
		if (userPrefs.taskViewMode > 3)
			userPrefs.taskViewMode = 2; // correct errors

		((ActionRadioItem) menu.getMenuComponent(userPrefs.taskViewMode))
				.setSelected(true);
		((ActionCheckBoxItem) menu.getMenuComponent(5))
				.setSelected((userPrefs.taskDisplayFlags & 1) > 0);
		((ActionCheckBoxItem) menu.getMenuComponent(6))
				.setSelected((userPrefs.taskDisplayFlags & 2) > 0);
		((ActionCheckBoxItem) menu.getMenuComponent(7))
				.setSelected((userPrefs.taskDisplayFlags & 4) > 0);
	}

	/**
	 * Maps the stored division to a radio: 1, 2, 4, 6 and 10 select indices 0 to 4, and any other
	 * value falls through to index 5, the 5 minute item. The value is the number in the matching
	 * TimeAction command, and 60 divided by it gives the label; for example, 4 gives 15 minutes
	 * and 12 gives 5. Index 6 is the separator, so the fit-to-window checkbox is at 7, and it is
	 * checked when fitWindow is 0.
	 */
	private void updateTimeDivisionSelection(ActionSubMenu menu) {
		// The default of 5 covers any rowsPerHour outside the listed values.
		int index = 5;
		if (userPrefs.rowsPerHour == 1)
			index = 0;
		else if (userPrefs.rowsPerHour == 2)
			index = 1;
		else if (userPrefs.rowsPerHour == 4)
			index = 2;
		else if (userPrefs.rowsPerHour == 6)
			index = 3;
		else if (userPrefs.rowsPerHour == 10)
			index = 4;

		((ActionRadioItem) menu.getMenuComponent(index)).setSelected(true);
		((ActionCheckBoxItem) menu.getMenuComponent(7))
				.setSelected(userPrefs.fitWindow == 0);
	}

	/**
	 * Creates the toolbar buttons in PHASE1 and returns them wrapped for the main toolbar; every
	 * other phase returns null. The buttons are stored in fields so that updateToolbarEnablement
	 * and updateUIMainMenu can reach them later.
	 */
	public List setupToolbarItems(LoadingPhase loadingPhase) {
		ArrayList modulesToolbarData;

		if (loadingPhase != PHASE1)
			return null;

		modulesToolbarData = new ArrayList<>();

		// New and print are never disabled by updateToolbarEnablement, so they stay usable without
		// a selection.
		newAppointmentToolbarButton = new ToolbarButton();
		newAppointmentToolbarButton.setAction(ActionFactory.createAction(
				"Resources/DayPlanner/LocaleInfo", "New_Appointment",
				"New_Appointment...", "NewAction", controller, true, false,
				false));
		newAppointmentToolbarButton.setIconName("Calendar/New");
		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				newAppointmentToolbarButton));

		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				new ToolbarSeparator()));

		openToolbarButton = new ToolbarButton();
		openToolbarButton.setAction(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Open", "Open...",
				"OpenAction", controller));
		openToolbarButton.setIconName("Calendar/Open");
		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				openToolbarButton));
		deleteToolbarButton = new ToolbarButton();
		deleteToolbarButton.setAction(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Delete", "Delete...",
				"DeleteAction", controller));
		deleteToolbarButton.setIconName("Calendar/Delete");
		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				deleteToolbarButton));

		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				new ToolbarSeparator()));

		forwardToolbarButton = new ToolbarButton();
		forwardToolbarButton.setAction(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Forward_via_e-mail",
				"Forward_via_e-mail...", "ForwardICSAction", controller));
		forwardToolbarButton.setIconName("Calendar/Forward");
		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				forwardToolbarButton));

		printToolbarButton = new ToolbarButton();
		printToolbarButton.setAction(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Print", "Print...",
				"PrintAction", controller));
		printToolbarButton.setIconName("Calendar/Print");
		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				printToolbarButton));

		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				new ToolbarSeparator()));
		// Besides the category action, this button gets the CategoryTypeAction command, the
		// controller, the session and the CALENDAR view type.
		categoriesToolbarButton = new CategoryToolbarButton(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Categories",
				"Categories...", "CategoryAction", controller, true, false,
				false), "CategoryTypeAction", controller, session, CALENDAR);
		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				categoriesToolbarButton));

		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				new ToolbarSeparator()));

		// The controller's header panel is embedded in the toolbar between separators rather than
		// being created here.
		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				controller.headerPanel));

		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				new ToolbarSeparator()));

		// The find toggle has no action command or target; its changes reach this module through
		// the ViewItemListener added below, and its localized text is set through setLocaleText.
		findToggle = new ToolbarToggleButton();
		findToggle.setAction(ActionFactory.createAction(
				"Resources/MainPackage/LocaleInfo", "Find", null, null));
		findToggle.setIconName("Calendar/Find");
		findToggle.addItemListener(new ViewItemListener(this));
		findToggle.setLocaleText("Resources/MainPackage/LocaleInfo", "Find");
		modulesToolbarData.add(new ModuleActionComponentData(MAIN_TOOLBAR, -1,
				findToggle));

		return modulesToolbarData;
	}

	/**
	 * Applies to the toolbar the same enablement rules createPopupMenu uses for open, delete,
	 * categories and forward; with a null item all four are disabled.
	 */
	void updateToolbarEnablement(Appointment item) {
		openToolbarButton.setEnabled(item != null && !item.isRestricted());
		deleteToolbarButton.setEnabled(item != null && !item.isReadOnly());
		categoriesToolbarButton.setEnabled(item != null && !item.isReadOnly());
		forwardToolbarButton.setEnabled(item != null
				&& !session.isSandboxRestricted() && !item.isRestricted()
				&& !item.isRestricted());

	}

	/**
	 * Selects the timeMenu radio for the given rows per hour, and any unlisted value selects five
	 * minutes; for example, 6 selects ten minutes and 3 selects five minutes. Needs
	 * setupMainMenuItems(PHASE1) first.
	 */
	void selectTimeSlot(int timeInterval, int viewType) {
		if (timeInterval == 1)
			sixtyMinutesItem.setSelected(true);
		else if (timeInterval == 2)
			thirtyMinutesItem.setSelected(true);
		else if (timeInterval == 4)
			fifteenMinutesItem.setSelected(true);
		else if (timeInterval == 6)
			tenMinutesItem.setSelected(true);
		else if (timeInterval == 10)
			sixMinutesItem.setSelected(true);
		else
			fiveMinutesItem.setSelected(true);

		// Fit-to-window is checked only when viewType is 0, the same test
		// updateTimeDivisionSelection applies to fitWindow.
		fitWindowItem.setSelected(viewType == 0);
	}

	/**
	 * Adds a mini calendar followed by a link panel with two actions, one for a new appointment
	 * and one for a new all-day event, both sent to the controller.
	 */
	public void setupQuickLinks(JPanel panel, int index) {
		MiniCalendar mc = new MiniCalendar();
		panel.add(mc);

		// setup Calendar LinkPanel
		LinkPanel calPanel = new LinkPanel();
		// The empty border leaves 4 pixels above and below and 10 pixels on each side, and
		// GridLayout(0, 1) stacks the links in a single column with as many rows as are added.
		calPanel.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
		calPanel.setLayout(new GridLayout(0, 1));

		IconLinkButton createAppointment = new IconLinkButton(LinkStyle.DEFAULT, 32);
		createAppointment.setAction(ActionFactory
				.createBasicAction("Resources/DayPlanner/LocaleInfo",
						"Create_new_Appointment", "NewAction", controller));
		createAppointment.setIconName("Calendar16");
		// Leading alignment keeps the icon and text at the start edge in both left-to-right and
		// right-to-left orientation.
		createAppointment.setHorizontalAlignment(SwingConstants.LEADING);
		calPanel.add(createAppointment);

		IconLinkButton createAllDay = new IconLinkButton(LinkStyle.DEFAULT, 32);
		createAllDay.setAction(ActionFactory.createBasicAction("Resources/DayPlanner/LocaleInfo",
				"Create_new_All_Day_Event", "NewEventAction", controller));
		createAllDay.setIconName("Calendar16");
		createAllDay.setHorizontalAlignment(SwingConstants.LEADING);
		calPanel.add(createAllDay);
		panel.add(calPanel);
	}
}
