package appointment.print;

import appointment.Appointment;
import appointment.AppointmentSchedule;
import appointment.CalendarPanel2;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.UserSession;
import com.uvc.data.UserInfoData;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;

import common.UserPreferences;

import printing.BasePanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

/**
 * Print page of a calendar view: the day (viewType 0: the appointments of the day, in hour order),
 * the week (1: a column per day) or the month (2: a week per row, a column per weekday) of the
 * chosen date, of the calendars shown. Week and month leave out the days hidden by the working
 * days unless "show hidden days" is set; the day can be limited to hours. The choices are kept in
 * the properties under getPrefix(viewType).
 */
public class CalendarDayPrintPanel extends BasePanel {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    private static final String[] TITLE_KEYS = {"Day_View", "Week_View", "Month_View"};

    private final UserSession session;
    private final UserInfoData user;
    private final CalendarPanel2 controller;
    private final int viewType;
    private final Calendar date;
    private JSpinner dateSpinner;
    private JCheckBox fullWeekBox;
    private JSpinner fromHour;
    private JSpinner toHour;

    public CalendarDayPrintPanel(UserSession session, PreferenceProperties properties, UserInfoData user, Calendar date, CalendarPanel2 controller, int viewType) {
        this.session = session;
        this.properties = properties;
        this.user = user;
        this.date = (Calendar) date.clone();
        this.controller = controller;
        this.viewType = viewType;
    }

    /** The key prefix of the print settings of a view type. */
    public static String getPrefix(int viewType) {
        return viewType == 0 ? "CalendarDayPrintPanel" : viewType == 1 ? "CalendarWeekPrintPanel" : "CalendarMonthPrintPanel";
    }

    protected void initializeComponents() {
        String prefix = getPrefix(this.viewType);
        UserPreferences prefs = prefs();
        JPanel general = new JPanel(new GridBagLayout());
        general.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
        this.dateSpinner = new JSpinner(new SpinnerDateModel(this.date.getTime(), null, null, Calendar.DAY_OF_MONTH));
        this.dateSpinner.setEditor(new JSpinner.DateEditor(this.dateSpinner, ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM)).toPattern()));
        int row = 0;
        addRow(general, row++, "Date:", this.dateSpinner);
        if (this.viewType == 0) {
            this.fromHour = new JSpinner(new SpinnerNumberModel(intProperty(prefix + ".StartHour", prefs.firstRow), 0, 23, 1));
            this.toHour = new JSpinner(new SpinnerNumberModel(intProperty(prefix + ".EndHour", Math.min(prefs.lastRow + 1, 24)), 1, 24, 1));
            addRow(general, row++, "From_hour:", this.fromHour);
            addRow(general, row++, "To_hour:", this.toHour);
        } else {
            this.fullWeekBox = new JCheckBox(LocaleUtils.getString(BUNDLE, "Show_Hidden_Days"),
                Boolean.parseBoolean(this.properties.getProperty(prefix + ".ShowFullWeek", "false")));
            addRow(general, row++, null, this.fullWeekBox);
        }
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = row;
        filler.weighty = 1.0;
        general.add(new JLabel(), filler);

        setLayout(new BorderLayout());
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(LocaleUtils.getString(BUNDLE, "General"), general);
        setupPage(prefix, true, "", "Letter", this.viewType != 0, 0.5, 0.5, 0.5, 0.5);
        tabs.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), this.pageSetupPanel);
        add(tabs, BorderLayout.CENTER);
        applyComponentOrientation(this.parentDialog.getComponentOrientation());
        validate();
    }

    public String getTitle() {
        return LocaleUtils.getString(BUNDLE, TITLE_KEYS[this.viewType]);
    }

    /** With closing unset it checks and keeps the choices; with closing set it prints. */
    public boolean doOk(boolean closing) {
        if (!closing) {
            String prefix = getPrefix(this.viewType);
            if (this.viewType == 0) {
                if (hour(this.toHour) <= hour(this.fromHour)) {
                    getToolkit().beep();
                    return false;
                }
                this.properties.setProperty(prefix + ".StartHour", Integer.toString(hour(this.fromHour)));
                this.properties.setProperty(prefix + ".EndHour", Integer.toString(hour(this.toHour)));
            } else {
                this.properties.setProperty(prefix + ".ShowFullWeek", Boolean.toString(this.fullWeekBox.isSelected()));
            }
            return true;
        }
        closePanel();
        return true;
    }

    /** Writes the view of the chosen date into the document. */
    public Object prepareDocument(Object pPage, PageFormat pageFormat) {
        buildDocument(pPage, false, this.pageSetupPanel.getPageSettings(), null);
        UserPreferences prefs = prefs();
        Calendar day = new GregorianCalendar();
        day.setTime((Date) this.dateSpinner.getValue());
        day = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        day.setFirstDayOfWeek(prefs.weekStartDay + 1);
        double width = pageFormat.getImageableWidth() / 72.0;

        JCFlow flow = new JCFlow(this.document);
        JCTextStyle heading = (JCTextStyle) JCTextStyle.HEADING5.clone();
        JCTextStyle bold = (JCTextStyle) JCTextStyle.BOLD.clone();
        JCTextStyle normal = (JCTextStyle) JCTextStyle.NORMAL.clone();
        flow.setCurrentTextStyle(heading);
        flow.print(title(day, prefs));
        flow.newParagraph();
        flow.setCurrentTextStyle(normal);

        if (this.viewType == 0) {
            JCPageTable table = new JCPageTable(this.document, JCUnit.doublesToMeasures(JCUnit.INCHES, new double[] {1.6, width - 1.6}), JCTableStyle.STYLE_1);
            JCPageTable header = table.createHeaders();
            header.getCellFrame(0, 0).print(bold, LocaleUtils.getString(BUNDLE, "Time"));
            header.getCellFrame(0, 1).print(bold, LocaleUtils.getString(BUNDLE, "Appointment"));
            applyTableStyle(table, flow.getCurrentFrame(), normal);
            int row = 0;
            for (Object[] item : items(day, prefs)) {
                Calendar start = (Calendar) item[1];
                Calendar end = (Calendar) item[2];
                boolean allDay = Appointment.isAllDay(start, end);
                if (!allDay) {
                    // Items that end before the first printed hour or start after the last are left out.
                    boolean endsBefore = sameDay(end, day) && end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE) <= hour(this.fromHour) * 60;
                    boolean startsAfter = sameDay(start, day) && start.get(Calendar.HOUR_OF_DAY) >= hour(this.toHour);
                    if (endsBefore || startsAfter) {
                        continue;
                    }
                }
                table.getCellFrame(row, 0).print(normal, allDay ? LocaleUtils.getString(BUNDLE, "All_Day") : times(start, end));
                table.getCellFrame(row, 1).print(normal, text((Appointment) item[0]));
                row++;
            }
            if (row == 0) {
                table.getCellFrame(0, 1).print(normal, LocaleUtils.getString(BUNDLE, "No_appointments"));
            }
            flow.print(table);
        } else {
            boolean fullWeek = this.fullWeekBox.isSelected();
            List<Integer> weekdays = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                int weekday = (prefs.weekStartDay + i) % 7;
                if (fullWeek || (prefs.dayMask & (64 >> weekday)) != 0) {
                    weekdays.add(weekday);
                }
            }
            if (weekdays.isEmpty()) {
                weekdays.add(day.get(Calendar.DAY_OF_WEEK) - 1);
            }
            double[] widths = new double[weekdays.size()];
            for (int i = 0; i < widths.length; i++) {
                widths[i] = width / widths.length;
            }
            JCPageTable table = new JCPageTable(this.document, JCUnit.doublesToMeasures(JCUnit.INCHES, widths), JCTableStyle.STYLE_1);
            applyTableStyle(table, flow.getCurrentFrame(), normal);
            JCPageTable header = table.createHeaders();
            Calendar cursor = (Calendar) day.clone();
            if (this.viewType == 2) {
                cursor.set(Calendar.DATE, 1);
            }
            int back = (cursor.get(Calendar.DAY_OF_WEEK) - 1 - prefs.weekStartDay + 7) % 7;
            cursor.add(Calendar.DATE, -back);
            SimpleDateFormat dayName = new SimpleDateFormat(this.viewType == 1 ? "EEE d MMM" : "EEEE");
            int month = day.get(Calendar.MONTH);
            for (int rowIndex = 0; rowIndex < 6; rowIndex++) {
                int column = 0;
                for (int i = 0; i < 7; i++) {
                    int weekday = cursor.get(Calendar.DAY_OF_WEEK) - 1;
                    if (weekdays.contains(weekday)) {
                        if (rowIndex == 0) {
                            header.getCellFrame(0, column).print(bold, dayName.format(cursor.getTime()));
                        }
                        if (this.viewType == 1 || cursor.get(Calendar.MONTH) == month) {
                            JCFrame cell = table.getCellFrame(rowIndex, column);
                            if (this.viewType == 2) {
                                cell.print(bold, Integer.toString(cursor.get(Calendar.DATE)));
                                cell.newLine(bold);
                            }
                            for (Object[] item : items(cursor, prefs)) {
                                Calendar start = (Calendar) item[1];
                                Calendar end = (Calendar) item[2];
                                String time = Appointment.isAllDay(start, end) ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(start.getTime()) + " ";
                                cell.print(normal, time + text((Appointment) item[0]));
                                cell.newLine(normal);
                            }
                        } else {
                            table.getCellFrame(rowIndex, column);
                        }
                        column++;
                    }
                    cursor.add(Calendar.DATE, 1);
                }
                if (this.viewType == 1 || cursor.get(Calendar.MONTH) != month) {
                    break;
                }
            }
            flow.print(table);
        }
        flow.newParagraph();
        return this.document;
    }

    /** The appointments of day as {appointment, start, end} of their occurrence, in start order. */
    private List<Object[]> items(Calendar day, UserPreferences prefs) {
        List<Object[]> result = new ArrayList<>();
        for (Object o : this.controller.getAppointmentsOn(day)) {
            if (!(o instanceof Appointment)) {
                continue;
            }
            Appointment a = (Appointment) o;
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            if (a.repeatType > 0) {
                if (AppointmentSchedule.nextOccurrence(a, day, prefs.weekStartDay, -1, start, end) == null) {
                    continue;
                }
            } else {
                start.setTime(a.getStartDate());
                end.setTime(a.getEndDate());
            }
            result.add(new Object[] {a, start, end});
        }
        Collections.sort(result, (x, y) -> {
            boolean ax = Appointment.isAllDay((Calendar) x[1], (Calendar) x[2]);
            boolean ay = Appointment.isAllDay((Calendar) y[1], (Calendar) y[2]);
            if (ax != ay) {
                return ax ? -1 : 1;
            }
            return ((Calendar) x[1]).compareTo((Calendar) y[1]);
        });
        return result;
    }

    /** The title line: whose calendar and which day, week or month. */
    private String title(Calendar day, UserPreferences prefs) {
        String who = this.user == null ? "" : this.user.getFullName() + " \u2013 ";
        if (this.viewType == 0) {
            return who + DateFormat.getDateInstance(DateFormat.FULL).format(day.getTime());
        }
        if (this.viewType == 2) {
            return who + new SimpleDateFormat("MMMM yyyy").format(day.getTime());
        }
        Calendar first = (Calendar) day.clone();
        first.add(Calendar.DATE, -((first.get(Calendar.DAY_OF_WEEK) - 1 - prefs.weekStartDay + 7) % 7));
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.DATE, 6);
        DateFormat f = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return who + f.format(first.getTime()) + " \u2013 " + f.format(last.getTime());
    }

    /** The subject and location; items the user may not read show as private. */
    private static String text(Appointment a) {
        if (a.isRestricted()) {
            return LocaleUtils.getString(BUNDLE, "Private_Appointment");
        }
        String location = a.getLocation();
        return location == null || location.length() == 0 ? a.getTitle() : a.getTitle() + " (" + location + ")";
    }

    private static String times(Calendar start, Calendar end) {
        DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT);
        return f.format(start.getTime()) + " \u2013 " + f.format(end.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private UserPreferences prefs() {
        return (UserPreferences) this.session.getUserPreferenceData();
    }

    private int intProperty(String key, int def) {
        return Integer.parseInt(this.properties.getProperty(key, Integer.toString(def)));
    }

    private static int hour(JSpinner s) {
        return ((Number) s.getValue()).intValue();
    }

    private static void addRow(JPanel form, int row, String key, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(4, 0, 4, 8);
        if (key != null) {
            form.add(new JLabel(LocaleUtils.getString(BUNDLE, key)), c);
        }
        c.gridx = 1;
        form.add(field, c);
    }
}
