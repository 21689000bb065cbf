/*
 * Builds a form from the shared UserPreferences object for the week start, working days, working
 * hours, time division, default start time and alert lead, and on OK writes the values back. The
 * display page writes into the same object and only raises otherPageChanged through
 * displayChanged. doOk combines that flag with its own comparison, and when either shows a change
 * it saves the preferences once and calls the controller's updatePreferences. Working hours are
 * stored as hour and minute pairs but compared as minutes of the day, and OK is refused unless the
 * end comes after the start.
 */
package appointment.ui;

import appointment.CalendarPanel2;

import com.uvc.UserSession;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.utils.LocaleUtils;

import common.UserPreferences;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The "Calendar" preference page: first day of the week, working days and hours, the time
 * division of the day view, and the start time and alert of new appointments. On OK it stores the
 * values and, when this page or the display page changed something, makes the calendar apply them.
 */
public class CalendarGeneralPanel extends AbstractPreferencePanel {

    static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    /**
     * Rows per hour offered by the division list. Each item shows 60 / rows minutes, which gives
     * 60, 30, 15, 10, 6 and 5 minutes, and the selected index maps back through this array.
     */
    private static final int[] ROWS_PER_HOUR = {1, 2, 4, 6, 10, 12};

    private final UserPreferences prefs;
    private final CalendarPanel2 controller;
    /**
     * Set by the display page and cleared only when this page saves, so a display change is kept
     * until a doOk here gets past the working-hours check.
     */
    private boolean otherPageChanged = false;

    private JComboBox<String> weekStartCombo;
    private final JCheckBox[] dayBoxes = new JCheckBox[7];
    private JSpinner startHour;
    private JSpinner startMinute;
    private JSpinner endHour;
    private JSpinner endMinute;
    private JComboBox<String> divisionCombo;
    private JSpinner defaultHour;
    private JSpinner defaultMinute;
    private JSpinner alertLead;

    public CalendarGeneralPanel(UserPreferences prefs, CalendarPanel2 controller, UserSession session) {
        this.prefs = prefs;
        this.controller = controller;
    }

    protected void initializeComponents() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();

        this.weekStartCombo = new JComboBox<>();
        for (int i = 0; i < 7; i++) {
            // DateFormatSymbols indexes weekdays from Calendar.SUNDAY = 1, so combo index 0 is
            // Sunday. weekStartDay holds that index and must lie in 0..6 for setSelectedIndex to
            // accept it.
            this.weekStartCombo.addItem(weekdays[i + 1]);
        }
        this.weekStartCombo.setSelectedIndex(this.prefs.weekStartDay);

        JPanel days = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        String[] shortDays = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // Box i tests bit 64 >> i of dayMask, so Sunday is 64 and Saturday is 1. For example,
            // a mask of 62 checks Monday to Friday.
            this.dayBoxes[i] = new JCheckBox(shortDays[i + 1], (this.prefs.dayMask & (64 >> i)) != 0);
            days.add(this.dayBoxes[i]);
        }

        this.startHour = spinner(this.prefs.firstRow, 23);
        this.startMinute = spinner(this.prefs.firstRowMinutes, 59);
        this.endHour = spinner(this.prefs.lastRow, 23);
        this.endMinute = spinner(this.prefs.lastRowMinutes, 59);

        this.divisionCombo = new JComboBox<>();
        for (int rows : ROWS_PER_HOUR) {
            this.divisionCombo.addItem((60 / rows) + " " + LocaleUtils.getString(BUNDLE, "minutes"));
            // If no entry equals rowsPerHour, nothing is chosen here and the list keeps its first
            // item, 60 minutes, which OK then stores as 1.
            if (rows == this.prefs.rowsPerHour) {
                this.divisionCombo.setSelectedIndex(this.divisionCombo.getItemCount() - 1);
            }
        }

        this.defaultHour = spinner(this.prefs.defaultStartHour, 23);
        this.defaultMinute = spinner(this.prefs.defaultStartMinute, 59);
        // The alert lead runs up to 10080 minutes, which is seven days.
        this.alertLead = spinner(this.prefs.reminderLeadMinutes, 10080);

        int row = 0;
        addRow(row++, "Week_starts_on:", this.weekStartCombo);
        addRow(row++, "Working_days:", days);
        addRow(row++, "Working_hours_from:", time(this.startHour, this.startMinute));
        addRow(row++, "Working_hours_to:", time(this.endHour, this.endMinute));
        addRow(row++, "Time_Division:", this.divisionCombo);
        addRow(row++, "New_appointments_start_at:", time(this.defaultHour, this.defaultMinute));
        addRow(row++, "Alert_minutes_before_start:", this.alertLead);
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = row;
        filler.weighty = 1.0;
        add(new JLabel(), filler);
    }

    public String getTitle() {
        return LocaleUtils.getString(BUNDLE, "Calendar");
    }

    /** Stores the values; the calendar applies the changes of both pages. */
    public boolean doOk(boolean closing) {
        // Starts from the display page's flag, so that page's changes are applied even when this
        // page was never built.
        boolean changed = this.otherPageChanged;
        if (this.bInitialized) {
            int mask = 0;
            for (int i = 0; i < 7; i++) {
                if (this.dayBoxes[i].isSelected()) {
                    mask |= 64 >> i;
                }
            }
            // Minutes of the day: 8:30 gives 510 and 17:00 gives 1020.
            int first = value(this.startHour) * 60 + value(this.startMinute);
            int last = value(this.endHour) * 60 + value(this.endMinute);
            // An end at or before the start, such as 9:00 to 8:30 (540 then 510), is refused
            // before anything is stored, and otherPageChanged stays set.
            if (last <= first) {
                this.reject(this.endHour);
                return false;
            }
            // Compared against the stored values before the writes below overwrite them.
            changed |= this.prefs.weekStartDay != this.weekStartCombo.getSelectedIndex()
                || this.prefs.dayMask != mask
                || this.prefs.firstRow * 60 + this.prefs.firstRowMinutes != first
                || this.prefs.lastRow * 60 + this.prefs.lastRowMinutes != last
                || this.prefs.rowsPerHour != ROWS_PER_HOUR[this.divisionCombo.getSelectedIndex()]
                || this.prefs.defaultStartHour != value(this.defaultHour)
                || this.prefs.defaultStartMinute != value(this.defaultMinute)
                || this.prefs.reminderLeadMinutes != value(this.alertLead);
            this.prefs.weekStartDay = this.weekStartCombo.getSelectedIndex();
            this.prefs.dayMask = mask;
            this.prefs.firstRow = value(this.startHour);
            this.prefs.firstRowMinutes = value(this.startMinute);
            this.prefs.lastRow = value(this.endHour);
            this.prefs.lastRowMinutes = value(this.endMinute);
            this.prefs.rowsPerHour = ROWS_PER_HOUR[this.divisionCombo.getSelectedIndex()];
            this.prefs.defaultStartHour = value(this.defaultHour);
            this.prefs.defaultStartMinute = value(this.defaultMinute);
            this.prefs.reminderLeadMinutes = value(this.alertLead);
        }
        if (changed) {
            // Cleared before saving so that a later OK saves again only if a page reports a new
            // change.
            this.otherPageChanged = false;
            this.prefs.save();
            this.controller.updatePreferences();
        }
        return true;
    }

    /** The display page changed settings; they are applied with this page's on OK. */
    void displayChanged() {
        this.otherPageChanged = true;
    }

    private void reject(JComponent c) {
        // Moves focus to the end hour so the refused value is the one being edited.
        c.requestFocusInWindow();
        getToolkit().beep();
    }

    private static JSpinner spinner(int value, int max) {
        // Clamps the start value into 0..max, because SpinnerNumberModel throws
        // IllegalArgumentException for a value outside its bounds. A stored hour of 25 shows as
        // 23, and OK then counts that as a change.
        return new JSpinner(new SpinnerNumberModel(Math.min(Math.max(value, 0), max), 0, max, 1));
    }

    private static int value(JSpinner s) {
        return ((Number) s.getValue()).intValue();
    }

    private static JPanel time(JSpinner hour, JSpinner minute) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
        p.add(hour);
        p.add(new JLabel(":"));
        p.add(minute);
        return p;
    }

    private void addRow(int row, String key, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(4, 0, 4, 10);
        add(new JLabel(LocaleUtils.getString(BUNDLE, key)), c);
        c.gridx = 1;
        // The field column takes the spare width.
        c.weightx = 1.0;
        add(field, c);
    }
}
