/*
 * Builds a print options panel for calendar items and lays out one detail block per chosen item.
 * The user picks either the selected item or a date range; initializeComponents sets the range
 * defaults from the caller's start date and range type. When doOk is called without closing, it
 * copies the new-page choice into newPageAfterEach, which prepareDocument reads. prepareDocument
 * queries the database, sorts matching items into one list per day of the range (at most 31), adds
 * the items passed in by the caller, and prints each day's sorted list as a labeled table followed
 * by notes. Repeat exceptions are loaded into a shared AppointmentSchedule first so occurrence
 * checks honor them, and two small listener classes forward radio button clicks back to this
 * panel.
 */
package app.calendar.print;

import common.CustomFieldXml;
import common.Reminder;
import common.Recurrence;
import common.CustomField;
import common.UserPreferences;
import common.contacts.ContactLinks;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.LinkPanel;
import com.uvc.controls.AppCheckBox;
import com.uvc.controls.AppRadioButton;
import com.uvc.controls.RichTextEditor;
import com.uvc.controls.DatePicker;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import appointment.Appointment;
import appointment.AppointmentBaseObject;
import appointment.AppointmentSchedule;
import appointment.CalendarPanel2;
import appointment.CalendarView2;
import appointment.AppointmentRecord;
import appointment.db.CalendarQuery;

import locale.DateFormats;

import printing.BasePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;

/**
 * Fields such as properties, document, pageSetupPanel, parentDialog and bDefaultPanel, and helpers
 * such as setupPage, buildDocument, printRow and printText, are not declared here and come from
 * BasePanel.
 */
public class CalendarDetailPrintPanel extends BasePanel {
    AbstractApplication application;
    /**
     * Read by prepareDocument to break the page after each printed item; only doOk sets it from
     * the checkbox, and initializeComponents copies it back into the checkbox.
     */
    private boolean newPageAfterEach;
    private List appointments;
    UserInfoData[] users;
    GroupFolderData[] groups;
    /**
     * Items supplied by the caller that are printed along with the database rows; in selected-item
     * mode only the first entry is used.
     */
    private ArrayList selectedItems;
    private CalendarView2 filter;
    private Appointment[] selectedAppointments;
    /**
     * Chooses defaults in initializeComponents: 1 puts the end date six days after the start, 2
     * puts it on the last day of the start's month, and 5 forces selected-item mode.
     */
    private int rangeType;
    private boolean hasSelection;
    private Calendar startDate;
    private UserPreferences options;
    private ResourceBundle resources = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
    private ResourceBundle mainResources = DateFormats.getBundle("Resources/MainPackage/LocaleInfo");
    /**
     * Reassigned for every printed item; printLabeledRow reads whatever these hold, so they must
     * be set before any row is printed.
     */
    private JCTextStyle headerStyle = null;
    private JCTextStyle bodyStyle = null;
    private javax.swing.ButtonGroup rangeButtons;
    private DatePicker fromDatePicker;
    private DatePicker toDatePicker;
    private JLabel fromLabel;
    private JLabel toLabel;
    private JCheckBox newPageCheckBox;
    private JPanel generalPanel;
    private JPanel rangePanel;
    private JPanel radioPanel;
    private JRadioButton selectedAppointmentButton;
    private JRadioButton printRangeButton;
    private JTabbedPane tabbedPane;

    /**
     * Only stores its arguments; no Swing components exist until initializeComponents calls
     * buildComponents.
     */
    public CalendarDetailPrintPanel(AbstractApplication app, Properties props, UserPreferences prefs, java.util.List list, UserInfoData[] usersOfInterest, GroupFolderData[] groupsOfInterest, ArrayList selected, CalendarView2 iFilter, Calendar begin, int rangeType, Appointment[] selectedAppts, boolean hasSelection, boolean bDefaultPanel) {
        application = app;
        selectedAppointments = selectedAppts;
        users = usersOfInterest;
        groups = groupsOfInterest;
        selectedItems = selected;
        properties = props;
        appointments = list;
        filter = iFilter;
        options = prefs;
        startDate = begin;
        this.rangeType = rangeType;
        this.hasSelection = hasSelection;
        this.bDefaultPanel = bDefaultPanel;
    }

    /**
     * Creates the General tab: the new-page checkbox, two radio buttons in one ButtonGroup so only
     * one is on at a time, and the From/To pickers in a GridBagLayout where both pickers share
     * spare width equally through weightx 0.5.
     */
    private void buildComponents() {
        rangeButtons = new javax.swing.ButtonGroup();
        tabbedPane = new JTabbedPane();
        generalPanel = new LinkPanel();
        newPageCheckBox = new AppCheckBox();
        radioPanel = new LinkPanel();
        printRangeButton = new AppRadioButton();
        selectedAppointmentButton = new AppRadioButton();
        rangePanel = new LinkPanel();
        fromLabel = new JLabel();
        fromDatePicker = new DatePicker();
        toLabel = new JLabel();
        toDatePicker = new DatePicker();
        setLayout(new BorderLayout());
        generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
        newPageCheckBox.setText(resources.getString("New_page_after_each_appointment"));
        generalPanel.add(newPageCheckBox);
        radioPanel.setPreferredSize(new Dimension(440, 40));
        radioPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        rangeButtons.add(printRangeButton);
        // Range mode is the initial choice; initializeComponents may switch to selected-item mode.
        printRangeButton.setSelected(true);
        printRangeButton.setText(resources.getString("Print_Range"));
        printRangeButton.addActionListener(new PrintRangeListener(this));
        radioPanel.add(printRangeButton);
        rangeButtons.add(selectedAppointmentButton);
        selectedAppointmentButton.setText(resources.getString("Selected_Appointment"));
        selectedAppointmentButton.addActionListener(new SelectedAppointmentListener(this));
        radioPanel.add(selectedAppointmentButton);
        generalPanel.add(radioPanel);
        rangePanel.setPreferredSize(new Dimension(440, 90));
        rangePanel.setLayout(new GridBagLayout());
        fromLabel.setLabelFor(fromDatePicker);
        fromLabel.setText(mainResources.getString("From:"));
        GridBagConstraints layoutConstraints = new GridBagConstraints();
        layoutConstraints.insets = new Insets(0, 5, 0, 0);
        rangePanel.add(fromLabel, layoutConstraints);
        layoutConstraints = new GridBagConstraints();
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        layoutConstraints.weightx = 0.5;
        layoutConstraints.insets = new Insets(0, 5, 0, 0);
        rangePanel.add(fromDatePicker, layoutConstraints);
        toLabel.setLabelFor(toDatePicker);
        toLabel.setText(mainResources.getString("To:"));
        layoutConstraints = new GridBagConstraints();
        layoutConstraints.insets = new Insets(0, 10, 0, 0);
        rangePanel.add(toLabel, layoutConstraints);
        layoutConstraints = new GridBagConstraints();
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        layoutConstraints.weightx = 0.5;
        layoutConstraints.insets = new Insets(0, 5, 0, 5);
        rangePanel.add(toDatePicker, layoutConstraints);
        generalPanel.add(rangePanel);
        tabbedPane.addTab(resources.getString("General"), generalPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Both radio handlers do the same work, so the pickers follow whichever button is now on.
     */
    final void onSelectedAppointmentAction(ActionEvent evt) {
        updateDateEnabled();
    }

    final void onPrintRangeAction(ActionEvent evt) {
        updateDateEnabled();
    }

    /**
     * The pickers are usable only in range mode, since selected-item mode does not query by the
     * range.
     */
    private void updateDateEnabled() {
        boolean enabled = printRangeButton.isSelected();
        fromDatePicker.setEnabled(enabled);
        toDatePicker.setEnabled(enabled);
    }

    /**
     * Builds the UI, normalizes the stored header, applies page defaults, then picks the radio
     * default and fills both pickers from startDate.
     */
    protected void initializeComponents() {
        buildComponents();
        String pageNamespace = getPanelName();
        // A missing header, or one equal to the localized default title, is stored as an empty
        // string.
        if (properties.getProperty(pageNamespace + ".Header") == null || properties.getProperty(pageNamespace + ".Header").equals(resources.getString("Calendar_Detail"))) {
            properties.setProperty(pageNamespace + ".Header", "");
        }
        setupPage(pageNamespace, true, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);
        rangePanel.setBorder(new javax.swing.border.TitledBorder(resources.getString("Print_Range")));
        // rangeType 5 allows only selected-item printing; without a selection only range printing
        // is possible; otherwise selected-item mode is the default.
        if (rangeType == 5) {
            printRangeButton.setEnabled(false);
            selectedAppointmentButton.setSelected(true);
        } else if (!hasSelection) {
            selectedAppointmentButton.setEnabled(false);
        } else {
            selectedAppointmentButton.setSelected(true);
        }
        fromDatePicker.setDateOnly(true);
        fromDatePicker.setCalendar(startDate);
        // A separate calendar set to startDate's time, so moving the end date never changes the
        // From picker's calendar.
        Calendar todayDay = new GregorianCalendar();
        todayDay.setTime(startDate.getTime());
        // Example: a start on the 3rd gives an end on the 9th for type 1, seven days inclusive;
        // for type 2 a start of February 10 in a leap year gives February 29; any other type ends
        // on the start day.
        if (rangeType == 1) {
            todayDay.add(Calendar.DATE, 6);
        } else if (rangeType == 2) {
            todayDay.set(Calendar.DATE, todayDay.getActualMaximum(Calendar.DATE));
        }
        toDatePicker.setDateOnly(true);
        toDatePicker.setCalendar(todayDay);
        // setSelected above fires no ActionEvent, so the pickers' enabled state is synced here by
        // hand.
        updateDateEnabled();
        tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), pageSetupPanel);
        newPageCheckBox.setSelected(newPageAfterEach);
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    /**
     * Prints one label/value line through the inherited printRow, using headerStyle for the label
     * and bodyStyle for the value.
     */
    protected void printLabeledRow(JCFrame frame, String header, String body, boolean leftToRight) {
        printRow(frame, header, body, headerStyle, bodyStyle, leftToRight);
    }

    /**
     * Builds the page document, then fills items with one list in selected-item mode or one list
     * per day from the From date in range mode, and prints the lists in day order. Database rows
     * are added first, then selectedItems; a failure in any single row or item is logged and that
     * entry is skipped.
     */
    public Object prepareDocument(Object pPage, PageFormat pageFormat) {
        buildDocument(pPage, false, pageSetupPanel.getPageSettings(), null);
        JCFlow flow = new JCFlow(document);
        // Bounded by the picker dates; it receives repeat exceptions from RepeatItemsLoader before
        // hasOccurrence is asked about any day.
        AppointmentSchedule repeatCollector = new AppointmentSchedule(null, fromDatePicker.getCalendar(), toDatePicker.getCalendar());
        java.util.ArrayList[] items;
        if (selectedAppointmentButton.isSelected()) {
            items = new java.util.ArrayList[1];
            items[0] = new java.util.ArrayList();
        } else {
            // Slot n holds the items for begin plus n days, so at most 31 days are printed; a slot
            // stays null until an item lands in it.
            items = new java.util.ArrayList[31];
        }
        ResultSetInterface resultSet = null;
        Calendar begin = fromDatePicker.getCalendar(), end = toDatePicker.getCalendar();
        if (selectedAppointmentButton.isSelected()) {
            if ((selectedAppointments != null) && (selectedAppointments.length > 0)) {
                // Only the first selected appointment is fetched, keyed by its id, owner code and
                // folder code.
                resultSet = new CalendarQuery(3, selectedAppointments[0].getId(), selectedAppointments[0].getOwnerCode(), selectedAppointments[0].getFolderCode(), application).execute();
            }
        } else {
            // Repeat exceptions for the range are collected before the rows below are checked
            // against them.
            new RepeatItemsLoader(this, end, begin, repeatCollector).run();
            // The query's upper bound is the day after the chosen end, on a clone so end is
            // unchanged: a range ending on the 7th is queried up to the 8th.
            Calendar endDate = (Calendar) end.clone();
            endDate.add(Calendar.DATE, 1);
            resultSet = new CalendarQuery(5, 0, begin.getTime(), endDate.getTime(), users, groups, application).execute();
        }
        // A null result set, as when no appointment was selected, adds no database rows to any
        // slot.
        while ((resultSet != null) && resultSet.moveNext()) {
            try {
                AppointmentBaseObject currentAppt = new AppointmentBaseObject(application, true);
                // Skip rows that do not parse into a calendar item
                if (!currentAppt.parseResultSet(resultSet, groups)) {
                    continue;
                }
                // In selected-item mode each parsed row is kept as is, with no occurrence or
                // filter check.
                if (selectedAppointmentButton.isSelected()) {
                    items[0].add(currentAppt);
                } else {
                    Appointment currAppt = currentAppt.toTransfer((CalendarPanel2) null);
                    // Walks the range day by day for this row, stopping after the end date or
                    // after 31 days, whichever comes first.
                    Calendar loopDate = (Calendar) begin.clone();
                    // Output calendars that nextOccurrence fills with the occurrence start and
                    // end.
                    Calendar temp = new GregorianCalendar(1970, 1, 1);
                    GregorianCalendar end0 = new GregorianCalendar(1970, 1, 1);
                    int currentSlot = 0;
                    do {
                        // A day counts only if the schedule reports an occurrence on it and the
                        // view filter allows editing the item.
                        if (repeatCollector.hasOccurrence(currAppt, loopDate, options.weekStartDay, -1) && filter.isEditable(currAppt)) {
                            AppointmentSchedule.nextOccurrence(currAppt, loopDate, options.weekStartDay, -1, temp, end0);
                            // The item is kept on the range's first day, and on later days only
                            // when the occurrence start written into temp has the same day of
                            // month: if the loop day is the 6th and temp holds the 5th, the item
                            // is not added for the 6th.
                            if (loopDate.equals(begin) || (temp.get(Calendar.DATE) == loopDate.get(Calendar.DATE))) {
                                if (items[currentSlot] == null) {
                                    items[currentSlot] = new java.util.ArrayList();
                                }
                                items[currentSlot].add(currentAppt);
                            }
                        }
                        currentSlot++;
                        loopDate.add(Calendar.DATE, 1);
                        if (loopDate.after(end)) {
                            break;
                        }
                    } while (currentSlot < 31);
                }
            } catch (Throwable th) {
                UVCLogger.log(th, "CalendarDetailPrintPanel: " + th, false);
            }
        }
        if (resultSet != null) {
            resultSet.close();
        }
        if (selectedItems != null) {
            if (selectedAppointmentButton.isSelected()) {
                // Only the first caller item is added in selected-item mode.
                if (selectedItems != null) {
                    items[0].add(selectedItems.get(0));
                }
            } else {
                AppointmentBaseObject currentAppt;
                Iterator i = selectedItems.iterator();
                while (i.hasNext()) {
                    try {
                        currentAppt = (AppointmentBaseObject) i.next();
                        Appointment currAppt = currentAppt.toTransfer((CalendarPanel2) null);
                        Calendar loopDate = (Calendar) begin.clone();
                        int currentSlot = 0;
                        // Same day walk as for database rows but without the start-day check, so a
                        // caller item is listed on every day in range where it occurs and the
                        // filter allows it.
                        do {
                            if (repeatCollector.hasOccurrence(currAppt, loopDate, options.weekStartDay, -1) && filter.isEditable(currAppt)) {
                                if (items[currentSlot] == null) {
                                    items[currentSlot] = new java.util.ArrayList();
                                }
                                items[currentSlot].add(currentAppt);
                            }
                            currentSlot++;
                            loopDate.add(Calendar.DATE, 1);
                            if (loopDate.after(end)) {
                                break;
                            }
                        } while (currentSlot < 31);
                    } catch (Throwable th) {
                        UVCLogger.log(th, "CalendarDetailPrintPanel: " + th, false);
                    }
                }
            }
        }
        // Print out the selected appointments
        int userCode = 0;
        int currSlot;
        // Local copy that shadows the field; it tracks the date of the slot being printed and is
        // the date nextOccurrence measures from for repeating items.
        Calendar startDate = (Calendar) begin.clone();
        java.util.List templates = null;
        Iterator i;
        // Date-only format for all-day items and repeat end dates; date-time format for timed
        // items and the repeat start.
        DateFormat rangeFormat = LocaleUtils.getDateFormat(0), dateFormat = LocaleUtils.getDateTimeFormat(0, 2);
        java.text.DateFormat dateTimeFormat = DateFormats.getDateTimeFormat(false);
        RichTextEditor editor = new RichTextEditor();
        // Iterate through dates
        int numLinks = 0;
        // Advances one slot and one day per pass and stops once the day passes end; in
        // selected-item mode the single slot is printed once.
        for (currSlot = 0; currSlot < items.length; ) {
            if (items[currSlot] == null) {
                i = (new java.util.ArrayList(0)).iterator();
            } else {
                try {
                    // Sorts by the items' natural order; if that fails the slot prints in
                    // insertion order.
                    Collections.sort(items[currSlot]);
                } catch (Throwable e) {
                    UVCLogger.log(e, "CalendarDetailPrintPanel: " + e, false);
                }
                i = items[currSlot].iterator();
            }
            while (i.hasNext()) {
                try {
                    AppointmentBaseObject currentAppt = (AppointmentBaseObject) i.next();
                    AppointmentRecord core = currentAppt.core;
                    Recurrence status = currentAppt.status;
                    Reminder organizer = currentAppt.organizer;
                    // Each item gets its own one-column, 5-inch table whose header cell shows the
                    // description in HEADING5 style.
                    JCPageTable table = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.INCHES, new double[]{5}), JCTableStyle.STYLE_1);
                    JCPageTable header = table.createHeaders();
                    applyTableStyle(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());
                    JCFrame hFrame = header.getCellFrame(0, 0);
                    headerStyle = (JCTextStyle) JCTextStyle.HEADING5.clone();
                    hFrame.print(JCTextStyle.HEADING5, core.description);
                    String ownerName = null;
                    // The owner name is found by matching user codes; with no users array or no
                    // match the Owner row is omitted.
                    if (users != null) {
                        for (int k = 0; k < users.length; k++) {
                            if (users[k].getUserCode() == core.userCode) {
                                ownerName = users[k].getFullName();
                                break;
                            }
                        }
                    }
                    // Restricted items are dropped here, before their table reaches the flow, so
                    // nothing of them is printed.
                    if (currentAppt.restricted) {
                        continue;
                    }
                    JCFrame frame = table.getCellFrame(0, 0);
                    // Fresh clones for each item, so tab stops added below never pile up from
                    // earlier items and the shared constant styles stay unchanged.
                    headerStyle = (JCTextStyle) JCTextStyle.BOLD.clone();
                    bodyStyle = (JCTextStyle) JCTextStyle.NORMAL.clone();
                    boolean leftToRight = LocaleUtils.getComponentOrientation().isLeftToRight();
                    // Right-to-left locales align labels and values to the right edge
                    if (!leftToRight) {
                        headerStyle.setAlignment(3);
                        bodyStyle.setAlignment(3);
                        // Right-to-left tabs sit 2 inches in from the column's far edge and at the
                        // edge itself: for a 5-inch column, 3 and 5 inches.
                        bodyStyle.addTab(2, new JCUnit.Measure(JCUnit.INCHES, frame.getColumnWidth().getAs(JCUnit.INCHES) - 2));
                        bodyStyle.addTab(2, new JCUnit.Measure(JCUnit.INCHES, frame.getColumnWidth().getAs(JCUnit.INCHES)));
                    } else {
                        // Left-to-right values start at a single tab 2 inches in.
                        bodyStyle.addTab(1, new JCUnit.Measure(JCUnit.INCHES, 2));
                    }
                    printLabeledRow(frame, mainResources.getString("Description:"), core.description, leftToRight);
                    if (ownerName != null) {
                        printLabeledRow(frame, resources.getString("Owner:"), ownerName, leftToRight);
                    }
                    if ((core.location != null) && (core.location.length() > 0)) {
                        printLabeledRow(frame, resources.getString("Location:"), core.location, leftToRight);
                    }
                    Calendar cal = new GregorianCalendar(1970, 1, 1);
                    Calendar cal1 = new GregorianCalendar(1970, 1, 1);
                    Appointment currAppt;
                    // For a repeating item in range mode the printed dates come from the
                    // occurrence following the slot's date, and the item is skipped if there is
                    // none; otherwise the stored start and due dates are used.
                    if (!selectedAppointmentButton.isSelected() && status.type > 0) {
                        currAppt = currentAppt.toTransfer((CalendarPanel2) null);
                        if (AppointmentSchedule.nextOccurrence(currAppt, startDate, options.weekStartDay, -1, cal, cal1) == null) {
                            continue;
                        }
                    } else {
                        cal.setTime(core.startDate);
                        cal1.setTime(core.dueDate);
                    }
                    // All-day items use a different date format
                    if (Appointment.isAllDay(cal, cal1)) {
                        printLabeledRow(frame, resources.getString("Start_Date:"), rangeFormat.format(cal.getTime()), leftToRight);
                        printLabeledRow(frame, resources.getString("End_Date:"), rangeFormat.format(cal1.getTime()), leftToRight);
                    } else {
                        printLabeledRow(frame, resources.getString("Start_Date:"), dateFormat.format(cal.getTime()), leftToRight);
                        printLabeledRow(frame, resources.getString("End_Date:"), dateFormat.format(cal1.getTime()), leftToRight);
                    }
                    // The stored time zone, priority and category codes are indexes into localized
                    // string arrays.
                    printLabeledRow(frame, resources.getString("Time_Zone:"), DateFormats.getStringArray("TimeZoneText")[core.timeZoneId], leftToRight);
                    printLabeledRow(frame, mainResources.getString("Priority:"), DateFormats.getStringArray("AppointmentPriorityText")[core.priority], leftToRight);
                    printLabeledRow(frame, resources.getString("CategoryType:"), DateFormats.getStringArray("AppointmentCategoryText")[core.category], leftToRight);
                    if ((core.categoryLinks != null) && (core.categoryLinks.length() > 0)) {
                        printLabeledRow(frame, mainResources.getString("Linked_Categories:"), core.categoryLinks, leftToRight);
                    }
                    if ((core.contactLinks != null) && (core.contactLinks.length() > 0)) {
                        printLabeledRow(frame, mainResources.getString("Linked_Contacts:"), ContactLinks.toDisplayText(core.contactLinks), leftToRight);
                    }
                    printLabeledRow(frame, resources.getString("Created_By:"), currentAppt.note, leftToRight);
                    // Check alert fields
                    if (organizer.enabled > 0) {
                        frame.newLine(headerStyle);
                        printLabeledRow(frame, resources.getString("Alert_Time:"), dateTimeFormat.format(organizer.alertTime), leftToRight);
                        String alertSentUsing = "";
                        if (organizer.sendInstantMessage) {
                            alertSentUsing += LocaleUtils.getString("Resources/LocaleInfo", "UVC_Instant_Message") + ' ';
                        }
                        if (organizer.sendToMobile) {
                            alertSentUsing += organizer.mobileAddress + LocaleUtils.getString("Resources/LocaleInfo", "(Mobile)") + ' ';
                        }
                        if (organizer.emailEnabled) {
                            alertSentUsing += organizer.emailAddress + LocaleUtils.getString("Resources/LocaleInfo", "(Email)") + ' ';
                        }
                        printLabeledRow(frame, resources.getString("Alert_Sent_Using:"), alertSentUsing, leftToRight);
                    }
                    // Print out repeat record if any
                    if (status.type > 0) {
                        frame.newLine(headerStyle);
                        printLabeledRow(frame, resources.getString("Repeat_Start_Date:"), dateFormat.format(core.startDate), leftToRight);
                        printLabeledRow(frame, resources.getString("Repeat:"), status.getRepeatText(), leftToRight);
                        if (status.hasEndDate) {
                            printLabeledRow(frame, resources.getString("Stop_Repeat_on:"), rangeFormat.format(status.patternEndDate), leftToRight);
                        }
                    }
                    // Print the custom fields.
                    if (core.userCode != userCode) {
                        templates = CustomFieldXml.parseTemplate(options.getModuleCustomFieldsTemplate(2, core.userCode));
                        userCode = core.userCode;
                    }
                    if (templates != null) {
                        Iterator iter = templates.iterator();
                        CustomField template;
                        while (iter.hasNext()) {
                            template = (CustomField) iter.next();
                            // Values are cleared first so a field missing from this item's XML
                            // does not show the previous item's value.
                            template.setValue("");
                        }
                        // Custom fields print only when the stored values parse into an XML
                        // document; hidden fields and fields with a null value are left out.
                        Document doc = CustomFieldXml.parseXml(core.customFieldValues);
                        if (doc != null) {
                            CustomFieldXml.applyValues(templates, doc);
                            frame.newLine(headerStyle);
                            iter = templates.iterator();
                            String value;
                            while (iter.hasNext()) {
                                template = (CustomField) iter.next();
                                value = template.getValue();
                                if ((value != null) && (!(template.hidden))) {
                                    printLabeledRow(frame, template.label, value, leftToRight);
                                }
                            }
                        }
                    }
                    frame.newLine(headerStyle);
                    // The filled table goes into the flow before the notes, which print as free
                    // text beneath it.
                    flow.print(table);
                    // Print notes if any
                    if ((core.notes != null) && (core.notes.length() > 0)) {
                        flow.setCurrentTextStyle(headerStyle);
                        flow.print(resources.getString("Notes:"));
                        flow.newLine();
                        flow.setCurrentTextStyle(bodyStyle);
                        // Notes are loaded through the rich text editor and its plain text is
                        // printed; the item keeps its own notes.
                        editor.setContent(core.notes);
                        printText(flow, editor.getDocument().getText(0, editor.getDocument().getLength()), false);
                    }
                    flow.newParagraph();
                    // Page break after each printed item when the new-page option was saved by
                    // doOk.
                    if (newPageAfterEach) {
                        flow.newPage();
                    }
                    numLinks++;
                } catch (Throwable th) {
                    UVCLogger.log(th, "CalendarDetailPrintPanel: " + th, true);
                }
            }
            currSlot += 1;
            // The slot date moves in step with currSlot so nextOccurrence measures from the right
            // day.
            startDate.add(Calendar.DATE, 1);
            if (startDate.after(end)) {
                break;
            }
        }
        flow.newParagraph();
        return document;
    }

    /**
     * With close false, saves the new-page choice and, in range mode, returns false when either
     * picker date is rejected; with close true, only closes the panel.
     */
    public boolean doOk(boolean close) {
        if (!close) {
            newPageAfterEach = newPageCheckBox.isSelected();
            if (!selectedAppointmentButton.isSelected()) {
                fromDatePicker.getCalendar();
                toDatePicker.getCalendar();
                if (!fromDatePicker.checkDate(false, true, true, resources.getString("From_Date")) ||
                        !toDatePicker.checkDate(false, true, true, resources.getString("To_Date"))) {
                    return false;
                }
            }
            return true;
        }
        closePanel();
        return true;
    }

    /**
     * Prefix for this panel's keys in properties, such as the .Header entry.
     */
    public static String getPanelName() {
        return "CalendarDetailPrintPanel";
    }

    public String getTitle() {
        return resources.getString("Calendar\\Calendar_Detail");
    }
}
