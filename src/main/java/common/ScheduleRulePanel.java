package common;

import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The "Alert" tab of the appointment editor. It edits the appointment's Reminder: whether there
 * is an alert, how long before the start it goes off, and how it is delivered. The alert time is
 * kept as a date, so the panel needs the appointment's start (setStart).
 */
public class ScheduleRulePanel extends JPanel {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    /** Minutes per unit: minutes, hours, days. */
    private static final int[] UNIT_MINUTES = {1, 60, 1440};

    private final Reminder reminder;
    /** A new reminder row: everything in it is to be saved. */
    private final boolean forceChanged;

    private final JCheckBox enabledBox = new JCheckBox(text("Alert_me"));
    private final JSpinner leadSpinner = new JSpinner(new SpinnerNumberModel(15, 0, 999, 1));
    private final JComboBox<String> unitCombo = new JComboBox<>(new String[] {
        text("minutes_before"), text("hours_before"), text("days_before")});
    private final JCheckBox popupBox = new JCheckBox(text("Show_a_message"));
    private final JTextField messageField = new JTextField(25);
    private final JTextField soundField = new JTextField(25);
    private final JCheckBox emailBox = new JCheckBox(text("Send_an_e-mail"));

    private Date start;
    private boolean allDay;
    private boolean leadKnown;

    /** showDelivery adds the message and e-mail choices. */
    public ScheduleRulePanel(boolean forceChanged, Reminder reminder, boolean showDelivery) {
        super(new GridBagLayout());
        this.reminder = reminder;
        this.forceChanged = forceChanged;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        enabledBox.setSelected(reminder.enabled > 0);
        unitCombo.setSelectedIndex(reminder.unit >= 0 && reminder.unit < UNIT_MINUTES.length ? reminder.unit : 0);
        popupBox.setSelected(reminder.popup);
        messageField.setText(reminder.message == null ? "" : reminder.message);
        soundField.setText(reminder.soundFile == null ? "" : reminder.soundFile);
        emailBox.setSelected(reminder.emailEnabled);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        c.gridwidth = 2;
        JPanel leadRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        leadRow.add(enabledBox);
        leadRow.add(leadSpinner);
        leadRow.add(unitCombo);
        add(leadRow, c);
        c.gridy = 1;
        add(popupBox, c);
        c.gridwidth = 1;
        if (showDelivery) {
            c.gridy = 2;
            add(new JLabel(text("Message:")), c);
            c.gridx = 1;
            add(messageField, c);
            c.gridx = 0;
            c.gridy = 4;
            c.gridwidth = 2;
            add(emailBox, c);
            c.gridwidth = 1;
        }
        c.gridx = 0;
        c.gridy = 3;
        add(new JLabel(text("Sound:")), c);
        c.gridx = 1;
        add(soundField, c);
        c.gridy = 5;
        c.weighty = 1;
        add(new JPanel(), c);

        enabledBox.addActionListener(e -> updateEnabled());
        updateEnabled();
    }

    private static String text(String key) {
        return LocaleUtils.getString(BUNDLE, key);
    }

    private void updateEnabled() {
        boolean on = enabledBox.isSelected();
        leadSpinner.setEnabled(on);
        unitCombo.setEnabled(on);
        popupBox.setEnabled(on);
        messageField.setEnabled(on);
        soundField.setEnabled(on);
        emailBox.setEnabled(on);
    }

    /**
     * The appointment's start (a Calendar, as the start picker gives it) and whether it is all
     * day. The first start known turns a stored alert time into the lead shown.
     */
    public void setStart(Object value, boolean allDay) {
        this.allDay = allDay;
        if (!(value instanceof java.util.Calendar)) {
            return;
        }
        start = ((java.util.Calendar) value).getTime();
        if (!leadKnown && reminder.enabled > 0 && reminder.alertTime != null) {
            long minutes = (alertBase() - reminder.alertTime.getTime()) / 60000;
            int unit = unitCombo.getSelectedIndex();
            leadSpinner.setValue((int) Math.max(0, Math.min(999, minutes / UNIT_MINUTES[unit])));
        }
        leadKnown = true;
    }

    /** The time an alert's lead counts back from: the start, or for an all-day item its midnight. */
    private long alertBase() {
        if (!allDay) {
            return start.getTime();
        }
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTime(start);
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Defaults of the user's settings for an appointment without an alert. A lead (in minutes)
     * above 0 turns the alert on with that lead, shown in the given unit (new appointments); the
     * delivery settings are filled in either way, for when the user turns the alert on.
     */
    public void applyDefaults(int leadMinutes, boolean popup, String soundName, int unit, boolean email,
            String soundFile, String message) {
        if (reminder.enabled > 0) {
            return;
        }
        if (leadMinutes > 0) {
            int u = unit >= 0 && unit < UNIT_MINUTES.length ? unit : 0;
            enabledBox.setSelected(true);
            unitCombo.setSelectedIndex(u);
            leadSpinner.setValue(Math.min(999, leadMinutes / UNIT_MINUTES[u]));
        }
        popupBox.setSelected(popup);
        emailBox.setSelected(email);
        soundField.setText(soundFile == null ? "" : soundFile.trim());
        reminder.soundName = soundName;
        messageField.setText(message == null ? "" : message);
        updateEnabled();
        // The default alert is the new appointment's own value, not a change, so a blank new
        // appointment still closes without a save prompt.
        if (leadMinutes > 0) {
            countChanges();
        }
    }

    /**
     * Copies the controls into the Reminder and returns how many of its fields changed. All-day
     * appointments are alerted before midnight of their day.
     */
    public int countChanges() {
        int changes = 0;
        int enabled = enabledBox.isSelected() ? 1 : 0;
        if (enabled != reminder.enabled) {
            reminder.enabled = enabled;
            reminder.setFieldDirty("Type", true);
            changes++;
        }
        if (enabled > 0) {
            int unit = unitCombo.getSelectedIndex();
            if (unit != reminder.unit) {
                reminder.unit = unit;
                changes++;
            }
            if (start != null) {
                Date alert = new Date(alertBase() - ((Integer) leadSpinner.getValue()) * UNIT_MINUTES[unit] * 60000L);
                if (!alert.equals(reminder.alertTime)) {
                    reminder.alertTime = alert;
                    reminder.active = true;
                    reminder.setFieldDirty("AlertTime", true);
                    reminder.setFieldDirty("Active", true);
                    changes++;
                }
            }
            if (popupBox.isSelected() != reminder.popup) {
                reminder.popup = popupBox.isSelected();
                reminder.setFieldDirty("Popup", true);
                changes++;
            }
            if (emailBox.isSelected() != reminder.emailEnabled) {
                reminder.emailEnabled = emailBox.isSelected();
                reminder.setFieldDirty("EmailEnabled", true);
                changes++;
            }
            if (!messageField.getText().equals(reminder.message == null ? "" : reminder.message)) {
                reminder.message = messageField.getText();
                reminder.setFieldDirty("Message", true);
                changes++;
            }
            if (!soundField.getText().trim().equals(reminder.soundFile == null ? "" : reminder.soundFile)) {
                reminder.soundFile = soundField.getText().trim();
                reminder.setFieldDirty("SoundFile", true);
                changes++;
            }
        }
        return changes;
    }

    /**
     * Checks the lead typed in; on an error shows it, selects this panel's tab and returns false.
     */
    public boolean validateFor(JTabbedPane tabs, Component tab) {
        try {
            leadSpinner.commitEdit();
            return true;
        } catch (ParseException e) {
            tabs.setSelectedComponent(tab);
            JOptionPane.showMessageDialog(this, text("The_alert_time_is_not_a_number."),
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE);
            leadSpinner.requestFocusInWindow();
            return false;
        }
    }
}
