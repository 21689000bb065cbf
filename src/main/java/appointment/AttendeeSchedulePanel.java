/*
 * Shows the combined free and busy time of an appointment's attendees, and lets the user pick a
 * slot and apply it to the appointment being edited. The GUI is built on the first componentShown.
 * Later shows refresh the view only when the start date or the attendee list has changed.
 * Attendees and their group folders are cached in attendees and groupFolders: resetCache clears
 * both and refreshes the CalendarView, which was created with this panel passed to it, and
 * getAppointmentsOn rebuilds the cache on demand. Most of the remaining view methods either
 * forward to the CalendarPanel2 controller or do nothing.
 */
package appointment;

import appointment.Appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.MiniCalendar;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class AttendeeSchedulePanel extends com.uvc.ui.LinkPanel implements
        CalendarView2, ActionListener, ComponentListener {
    // ////////////////////////////////////////////////////////////////////////
    // CONTEXT
    // ////////////////////////////////////////////////////////////////////////
    private GlobalPoolInterface pool;
    /**
     * Passed to the CalendarView's loadUserSettings when the GUI is first built.
     */
    private common.UserPreferences dataContext;
    /**
     * Loads appointments, folders, menus and categories; most view calls in this panel are
     * forwarded to it.
     */
    private CalendarPanel2 controller;
    /**
     * Supplies the request entries that getUsers turns into attendees, and opens the invite
     * dialog.
     */
    private InvitationDialog dispatcher;
    /**
     * Searched in getUsers for users whose user code matches an entry's groupId.
     */
    private List contacts;
    /**
     * The appointment editor this panel works for: it supplies the start calendar and owner, and
     * receives the times the user selects.
     */
    private AppointmentView attendeeSelector;
    private AbstractApplication application;
    private Frame ownerFrame;
    // ////////////////////////////////////////////////////////////////////////
    // DATA
    // ////////////////////////////////////////////////////////////////////////
    private boolean initialized = false;
    /**
     * Null until the first show. refreshAll checks for this, but resetCache and the action
     * handlers expect it to be set.
     */
    CalendarView availablePanel;
    private ResourceBundle resources = locale.DateFormats
            .getBundle("Resources/DayPlanner/LocaleInfo");
    /**
     * The date the view is scrolled to. It is updated from the editor's start date, the jump field
     * and the apply-selection action, and compared on each show.
     */
    Calendar currentDate;
    /**
     * A null value means the cache is stale; the next getAppointmentsOn recomputes this and
     * groupFolders together.
     */
    private UserInfoData[] attendees = null;
    private GroupFolderData[] groupFolders = null;

    // ////////////////////////////////////////////////////////////////////////
    // COMPONENTS
    // ////////////////////////////////////////////////////////////////////////
    com.uvc.ui.DateJumpField jumpField;
    private JButton attendeesButton;
    private JButton inviteButton;
    private JLabel availableLabel;
    private JPanel centerPanel;
    private JPanel topPanel;
    private JPanel headerPanel;
    private JSeparator separator;

    /**
     * Stores the collaborators; the GUI is built lazily when first shown.
     */
    public AttendeeSchedulePanel(final Frame ownerFrame,
            final GlobalPoolInterface pool,
            final common.UserPreferences dataContext,
            final InvitationDialog dispatcher,
            final AppointmentView attendeeSelector, final List contacts,
            final CalendarPanel2 controller,
            final AbstractApplication application) {

        this.pool = pool;
        this.dataContext = dataContext;
        this.controller = controller;
        this.dispatcher = dispatcher;
        this.attendeeSelector = attendeeSelector;
        this.contacts = contacts;
        this.application = application;
        this.ownerFrame = ownerFrame;

        // Listening to its own visibility is what triggers the lazy build in componentShown.
        addComponentListener(this);
    }

    /**
     * Does nothing before the first show. Otherwise the view prepares first, the controller cache
     * is reloaded, and only then is the view reset, so it redraws from fresh data.
     */
    void refreshAll() {
        if (availablePanel != null) {
            availablePanel.prepareRefresh();
            controller.reloadCache();
            availablePanel.resetView();
        }
    }

    /**
     * Returns true if the GUI for this panel has been initialized.
     */
    boolean isInitialized() {
        return initialized;
    }

    /**
     * Instantiates subcomponents. Called upon lazy GUI initialization.
     */
    private void buildUi() {
        // Called only from the first-show branch of componentShown. Button actions and the
        // CalendarView are attached there afterwards.
        centerPanel = new com.uvc.ui.LinkPanel();
        topPanel = new com.uvc.ui.LinkPanel();
        jumpField = new com.uvc.ui.DateJumpField();
        attendeesButton = new com.uvc.ui.ToolButton();
        inviteButton = new com.uvc.ui.ToolButton();
        headerPanel = new com.uvc.ui.LinkPanel();
        availableLabel = new com.uvc.ui.HeaderLabel(6);
        separator = new MiniCalendar(5);

        setLayout(new BorderLayout());

        // centerPanel
        centerPanel.setBorder(BorderFactory
                .createEmptyBorder(0, 5, 5, 5));
        centerPanel.setLayout(new BorderLayout(0, 5));

        // topPanel
        topPanel.setBorder(BorderFactory
                .createEmptyBorder(5, 5, 0, 0));
        // The jump field and both buttons line up on the right, in the order they are added.
        topPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        topPanel.add(jumpField);

        attendeesButton.setText(resources.getString("Attendees"));
        topPanel.add(attendeesButton);

        inviteButton.setText(resources.getString("Invite_New..."));
        topPanel.add(inviteButton);

        // centerPanel's CENTER slot stays empty here; componentShown puts the CalendarView there.
        centerPanel.add(topPanel, BorderLayout.NORTH);

        this.add(centerPanel, BorderLayout.CENTER);

        // headerPanel
        headerPanel.setBorder(BorderFactory
                .createEmptyBorder(10, 10, 5, 10));
        headerPanel.setLayout(new BorderLayout(0, 10));

        availableLabel.setText(this.resources
                .getString("Available_Time"));
        availableLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        headerPanel.add(availableLabel, BorderLayout.NORTH);
        headerPanel.add(separator, BorderLayout.CENTER);

        this.add(headerPanel, BorderLayout.NORTH);
    }

    /**
     * Empty implementation.
     */
    public void componentHidden(final ComponentEvent e) {
    }

    /**
     * Empty implementation.
     */
    public void componentMoved(final ComponentEvent e) {
    }

    /**
     * Empty implementation.
     */
    public void componentResized(final ComponentEvent e) {
    }

    /**
     * Initializes the gui lazily upon the first display of the panel.
     */
    public void componentShown(final ComponentEvent e) {
        // On a repeat show, a changed start date scrolls the view and resets the cache. An
        // unchanged date resets the cache only if the attendee list differs.
        if (initialized) {
            Calendar startDate = attendeeSelector.getStartCalendar();
            if (!startDate.equals(currentDate)) {
                currentDate = startDate;
                availablePanel.scrollToDate(startDate);
            } else {
                // Arrays.equals compares the users element by element. After resetCache, attendees
                // is null, and because getUsers never returns null the comparison fails and the
                // cache is rebuilt. For example, adding one invitee turns [owner] into [owner,
                // guest], which is unequal and triggers a refresh.
                if (Arrays.equals(attendees, getUsers())) {
                    return;
                }
            }
            resetCache();
            return;
        }
        // The flag is set before building, so a nested show event during construction takes the
        // repeat branch instead of building twice.
        initialized = true;
        buildUi();

        // The command strings NewAction and AttendeeListAction match the cases tested in
        // actionPerformed, which receives them because this panel is passed as the listener.
        inviteButton
                .setAction(com.uvc.ui.ActionFactory
                        .createAction("Resources/DayPlanner/LocaleInfo",
                                "Invite_New...",
                                "NewAction", this));

        attendeesButton
                .setAction(com.uvc.ui.ActionFactory
                        .createAction("Resources/DayPlanner/LocaleInfo",
                                "Attendees",
                                "AttendeeListAction",
                                this));

        // The view receives this panel together with the pool and the application;
        // getAppointmentsOn supplies its data.
        availablePanel = new CalendarView(LocaleUtils.getString(
                "Resources/DayPlanner/LocaleInfo", "Available_Time"), this,
                pool, application);

        availablePanel.setBorder(new com.uvc.borders.SideBorder(true, true, true,
                true, null));
        centerPanel.add(availablePanel, BorderLayout.CENTER);
        // The steps run in order: load settings, set currentDate from the editor, scroll, then
        // reset the cache. resetCache refreshes availablePanel, so it must come after the view
        // exists.
        availablePanel.loadUserSettings(dataContext);
        currentDate = attendeeSelector.getStartCalendar();
        availablePanel.scrollToDate(currentDate);
        resetCache();
        availablePanel.onFocusChanged(true);

        jumpField.setLabelText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
                "Jump_to"));
        // When the jump field fires, JumpFieldListener moves currentDate and resets the cache.
        jumpField
                .addPropertyChangeListener(new JumpFieldListener(this));

        // Takes the orientation from the root component, so a right-to-left window lays this panel
        // out the same way.
        applyComponentOrientation(com.uvc.ui.ComponentUtils.getRoot(this)
                .getComponentOrientation());
        validate();
    }

    /**
     * Clearing both caches makes the next getAppointmentsOn recompute attendees and folders during
     * the refresh. It needs availablePanel, so it must not run before the first show.
     */
    final void resetCache() {
        attendees = null;
        groupFolders = null;
        availablePanel
                .refresh(RefreshScreenInterface.RefreshType.NORMAL);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Action and Window Listeners
    // ////////////////////////////////////////////////////////////////////////

    public void actionPerformed(final ActionEvent e) {
        // Handles the three command strings registered by the button actions and the popup menu.
        String s = e.getActionCommand();
        if (s == "NewAction") {
            // The dispatcher gets a component-shown event before its invite dialog opens.
            // RefreshTask3 resets this panel's cache when it runs.
            dispatcher.componentShown(new ComponentEvent(dispatcher, 0));
            dispatcher.openInviteDialog(new RefreshTask3(this));
        } else if (s == "AttendeeListAction") {
            attendeeSelector.showAttendeesTab();
        } else if (s == "ApdateAction") {
            // Copies the selected range into the appointment editor and moves currentDate to the
            // selection start, so the next show does not see a changed date.
            attendeeSelector.setTimes(
                    availablePanel.getSelectionStart(),
                    availablePanel.getSelectionEnd());
            currentDate = availablePanel.getSelectionStart();
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // AppointmentSource implementation
    // ////////////////////////////////////////////////////////////////////////

    public UserInfoData getCurrentUser() {
        return attendeeSelector.getSelectedOwner();
    }

    /**
     * Builds the attendee list: the selected owner first, then, for each request entry with
     * requestType below 5, the first contact whose user code equals entry.groupId. For example,
     * entries with groupIds 7, 7 and 9, and contacts with codes 7 and 9, give [owner, contact7,
     * contact9]. An entry with no matching contact adds nothing.
     */
    public UserInfoData[] getUsers() {
        ArrayList users = new ArrayList();
        users.add(getCurrentUser());
        for (Iterator i = dispatcher.getEntries().iterator(); i
                .hasNext();) {
            RequestEntry entry = (RequestEntry) i.next();
            if (entry.requestType >= 5) {
                continue;
            }
            for (Iterator uit = contacts.iterator(); uit.hasNext();) {
                UserInfoData user = (UserInfoData) uit.next();
                if (user.getUserCode() == entry.groupId) {
                    // contains compares with equals, so a user reached through several entries, or
                    // who is also the owner, appears only once.
                    if (!users.contains(user)) {
                        users.add(user);
                    }
                    // Stops at the first contact with the matching code.
                    break;
                }
            }
        }
        return (UserInfoData[]) users
                .toArray(new UserInfoData[users.size()]);
    }

    /**
     * Concatenates the controller's folders for each user in order; no duplicates are removed.
     */
    public GroupFolderData[] getGroupFoldersFor(final UserInfoData[] users) {
        ArrayList folders = new ArrayList();
        for (int i = 0; i < users.length; i++) {
            folders.addAll(controller.getFoldersForUser(
                            users[i].getUserCode(), false, true));
        }
        return (GroupFolderData[]) folders
                .toArray(new GroupFolderData[folders.size()]);
    }

    /**
     * Fills the attendee and folder caches on the first call after a reset, so each refresh
     * computes them once for all the dates it loads.
     */
    public ArrayList getAppointmentsOn(final Calendar date) {
        if (attendees == null) {
            attendees = getUsers();
            groupFolders = getGroupFoldersFor(attendees);
        }

        return controller.loadAppointments(date, attendees,
                groupFolders, true);
    }

    public GroupFolderData[] getGroupFolders() {
        // Returns an empty array rather than null.
        return new GroupFolderData[0];
    }

    /**
     * When a range is selected, the menu offers to apply it, using the ApdateAction command.
     * Otherwise a clicked appointment gets the controller's menu, and an empty area gets an empty
     * menu.
     */
    public JPopupMenu createPopupMenu(final Appointment appt) {
        com.uvc.ui.ActionMenu menu = new com.uvc.ui.ActionMenu();

        if (availablePanel.getSelectionEnd() != null) {
            menu.add(new com.uvc.ui.ActionMenuItem(com.uvc.ui.ActionFactory
                    .createAction("Resources/DayPlanner/LocaleInfo",
                            "ApplySelectedStartDueDate",
                            "ApplySelectedStartDueDate",
                            "ApdateAction", this)));
        } else if (appt != null) {
            return controller.createPopupMenu(appt);

        }
        return menu;
    }

    public boolean isEditable(final Appointment appt) {
        // Always true, whatever the appointment.
        return true;
    }

    public void updateSelection() {
    }

    public AppointmentView createAppointmentView(final Appointment appointment,
            final boolean showHour, final boolean newAppointment,
            final boolean active, final int eventType, final Calendar start,
            final Calendar end, final ContactInfoData[] groupFolderKeys,
            final Runnable autoSaveOperation, final boolean snapshotTime) {

        return controller.createAppointmentView(appointment, showHour,
                newAppointment, active, eventType, start, end,
                groupFolderKeys, autoSaveOperation, snapshotTime);
    }

    public void scheduleAt(final Appointment proto,
            final Calendar rescheduleToDate, final Runnable autosaver) {
        controller.scheduleAt(proto, rescheduleToDate, autosaver);
    }

    public void moveAppointment(final Calendar destinationDate,
            final Appointment appointmentToMove, final boolean asShadow) {
    }

    /**
     * This panel reports no active appointment.
     */
    public Appointment getActiveAppointment() {
        return null;
    }

    public GroupFolderData getGroupFolder(
            final int groupFolderIndex, final boolean loadContacts) {
        return null;
    }

    public void setStatus(final Appointment appt, final String actionCommand,
            final int eventType) {
        controller.setStatus(appt, actionCommand, eventType);
    }

    public void rescheduleAppointment(Appointment a,
            Calendar originalStartDate, Calendar startDate, Calendar duration,
            int durationMinutes) {
        controller.rescheduleAppointment(a, originalStartDate,  startDate, duration,
                durationMinutes);
    }

    public void showAppointments(final Appointment[] events,
            final Date startDate, final Date endDate, final int startTime,
            final int endTime) {
        controller.showAppointments(events, startDate, endDate, startTime,
                endTime);
        
    }

    public void refreshScreen(final RefreshScreenInterface.RefreshType refreshType, final Object param) {
    }

    /**
     * Null before the first show.
     */
    public Calendar getSelectedDate() {
        return currentDate;
    }

    public void reload() {
    }

    public void scrollToToday() {

    }

    public void closeDialogs() {

    }

    public boolean isReadOnly2() {
        // Always true.
        return true;
    }

    public boolean isSlotFree(final int slotStart, final int slotEnd,
            final boolean demoView, final boolean includePrivate) {
        return controller.isSlotFree(slotStart, slotEnd, demoView, includePrivate);

    }

    public void applyFilter(final ItemView filter, final boolean clearOld,
            final boolean clearNew) {
        controller.applyFilter(filter, clearOld, clearNew);
    }

    public Calendar[] getVisibleDates() {
        // A single-element array; it holds null before the first show.
        return new Calendar[] { currentDate };
    }

    public void handleMouse(MouseEvent e) {
    }

    public GroupFolderData getGroupFolderAt(final int resourceX, final int resourceY) {
        return controller.getGroupFolderAt(resourceX, resourceY);
    }

    public UserInfoData getUser(final int resourceX) {
        return controller.getUser(resourceX);
    }

    public GroupFolderData findGroupFolder(final int groupFolderKey, final GroupFolderData.RecordType recordType) {
        return controller.findGroupFolder(groupFolderKey, recordType);
    }

    public CategoryData[] getCategories() {
        return controller.getCategories();
    }

}
