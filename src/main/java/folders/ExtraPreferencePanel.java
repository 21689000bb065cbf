/*
 * Builds one radio button per view mode and one check box per display flag from the user's
 * preferences, and on OK writes the chosen mode index and flag bits back. The radio button's
 * position is the stored taskViewMode, and the check box's position is its bit number in
 * taskDisplayFlags, so the order of MODE_KEYS and FLAG_KEYS fixes the stored values. Preferences
 * are saved and the controller refreshed only when one of the two values has changed.
 */
package folders;

import appointment.CalendarPanel2;

import com.uvc.UserSession;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.utils.LocaleUtils;

import common.UserPreferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * The preference page for the items of another module shown in the calendar (tableRef 2: the
 * tasks): on which days they appear (start date, due date, both, or every day between) and the
 * display options (seven days ahead, only on the start date without a due date, completed ones).
 * The same settings as the Task View Options menu; OK stores them and refreshes the views.
 */
public class ExtraPreferencePanel extends AbstractPreferencePanel {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    /**
     * The position in this array is the value stored in taskViewMode, from 0 for the first key to
     * 3 for the last.
     */
    private static final String[] MODE_KEYS = {"Show_Tasks_Only_on_Start_Date", "Show_Tasks_Only_on_Due_Date",
        "Show_Tasks_on_Start_Date_and_Due_Date", "Span_Tasks_between_Start_Date_and_Due_Date"};
    /**
     * Check box i reads and writes bit 1 << i of taskDisplayFlags, so these three keys own bits 0
     * to 2.
     */
    private static final String[] FLAG_KEYS = {"Start_Showing_Tasks_7_Days_Before", "If_Task_has_no_Due_Date_Show_Only_on_Start_Date",
        "Show_Completed_Tasks"};

    private final int tableRef;
    private final UserSession session;
    private final CalendarPanel2 controller;
    private final JRadioButton[] modeButtons = new JRadioButton[MODE_KEYS.length];
    private final JCheckBox[] flagBoxes = new JCheckBox[FLAG_KEYS.length];

    public ExtraPreferencePanel(int tableRef, UserSession session, CalendarPanel2 controller) {
        this.tableRef = tableRef;
        this.session = session;
        this.controller = controller;
    }

    protected void initializeComponents() {
        UserPreferences prefs = (UserPreferences) this.session.getUserPreferenceData();
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        ButtonGroup group = new ButtonGroup();
        int row = 0;
        for (int i = 0; i < MODE_KEYS.length; i++) {
            // A stored mode outside 0..3 leaves every button unselected.
            this.modeButtons[i] = new JRadioButton(LocaleUtils.getString(BUNDLE, MODE_KEYS[i]), prefs.taskViewMode == i);
            group.add(this.modeButtons[i]);
            add(this.modeButtons[i], row++);
        }
        for (int i = 0; i < FLAG_KEYS.length; i++) {
            // A bit test: stored flags 5 (binary 101) ticks the first and third boxes.
            this.flagBoxes[i] = new JCheckBox(LocaleUtils.getString(BUNDLE, FLAG_KEYS[i]), (prefs.taskDisplayFlags & (1 << i)) != 0);
            add(this.flagBoxes[i], row++);
        }
        // An empty label that takes all the vertical weight absorbs the spare height, so the rows
        // stay at the top.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = row;
        filler.weighty = 1.0;
        add(new JLabel(), filler);
    }

    public String getTitle() {
        return LocaleUtils.getString(BUNDLE, "Task_View_Options");
    }

    public boolean doOk(boolean closing) {
        // While bInitialized is false, OK succeeds without reading the controls or touching the
        // preferences.
        if (!this.bInitialized) {
            return true;
        }
        UserPreferences prefs = (UserPreferences) this.session.getUserPreferenceData();
        // Stays 0 when no button is selected, so OK then stores mode 0.
        int mode = 0;
        for (int i = 0; i < this.modeButtons.length; i++) {
            if (this.modeButtons[i].isSelected()) {
                mode = i;
            }
        }
        // Masking with -8 clears bits 0 to 2 and keeps any higher bits, which this page does not
        // show. For example, stored 11 (1011) becomes 8, and ticking boxes 0 and 2 then gives 13.
        int flags = prefs.taskDisplayFlags & -8;
        for (int i = 0; i < this.flagBoxes.length; i++) {
            if (this.flagBoxes[i].isSelected()) {
                flags |= 1 << i;
            }
        }
        // Comparing first avoids a save and a refresh when OK is pressed with nothing changed.
        if (mode != prefs.taskViewMode || flags != prefs.taskDisplayFlags) {
            prefs.taskViewMode = mode;
            prefs.taskDisplayFlags = flags;
            this.session.savePreferences();
            this.controller.refreshScreen(RefreshType.NORMAL, null);
        }
        return true;
    }

    /**
     * Overloads Container.add(Component, int). Because it is more specific for JComponent
     * arguments, the calls above pick this method, so the int is a grid row and not a child index.
     */
    private void add(JComponent c, int row) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = row;
        gc.anchor = GridBagConstraints.LINE_START;
        gc.insets = new Insets(2, 0, 2, 0);
        add(c, gc);
    }
}
