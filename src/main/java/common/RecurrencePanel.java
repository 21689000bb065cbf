/*
 * Builds the Swing form that edits one Recurrence and writes it back. The constructor fills the
 * controls from the row (load), lays them out and shows only the rows the chosen type uses.
 * setStartCalendar then supplies the appointment's start, which seeds the weekday choices and is
 * the lower bound that validateFor checks. Before saving, validateFor commits the typed spinner
 * text and checks the rule, and countChanges copies the controls into the Recurrence, marking each
 * changed column dirty and counting it.
 */
package common;

import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

/**
 * The "Repeat" tab of the appointment editor. It edits the appointment's Recurrence (see there
 * for the meaning of its fields): how often the appointment repeats, on which days, and until
 * when.
 */
public class RecurrencePanel extends JPanel {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    /** Recurrence types in the order of the type choice. */
    private static final int[] TYPES = {0, 5, 1, 3, 2, 4};

    /**
     * Edited in place: countChanges writes the chosen values straight into this row.
     */
    private final Recurrence recurrence;
    /** A new recurrence row: everything in it is to be saved. */
    private final boolean forceChanged;

    /**
     * Its entries follow TYPES index by index, so the second entry, Daily, stores type 5 and the
     * fifth, Monthly on a weekday, stores type 2; reordering one without the other mixes up saved
     * rules.
     */
    private final JComboBox<String> typeCombo = new JComboBox<>(new String[] {
        text("Does_not_repeat"), text("Daily"), text("Weekly"), text("Monthly_on_a_date"),
        text("Monthly_on_a_weekday"), text("Yearly")});
    /**
     * Every n days, weeks, months or years, from 1 to 99; a type 2 rule counts its months in
     * monthSpinner instead.
     */
    private final JSpinner intervalSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
    /**
     * Index n holds bit n of a weekly dayMask, with 0 being Sunday.
     */
    private final JCheckBox[] dayBoxes = new JCheckBox[7];
    /**
     * Its index is stored as the interval of a type 2 rule: 0 for first up to 4 for last.
     */
    private final JComboBox<String> positionCombo = new JComboBox<>(new String[] {
        text("first"), text("second"), text("third"), text("fourth"), text("last")});
    /**
     * Filled in the constructor with Sunday first, so its index is the weekday stored in dayMask
     * for type 2.
     */
    private final JComboBox<String> weekdayCombo = new JComboBox<>();
    private final JSpinner monthSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
    private final JCheckBox endBox = new JCheckBox(text("Repeat_until"));
    private final JSpinner endSpinner = new JSpinner(new SpinnerDateModel());
    private final JPanel weekRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
    private final JPanel positionRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
    private final JLabel everyLabel = new JLabel(text("Every"));

    /**
     * Copy of the appointment's start; null until setStartCalendar, and validateFor skips the end
     * check while it is null.
     */
    private Calendar start;

    /** locked shows the rule without letting it be changed. */
    public RecurrencePanel(boolean forceChanged, Recurrence recurrence, boolean locked) {
        super(new GridBagLayout());
        this.recurrence = recurrence;
        this.forceChanged = forceChanged;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int day = 0; day < 7; day++) {
            // DateFormatSymbols counts Sunday as 1, the rule as 0.
            dayBoxes[day] = new JCheckBox(names[day + 1]);
            weekRow.add(dayBoxes[day]);
            weekdayCombo.addItem(names[day + 1]);
        }
        positionRow.add(new JLabel(text("On_the")));
        positionRow.add(positionCombo);
        positionRow.add(weekdayCombo);
        positionRow.add(new JLabel(text("of_every")));
        positionRow.add(monthSpinner);
        positionRow.add(new JLabel(text("month(s)")));
        // The end spinner shows and parses dates in the locale's short date pattern, the same
        // format getRepeatText prints.
        endSpinner.setEditor(new JSpinner.DateEditor(endSpinner,
            ((java.text.SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT)).toPattern()));

        // The controls are filled before any listener is attached, so setting the combos here does
        // not call updateRows on a half-built panel.
        load();

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        add(typeCombo, c);
        JPanel everyRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        everyRow.add(everyLabel);
        everyRow.add(intervalSpinner);
        c.gridy = 1;
        add(everyRow, c);
        c.gridy = 2;
        add(weekRow, c);
        c.gridy = 3;
        add(positionRow, c);
        JPanel endRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        endRow.add(endBox);
        endRow.add(endSpinner);
        c.gridy = 4;
        add(endRow, c);
        c.gridy = 5;
        c.weighty = 1;
        add(new JPanel(), c);

        // updateRows reads the parents of everyLabel and endBox, so it is hooked up and first
        // called only once those rows have been added.
        typeCombo.addActionListener(e -> updateRows());
        endBox.addActionListener(e -> updateRows());
        updateRows();
        // Locking comes after updateRows because updateRows enables endSpinner from endBox; once
        // endBox is disabled, the spinner stays disabled.
        if (locked) {
            setLocked();
        }
    }

    private static String text(String key) {
        return LocaleUtils.getString(BUNDLE, key);
    }

    private void load() {
        int type = recurrence.type;
        // A stored type not in TYPES matches nothing and leaves the first entry, Does not repeat,
        // selected.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                typeCombo.setSelectedIndex(i);
            }
        }
        // A type 2 rule keeps its week position in interval and its weekday in dayMask;
        // out-of-range values fall back to first and Sunday.
        if (type == 2) {
            positionCombo.setSelectedIndex(recurrence.interval >= 0 && recurrence.interval < 5 ? recurrence.interval : 0);
            weekdayCombo.setSelectedIndex(recurrence.dayMask >= 0 && recurrence.dayMask < 7 ? recurrence.dayMask : 0);
            monthSpinner.setValue(Math.max(1, (int) recurrence.monthInterval));
        } else {
            // The spinner's minimum is 1, so a stored interval of 0 shows as every 1; day boxes
            // are ticked only for a weekly rule.
            intervalSpinner.setValue(Math.max(1, (int) recurrence.interval));
            for (int day = 0; day < 7; day++) {
                dayBoxes[day].setSelected(type == 1 && (recurrence.dayMask & (1 << day)) != 0);
            }
        }
        endBox.setSelected(recurrence.hasEndDate && recurrence.patternEndDate != null);
        // Without a stored end the spinner starts at today, so ticking Repeat until offers a date
        // at once.
        endSpinner.setValue(recurrence.patternEndDate != null ? recurrence.patternEndDate : new Date());
    }

    private int selectedType() {
        return TYPES[typeCombo.getSelectedIndex()];
    }

    private void updateRows() {
        int type = selectedType();
        // The Every row serves daily, weekly, monthly on a date and yearly; type 2 counts months
        // in its own row and type 0 needs no count.
        everyLabel.getParent().setVisible(type != 0 && type != 2);
        weekRow.setVisible(type == 1);
        positionRow.setVisible(type == 2);
        endBox.getParent().setVisible(type != 0);
        // endBox.isEnabled() is false on a locked panel, so the date is never enabled there.
        endSpinner.setEnabled(endBox.isSelected() && endBox.isEnabled());
        revalidate();
        repaint();
    }

    private void setLocked() {
        typeCombo.setEnabled(false);
        intervalSpinner.setEnabled(false);
        for (JCheckBox box : dayBoxes) {
            box.setEnabled(false);
        }
        positionCombo.setEnabled(false);
        weekdayCombo.setEnabled(false);
        monthSpinner.setEnabled(false);
        endBox.setEnabled(false);
        endSpinner.setEnabled(false);
    }

    /**
     * The appointment's start. A weekly rule without days then repeats on the start's weekday, and
     * a new monthly-on-a-weekday rule takes the start's weekday and week of the month.
     */
    public void setStartCalendar(Calendar start) {
        if (start == null) {
            return;
        }
        this.start = (Calendar) start.clone();
        // DAY_OF_WEEK is 1 for Sunday, so day is the rule's 0-based weekday.
        int day = start.get(Calendar.DAY_OF_WEEK) - 1;
        boolean anyDay = false;
        for (JCheckBox box : dayBoxes) {
            anyDay |= box.isSelected();
        }
        // An empty weekly choice is the only one filled, so days already ticked by the user or the
        // stored rule stay as they are.
        if (!anyDay) {
            dayBoxes[day].setSelected(true);
        }
        // A stored type 2 rule keeps its own position and weekday. Otherwise the position is the
        // week of the month: day 15 gives 14 / 7 = 2, third, and days 29 to 31 give 4, last.
        if (recurrence.type != 2) {
            weekdayCombo.setSelectedIndex(day);
            positionCombo.setSelectedIndex(Math.min(4, (start.get(Calendar.DAY_OF_MONTH) - 1) / 7));
        }
    }

    /**
     * Copies the controls into the Recurrence and returns how many of its fields changed (at least
     * 1 for a new recurrence row that repeats).
     */
    public int countChanges() {
        int changes = 0;
        int type = selectedType();
        short interval;
        // Fields a type does not use are saved as 0, so switching from weekly to daily clears the
        // stored dayMask.
        short dayMask = 0;
        short monthInterval = 0;
        if (type == 2) {
            interval = (short) positionCombo.getSelectedIndex();
            dayMask = (short) weekdayCombo.getSelectedIndex();
            monthInterval = ((Integer) monthSpinner.getValue()).shortValue();
        } else {
            interval = type == 0 ? 0 : ((Integer) intervalSpinner.getValue()).shortValue();
            // Example: Mon and Thu ticked set bits 1 and 4, giving a dayMask of 2 + 16 = 18.
            if (type == 1) {
                for (int day = 0; day < 7; day++) {
                    if (dayBoxes[day].isSelected()) {
                        dayMask |= 1 << day;
                    }
                }
            }
        }
        // A rule that does not repeat never has an end, and the end date is moved to 23:59:59 of
        // its day so the whole last day is included.
        boolean hasEnd = type != 0 && endBox.isSelected();
        Date end = hasEnd ? endOfDay((Date) endSpinner.getValue()) : null;

        // Each differing value is written to the row and its column is marked dirty by the name in
        // Recurrence's FIELDS, so only changed columns are flagged.
        if (type != recurrence.type) {
            recurrence.type = type;
            recurrence.setFieldDirty("Frequency", true);
            changes++;
        }
        if (interval != recurrence.interval) {
            recurrence.interval = interval;
            recurrence.setFieldDirty("Interval", true);
            changes++;
        }
        if (dayMask != recurrence.dayMask) {
            recurrence.dayMask = dayMask;
            recurrence.setFieldDirty("WeekdayMask", true);
            changes++;
        }
        if (monthInterval != recurrence.monthInterval) {
            recurrence.monthInterval = monthInterval;
            recurrence.setFieldDirty("WeekInterval", true);
            changes++;
        }
        if (hasEnd != recurrence.hasEndDate) {
            recurrence.hasEndDate = hasEnd;
            recurrence.setFieldDirty("HasRepeatEnd", true);
            changes++;
        }
        // With an end, any other stored date counts as a change; without one, a stored date is
        // cleared and counted, while a date that is already null is not.
        if (hasEnd ? !end.equals(recurrence.patternEndDate) : recurrence.patternEndDate != null) {
            recurrence.patternEndDate = end;
            recurrence.setFieldDirty("RepeatUntil", true);
            changes++;
        }
        // A new row that repeats reports at least one change, so it is saved even when every
        // control matches its default; a new row that does not repeat adds nothing.
        if (forceChanged && type != 0) {
            changes++;
        }
        return changes;
    }

    /**
     * Uses the default time zone's calendar; milliseconds are zeroed so two calls on the same day
     * give equal dates.
     */
    private static Date endOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Checks the rule: numbers must be numbers, a weekly rule needs a day and the end must not be
     * before the start. On an error shows it, selects this panel's tab and returns false.
     */
    public boolean validateFor(JTabbedPane tabs, Component tab) {
        String error = null;
        try {
            // Commits the text typed in each spinner to its model; an unparseable entry sets the
            // error, which skips the later checks.
            intervalSpinner.commitEdit();
            monthSpinner.commitEdit();
            endSpinner.commitEdit();
        } catch (ParseException e) {
            // Error values are bundle keys, translated only when shown.
            error = "The_repeat_values_are_not_valid.";
        }
        int type = selectedType();
        if (error == null && type == 1) {
            boolean anyDay = false;
            for (JCheckBox box : dayBoxes) {
                anyDay |= box.isSelected();
            }
            if (!anyDay) {
                error = "Choose_at_least_one_day_of_the_week.";
            }
        }
        // The end is taken at the end of its day, so an end on the start's own day passes and only
        // an earlier day is rejected.
        if (error == null && type != 0 && endBox.isSelected() && start != null
                && endOfDay((Date) endSpinner.getValue()).before(start.getTime())) {
            error = "The_repeat_end_is_before_the_start.";
        }
        if (error == null) {
            return true;
        }
        // The tab is selected before the dialog opens, so the controls in question are visible
        // behind it.
        tabs.setSelectedComponent(tab);
        JOptionPane.showMessageDialog(this, text(error),
            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE);
        return false;
    }
}
