package appointment.print;

import appointment.CalendarPanel2;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCTextStyle;
import com.uvc.UserSession;
import com.uvc.data.UserInfoData;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;

import common.UserPreferences;

import printing.BasePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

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
 * Print page of a calendar view: the day (viewType 0), the week (1) or the month (2) of the chosen
 * date, of the calendars shown, as the controller lays the view out for printing. Week and month
 * leave out the days hidden by the working days unless "show hidden days" is set; the day can be
 * limited to hours, the week shows the hours of the user's day. The choices are kept in the
 * properties under getPrefix(viewType).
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

    /**
     * Writes the title and the view of the chosen date into the document: the view as the
     * controller lays it out for printing (createPrintView), on the page body below the title.
     */
    public Object prepareDocument(Object pPage, PageFormat pageFormat) {
        buildDocument(pPage, false, this.pageSetupPanel.getPageSettings(), null);
        UserPreferences prefs = prefs();
        Calendar day = new GregorianCalendar();
        day.setTime((Date) this.dateSpinner.getValue());
        day = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        day.setFirstDayOfWeek(prefs.weekStartDay + 1);

        JCFlow flow = new JCFlow(this.document);
        flow.setCurrentTextStyle((JCTextStyle) JCTextStyle.HEADING5.clone());
        flow.print(title(day, prefs));
        flow.newParagraph();

        // The week view starts on the first day of the week; the page keeps an inch for the
        // header and the title.
        Calendar first = (Calendar) day.clone();
        if (this.viewType == 1) {
            first.add(Calendar.DATE, -((first.get(Calendar.DAY_OF_WEEK) - 1 - prefs.weekStartDay + 7) % 7));
        }
        Dimension size = new Dimension((int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight() - 72);
        if (this.viewType == 0) {
            flow.print(this.controller.createPrintView(0, first, hour(this.fromHour), hour(this.toHour), false, size));
        } else {
            flow.print(this.controller.createPrintView(this.viewType, first, prefs.firstRow, Math.min(prefs.lastRow + 1, 24), this.fullWeekBox.isSelected(), size));
        }
        return this.document;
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
