/*
 * Builds a form of two combo boxes and eight check boxes from the shared UserPreferences object
 * and, on OK, writes the values back into that same object. Two of the check boxes map to bits of
 * displayFlags and timeDisplayFlags, and the fit box maps to the int fitWindow, so doOk rebuilds
 * those ints and keeps their other bits. The page never saves the preferences itself. When any
 * value differs it calls the general page's displayChanged, and that page's doOk saves the
 * preferences and makes the controller apply them.
 */
package appointment.ui;

import com.uvc.UserSession;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.utils.LocaleUtils;

import common.UserPreferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The "Calendar Display" preference page: how the views look (grid lines, font size, bold
 * headers, week numbers, fitting the working hours into the window, the current-time line, items
 * over several days, item times). On OK it stores the values; the general page then makes the
 * calendar apply them.
 */
public class CalendarDisplayPanel extends AbstractPreferencePanel {

    private static final String BUNDLE = CalendarGeneralPanel.BUNDLE;
    /**
     * The position of each key is the stored value: gridLines and fontSize are indexes into these
     * arrays, so fontSize 1 selects Medium.
     */
    private static final String[] GRID_KEYS = {"None", "Vertical", "Horizontal", "Both"};
    private static final String[] FONT_KEYS = {"Small", "Medium", "Large"};

    /**
     * Receives displayChanged when OK finds a difference, and does the save and apply step for
     * both pages.
     */
    private final CalendarGeneralPanel generalPanel;
    private final UserPreferences prefs;

    private JComboBox<String> gridCombo;
    private JComboBox<String> fontCombo;
    private JCheckBox boldHeaders;
    private JCheckBox weekNumbers;
    private JCheckBox fitWindow;
    private JCheckBox currentTime;
    private JCheckBox spanItems;
    private JCheckBox linkItems;
    private JCheckBox startTimes;
    private JCheckBox endTimes;

    public CalendarDisplayPanel(CalendarGeneralPanel generalPanel, UserPreferences prefs, UserSession session) {
        this.generalPanel = generalPanel;
        this.prefs = prefs;
    }

    protected void initializeComponents() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.gridCombo = combo(GRID_KEYS, this.prefs.gridLines);
        this.fontCombo = combo(FONT_KEYS, this.prefs.fontSize);
        this.boldHeaders = check("Bold_headers_and_titles", (this.prefs.displayFlags & 8) != 0);
        this.weekNumbers = check("Show_week_numbers", this.prefs.showWeekNumbers);
        // fitWindow is an int in which 0 means fit, so any other stored value shows the box
        // unchecked.
        this.fitWindow = check("Fit_working_hours_into_window", this.prefs.fitWindow == 0);
        this.currentTime = check("Show_current_time", this.prefs.showCurrentTime);
        this.spanItems = check("Show_items_of_several_days_across_the_days", this.prefs.spanMultiDayItems);
        this.linkItems = check("Link_the_parts_of_items_of_several_days", this.prefs.linkMultiDayItems);
        this.startTimes = check("Always_show_start_times", (this.prefs.timeDisplayFlags & 2) != 0);
        this.endTimes = check("Always_show_end_times", (this.prefs.timeDisplayFlags & 4) != 0);

        int row = 0;
        addRow(row++, "Grid_lines:", this.gridCombo);
        addRow(row++, "Font_size:", this.fontCombo);
        for (JCheckBox box : new JCheckBox[] {this.boldHeaders, this.weekNumbers, this.fitWindow, this.currentTime,
            this.spanItems, this.linkItems, this.startTimes, this.endTimes}) {
            addRow(row++, null, box);
        }
        // An empty label with weighty 1 takes the spare height, which keeps the rows at the top.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = row;
        filler.weighty = 1.0;
        add(new JLabel(), filler);
    }

    public String getTitle() {
        return LocaleUtils.getString(BUNDLE, "Calendar_Display");
    }

    /** Stores the values and tells the general page when they changed. */
    public boolean doOk(boolean closing) {
        // Before the page is built its widgets are null, so nothing is read, stored or reported.
        if (!this.bInitialized) {
            return true;
        }
        // Only bit 8 is touched. For example, displayFlags 9 with the box cleared gives 1, and 1
        // with the box checked gives 9.
        int displayFlags = this.boldHeaders.isSelected() ? this.prefs.displayFlags | 8 : this.prefs.displayFlags & ~8;
        // Clears bits 2 and 4, then sets them from the boxes and keeps the other bits. For
        // example, 7 with only start times checked gives (7 & ~6) | 2 = 3.
        int timeFlags = (this.prefs.timeDisplayFlags & ~6) | (this.startTimes.isSelected() ? 2 : 0) | (this.endTimes.isSelected() ? 4 : 0);
        int fit = this.fitWindow.isSelected() ? 0 : -1;
        // Compared before the writes below, because afterwards every field would match. A stored
        // value the widgets cannot show, such as fitWindow 5 or fontSize 9, differs here and
        // counts as a change.
        boolean changed = this.prefs.gridLines != this.gridCombo.getSelectedIndex()
            || this.prefs.fontSize != this.fontCombo.getSelectedIndex()
            || this.prefs.displayFlags != displayFlags
            || this.prefs.showWeekNumbers != this.weekNumbers.isSelected()
            || this.prefs.fitWindow != fit
            || this.prefs.showCurrentTime != this.currentTime.isSelected()
            || this.prefs.spanMultiDayItems != this.spanItems.isSelected()
            || this.prefs.linkMultiDayItems != this.linkItems.isSelected()
            || this.prefs.timeDisplayFlags != timeFlags;
        this.prefs.gridLines = this.gridCombo.getSelectedIndex();
        this.prefs.fontSize = this.fontCombo.getSelectedIndex();
        this.prefs.displayFlags = displayFlags;
        this.prefs.showWeekNumbers = this.weekNumbers.isSelected();
        this.prefs.fitWindow = fit;
        this.prefs.showCurrentTime = this.currentTime.isSelected();
        this.prefs.spanMultiDayItems = this.spanItems.isSelected();
        this.prefs.linkMultiDayItems = this.linkItems.isSelected();
        this.prefs.timeDisplayFlags = timeFlags;
        // Only a real difference sets the general page's flag, so an unchanged OK leaves the
        // decision to that page's own comparison.
        if (changed) {
            this.generalPanel.displayChanged();
        }
        return true;
    }

    private static JComboBox<String> combo(String[] keys, int selected) {
        JComboBox<String> c = new JComboBox<>();
        for (String key : keys) {
            c.addItem(LocaleUtils.getString(BUNDLE, key));
        }
        // Clamps the stored index into the list: 5 would be rejected by setSelectedIndex, and -1
        // would leave nothing selected. With three keys, -1 selects the first and 5 the last.
        c.setSelectedIndex(Math.min(Math.max(selected, 0), keys.length - 1));
        return c;
    }

    private static JCheckBox check(String key, boolean selected) {
        return new JCheckBox(LocaleUtils.getString(BUNDLE, key), selected);
    }

    private void addRow(int row, String key, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(3, 0, 3, 10);
        // A null key leaves column 0 empty, so the check boxes line up with the combo boxes in
        // column 1.
        if (key != null) {
            add(new JLabel(LocaleUtils.getString(BUNDLE, key)), c);
        }
        c.gridx = 1;
        // The field column takes the spare width.
        c.weightx = 1.0;
        add(field, c);
    }
}
