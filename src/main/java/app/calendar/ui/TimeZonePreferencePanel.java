/*
 * Edits the calendar's time zone settings: a primary zone with a label, and an optional additional
 * zone with its own label, switched on by a checkbox. initializeComponents builds the layout,
 * gives each combo its own zone list from the TimeZoneText bundle and loads the current values
 * from UserPreferences. TimeZoneToggleListener routes checkbox clicks to updateEnabledState. doOk
 * copies changed values back into the UserPreferences fields and sets the flag that isModified(1)
 * reports.
 */
package app.calendar.ui;

import common.UserPreferences;

import com.uvc.ui.LimitedDocument;
import com.uvc.ui.LinkPanel;
import com.uvc.ui.MiniCalendar;
import com.uvc.gui.PlannerStyle;
import com.uvc.gui.SectionHeader;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledComboBox;
import com.uvc.gui.StyledTextField;
import com.uvc.gui.icons.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;

import locale.DateFormats;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class TimeZonePreferencePanel
        extends AbstractPreferencePanel {

    /**
     * Only stores the preferences and bundle; every component is created later by buildComponents.
     */
    public TimeZonePreferencePanel(UserPreferences userpreferences) {
        modified = false;
        bundle = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
        settings = userpreferences;
    }

    /**
     * Lays out mainPanel as a grid: section header in row 1, primary label in row 2, primary zone
     * in row 4, checkbox in row 5, additional label in row 6, additional zone in row 7 and a
     * filler panel in row 8. Column 0 holds the captions, anchored at LINE_START (21); column 1
     * holds the inputs, which span the rest of the row (gridwidth 0 is REMAINDER), and the two
     * combos fill horizontally.
     */
    private void buildComponents() {
        mainPanel = new LinkPanel();
        additionalTimeZoneLabel = new JLabel();
        primaryTimeZoneCombo = new StyledComboBox();
        primaryTimeZoneLabel = new JLabel();
        additionalTimeZoneCombo = new StyledComboBox();
        primaryLabel = new JLabel();
        primaryLabelField = new StyledTextField(100);
        additionalLabel = new JLabel();
        additionalLabelField = new StyledTextField(100);
        showAdditionalCheckBox = new StyledCheckBox();
        separator = new MiniCalendar();
        bottomPanel = new LinkPanel();
        defaultTimeZoneLabel = new SectionHeader();
        setLayout(new BorderLayout());
        mainPanel.setLayout(new GridBagLayout());
        // Both zone captions show the same Time_Zone: text; setLabelFor ties each one to its own
        // combo.
        additionalTimeZoneLabel.setLabelFor(additionalTimeZoneCombo);
        additionalTimeZoneLabel.setText(bundle.getString("Time_Zone:"));
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 7;
        gridbagconstraints.anchor = 21;
        gridbagconstraints.insets = new Insets(10, 20, 0, 0);
        mainPanel.add(additionalTimeZoneLabel, gridbagconstraints);
        GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
        gridbagconstraints1.gridx = 1;
        gridbagconstraints1.gridy = 4;
        gridbagconstraints1.gridwidth = 0;
        gridbagconstraints1.fill = 2;
        gridbagconstraints1.weightx = 1.0D;
        gridbagconstraints1.insets = new Insets(10, 10, 0, 10);
        mainPanel.add(primaryTimeZoneCombo, gridbagconstraints1);
        primaryTimeZoneLabel.setLabelFor(primaryTimeZoneCombo);
        primaryTimeZoneLabel.setText(bundle.getString("Time_Zone:"));
        GridBagConstraints gridbagconstraints2 = new GridBagConstraints();
        gridbagconstraints2.gridx = 0;
        gridbagconstraints2.gridy = 4;
        gridbagconstraints2.anchor = 21;
        gridbagconstraints2.insets = new Insets(10, 20, 0, 0);
        mainPanel.add(primaryTimeZoneLabel, gridbagconstraints2);
        GridBagConstraints gridbagconstraints3 = new GridBagConstraints();
        gridbagconstraints3.gridx = 1;
        gridbagconstraints3.gridy = 7;
        gridbagconstraints3.gridwidth = 0;
        gridbagconstraints3.fill = 2;
        gridbagconstraints3.insets = new Insets(10, 10, 0, 10);
        mainPanel.add(additionalTimeZoneCombo, gridbagconstraints3);
        primaryLabel.setLabelFor(primaryLabelField);
        primaryLabel.setText(bundle.getString("Label:"));
        GridBagConstraints gridbagconstraints4 = new GridBagConstraints();
        gridbagconstraints4.gridx = 0;
        gridbagconstraints4.gridy = 2;
        gridbagconstraints4.anchor = 21;
        gridbagconstraints4.insets = new Insets(10, 20, 0, 0);
        mainPanel.add(primaryLabel, gridbagconstraints4);
        primaryLabelField.setDocument(new LimitedDocument(20, false));
        GridBagConstraints gridbagconstraints5 = new GridBagConstraints();
        gridbagconstraints5.gridx = 1;
        gridbagconstraints5.gridy = 2;
        gridbagconstraints5.gridwidth = 0;
        gridbagconstraints5.anchor = 21;
        gridbagconstraints5.insets = new Insets(10, 10, 0, 10);
        mainPanel.add(primaryLabelField, gridbagconstraints5);
        additionalLabel.setLabelFor(additionalLabelField);
        additionalLabel.setText(bundle.getString("Label:"));
        GridBagConstraints gridbagconstraints6 = new GridBagConstraints();
        gridbagconstraints6.gridx = 0;
        gridbagconstraints6.gridy = 6;
        gridbagconstraints6.anchor = 21;
        gridbagconstraints6.insets = new Insets(10, 20, 0, 0);
        mainPanel.add(additionalLabel, gridbagconstraints6);
        additionalLabelField.setDocument(new LimitedDocument(20, false));
        GridBagConstraints gridbagconstraints7 = new GridBagConstraints();
        gridbagconstraints7.gridx = 1;
        gridbagconstraints7.gridy = 6;
        gridbagconstraints7.gridwidth = 0;
        gridbagconstraints7.anchor = 21;
        gridbagconstraints7.insets = new Insets(10, 10, 0, 10);
        mainPanel.add(additionalLabelField, gridbagconstraints7);
        showAdditionalCheckBox.setText(bundle.getString("Show_additional_time_zone"));
        showAdditionalCheckBox.addActionListener(new TimeZoneToggleListener(this));
        GridBagConstraints gridbagconstraints8 = new GridBagConstraints();
        gridbagconstraints8.gridx = 0;
        gridbagconstraints8.gridy = 5;
        gridbagconstraints8.gridwidth = 2;
        gridbagconstraints8.insets = new Insets(20, 10, 0, 0);
        mainPanel.add(showAdditionalCheckBox, gridbagconstraints8);
        separator.setMinimumSize(new Dimension(5, 2));
        GridBagConstraints gridbagconstraints9 = new GridBagConstraints();
        gridbagconstraints9.gridx = 2;
        gridbagconstraints9.gridy = 5;
        gridbagconstraints9.fill = 2;
        gridbagconstraints9.insets = new Insets(20, 6, 0, 10);
        mainPanel.add(separator, gridbagconstraints9);
        bottomPanel.setLayout(new BorderLayout());
        GridBagConstraints gridbagconstraints10 = new GridBagConstraints();
        gridbagconstraints10.gridx = 0;
        gridbagconstraints10.gridy = 8;
        gridbagconstraints10.gridwidth = 0;
        gridbagconstraints10.fill = 2;
        // The bottom panel takes all extra height (weighty 1) and is anchored NORTH (11), which
        // keeps the rows above packed at the top.
        gridbagconstraints10.anchor = 11;
        gridbagconstraints10.weighty = 1.0D;
        mainPanel.add(bottomPanel, gridbagconstraints10);
        defaultTimeZoneLabel.setTitle(bundle.getString("Default_Time_Zone"));
        GridBagConstraints gridbagconstraints11 = new GridBagConstraints();
        gridbagconstraints11.gridx = 0;
        gridbagconstraints11.gridy = 1;
        gridbagconstraints11.gridwidth = 0;
        gridbagconstraints11.fill = 2;
        // The section header is anchored WEST (17), fills the row's width and spans every column.
        gridbagconstraints11.anchor = 17;
        gridbagconstraints11.insets = new Insets(15, 10, 0, 10);
        mainPanel.add(defaultTimeZoneLabel, gridbagconstraints11);
        add(mainPanel, "Center");
    }

    /**
     * Called by TimeZoneToggleListener; the event is ignored, and the checkbox's current state
     * decides.
     */
    final void onShowAdditionalToggled(ActionEvent actionevent) {
        updateEnabledState();
    }

    // the additional time zone inputs are only editable while the checkbox is selected
    private void updateEnabledState() {
        boolean selected = showAdditionalCheckBox.isSelected();
        additionalTimeZoneCombo.setEnabled(selected);
        additionalLabelField.setEnabled(selected);
    }

    /**
     * Components are built first because every field is null until then. Each combo gets its own
     * PlannerStyle model: a ComboBoxModel holds the selected item, so one shared model would make
     * both combos show the same choice. Models are set before setSelectedIndex so the stored
     * indices refer to the loaded zone list. updateEnabledState runs at the end because
     * setSelected fires no ActionEvent, so the listener does not react to the loaded value.
     */
    protected void initializeComponents() {
        buildComponents();
        // The checkbox takes the section header's title colour and font so the two match.
        showAdditionalCheckBox.setForeground(defaultTimeZoneLabel.getTitleLabel().getForeground());
        showAdditionalCheckBox.setFont(defaultTimeZoneLabel.getTitleLabel().getFont());
        PlannerStyle plannerstyle = new PlannerStyle(DateFormats.getBundle("TimeZoneText"), true);
        primaryTimeZoneCombo.setModel(plannerstyle);
        plannerstyle = new PlannerStyle(DateFormats.getBundle("TimeZoneText"), true);
        additionalTimeZoneCombo.setModel(plannerstyle);
        showAdditionalCheckBox.setSelected(settings.showAdditionalTimeZone);
        primaryTimeZoneCombo.setSelectedIndex(settings.timeZoneIndex);
        additionalTimeZoneCombo.setSelectedIndex(settings.additionalTimeZoneIndex);
        primaryLabelField.setText(settings.primaryLabel);
        additionalLabelField.setText(settings.secondaryLabel);
        // applyComponentOrientation recurses into every child, which covers the grid built above.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
        updateEnabledState();
    }

    /**
     * Returns true without reading anything when bInitialized is false. Otherwise the five values
     * are compared with the stored ones and, if any differs, all five are written and modified is
     * set: changing only the primary index from 3 to 5 still rewrites both labels and the checkbox
     * value. The values only land on the UserPreferences fields; nothing here saves them. modified
     * is only ever set here, never cleared, so after one change it stays true.
     */
    public boolean doOk(boolean flag) {
        if (!bInitialized) {
            return true;
        }
        int primaryIndex = primaryTimeZoneCombo.getSelectedIndex();
        int additionalIndex = additionalTimeZoneCombo.getSelectedIndex();
        String primaryText = primaryLabelField.getText();
        String additionalText = additionalLabelField.getText();
        boolean showAdditional = showAdditionalCheckBox.isSelected();
        if (settings.showAdditionalTimeZone != showAdditional || settings.timeZoneIndex != primaryIndex || settings.additionalTimeZoneIndex != additionalIndex || !settings.primaryLabel.equals(primaryText) || !settings.secondaryLabel.equals(additionalText)) {
            modified = true;
            settings.showAdditionalTimeZone = showAdditional;
            settings.timeZoneIndex = primaryIndex;
            settings.additionalTimeZoneIndex = additionalIndex;
            settings.primaryLabel = primaryText;
            settings.secondaryLabel = additionalText;
        }
        return true;
    }

    public String getTitle() {
        return bundle.getString("Calendar\\Time_Zones");
    }

    /**
     * Only an argument of 1 reports the modified flag; other values return false.
     */
    public boolean isModified(int i) {
        if (i == 1) {
            return modified;
        } else {
            return false;
        }
    }

    /**
     * A LARGE request loads SpecialViewCalendarIcon through IconLoader; any other type gets null.
     */
    public ImageIcon getIcon(PluggablePanelInterface.IconType icontype) {
        return icontype != PluggablePanelInterface.IconType.LARGE ? null : IconLoader.load("SpecialViewCalendarIcon");
    }

    private boolean modified;
    /**
     * Preferences read during initializeComponents and written by doOk.
     */
    private UserPreferences settings;
    private ResourceBundle bundle;
    private JLabel primaryLabel;
    private JLabel additionalLabel;
    private JLabel additionalTimeZoneLabel;
    private JLabel primaryTimeZoneLabel;
    private JPanel mainPanel;
    private JPanel bottomPanel;
    private JSeparator separator;
    private JTextField additionalLabelField;
    private JTextField primaryLabelField;
    private JComboBox additionalTimeZoneCombo;
    private JCheckBox showAdditionalCheckBox;
    private JComboBox primaryTimeZoneCombo;
    private SectionHeader defaultTimeZoneLabel;
}
