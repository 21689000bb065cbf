/*
 * Edits a single calendar appointment in a tabbed form with General and Details tabs, a notes
 * editor, attachments, linked categories and linked contacts, and supplies menus and toolbar items
 * to its host window. The constructor fills an AppointmentRecord with defaults, and initialize
 * runs an AppointmentSetupTask once, either on the thread pool or at once. setupControls builds
 * the widgets, menus and toolbar. loadFromData copies the record into the widgets; collectChanges
 * copies them back, marking each changed field dirty and counting the changes. Saving runs from
 * actionPerformed through saveOrClose or doOk into isModified and validateAndSave, which pass the
 * outcome to a DialogResultHandler, either directly or after a confirmation dialog.
 */
package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.ActionSeparator;
import com.uvc.ui.ActionSubMenu;
import com.uvc.ui.DateTimePicker;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.IconNamed;
import com.uvc.ui.ItemComboModel;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.LimitedTextField;
import com.uvc.ui.LinkPanel;
import com.uvc.ui.LocalizedLabel;
import com.uvc.ui.MiniCalendar;
import com.uvc.ui.NotesEditor;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.SwingUpdateTask;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.combo.ComboItem;
import com.uvc.ui.combo.ComboItemRenderer;
import com.uvc.ui.html.NotesEditorKit;
import com.uvc.ui.link.IconLinkButton;
import com.uvc.ui.widget.IconStyle;
import com.uvc.ui.widget.TimeZoneCombo;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.WindowMenuInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;
import app.calendar.print.CalendarDetailPrintPanel;
import common.AddressBookList;
import common.CategoryDialog;
import common.CategoryToolbarButton;
import common.ContactLinkDialog;
import common.CustomFieldXml;
import common.ExtraPanel;
import common.RecurrencePanel;
import common.Recurrence;
import common.Reminder;
import common.ScheduleRulePanel;
import common.UserPreferences;
import common.attachment.AttachmentInfo;
import common.attachment.AttachmentPanel;
import frame.WindowMenuHost;
import locale.DateFormats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel registers itself as the listener for every command it dispatches in actionPerformed
 * and for edits to the subject field's document, so one instance both owns and handles its
 * widgets.
 */
public class AppointmentView extends AbstractDetailPanel implements ActionListener, DocumentListener {
    GlobalPoolInterface globalPool;
    /**
     * Sticky change flag. setBaseObject, setLink and setTextFields set it, and isModified sets it
     * once any change is found. No method in this class sets it back to false, so after the first
     * detected change every later isModified call returns true.
     */
    private boolean modified = false;
    /**
     * The record being edited. It always points at appointmentModel.core, and setBaseObject swaps
     * both together; collectChanges writes widget values into it and flags each changed field with
     * setFieldDirty.
     */
    AppointmentRecord appointmentData;
    /**
     * newAppointment changes several rules. When it is true, the owner is taken from the combo,
     * the folder is always written, empty text fields do not count as changes, and Save and Delete
     * stay disabled. The other two flags record recurrence and reminder edits.
     */
    boolean newAppointment = false, recurrenceChanged = false, reminderChanged = false;
    /**
     * Holds the all-day state that saveAllDay last reported to scheduleRulePanel, so countChanges
     * is called there only when the checkbox actually flips.
     */
    private boolean allDayFlag = false;
    /**
     * The DayPlanner bundle supplies calendar-specific labels and messages; mainResources below
     * supplies the shared ones such as File, Status and Info.
     */
    ResourceBundle localeResources = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo"); //$NON-NLS-1$
    ResourceBundle mainResources = DateFormats.getBundle("Resources/MainPackage/LocaleInfo"); //$NON-NLS-1$
    Appointment appointment;
    UserPreferences userPrefs;
    /**
     * Passed through unchanged to the print panel in printAppointment.
     */
    List calendarList;
    /**
     * Listed in the same order as the ownerCombo entries. loadFromData searches it by user code
     * and selects the matching index.
     */
    UserInfoData[] ownerUsers;
    private UserInfoData[] inviteUsers;
    /**
     * ownerFolders is rebuilt in onOwnerChanged from the same list that becomes folderCombo's
     * model, so its indexes match the combo. The invite arrays come from the constructor and go to
     * the attendees panel and the print panel.
     */
    private GroupFolderData[] ownerFolders, inviteFolders;
    CalendarPanel2 calendarController;
    String ownerName;
    Calendar startDate;
    /**
     * updatingTimes is true only while setAllDayMode is resetting the two date pickers.
     */
    boolean updatingTimes = false, readOnly, fromGroupCalendar;
    /**
     * contactLinks is the current set of linked contacts that collectChanges encodes.
     * pendingContacts are the contacts passed in at construction and encoded into the new record.
     */
    ContactInfoData[] contactLinks, pendingContacts;
    AbstractApplication application;
    /**
     * Filled once in initialize. validateAndSave asks each non-null entry to accept its input
     * before saving.
     */
    PluggablePanelInterface[] pluggablePanels;
    AppointmentBaseObject appointmentModel;
    /**
     * Supplied through setCallback and handed to calendarController.scheduleAt when the Delete
     * command runs.
     */
    Runnable onCloseCallback;
    private boolean allDayDefault;
    AttachmentPanel attachmentsPanel;
    /**
     * Guards the one-time part of initialize, so a repeated call reruns only the superclass step.
     */
    private boolean initialized = false;
    private ToolbarButton categoriesButton;
    private ActionMenuItem closeAction;
    private ToolbarButton contactsButton;
    private ActionMenuItem deleteAction;
    private ToolbarButton deleteButton;
    private ActionMenuItem printAction;
    private ToolbarButton printButton;
    private ActionMenuItem printPreviewAction;
    RecurrencePanel recurrencePanel;
    ScheduleRulePanel scheduleRulePanel;
    private ActionMenuItem saveAction;
    private ToolbarButton saveCloseButton;
    private ActionMenuItem saveCloseAction;
    /**
     * recurrence and reminder are the same objects as appointmentModel.status and
     * appointmentModel.organizer. setLink therefore copies field values into them rather than
     * replacing the references, which keeps the model updated.
     */
    Recurrence recurrence;
    Reminder reminder;
    InvitationDialog attendeesPanel;
    private ToolbarButton attachButton;
    /**
     * Stays null unless set from outside. componentClosing refreshes it only when present.
     */
    AttendeeSchedulePanel schedulePanel = null;
    /**
     * Created with the field and configured in setupControls. loadFromData sets its
     * attachmentsChanged flag before handing it to the notes editor.
     */
    private NotesEditorKit htmlEditorKit = new NotesEditorKit();
    /**
     * Plain-text companion to the HTML notes. setTextFields stores it so that loadFromData can
     * give both forms to the notes editor.
     */
    private String notesText = null;
    AddressBookList addressBookField;
    NotesEditor notesEditor;
    JTabbedPane tabbedPane;
    /**
     * Created lazily in onOwnerChanged, and only when the selected owner has a custom-field
     * template and passes the isGoldUser check. collectChanges and onOwnerChanged therefore test
     * it for null.
     */
    private CustomFieldXml customFieldsPanel;
    DateTimePicker endTimePicker;
    private JButton categoryLink;
    private JLabel categoryLabel;
    private JPanel topPanel;
    private JPanel spacerPanel;
    private JLabel showSpaceLabel;
    private JLabel categoryTypeLabel;
    private JSeparator detailsSeparator;
    private JPanel detailsFiller;
    private JComboBox statusCombo;
    private JLabel statusLabel;
    JTextField createdByField;
    private JLabel createdByLabel;
    JTextField createdDateField;
    private JLabel createdDateLabel;
    JTextField modifiedDateField;
    private JLabel modifiedDateLabel;
    JCheckBox autoCreateBox;
    JCheckBox autoSendBox;
    DateTimePicker startTimePicker;
    private JSeparator separatorTop;
    private JPanel recurrenceHolder;
    private JPanel generalPanel;
    private JPanel detailsPanel;
    JPanel contactBar;
    private JTextField locationField;
    private JLabel locationLabel;
    private JPanel categoryBar;
    private JComboBox categoryCombo;
    private JButton contactButton;
    JPanel invitePanel;
    JComboBox folderCombo;
    private JLabel folderLabel;
    private JComboBox showTimeAsCombo;
    private JLabel priorityLabel;
    private JLabel detailsHeader;
    private JComboBox priorityCombo;
    private JLabel stopLabel;
    JComboBox ownerCombo;
    private JButton showTimezoneButton;
    private JLabel startLabel;
    JCheckBox allDayCheckBox;
    private JCheckBox privateCheckBox;
    private JPanel fixedWidthPanel;
    private JPanel bottomPanel;
    private JTextField subjectField;
    private JLabel descriptionLabel;
    private JComboBox timeZoneCombo;
    private JSeparator separatorBottom;
    private JSeparator detailsSeparatorBottom;
    private JPanel borderPanel;
    JPanel extraPanel;
    private JLabel warningLabel;
    private JPanel warningPanel;
    private JScrollPane contactsScrollPane;

    /**
     * Builds only the model, not the widgets: it creates an AppointmentBaseObject and fills its
     * core record with the owner and folder codes, defaults from preferences, categories, pending
     * contacts and the time range. startDate and prefs must be non-null because both are
     * dereferenced here.
     */
    public AppointmentView(GlobalPoolInterface pool, Appointment appointment, List calendarList, UserInfoData[] inviteUsers, GroupFolderData[] inviteFolders, int userCode, int folderCode, boolean allDayDefault, boolean fromGroupCalendar, UserPreferences prefs, CalendarPanel2 calendarController, Calendar startDate, Calendar endDate, String categoryName, ContactInfoData[] pendingContacts, boolean readOnly, AbstractApplication application) {
        this.globalPool = pool;
        this.appointment = appointment;
        this.calendarList = calendarList;
        this.userPrefs = prefs;
        this.inviteUsers = inviteUsers;
        this.inviteFolders = inviteFolders;
        this.calendarController = calendarController;
        this.application = application;
        this.startDate = startDate;
        this.readOnly = readOnly;
        this.allDayDefault = allDayDefault;
        this.fromGroupCalendar = fromGroupCalendar;
        this.pendingContacts = pendingContacts;
        // Full owner name joined from the preference first and last names with one space between
        // them.
        this.ownerName = this.userPrefs.firstName + ' ' + this.userPrefs.lastName;
        this.appointmentModel = new AppointmentBaseObject(this.application);
        // The three references are taken from the same model object, so edits through them reach
        // appointmentModel directly.
        this.appointmentData = this.appointmentModel.core;
        this.recurrence = this.appointmentModel.status;
        this.reminder = this.appointmentModel.organizer;
        this.appointmentData.userCode = userCode;
        this.appointmentData.appointmentGroupCode = folderCode;
        // Starts at priority index 1. This is also the value loadFromData falls back to when a
        // stored priority is above 2.
        this.appointmentData.priority = 1;
        this.appointmentData.category = this.userPrefs.defaultCategory;
        // The categoryName argument becomes the linked-category text shown in the category bar.
        this.appointmentData.categoryLinks = categoryName;
        // Contacts are encoded only when the array is non-null and has at least one entry;
        // otherwise contactLinks keeps its initial value.
        if (pendingContacts != null && pendingContacts.length > 0)
            this.appointmentData.contactLinks = ContactLinkDialog.encodeLinks(pendingContacts);
        this.appointmentData.startDate = this.startDate.getTime();
        // Without an end date, the appointment starts with a due date equal to its start, giving
        // zero duration until the user edits it.
        if (endDate != null)
            this.appointmentData.dueDate = endDate.getTime();
        else
            this.appointmentData.dueDate = this.appointmentData.startDate;
        // showTimeAsFlag takes the preference default only for all-day creation; otherwise it
        // keeps the record's initial value.
        if (allDayDefault)
            this.appointmentData.showTimeAsFlag = this.userPrefs.defaultShowTime;
        this.appointmentData.timeZoneId = this.userPrefs.timeZoneIndex;
    }

    /**
     * Runs the superclass step every time, but the rest only once. It loads the pluggable panels,
     * creates the attachments panel (read-only for read-only appointments) and starts the
     * AppointmentSetupTask.
     */
    @Override
    public void initialize(Window parent, Object arg) {
        super.initialize(parent, arg);
        if (this.initialized)
            return;
        this.initialized = true;
        this.pluggablePanels = this.application.getPluggablePanels(ApplicationInterface.PluggablePanelType.APPOINTMENTFRAME);
        // The attachments panel is created here, before any setup task runs, because
        // setupControls, setupMenusAndToolbars and loadFromData all dereference it.
        this.attachmentsPanel = new AttachmentPanel(1, this.application);
        if (this.appointment != null && this.appointment.isReadOnly())
            this.attachmentsPanel.setReadOnly(true);
        SwingUpdateTask setupTask = new AppointmentSetupTask(this);
        // A stored (not local) appointment with a nonzero id is set up through the background
        // thread pool. Anything else runs the Swing update immediately on the calling thread.
        if (this.appointment != null && this.appointment.getId() != 0 && !this.appointment.isLocal()) {
            this.application.getThreadPool().invokeInBackground(setupTask);
        } else {
            setupTask.runSwingUpdate();
        }
    }

    /**
     * Creates and configures all widgets. createComponents must run first because every later line
     * uses the fields it assigns. The notes editor must exist before setupMenusAndToolbars, which
     * takes its Edit and Format menus and toolbar items. The combo models are filled at the end.
     */
    final void setupControls() {
        createComponents();
        this.attachmentsPanel.setPanelBorder(BorderFactory.createEmptyBorder());
        this.priorityCombo.setRenderer(new ComboItemRenderer());
        this.categoryCombo.setRenderer(new ComboItemRenderer());
        // The cast is valid because createComponents creates contactsScrollPane as an
        // AddressBookList; addressBookField is the same object seen through that type.
        this.addressBookField = (AddressBookList) this.contactsScrollPane;
        this.notesEditor = new NotesEditor();
        // The kit is initialised with this panel, the application's thread pool and the sandbox
        // flag before the editor adopts it on the next line.
        this.htmlEditorKit.init(null, this, this.application.getThreadPool(), false, this.application.isSandboxRestricted());
        this.notesEditor.setEditorKit(this.htmlEditorKit);
        this.notesEditor.setSpellCheck(this.application.getSpellCheck());
        this.notesEditor.setApplication(this.application);
        // initFrame needs parentFrame, which is set by the superclass step in initialize, so
        // setupControls must run after initialize.
        this.notesEditor.initFrame(this.parentFrame, this.application.getDesktopExtensions().getGlassPaneParent(this));
        this.attachmentsPanel.attachTo(this, false);
        this.attachmentsPanel.attachEditor(this.notesEditor, true);
        this.contactButton.setAction(ActionFactory.create("Resources/MainPackage/LocaleInfo", "Linked_Contacts:", "ContactAction", this));
        // The category bar, warning panel and contact bar start hidden. loadFromData and loadField
        // show the category and contact bars again only when their link strings are non-empty.
        this.categoryBar.setVisible(false);
        this.warningPanel.setVisible(false);
        this.contactBar.setVisible(false);
        // The owner and folder combos share actionPerformed with the menus. Their distinct
        // commands route to onOwnerChanged and onFolderChanged.
        this.ownerCombo.setActionCommand("OwnerComboAction");
        this.ownerCombo.addActionListener(this);
        this.folderCombo.setActionCommand("FolderComboAction");
        this.folderCombo.addActionListener(this);
        // Only the subject document is watched, so typing a subject refreshes the window title
        // through the DocumentListener methods.
        this.subjectField.getDocument().addDocumentListener(this);
        setupMenusAndToolbars();
        this.startTimePicker.setEditable(true);
        this.endTimePicker.setEditable(true);
        ((LocalizedLabel)this.categoryLabel).setLocalizedText("Resources/MainPackage/LocaleInfo", "Linked_Categories:");
        this.categoryLink.setActionCommand("CategoryAction");
        this.categoryLink.addActionListener(this);
        this.showTimezoneButton.setActionCommand("ShowAction");
        this.showTimezoneButton.addActionListener(this);
        // Priority entries pair each preference value with the localized text at the same index.
        // The text array must have at least as many entries as userPrefs.priorities, or indexing
        // it throws.
        String[] priorityTexts = DateFormats.getStringArray("AppointmentPriorityText");
        ComboItem[] priorityItems = new ComboItem[this.userPrefs.priorities.length];
        for (int i = 0; i < this.userPrefs.priorities.length; i++) {
            priorityItems[i] = new ComboItem(this.userPrefs.priorities[i], priorityTexts[i]);
        }
        this.priorityCombo.setModel(new ItemComboModel(priorityItems, true));
        ((StyledComboBox) this.timeZoneCombo).setPopupWidth(200);
        ((StyledComboBox) this.timeZoneCombo).setVisibleRows(300);
        // The time-zone, status and show-time-as combos are filled straight from localized string
        // arrays, so a stored index selects the text at that position.
        this.timeZoneCombo.setModel(new ItemComboModel(DateFormats.getStringArray("TimeZoneText"), true));
        this.statusCombo.setModel(new ItemComboModel(DateFormats.getStringArray("AppointmentStatusText"), true));
        String[] categoryTexts = DateFormats.getStringArray("AppointmentCategoryText");
        ComboItem[] categoryItems = new ComboItem[this.userPrefs.categories.length];
        // Categories are built the same way as priorities: preference value i is paired with
        // localized text i.
        for (int i=0; i < this.userPrefs.categories.length; i++)
            categoryItems[i] = new ComboItem(this.userPrefs.categories[i], categoryTexts[i]);
        this.categoryCombo.setModel(new ItemComboModel(categoryItems, true));
        this.showTimeAsCombo.setModel(new ItemComboModel(DateFormats.getStringArray("ShowTimeAsText"), true));
        // setSelected fires no ActionEvent, so the all-day checkbox's action listener does not run
        // here; the checkbox only shows the default state.
        if (this.allDayDefault)
            this.allDayCheckBox.setSelected(true);
    }

    /**
     * Replaces the whole model and repoints appointmentData, recurrence and reminder at its parts
     * before reloading the widgets. The form is marked modified because the new model is not what
     * the widgets held.
     */
    public void setBaseObject(AppointmentBaseObject model) {
        this.modified = true;
        this.appointmentModel = model;
        this.appointmentData = model.core;
        this.recurrence = model.status;
        this.reminder = model.organizer;
        // Needs the widgets and the owner and folder arrays to exist already, since loadFromData
        // reads all of them.
        loadFromData();
    }

    /**
     * Copies an outside status, subject, category, recurrence and reminder into this form. The
     * subject and category go into widgets, so collectChanges later writes them back into the
     * record. The recurrence and reminder fields are copied member by member into the shared
     * objects.
     */
    public void setLink(int status, String description, int category, Recurrence recurrence, Reminder reminder1) {
        this.modified = true;
        this.appointmentData.status = status;
        this.subjectField.setText(description);
        // setSelectedIndex on a JComboBox throws IllegalArgumentException when category is below
        // -1 or not less than the number of items.
        this.categoryCombo.setSelectedIndex(category);
        this.recurrence.type = recurrence.type;
        this.recurrence.interval = recurrence.interval;
        this.recurrence.dayMask = recurrence.dayMask;
        this.recurrence.patternEndDate = recurrence.patternEndDate;
        this.recurrence.monthInterval = recurrence.monthInterval;
        this.recurrence.hasEndDate = recurrence.hasEndDate;
        this.reminder.enabled = reminder1.enabled;
        this.reminder.alertTime = reminder1.alertTime;
        this.reminder.soundFile = reminder1.soundFile;
        this.reminder.popup = reminder1.popup;
        this.reminder.repeatCount = reminder1.repeatCount;
        this.reminder.unit = reminder1.unit;
        this.reminder.active = reminder1.active;
    }

    /**
     * Stores the callback that onDelete passes on.
     */
    public void setCallback(Runnable callback) {
        this.onCloseCallback = callback;
    }

    /**
     * Tells scheduleRulePanel the start time and all-day state. It then counts changes there only
     * when the checkbox differs from allDayFlag. For example, checking the box while allDayFlag is
     * false stores true and calls countChanges once; a repeat call with the box still checked does
     * nothing more.
     */
    final void saveAllDay() {
        this.scheduleRulePanel.setStart(this.startTimePicker.getValue(), this.allDayCheckBox.isSelected());
        if (this.allDayCheckBox.isSelected() != this.allDayFlag) {
            this.allDayFlag = this.allDayCheckBox.isSelected();
            // The count returned here is discarded; the call is made only for its effect on the
            // panel.
            this.scheduleRulePanel.countChanges();
        }
    }

    /**
     * Attaches an AppointmentPropertyListener, built with this view, to the start picker's
     * property changes.
     */
    final void addDateListener() {
        this.startTimePicker.addPropertyChangeListener(new AppointmentPropertyListener(this));
    }

    /**
     * Sets both pickers directly; the record's dates are updated later by collectChanges.
     */
    void setTimes(Calendar s, Calendar e) {
        this.startTimePicker.setValue(s);
        this.endTimePicker.setValue(e);
    }

    Appointment getItem() {
        return this.appointment;
    }

    /**
     * Loads attachments keyed by the record's code and owner user code, so it should run after
     * those fields hold their final values.
     */
    void setAttachments(AttachmentInfo[] attachments) {
        this.attachmentsPanel.loadAttachments(this.appointmentData.code, this.appointmentData.userCode, attachments);
    }

    /**
     * Stores subject and notes in the record first. Widgets are touched only when subjectField
     * exists. If controls are not built yet, loadFromData later loads the same notes and notesText
     * into the editor.
     */
    void setTextFields(String subject, String html, String text) {
        this.modified = true;
        this.appointmentData.notes = html;
        this.notesText = text;
        this.appointmentData.description = subject;
        if (this.subjectField != null) {
            this.subjectField.setText(subject);
            this.notesEditor.loadNotes(html, text, this.htmlEditorKit);
        }
    }

    /**
     * Sets one widget from a string selected by key: 0 subject, 1 status, 2 priority, 3 linked
     * categories, 4 private flag, 5 show-time-as, 6 category. Other keys do nothing.
     */
    void loadField(int key, String str) {
        try {
            // Every failure, such as a NumberFormatException from non-numeric text, an
            // out-of-range index or a null string for key 4, is logged and swallowed, so the
            // remaining widgets keep their values.
            if (key == 0)
                this.subjectField.setText(str);
            else if (key == 1)
                this.statusCombo.setSelectedIndex(Integer.parseInt(str) >> 8 & 0x07);
            else if (key == 2)
                this.priorityCombo.setSelectedIndex(Integer.parseInt(str));
            else if (key == 3) {
                // The bar appears only for a non-empty list, yet the link text and icon are still
                // set, so an empty string hides an empty bar.
                this.categoryBar.setVisible((str != null && str.length() > 0));
                this.categoryLink.setText(str);
                // The icon is built from the calendar category definitions matched against the
                // comma list in str; 60 and 16 are passed to CategoryData.getIcon as given.
                this.categoryLink.setIcon(CategoryData.getIcon(CategoryData.getCagoriesFromString(this.application.getUserPreferenceData().getCategoryData(CategoryData.ViewType.CALENDAR), str, false), 60, 16));
            } else if (key == 4) {
                // Only the exact string "1" selects the private box; any other text clears it.
                this.privateCheckBox.setSelected(str.equals("1"));
            } else if (key == 5) {
                this.showTimeAsCombo.setSelectedIndex(Integer.parseInt(str));
            } else if (key == 6)
                this.categoryCombo.setSelectedIndex(Integer.parseInt(str));
        } catch (Throwable e) {
            UVCLogger.logError(e, null, true);
        }
    }

    boolean isNewAppointment() {
        return this.newAppointment;
    }

    /**
     * Copies the record into the widgets. ownerUsers and ownerFolders must already be non-null,
     * because both loops read their lengths. Out-of-range category, priority and show-time-as
     * values are replaced by defaults so the combos are not given indexes past their items.
     */
    final void loadFromData() {
        // Clamp examples: category 9 becomes index 0, priority 5 becomes index 1, showTimeAsFlag 6
        // becomes index 0. Values within range are used unchanged.
        this.categoryCombo.setSelectedIndex(this.appointmentData.category > 7 ? 0 : this.appointmentData.category);
        this.priorityCombo.setSelectedIndex(this.appointmentData.priority > 2 ? 1 : this.appointmentData.priority);
        this.showTimeAsCombo.setSelectedIndex(this.appointmentData.showTimeAsFlag > 4 ? 0 : this.appointmentData.showTimeAsFlag);
        this.subjectField.setText(this.appointmentData.description);
        this.locationField.setText(this.appointmentData.location);
        // Only bit 0 of accessType drives the private box; other bits are left for collectChanges
        // to preserve.
        this.privateCheckBox.setSelected((this.appointmentData.accessType & 1) > 0);

        // the timezone of the appointment is loaded instead of the default timezone;
        // if it matches the user's preferred timezone, the timezone combo stays hidden
        this.timeZoneCombo.setSelectedIndex(this.appointmentData.timeZoneId);
        // The combo is shown only when the zone index is nonzero and differs from the user's
        // preferred zone. Example: zone 3 with preference 5 shows the combo and hides the Show
        // Timezone button; zone 0, or a zone equal to the preference, keeps the button.
        boolean flag = (this.timeZoneCombo.getSelectedIndex() != 0) && (this.appointmentData.timeZoneId != this.userPrefs.timeZoneIndex);
        this.timeZoneCombo.setVisible(flag);
        this.showTimezoneButton.setVisible(!flag);

        // Bits 8 to 10 of status become the status index. Example: status 0x0203 selects index 2,
        // and the low byte 0x03 is kept in the record.
        this.statusCombo.setSelectedIndex(this.appointmentData.status >> 8 & 0x07);
        int i;

        // Linear search for the owner. When no user code matches, the loop ends with i equal to
        // the array length and the check below falls back to the first owner.
        for (i = 0; i < this.ownerUsers.length; ++i) {
            if (this.ownerUsers[i].getUserCode() == this.appointmentData.userCode) {
                this.ownerCombo.setSelectedIndex(i);
                break;
            }
        }

        if (i == this.ownerUsers.length)
            this.ownerCombo.setSelectedIndex(0);

        // The folder search has no fallback: when no folder code matches, folderCombo keeps
        // whatever selection its model already had.
        for (i = 0; i < this.ownerFolders.length; ++i) {
            if (this.ownerFolders[i].getFolderCode() == this.appointmentData.appointmentGroupCode) {
                this.folderCombo.setSelectedIndex(i);
                break;
            }
        }

        // The editor kit is told whether attachments already changed before the notes are loaded,
        // so loadNotes sees the current attachment state.
        this.htmlEditorKit.attachmentsChanged = this.attachmentsPanel.hasChanges();
        this.notesEditor.loadNotes(this.appointmentData.notes, this.notesText, this.htmlEditorKit);
        this.notesEditor.refresh();
        // Contacts are loaded into the address-book list from the encoded contactLinks string, and
        // the bar is shown only when that string is non-empty.
        ContactLinkDialog.loadLinks(this.addressBookField, this.appointmentData.contactLinks, this.application.getAddressBookModule());
        this.contactBar.setVisible((this.appointmentData.contactLinks != null && this.appointmentData.contactLinks.length() > 0));
        this.categoryBar.setVisible((this.appointmentData.categoryLinks != null && this.appointmentData.categoryLinks.length() > 0));
        this.categoryLink.setText(this.appointmentData.categoryLinks);
        this.categoryLink.setIcon(CategoryData.getIcon(CategoryData.getCagoriesFromString(this.application.getUserPreferenceData().getCategoryData(CategoryData.ViewType.CALENDAR), this.appointmentData.categoryLinks, false), 60, 16));
        // Null dates leave the pickers unchanged instead of clearing them.
        if (this.appointmentData.startDate != null)
            this.startTimePicker.setDate(this.appointmentData.startDate);
        if (this.appointmentData.dueDate != null)
            this.endTimePicker.setDate(this.appointmentData.dueDate);
    }

    /**
     * Writes widget values into appointmentData. Each field that differs is marked dirty with
     * setFieldDirty and counted, and the count is returned. Because it updates the record, calling
     * isModified also refreshes the record from the form, which validateAndSave relies on when it
     * compares dates.
     */
    private int collectChanges() {
        int i = 0;
        // The owner is written only for new appointments and is not counted. The combo must have a
        // selection, or the cast result is null and getUserCode throws.
        if (this.newAppointment)
            this.appointmentData.userCode = ((UserInfoData) this.ownerCombo.getSelectedItem()).getUserCode();
        if (this.folderCombo.getSelectedIndex() >= 0) {
            int j = ((GroupFolderData)this.folderCombo.getSelectedItem()).getFolderCode();
            // For a new appointment the folder is always written and marked dirty but not counted.
            // For an existing one it is written and counted only when the combo is enabled and its
            // code differs.
            if (this.newAppointment || this.folderCombo.isEnabled() && this.appointmentData.appointmentGroupCode != j) {
                this.appointmentData.appointmentGroupCode = j;
                this.appointmentData.setFieldDirty("AppointmentGroupCode", true);
                if (!this.newAppointment)
                    ++i;
            }
        }

        // the status combo index is kept above the low byte of the status value
        int status = this.statusCombo.getSelectedIndex();
        // The stored status is compared with the index after an 8-bit shift. When they differ, the
        // low byte is kept and the new index goes into bits 8 and up. Example: status 0x0203 with
        // index 4 selected becomes 0x03 | 0x400 = 0x0403.
        if (this.appointmentData.status >> 8 != status) {
            this.appointmentData.status = (this.appointmentData.status & 0xFF);
            this.appointmentData.status = (this.appointmentData.status |= (status << 8));
            this.appointmentData.setFieldDirty("Status", true);
            ++i;
        }

        int category = this.categoryCombo.getSelectedIndex();
        if (this.appointmentData.category != category) {
            this.appointmentData.category = category;
            this.appointmentData.setFieldDirty("Category", true);
            ++i;
        }

        int priority = this.priorityCombo.getSelectedIndex();
        if (this.appointmentData.priority != priority) {
            this.appointmentData.priority = priority;
            this.appointmentData.setFieldDirty("Priority", true);
            ++i;
        }

        int showTimeAs = this.showTimeAsCombo.getSelectedIndex();
        if (this.appointmentData.showTimeAsFlag != showTimeAs) {
            this.appointmentData.showTimeAsFlag = showTimeAs;
            this.appointmentData.setFieldDirty("ShowTimeAsFlag", true);
            ++i;
        }

        int zoneId = this.timeZoneCombo.getSelectedIndex();
        if (this.appointmentData.timeZoneId != zoneId) {
            this.appointmentData.timeZoneId = zoneId;
            this.appointmentData.setFieldDirty("TimeZoneID", true);
            ++i;
        }

        // Only bit 0 is compared. Example: accessType 6 with Private checked differs at bit 0, so
        // it becomes 6 & -2 = 6, then 6 | 1 = 7, and bits 1 and 2 survive.
        int accessType = 0;
        if (this.privateCheckBox.isSelected())
            accessType |= 1;
        if ((this.appointmentData.accessType & 1) != accessType) {
            // The mask -2 has every bit set except bit 0, so this clears only the private bit
            // before the new value is ORed in.
            this.appointmentData.accessType &= -2;
            this.appointmentData.accessType |= accessType;
            this.appointmentData.setFieldDirty("AccessType", true);
            ++i;
        }

        // A new appointment whose description is still null compares unequal to the empty text.
        // The record gets "" and a dirty flag, but empty text is not counted for a new
        // appointment, so an untouched new form reports no change here.
        String subject = this.subjectField.getText();
        if (!subject.equals(this.appointmentData.description)) {
            this.appointmentData.description = subject;
            this.appointmentData.setFieldDirty("Description", true);
            if (!this.newAppointment || subject.length() > 0)
                ++i;
        }

        String location = this.locationField.getText();
        if (!location.equals(this.appointmentData.location)) {
            this.appointmentData.location = location;
            this.appointmentData.setFieldDirty("Location", true);
            if (!this.newAppointment || location.length() > 0)
                ++i;
        }

        // Notes are read back only when the editor reports a change. getHtml uses the preference
        // note size limit, and embedAttachments then processes that HTML before it is stored.
        if (this.notesEditor.isModified()) {
            this.appointmentData.notes = this.notesEditor.getHtml(this.userPrefs.getNoteSizeLimit(1));
            this.appointmentData.notes = this.attachmentsPanel.embedAttachments(this.appointmentData.notes);
            this.appointmentData.setFieldDirty("Notes", true);
            ++i;
        }

        // A hidden category bar counts as an empty category list, whatever text the link still
        // holds.
        String categories = "";
        if (this.categoryBar.isVisible())
            categories = this.categoryLink.getText();
        if (!categories.equals(this.appointmentData.categoryLinks)) {
            this.appointmentData.categoryLinks = categories;
            this.appointmentData.setFieldDirty("CategoryLinks", true);
            if (!this.newAppointment || categories.length() > 0)
                ++i;
        }

        Date startDate = null;
        Calendar start = this.startTimePicker.getValue();
        if (start != null)
            startDate = start.getTime();

        // Both directions are handled: a cleared picker nulls a stored date, and a new or
        // different picker date replaces it. Two nulls count as no change.
        if ((startDate == null && this.appointmentData.startDate != null)
                || (startDate != null && !startDate.equals(this.appointmentData.startDate))) {
            this.appointmentData.startDate = startDate;
            this.appointmentData.setFieldDirty("StartDate", true);
            ++i;
        }

        Date endDate = null;
        Calendar end = this.endTimePicker.getValue();
        if (end != null)
            endDate = end.getTime();

        if ((endDate == null && this.appointmentData.dueDate != null)
                || (endDate != null && !endDate.equals(this.appointmentData.dueDate))) {
            this.appointmentData.dueDate = endDate;
            this.appointmentData.setFieldDirty("DueDate", true);
            ++i;
        }

        // getValue is read before isChanged is checked, and the value is stored only when the
        // panel reports a change.
        if (this.customFieldsPanel != null) {
            String fieldsValue = this.customFieldsPanel.getValue();
            if (this.customFieldsPanel.isChanged()) {
                this.appointmentData.customFieldValues = fieldsValue;
                this.appointmentData.setFieldDirty("CustomFieldValues", true);
                ++i;
            }
        }

        // contactLinkCodes is always reassigned. The readable contactLinks string is compared and
        // updated only when the encoded codes are non-null.
        this.appointmentData.contactLinkCodes = ContactLinkDialog.encodeLinkCodes(this.contactLinks, this.newAppointment);
        if (this.appointmentData.contactLinkCodes != null) {
            String contactLinks = ContactLinkDialog.encodeLinks(this.contactLinks);
            if (!contactLinks.equals(this.appointmentData.contactLinks)) {
                this.appointmentData.contactLinks = contactLinks;
                this.appointmentData.setFieldDirty("ContactLinks", true);
                ++i;
            }
        }

        return i;
    }

    Calendar getStartCalendar() {
        return this.startTimePicker.getValue();
    }

    UserInfoData getSelectedOwner() {
        return (UserInfoData) this.ownerCombo.getSelectedItem();
    }

    /**
     * Selects the attendees panel; it must already be one of the tabbedPane's components.
     */
    void showAttendeesTab() {
        this.tabbedPane.setSelectedComponent(this.attendeesPanel);
    }

    /**
     * Builds the File menu and the toolbar and hands both to parentInterface. The save and close,
     * delete and print actions are each created once and shared by a menu item and a toolbar
     * button, so both show the same action state. notesEditor and parentInterface must already be
     * set.
     */
    private void setupMenusAndToolbars() {
        ActionSubMenu fileMenu = new ActionSubMenu();
        this.saveCloseAction = new ActionMenuItem();
        this.saveAction = new ActionMenuItem();
        this.deleteAction = new ActionMenuItem();
        this.printAction = new ActionMenuItem();
        this.printPreviewAction = new ActionMenuItem();
        this.closeAction = new ActionMenuItem();
        // File menu order: Save and Close, Save, separator, Delete, separator, Print Preview,
        // Print, separator, Close.
        fileMenu.add(this.saveCloseAction);
        fileMenu.add(this.saveAction);
        fileMenu.add(new ActionSeparator());
        fileMenu.add(this.deleteAction);
        fileMenu.add(new ActionSeparator());
        fileMenu.add(this.printPreviewAction);
        fileMenu.add(this.printAction);
        fileMenu.add(new ActionSeparator());
        fileMenu.add(this.closeAction);
        // Menu bar order: File, the notes editor's Edit and Format menus, the attachments menu, an
        // optional Window menu, then Help. Every entry uses index -1 in ModuleActionComponentData.
        ArrayList menuItems = new ArrayList();
        menuItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, fileMenu));
        fileMenu.setText(this.mainResources.getString("File")); //$NON-NLS-1$
        fileMenu.setMnemonic(LocaleUtils.getMnemonic("FileMenuAction", ".MNEMONIC"));
        // Command strings given to ActionFactory are what actionPerformed later switches on, so
        // renaming one here needs the same change there.
        ActionFactory save_close = ActionFactory.createFull("Resources/MainPackage/LocaleInfo", "SaveCloseAction", "SaveCloseAction", "SaveCloseAction", this, true, false, false); //$NON-NLS-1$
        ActionFactory delete = ActionFactory.createFull("Resources/MainPackage/LocaleInfo", "Delete...", "Delete...", "DeleteAction", this, true, false, false); //$NON-NLS-1$
        ActionFactory print_preview = ActionFactory.createSimple("Resources/MainPackage/LocaleInfo", "Print_Preview...", "PrintPreviewAction", this); //$NON-NLS-1$
        ActionFactory print = ActionFactory.createFull("Resources/MainPackage/LocaleInfo", "Print...", "Print...", "PrintAction", this, true, false, false); //$NON-NLS-1$
        this.saveAction.setAction(ActionFactory.createSimple("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", this)); //$NON-NLS-1$
        this.saveCloseAction.setAction(save_close);
        this.deleteAction.setAction(delete);
        this.printPreviewAction.setAction(print_preview);
        this.printAction.setAction(print);
        this.closeAction.setAction(ActionFactory.createSimple("Resources/MainPackage/LocaleInfo", "Close", "CloseAction", this)); //$NON-NLS-1$
        this.saveCloseAction.setIconName("SaveClose");
        this.saveAction.setIconName("empty16"); //$NON-NLS-1$
        this.deleteAction.setIconName("Delete");
        this.printAction.setIconName("Print");
        this.printPreviewAction.setIconName("empty16"); //$NON-NLS-1$
        this.closeAction.setIconName("empty16"); //$NON-NLS-1$
        menuItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, notesEditor.getEditMenu()));
        // The third Format-menu flag is false on macOS and true elsewhere; the other flags are
        // fixed.
        menuItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, notesEditor.getFormatMenu(false, true, !SystemUtils.isMacOS(), true)));
        if (this.attachmentsPanel != null)
            menuItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, this.attachmentsPanel.getMenu()));
        // A Window menu is added only when the host implements WindowMenuHost and returns a
        // non-null menu.
        if (this.parentInterface instanceof WindowMenuHost) {
            WindowMenuInterface wm = ((WindowMenuHost)this.parentInterface).createWindowMenu(this.application.getMenuBuilder(), false, false);
            if (wm != null)
                menuItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1,wm.getWindowMenu()));
        }

        menuItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, this.application.getMenuBuilder().getHelpMenu()));
        this.parentInterface.setMenuItems((ModuleActionComponentData[]) menuItems.toArray(new ModuleActionComponentData[menuItems.size()]));
        ArrayList tbItems = new ArrayList();
        this.saveCloseButton = new ToolbarButton();
        this.printButton = new ToolbarButton();
        this.deleteButton = new ToolbarButton();
        this.saveCloseButton.setAction(save_close);
        ((IconNamed)this.saveCloseButton).setIconName("SaveClose");
        // With hideActionText set, the Delete, Print and Attach buttons show only their icons,
        // while Save and Close keeps its text.
        this.deleteButton.putClientProperty("hideActionText", Boolean.TRUE);
        this.deleteButton.setAction(delete);
        ((IconNamed)this.deleteButton).setIconName("Delete");
        this.printButton.putClientProperty("hideActionText", Boolean.TRUE);
        this.printButton.setAction(print);
        ((IconNamed)this.printButton).setIconName("Print");
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, this.saveCloseButton));
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, this.printButton));
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, this.deleteButton));
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        // The notes editor's toolbar items are placed between the Delete separator and the Attach
        // button, in the order the editor returns them.
        List editorTools = this.notesEditor.getToolbarItems(true, false);
        for (JComponent o : (List<JComponent>)editorTools) {
            tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, o));
        }
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        this.attachButton = new ToolbarButton();
        this.attachButton.putClientProperty("hideActionText", Boolean.TRUE);
        // The Attach action is created with attachmentsPanel rather than this view, so its command
        // goes to the attachments panel and not to actionPerformed.
        this.attachButton.setAction(ActionFactory.createLabeled("Resources/LocaleInfo", "Attach", "Attach", "AttachAction", this.attachmentsPanel)); //$NON-NLS-1$
        this.attachButton.setIconName("Messenger/Attach");
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, this.attachButton));
        // For a read-only appointment the attach button is disabled, matching the read-only
        // attachments panel set in initialize.
        if (this.appointment != null && this.appointment.isReadOnly())
            this.attachButton.setEnabled(false);
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,new ToolbarSeparator()));
        // The categories button is given the CategoryTypeAction prefix. actionPerformed matches it
        // with startsWith and treats the rest of the command as the category name.
        this.categoriesButton = new CategoryToolbarButton(ActionFactory.createLabeled("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this), //$NON-NLS-1$
                "CategoryTypeAction", this, this.application, CategoryData.ViewType.CALENDAR); //$NON-NLS-1$
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,this.categoriesButton));
        this.contactsButton = new ToolbarButton();
        this.contactsButton.setAction(ActionFactory.createLabeled("Resources/MainPackage/LocaleInfo", "Contacts", "Contacts", "ContactAction", this)); //$NON-NLS-1$
        this.contactsButton.setIconName("Messenger/Recipient"); //$NON-NLS-1$
        tbItems.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,this.contactsButton));
        this.parentInterface.setToolbarItems((ModuleActionComponentData[]) tbItems.toArray(new ModuleActionComponentData[tbItems.size()]));
    }

    /**
     * Creates every widget and lays out two tabs. General rows hold: 0 description and location; 2
     * and 6 separators; 3 a width spacer; 4 start time and time zone; 5 stop time and all-day; 8
     * folder, owner, folder combo and show-as; 11 invitation options; 12 to 13 the extra panel; 14
     * the bottom panel. A top strip holds the category bar, warning panel and contact bar.
     */
    private void createComponents() {
        this.borderPanel = new LinkPanel();
        this.tabbedPane = new JTabbedPane();
        this.generalPanel = new LinkPanel();
        this.descriptionLabel = new JLabel();
        // The subject and location fields get their own LimitedDocument a little further down,
        // which replaces the document each field starts with.
        this.subjectField = new LimitedTextField(100);
        this.locationLabel = new JLabel();
        this.locationField = new LimitedTextField(50);
        this.startLabel = new JLabel();
        this.stopLabel = new JLabel();
        this.showTimeAsCombo = new StyledComboBox();
        this.bottomPanel = new LinkPanel();
        this.separatorTop = new MiniCalendar(5);
        this.separatorBottom = new MiniCalendar(5);
        this.allDayCheckBox = new StyledCheckBox();
        this.startTimePicker = new DateTimePicker();
        this.endTimePicker = new DateTimePicker();
        this.showSpaceLabel = new JLabel();
        this.ownerCombo = new StyledComboBox();
        this.timeZoneCombo = new TimeZoneCombo();
        this.invitePanel = new LinkPanel();
        this.autoSendBox = new StyledCheckBox();
        this.autoCreateBox = new StyledCheckBox();
        this.folderLabel = new JLabel();
        this.folderCombo = new StyledComboBox();
        this.extraPanel = new ExtraPanel();
        this.fixedWidthPanel = new LinkPanel();
        this.spacerPanel = new LinkPanel();
        this.showTimezoneButton = new IconLinkButton(IconStyle.PLAIN, 16);
        this.detailsPanel = new LinkPanel();
        this.createdByLabel = new JLabel();
        this.createdByField = new LimitedTextField();
        this.createdDateLabel = new JLabel();
        this.createdDateField = new LimitedTextField();
        this.modifiedDateLabel = new JLabel();
        this.modifiedDateField = new LimitedTextField();
        this.statusLabel = new JLabel();
        this.statusCombo = new StyledComboBox();
        this.detailsHeader = new LocalizedLabel(6);
        this.detailsSeparator = new MiniCalendar(5);
        this.categoryTypeLabel = new JLabel();
        this.categoryCombo = new StyledComboBox();
        this.recurrenceHolder = new LinkPanel();
        this.detailsSeparatorBottom = new MiniCalendar(5);
        this.priorityLabel = new JLabel();
        this.priorityCombo = new StyledComboBox();
        this.privateCheckBox = new StyledCheckBox();
        this.detailsFiller = new LinkPanel();
        this.topPanel = new JPanel();
        this.categoryBar = new LinkPanel();
        this.categoryLabel = new LocalizedLabel();
        this.categoryLink = new IconLinkButton();
        this.warningPanel = new LinkPanel(true);
        this.warningLabel = new LocalizedLabel();
        this.contactBar = new LinkPanel();
        this.contactButton = new IconLinkButton();
        this.contactsScrollPane = new AddressBookList(true, false);
        setLayout(new BorderLayout());
        this.borderPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        this.borderPanel.setLayout(new BorderLayout());
        // Adding the first tab below fires this change listener while notesEditor is still null,
        // which is why onTabChanged tests for null.
        this.tabbedPane.addChangeListener((new StateChangeListener(this)));
        // The General tab asks for 800 by 550 pixels, which sets the preferred size of the whole
        // editor.
        this.generalPanel.setPreferredSize(new Dimension(800, 550));
        this.generalPanel.setLayout(new GridBagLayout());
        this.descriptionLabel.setText(this.mainResources.getString("Description:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(20, 10, 0, 0);
        this.generalPanel.add(this.descriptionLabel, gridBagConstraints1);
        this.subjectField.setDocument(new LimitedDocument(200, false));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridwidth = 3;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(20, 15, 0, 0);
        this.generalPanel.add(this.subjectField, gridBagConstraints2);
        this.locationLabel.setText(this.localeResources.getString("Location:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 5;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.insets = new Insets(20, 20, 0, 0);
        this.generalPanel.add(this.locationLabel, gridBagConstraints3);
        this.locationField.setDocument(new LimitedDocument(100, false));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 8;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new Insets(20, 15, 0, 10);
        this.generalPanel.add(this.locationField, gridBagConstraints4);
        this.startLabel.setText(this.localeResources.getString("Start_Time:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.insets = new Insets(0, 10, 0, 0);
        this.generalPanel.add(this.startLabel, gridBagConstraints6);
        this.stopLabel.setText(this.localeResources.getString("Stop_Time:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 5;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets(10, 10, 0, 0);
        this.generalPanel.add(this.stopLabel, gridBagConstraints7);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 8;
        gridBagConstraints10.gridy = 8;
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.ipadx = 50;
        gridBagConstraints10.insets = new Insets(0, 15, 0, 10);
        this.generalPanel.add(this.showTimeAsCombo, gridBagConstraints10);
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 14;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the component spans to the end
        // of its row; the separators, invite panel, extra panel and bottom panel use this.
        gridBagConstraints12.gridwidth = 0;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = GridBagConstraints.LINE_END;
        this.generalPanel.add(this.bottomPanel, gridBagConstraints12);
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 6;
        gridBagConstraints14.gridwidth = 0;
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.insets = new Insets(15, 10, 10, 10);
        this.generalPanel.add(this.separatorTop, gridBagConstraints14);
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 2;
        gridBagConstraints15.gridwidth = 0;
        gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.insets = new Insets(15, 10, 10, 10);
        this.generalPanel.add(this.separatorBottom, gridBagConstraints15);
        this.allDayCheckBox.setText(this.localeResources.getString("All_day_event")); //$NON-NLS-1$
        // The all-day box and the two invitation boxes each get a small listener class built with
        // this view instead of a command routed through actionPerformed.
        this.allDayCheckBox.addActionListener(new SaveActionListener(this));
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 4;
        gridBagConstraints24.gridy = 5;
        gridBagConstraints24.gridwidth = 0;
        gridBagConstraints24.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints24.insets = new Insets(10, 20, 0, 0);
        this.generalPanel.add(this.allDayCheckBox, gridBagConstraints24);
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 2;
        gridBagConstraints22.gridy = 4;
        gridBagConstraints22.gridwidth = 2;
        gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints22.insets = new Insets(0, 15, 0, 0);
        this.generalPanel.add(this.startTimePicker, gridBagConstraints22);
        GridBagConstraints gridBagConstraints23175 = new GridBagConstraints();
        gridBagConstraints23175.gridx = 2;
        gridBagConstraints23175.gridy = 5;
        gridBagConstraints23175.gridwidth = 2;
        gridBagConstraints23175.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints23175.insets = new Insets(10, 15, 0, 0);
        this.generalPanel.add(this.endTimePicker, gridBagConstraints23175);
        this.showSpaceLabel.setText(this.localeResources.getString("Show_Space_As:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 5;
        gridBagConstraints25.gridy = 8;
        gridBagConstraints25.gridwidth = 2;
        gridBagConstraints25.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints25.insets = new Insets(0, 20, 0, 0);
        this.generalPanel.add(this.showSpaceLabel, gridBagConstraints25);
        GridBagConstraints gridBagConstraints2316 = new GridBagConstraints();
        gridBagConstraints2316.gridx = 2;
        gridBagConstraints2316.gridy = 8;
        gridBagConstraints2316.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2316.insets = new Insets(0, 15, 0, 0);
        this.generalPanel.add(this.ownerCombo, gridBagConstraints2316);
        // The time-zone combo shares row 4 with the Show Timezone button. loadFromData and the
        // ShowAction command keep only one of them visible.
        this.timeZoneCombo.setFocusable(false);
        GridBagConstraints gridbagConstraints17 = new GridBagConstraints();
        gridbagConstraints17.gridx = 4;
        gridbagConstraints17.gridy = 4;
        gridbagConstraints17.gridwidth = 0;
        gridbagConstraints17.fill = GridBagConstraints.HORIZONTAL;
        gridbagConstraints17.anchor = GridBagConstraints.LINE_START;
        gridbagConstraints17.insets = new Insets(0, 20, 0, 10);
        this.generalPanel.add(this.timeZoneCombo, gridbagConstraints17);
        // The two auto-invitation checkboxes are stacked vertically in one panel, so they occupy a
        // single grid row.
        this.invitePanel.setLayout(new BoxLayout(this.invitePanel, BoxLayout.Y_AXIS));
        this.autoSendBox.setText(this.localeResources.getString("Auto_send_invitations_for_all_selected_calendars")); //$NON-NLS-1$
        this.autoSendBox.addActionListener(new DeleteActionListener(this));
        this.invitePanel.add(this.autoSendBox);
        this.autoCreateBox.setText(this.localeResources.getString("Auto_create_appointment_on_all_selected_calendars_with_Write_Access")); //$NON-NLS-1$
        this.autoCreateBox.addActionListener(new CancelActionListener(this));
        this.invitePanel.add(this.autoCreateBox);
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 11;
        gridBagConstraints21.gridwidth = 0;
        gridBagConstraints21.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints21.insets = new Insets(15, 10, 0, 0);
        this.generalPanel.add(this.invitePanel, gridBagConstraints21);
        this.folderLabel.setText(this.localeResources.getString("Folder_Group:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 8;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.insets = new Insets(0, 10, 0, 0);
        this.generalPanel.add(this.folderLabel, gridBagConstraints5);
        GridBagConstraints gridBagConstraints3216 = new GridBagConstraints();
        gridBagConstraints3216.gridx = 3;
        gridBagConstraints3216.gridy = 8;
        gridBagConstraints3216.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3216.insets = new Insets(0, 5, 0, 0);
        this.generalPanel.add(this.folderCombo, gridBagConstraints3216);
        GridBagConstraints gridBagConstraints22171 = new GridBagConstraints();
        gridBagConstraints22171.gridx = 0;
        gridBagConstraints22171.gridy = 12;
        gridBagConstraints22171.gridwidth = 0;
        gridBagConstraints22171.gridheight = 2;
        gridBagConstraints22171.fill = GridBagConstraints.BOTH;
        gridBagConstraints22171.weightx = 1.0;
        gridBagConstraints22171.weighty = 1.0;
        gridBagConstraints22171.insets = new Insets(20, 0, 0, 0);
        // The extra panel has weightx and weighty 1 and fills both ways, so it takes the leftover
        // vertical space of the General tab.
        this.generalPanel.add(this.extraPanel, gridBagConstraints22171);
        // A 250-pixel-wide empty panel in row 3 under the picker columns holds those columns at
        // least that wide even when the pickers are narrower.
        this.fixedWidthPanel.setMinimumSize(new Dimension(250, 0));
        this.fixedWidthPanel.setPreferredSize(new Dimension(250, 0));
        GridBagConstraints gridBagConstraints25247 = new GridBagConstraints();
        gridBagConstraints25247.gridx = 2;
        gridBagConstraints25247.gridy = 3;
        gridBagConstraints25247.gridwidth = 2;
        this.generalPanel.add(this.fixedWidthPanel, gridBagConstraints25247);
        // The spacer in row 8 column 4 has weightx 1, so it takes the extra width between the
        // folder combo and the show-as label.
        GridBagConstraints gridBagConstraints252465 = new GridBagConstraints();
        gridBagConstraints252465.gridx = 4;
        gridBagConstraints252465.gridy = 8;
        gridBagConstraints252465.weightx = 1.0;
        this.generalPanel.add(this.spacerPanel, gridBagConstraints252465);
        this.showTimezoneButton.setText(this.localeResources.getString("Show_Timezone")); //$NON-NLS-1$
        GridBagConstraints gridbagConstraints4 = new GridBagConstraints();
        gridbagConstraints4.gridx = 5;
        gridbagConstraints4.gridy = 4;
        gridbagConstraints4.gridwidth = 0;
        gridbagConstraints4.anchor = GridBagConstraints.LINE_END;
        gridbagConstraints4.insets = new Insets(0, 25, 0, 10);
        this.generalPanel.add(this.showTimezoneButton, gridbagConstraints4);
        this.tabbedPane.addTab("General", this.generalPanel);
        this.detailsPanel.setLayout(new GridBagLayout());
        this.createdByLabel.setText(this.localeResources.getString("Created_By:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 1;
        gridBagConstraints19.gridy = 7;
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.createdByLabel, gridBagConstraints19);
        this.createdByField.setColumns(20);
        this.createdByField.setEditable(false);
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 3;
        gridBagConstraints18.gridy = 7;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.insets = new Insets(10, 15, 0, 0);
        this.detailsPanel.add(this.createdByField, gridBagConstraints18);
        this.createdDateLabel.setText(this.localeResources.getString("Created_Date:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints1391421 = new GridBagConstraints();
        gridBagConstraints1391421.gridx = 1;
        gridBagConstraints1391421.gridy = 6;
        gridBagConstraints1391421.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1391421.insets = new Insets(0, 10, 0, 0);
        this.detailsPanel.add(this.createdDateLabel, gridBagConstraints1391421);
        this.createdDateField.setColumns(20);
        this.createdDateField.setEditable(false);
        GridBagConstraints gridBagConstraints146 = new GridBagConstraints();
        gridBagConstraints146.gridx = 3;
        gridBagConstraints146.gridy = 6;
        gridBagConstraints146.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints146.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints146.insets = new Insets(0, 15, 0, 0);
        this.detailsPanel.add(this.createdDateField, gridBagConstraints146);
        this.modifiedDateLabel.setText(this.localeResources.getString("Modified_Date:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints1361137 = new GridBagConstraints();
        gridBagConstraints1361137.gridx = 5;
        gridBagConstraints1361137.gridy = 6;
        gridBagConstraints1361137.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1361137.insets = new Insets(0, 25, 0, 0);
        this.detailsPanel.add(this.modifiedDateLabel, gridBagConstraints1361137);
        this.modifiedDateField.setColumns(20);
        this.modifiedDateField.setEditable(false);
        GridBagConstraints gridBagConstraints1391421131243 = new GridBagConstraints();
        gridBagConstraints1391421131243.gridx = 6;
        gridBagConstraints1391421131243.gridy = 6;
        gridBagConstraints1391421131243.gridwidth = 2;
        gridBagConstraints1391421131243.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1391421131243.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1391421131243.insets = new Insets(0, 15, 0, 10);
        this.detailsPanel.add(this.modifiedDateField, gridBagConstraints1391421131243);
        this.statusLabel.setText(this.mainResources.getString("Status:")); //$NON-NLS-1$
        GridBagConstraints gridbagconstraints5 = new GridBagConstraints();
        gridbagconstraints5.gridx = 1;
        gridbagconstraints5.gridy = 3;
        gridbagconstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints5.insets = new Insets(20, 10, 0, 0);
        this.detailsPanel.add(this.statusLabel, gridbagconstraints5);
        GridBagConstraints gridBagConstraints310 = new GridBagConstraints();
        gridBagConstraints310.gridx = 3;
        gridBagConstraints310.gridy = 3;
        gridBagConstraints310.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints310.insets = new Insets(20, 15, 0, 0);
        this.detailsPanel.add(this.statusCombo, gridBagConstraints310);
        this.detailsHeader.setText(this.localeResources.getString("Details")); //$NON-NLS-1$
        this.detailsHeader.setVerticalTextPosition(SwingConstants.BOTTOM);
        GridBagConstraints gridBagConstraints1251 = new GridBagConstraints();
        gridBagConstraints1251.gridx = 0;
        gridBagConstraints1251.gridy = 0;
        gridBagConstraints1251.gridwidth = 0;
        gridBagConstraints1251.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1251.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1251.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.detailsHeader, gridBagConstraints1251);
        GridBagConstraints gridBagConstraints412 = new GridBagConstraints();
        gridBagConstraints412.gridx = 0;
        gridBagConstraints412.gridy = 1;
        gridBagConstraints412.gridwidth = 0;
        gridBagConstraints412.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints412.insets = new Insets(10, 10, 0, 10);
        this.detailsPanel.add(this.detailsSeparator, gridBagConstraints412);
        this.categoryTypeLabel.setText(this.localeResources.getString("CategoryType:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints113 = new GridBagConstraints();
        gridBagConstraints113.gridx = 5;
        gridBagConstraints113.gridy = 3;
        gridBagConstraints113.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints113.insets = new Insets(20, 26, 0, 0);
        this.detailsPanel.add(this.categoryTypeLabel, gridBagConstraints113);
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 6;
        gridBagConstraints26.gridy = 3;
        gridBagConstraints26.gridwidth = 2;
        gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints26.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints26.insets = new Insets(20, 15, 0, 10);
        this.detailsPanel.add(this.categoryCombo, gridBagConstraints26);
        // Details rows: 0 header, 1 separator, 2 recurrence holder, 3 status and category type, 4
        // priority and private, 5 separator, 6 created and modified dates, 7 created by. The
        // filler in row 12 takes the remaining space.
        this.recurrenceHolder.setMinimumSize(new Dimension(270, 0));
        this.recurrenceHolder.setLayout(new BorderLayout());
        GridBagConstraints gridBagConstraints21101 = new GridBagConstraints();
        gridBagConstraints21101.gridx = 1;
        gridBagConstraints21101.gridy = 2;
        gridBagConstraints21101.gridwidth = 3;
        this.detailsPanel.add(this.recurrenceHolder, gridBagConstraints21101);
        GridBagConstraints gridBagConstraints414 = new GridBagConstraints();
        gridBagConstraints414.gridx = 0;
        gridBagConstraints414.gridy = 5;
        gridBagConstraints414.gridwidth = 0;
        gridBagConstraints414.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints414.insets = new Insets(15, 10, 10, 10);
        this.detailsPanel.add(this.detailsSeparatorBottom, gridBagConstraints414);
        this.priorityLabel.setText(this.mainResources.getString("Priority:")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints15b = new GridBagConstraints();
        gridBagConstraints15b.gridx = 1;
        gridBagConstraints15b.gridy = 4;
        gridBagConstraints15b.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints15b.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.priorityLabel, gridBagConstraints15b);
        GridBagConstraints gridBagConstraints311 = new GridBagConstraints();
        gridBagConstraints311.gridx = 3;
        gridBagConstraints311.gridy = 4;
        gridBagConstraints311.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints311.insets = new Insets(10, 15, 0, 0);
        this.detailsPanel.add(this.priorityCombo, gridBagConstraints311);
        this.privateCheckBox.setText(this.mainResources.getString("Private")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints4831 = new GridBagConstraints();
        gridBagConstraints4831.gridx = 6;
        gridBagConstraints4831.gridy = 4;
        gridBagConstraints4831.gridwidth = 2;
        gridBagConstraints4831.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints4831.insets = new Insets(10, 13, 0, 10);
        this.detailsPanel.add(this.privateCheckBox, gridBagConstraints4831);
        GridBagConstraints gridBagConstraints24131 = new GridBagConstraints();
        gridBagConstraints24131.gridx = 0;
        gridBagConstraints24131.gridy = 12;
        gridBagConstraints24131.gridwidth = 9;
        gridBagConstraints24131.weightx = 1.0;
        gridBagConstraints24131.weighty = 1.0;
        this.detailsPanel.add(this.detailsFiller, gridBagConstraints24131);
        this.tabbedPane.addTab("Details", this.detailsPanel);
        // The tabs fill the center of borderPanel and the top strip sits above them, so the
        // category, warning and contact bars appear above the tab headers.
        this.borderPanel.add(this.tabbedPane, BorderLayout.CENTER);
        this.topPanel.setLayout(new BoxLayout(this.topPanel, BoxLayout.Y_AXIS));
        this.categoryBar.setBorder(BorderFactory.createEmptyBorder(0, 4, 3, 0));
        this.categoryBar.setLayout(new BorderLayout(10, 0));
        this.categoryLabel.setForeground(Color.gray);
        this.categoryBar.add(this.categoryLabel, BorderLayout.WEST);
        this.categoryLink.setForeground(Color.blue);
        this.categoryLink.setHorizontalAlignment(SwingConstants.LEADING);
        this.categoryBar.add(this.categoryLink, BorderLayout.CENTER);
        this.topPanel.add(this.categoryBar);
        this.warningPanel.setBackground(new Color(255, 255, 204));
        this.warningPanel.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        this.warningPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        this.warningPanel.add(this.warningLabel);
        this.topPanel.add(this.warningPanel);
        this.contactBar.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        this.contactBar.setLayout(new BorderLayout(10, 0));
        this.contactButton.setForeground(Color.gray);
        this.contactBar.add(this.contactButton, BorderLayout.LINE_START);
        // The contacts list may grow to full width but at most 50 pixels high, so a long contact
        // list cannot push the tabs down.
        this.contactsScrollPane.setMaximumSize(new Dimension(10000, 50));
        this.contactBar.add(this.contactsScrollPane, BorderLayout.CENTER);
        this.topPanel.add(this.contactBar);
        this.borderPanel.add(this.topPanel, BorderLayout.PAGE_START);
        add(this.borderPanel, BorderLayout.CENTER);
    }

    /**
     * Asks the calendar controller for the folders of the given user, passing newAppointment so it
     * can tailor the list to creation or editing.
     */
    ArrayList getFolderList(UserInfoData user) {
        return this.calendarController.getFoldersForUser(user.getUserCode(), this.newAppointment, true);
    }

    /**
     * Rebuilds the folder list and custom fields for the newly selected owner, then tells the
     * attendees panel about the owner and folder and updates the buttons. ownerFolders and the
     * folder combo get the same list in the same order.
     */
    private void onOwnerChanged(ActionEvent action) {
        ArrayList folders = getFolderList((UserInfoData) this.ownerCombo.getSelectedItem());
        this.ownerFolders = (GroupFolderData[])folders.toArray(new GroupFolderData[folders.size()]);
        this.folderCombo.setModel(new ItemComboModel(folders));
        UserInfoData user = (UserInfoData) this.ownerCombo.getSelectedItem();
        String schema = this.userPrefs.getModuleCustomFieldsTemplate(2, user.getUserCode());
        // Existing custom fields are cleared first. Without a template, or when isGoldUser fails,
        // the panel stays empty instead of keeping the old owner's fields.
        if (this.customFieldsPanel != null)
            this.customFieldsPanel.clear();
        if (schema != null && this.userPrefs.isGoldUser("GOLD1", false, null, null)) {
            if (this.customFieldsPanel == null)
                this.customFieldsPanel = new CustomFieldXml(this.tabbedPane);
            // The values loaded are the record's stored customFieldValues, not values entered for
            // the previous owner.
            this.customFieldsPanel.load(schema, this.appointmentData.customFieldValues);
        }

        // Re-lays out the panel after the folder model and custom fields may have changed size.
        validate();
        // Requires a folder to be selected; the folder code and the owner's display string are
        // both passed to the attendees panel.
        this.attendeesPanel.updateOwner(user.getUserCode(), ((GroupFolderData) this.folderCombo.getSelectedItem()).getFolderCode(), user.toString());
        updateButtonStates();
    }

    /**
     * A folder change keeps the owner and only refreshes the attendees panel and the button
     * states.
     */
    private void onFolderChanged(ActionEvent e) {
        UserInfoData user = (UserInfoData) this.ownerCombo.getSelectedItem();
        this.attendeesPanel.updateOwner(user.getUserCode(), ((GroupFolderData) this.folderCombo.getSelectedItem()).getFolderCode(), user.toString());
        updateButtonStates();
    }

    /**
     * hasAccess holds the selected folder's isReadOnly result, so true disables buttons. It keeps
     * its initial true, disabling everything, for an existing read-only appointment or when no
     * folder is selected. Example: an existing appointment in a writable folder enables Save,
     * Delete and Save and Close; a new one in the same folder enables only Save and Close.
     */
    private void updateButtonStates() {
        boolean hasAccess = true;
        // When newAppointment is false, appointment must be non-null because isReadOnly is called
        // on it.
        if (this.newAppointment || !this.appointment.isReadOnly())
            if (this.folderCombo.getSelectedIndex() >= 0)
                hasAccess = ((GroupFolderData)this.folderCombo.getSelectedItem()).isReadOnly();
        this.saveAction.setEnabled((!this.newAppointment && !hasAccess));
        this.deleteAction.setEnabled((!this.newAppointment && !hasAccess));
        this.deleteButton.setEnabled((!this.newAppointment && !hasAccess));
        this.saveCloseAction.setEnabled(!hasAccess);
        this.saveCloseButton.setEnabled(!hasAccess);
    }

    /**
     * Refreshes the attendee entries, then adds the invite users and folders when either auto box
     * is checked. The auto-create state is passed so the attendees panel can tell the two modes
     * apart.
     */
    final void sendInvitations() {
        this.attendeesPanel.refreshEntries();
        if (this.autoCreateBox.isSelected() || this.autoSendBox.isSelected())
            this.attendeesPanel.addUsers(this.inviteUsers, this.inviteFolders, this.autoCreateBox.isSelected());
    }

    /**
     * Switches both pickers between date-only and date-and-time. All-day mode truncates the
     * record's dates to midnight, for example 14:30 becomes 00:00 on the same day. Leaving it
     * restores the record's full dates. Times therefore come from appointmentData, not from the
     * pickers' current values.
     */
    void setAllDayMode(boolean allDay) {
        // updatingTimes is true only while the pickers are reset here and is lowered before the
        // title update.
        this.updatingTimes = true;
        this.startTimePicker.setTimeEnabled(!allDay);
        this.endTimePicker.setTimeEnabled(!allDay);
        if (allDay) {
            GregorianCalendar g = new GregorianCalendar();
            g.setTime(this.appointmentData.startDate);
            // A three-argument GregorianCalendar drops hour, minute and second, which produces the
            // midnight value in the default time zone.
            this.startTimePicker.setDate(new GregorianCalendar(g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DATE)).getTime());
            g.setTime(this.appointmentData.dueDate);
            this.endTimePicker.setDate(new GregorianCalendar(g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DATE)).getTime());
            // Only new appointments get a show-time-as default: the preference value for all-day,
            // index 0 otherwise. Existing appointments keep their setting.
            if (newAppointment)
                this.showTimeAsCombo.setSelectedIndex(this.userPrefs.defaultShowTime);
        } else {
            this.startTimePicker.setDate(this.appointmentData.startDate);
            this.endTimePicker.setDate(this.appointmentData.dueDate);
            if (newAppointment)
                this.showTimeAsCombo.setSelectedIndex(0);
        }
        this.updatingTimes = false;
        updateTitle();
    }

    /**
     * Sums the changes from collectChanges, the recurrence panel and the schedule-rule panel.
     * Attachment changes or an earlier modified flag also count. A positive result makes the
     * modified flag sticky. Calling it writes form values into the record even when nothing is
     * saved.
     */
    public boolean isModified(int closeType) {
        int changes = collectChanges() + this.recurrencePanel.countChanges() + this.scheduleRulePanel.countChanges();
        if (modified || changes > 0 || this.attachmentsPanel.hasChanges()) {
            modified = true;
            return true;
        }
        return false;
    }

    /**
     * Returns false to keep the window open while a save prompt is shown, or true after releasing
     * resources. Prompts appear only when closing, Save and Close is enabled and the appointment
     * is not read-only.
     */
    public boolean componentClosing(boolean closing) {
        if (closing && this.saveCloseButton.isEnabled() && (this.appointment == null || !this.appointment.isReadOnly())) {
            if (isModified(0)) {
                // New appointments and those with parentCode 0 get the plain save prompt;
                // otherwise the prompt includes the group-appointment notice.
                if (this.newAppointment || this.appointmentData.parentCode == 0)
                    DialogUtils.show(this, this.mainResources.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
                            this.mainResources.getString("Info"), 20, 3, 2,
                            new DialogResultHandler(this), true);
                else
                    DialogUtils.show(this, this.localeResources.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?\nTHIS_IS_A_GROUP_APPOINTMENT."),
                            this.mainResources.getString("Info"), 20, 3, 2,
                            new DialogResultHandler(this), true);
                return false;
            }

            // With no field changes, an existing appointment that has attendee recipients still
            // gets a prompt about saving the attendee list.
            if (!this.newAppointment && this.attendeesPanel.hasRecipients()) {
                DialogUtils.show(this, this.localeResources.getString("You_have_made_some_changes_to_your_attendee_list._Do_you_want_to_save_your_modifications?"),
                        this.mainResources.getString("Info"), 20, 3, 3,
                        new DialogResultHandler(this), true);

                return false;
            }
        }
        // Cleanup runs only on the path that returns true, so a prompted close keeps the editor,
        // attachments and extra panel alive until the dialog result is handled.
        this.attachmentsPanel.release();
        ((ExtraPanel) this.extraPanel).close();
        if (this.schedulePanel != null)
            this.schedulePanel.refreshAll();
        this.attendeesPanel.saveAutoApprove();
        this.notesEditor.dispose();
        return true;
    }

    /**
     * Makes Save and Close the default button of the glass-pane parent and puts focus in the
     * subject field.
     */
    public void componentShown() {
        this.application.getDesktopExtensions().getGlassPaneParent(this).setDefaultButton(this.saveCloseButton);
        this.subjectField.requestFocusInWindow();
    }

    /**
     * Routes each command string set in setupControls and setupMenusAndToolbars to its handler.
     * CategoryTypeAction is matched by prefix because the category name is appended to it.
     * Commands not listed do nothing.
     */
    public void actionPerformed(ActionEvent source) {
        String command = source.getActionCommand();
        if (command == "SaveAction")
            onSave(source);
        else if (command == "SaveCloseAction")
            onSaveClose(source);
        else if (command == "DeleteAction")
            onDelete(source);
        else if (command == "PrintAction")
            printAppointment(false);
        else if (command == "PrintPreviewAction")
            printAppointment(true);
        else if (command == "CloseAction")
            this.parentInterface.doClose(true);
        else if (command == "CategoryAction")
            onCategories(source);
        else if (command.startsWith("CategoryTypeAction"))
            addCategory(command.substring("CategoryTypeAction".length()));
        else if (command == "ContactAction")
            onContacts(source);
        else if (command == "OwnerComboAction")
            onOwnerChanged(source);
        else if (command == "FolderComboAction")
            onFolderChanged(source);
        else if (command == "ShowAction") {
            // Shows the time-zone combo in place of the button; nothing hides it again until
            // loadFromData runs.
            this.timeZoneCombo.setVisible(true);
            this.showTimezoneButton.setVisible(false);
        }
    }

    /**
     * Opens the contact-link dialog for the selected owner, seeded with the record code and the
     * current contactLinks. An AddressBookRefreshTask built with this view and the dialog is
     * passed as the dialog's task.
     */
    private void onContacts(ActionEvent e) {
        ContactLinkDialog dlg = new ContactLinkDialog(this.parentFrame, false, this.globalPool, ((UserInfoData) this.ownerCombo.getSelectedItem()).getUserCode(), this.application);
        dlg.setContacts(1, this.appointmentData.code, this.contactLinks);
        AddressBookRefreshTask task = new AddressBookRefreshTask(this, dlg);
        dlg.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), task, false);
    }

    /**
     * Opens the category dialog with the currently shown list, or an empty string when the bar is
     * hidden. An InputRefreshTask built with this view and the dialog is passed as the dialog's
     * task.
     */
    private void onCategories(ActionEvent e) {
        String categories = "";
        if (this.categoryBar.isVisible())
            categories = this.categoryLink.getText();
        CategoryDialog dlg = new CategoryDialog(this.parentFrame, false, CategoryData.ViewType.CALENDAR,
                new String[] { categories }, this.application);
        InputRefreshTask task = new InputRefreshTask(this, dlg);
        dlg.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), task, false);
    }

    /**
     * Adds one category to the shown list through CategoryDialog.addToList and shows the result
     * through loadField key 3. Example: the command CategoryTypeActionWork adds Work.
     */
    private void addCategory(String category) {
        String str = "";
        if (this.categoryBar.isVisible())
            str = this.categoryLink.getText();
        loadField(3, CategoryDialog.addToList(str, category));
    }

    /**
     * Builds a single CalendarDetailPrintPanel for this appointment from the start picker's value
     * and passes it to the application's print dialog, as a preview when requested.
     */
    private void printAppointment(boolean preview) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
        ArrayList floatingObjects = null;
        // The model is included as a floating object only when the appointment exists and is a
        // group item; otherwise null is passed.
        if (this.appointment != null && this.appointment.isGroupItem()) {
            floatingObjects = new ArrayList();
            floatingObjects.add(this.appointmentModel);
        }

        Properties orientations = new Properties();

        panels[0] = new CalendarDetailPrintPanel(this.application, orientations, this.userPrefs,
                this.calendarList, this.inviteUsers, this.inviteFolders, floatingObjects, this.calendarController,
                this.startTimePicker.getValue(), 5,
                new Appointment[] { this.appointment }, true, true);
        // The wait cursor covers only panel construction and is cleared before the print dialog
        // opens.
        setCursor(null);

        this.application.showPrintDialog(DialogUtils.getFrameForComponent(this), panels, preview, null);
    }

    /**
     * Save keeps the window open; saveOrClose gets close type 0.
     */
    private void onSave(ActionEvent e) {
        saveOrClose(0);
    }

    private void onSaveClose(ActionEvent e) {
        doOk(true);
    }

    /**
     * Save and Close passes close type 1 and always reports success; the closing argument is not
     * used.
     */
    public boolean doOk(boolean closing) {
        saveOrClose(1);
        return true;
    }

    /**
     * Closes at once without saving when Save and Close is disabled or the appointment is
     * read-only. With no changes, an existing appointment with recipients goes to the dialog
     * handler, and otherwise the window closes only for type 1. With changes, validation and
     * saving follow.
     */
    private void saveOrClose(int closeType) {
        if (!this.saveCloseButton.isEnabled() || this.appointment != null && this.appointment.isReadOnly()) {
            this.parentInterface.doClose(false);
            return;
        }

        // isModified refreshes appointmentData from the widgets here, so validateAndSave sees the
        // dates just entered.
        boolean updated = isModified(0);
        if (!updated) {
            if (!this.newAppointment && this.attendeesPanel.hasRecipients()) {
                DialogResultHandler h = new DialogResultHandler(this);
                h.handleEvent(3, 100);
            } else if (closeType == 1)
                    this.parentInterface.doClose(false);
            return;
        }

        validateAndSave(closeType, false);
    }

    /**
     * Runs the checks in order and stops at the first failure: start and stop pickers, stop before
     * start, schedule rule, recurrence, then each pluggable panel. A failing pluggable panel has
     * its tab selected. ignoreGroupWarning skips the group-appointment confirmation.
     */
    void validateAndSave(int closeType, boolean ignoreGroupWarning) {
        if (!this.startTimePicker.validateInput(false, true, true, this.localeResources.getString("Start_Time:"), this.tabbedPane, this.generalPanel))
            return;
        if (!this.endTimePicker.validateInput(false, true, true, this.localeResources.getString("Stop_Time:"), this.tabbedPane, this.generalPanel))
            return;
        // The comparison uses the record's dates, which isModified has just copied from the
        // pickers. A stop time earlier than the start shows an error and saves nothing.
        if (this.appointmentData.dueDate.before(this.appointmentData.startDate)) {
            DialogUtils.showMessage(this, new StringBuffer().append(this.localeResources.getString("Stop_Time:")).append(' ')
                            .append(this.mainResources.getString("you_have_entered_is_invalid.\nPlease_try_again...")).toString(),
                    this.mainResources.getString("Error"), 0, true);
            return;
        }
        if (!this.scheduleRulePanel.validateFor(this.tabbedPane, this.scheduleRulePanel))
            return;
        if (!this.recurrencePanel.validateFor(this.tabbedPane, this.recurrencePanel))
            return;
        // Each non-null pluggable panel gets doOk(false); the first refusal selects that panel's
        // tab and stops the save.
        for (int i = 0; i < this.pluggablePanels.length; ++i) {
            if (this.pluggablePanels[i] != null && !this.pluggablePanels[i].doOk(false)) {
                this.tabbedPane.setSelectedComponent(this.pluggablePanels[i].getPanel());
                return;
            }
        }

        // Chooses how the save reaches the handler. A repeating reminder with zone 0 gets a
        // warning on tab 0. A new appointment with auto-send, an uninitialized attendees panel and
        // at least two entries gets a confirmation on tab 4. New, ignored-warning, parentless or
        // status-bit-0 appointments go straight to the handler; other group members get a
        // confirmation.
        DialogResultHandler handler = new DialogResultHandler(this);
        if (this.reminder.enabled > 0 && this.recurrence.type > 0 && this.appointmentData.timeZoneId == 0) {
            handler.setSelectedTab(0);
            DialogUtils.show(this, new StringBuffer().append(this.localeResources.getString("RepeatAlertNoTimezoneWarning")).append("\n ").toString(),
                    this.mainResources.getString("Warning"), 0, 3, closeType, handler, true);
        } else if (this.newAppointment && this.autoSendBox.isSelected() && !this.attendeesPanel.isInitialized() && this.attendeesPanel.getEntries().size() >= 2) {
            handler.setSelectedTab(4);
            DialogUtils.show(this, new StringBuffer().append(this.localeResources.getString("An_appointment_request_will_be_automatically_sent_to_selected_attendees.\nWould_you_like_to_continue?\n\nIf_you_would_like_to_confirm_your_attendee_list_or_if_you_want_to_include_additional_\ninvitation_instruction_then_select_\'No\'"))
                            .append("\n ").toString(), this.mainResources.getString("Info"), 0, 3, closeType, handler, true);
        } else if (this.newAppointment || ignoreGroupWarning || this.appointmentData.parentCode == 0 || (this.appointmentData.status & 0x1) != 0)
            handler.handleEvent(closeType, 100);
        else
            DialogUtils.show(this, this.localeResources.getString("This_appointment_belongs_to_a_group_appointment._Do_you_still_want_to_make_modification?"),
                    this.mainResources.getString("Info"), 0, 3, closeType, handler, true);
    }

    /**
     * Passes the appointment, a calendar at its start date and the close callback to
     * calendarController.scheduleAt, then closes the window without saving.
     */
    private void onDelete(ActionEvent e) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(this.appointmentData.startDate);
        this.calendarController.scheduleAt(this.appointment, cal, this.onCloseCallback);
        this.parentInterface.doClose(false);
    }

    /**
     * All three document callbacks refresh the title only for the subject document; other
     * documents are ignored.
     */
    public void removeUpdate(DocumentEvent event) {
        if (event.getDocument() == this.subjectField.getDocument())
            updateTitle();
    }

    public void insertUpdate(DocumentEvent event) {
        if (event.getDocument() == this.subjectField.getDocument())
            updateTitle();
    }

    public void changedUpdate(DocumentEvent event) {
        if (event.getDocument() == this.subjectField.getDocument())
            updateTitle();
    }

    /**
     * Builds the window title from the subject, or the localized Untitled text when it is empty,
     * followed by " - " and Event or Appointment depending on the all-day box. Example: subject
     * "Review" with all-day checked gives "Review - Event" in the localized word.
     */
    public String getTitle() {
        String title = this.subjectField.getText();
        if (title.length() == 0)
            title = this.mainResources.getString("Untitled");
        if (this.allDayCheckBox.isSelected())
            title = title + " - " + this.localeResources.getString("Event");
        else
            title = title + " - " + this.localeResources.getString("Appointment");
        return title;
    }

    private void updateTitle() {
        this.parentInterface.setTitle(getTitle());
    }

    /**
     * Returns the 16-pixel icon for SMALL and the 24-pixel icon for any other type, loaded from
     * the class path.
     */
    public ImageIcon getIcon(PluggablePanelInterface.IconType iconType) {
        if (iconType == PluggablePanelInterface.IconType.SMALL)
            return new ImageIcon(getClass().
                    getResource("/Icons/Calender16.png"));
        return new ImageIcon(getClass().
                getResource("/Icons/Calender24.png"));
    }

    /**
     * Applies the all-day checkbox state to the pickers and show-time-as default through
     * setAllDayMode.
     */
    final void onAllDayToggled(ActionEvent e) {
        setAllDayMode(this.allDayCheckBox.isSelected());
    }

    final void onInvitationToggled(ActionEvent e) {
        sendInvitations();
    }

    final void onAttendeesToggled(ActionEvent e) {
        sendInvitations();
    }

    /**
     * Shows the notes editor's menus and toolbar only while tab 0, General, is selected. Returns
     * early before setupControls has created the editor.
     */
    void onTabChanged(ChangeEvent event) {
        if (this.notesEditor == null)
            return;
        int index = this.tabbedPane.getSelectedIndex();
        this.notesEditor.setMenusVisible((index == 0));
        this.notesEditor.setToolbarVisible((index == 0));
    }

}
