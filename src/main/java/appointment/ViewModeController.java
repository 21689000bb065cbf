package appointment;

import com.uvc.gui.icons.IconLoader;
import com.uvc.ui.ActionToolBar;
import com.uvc.ui.LinkPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * The view switch of the calendar header: toggle buttons for the day, week, month and day-by-user
 * views (the last only outside the sandbox) and a label with the dates shown. It keeps the current
 * view type and the "show hidden days" flags of the week and month views, and serves the Go menu
 * (Previous, Today, Next) and View › Show Hidden Days.
 */
public class ViewModeController implements ActionListener {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    private static final String[] VIEW_KEYS = {"Day", "Week", "Month", "Day_by_User"};
    private static final String[] VIEW_COMMANDS = {"ShowAction", "ShowAction2", "ShowAction3", "ShowAction4"};
    private static final String[] VIEW_ICONS = {"Calendar/Day", "Calendar/Week", "Calendar/Month", "Calendar/DayByUser"};

    /** Week view shows the days that dayMask hides. */
    boolean showFullWeek = false;
    /** Month view shows the days that dayMask hides. */
    boolean showFullMonth = true;

    private final CalendarPanel2 controller;
    private final LinkPanel headerPanel;
    private final boolean iconsOnly;
    private final JToggleButton[] viewButtons;
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private final JLabel dateLabel = new JLabel();
    private int viewType = 0;

    /**
     * Puts the view buttons on the tool bar, then the tool bar, the Share button and the date label
     * into the header panel. The buttons send ShowAction..ShowAction4 to the controller, which
     * calls setViewType. With iconsOnly the buttons show their names only as tool tips.
     */
    public ViewModeController(CalendarPanel2 controller, LinkPanel headerPanel, ActionToolBar toolBar, boolean iconsOnly) {
        this.controller = controller;
        this.headerPanel = headerPanel;
        this.iconsOnly = iconsOnly;

        this.viewButtons = new JToggleButton[controller.application.isSandboxRestricted() ? 3 : 4];
        for (int i = 0; i < this.viewButtons.length; i++) {
            JToggleButton button = new JToggleButton(IconLoader.getIcon(VIEW_ICONS[i]));
            button.setActionCommand(VIEW_COMMANDS[i]);
            button.setFocusable(false);
            button.addActionListener(controller);
            this.buttonGroup.add(button);
            toolBar.add(button);
            this.viewButtons[i] = button;
        }
        this.viewButtons[0].setSelected(true);

        controller.addToolbar(headerPanel);

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 12, 0, 0);
        headerPanel.add(this.dateLabel, c);

        setTexts();
        updateLook();
    }

    /**
     * Sets the button texts from the locale bundle and shows the dates again.
     */
    public void load() {
        setTexts();
        refreshDates();
    }

    private void setTexts() {
        for (int i = 0; i < this.viewButtons.length; i++) {
            String text = LocaleUtils.getString(BUNDLE, VIEW_KEYS[i]);
            this.viewButtons[i].setText(this.iconsOnly ? null : text);
            this.viewButtons[i].setToolTipText(text);
        }
    }

    /**
     * Switches the calendar to view 0 (day), 1 (week), 2 (month) or 3 (day by user).
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        if (viewType < this.viewButtons.length) {
            this.viewButtons[viewType].setSelected(true);
        } else {
            this.buttonGroup.clearSelection();
        }
        this.controller.switchView(viewType);
        refreshDates();
    }

    public int getCurrentViewType() {
        return this.viewType;
    }

    /**
     * The "show hidden days" flag of the current view: the month flag in month view, otherwise the
     * week flag.
     */
    public boolean isShowFullWeek() {
        return this.viewType == 2 ? this.showFullMonth : this.showFullWeek;
    }

    /**
     * Shows the dates of the current view in the header: the full date in the day views, the
     * first and last visible day in week view and the month in month view. Before the calendar
     * has a selected date the label stays as it is.
     */
    public void refreshDates() {
        Calendar date = this.controller.getSelectedDate();
        if (date == null) {
            return;
        }
        String text;
        if (this.viewType == 1) {
            Calendar[] days = this.controller.getVisibleDates();
            Calendar first = days.length > 0 ? days[0] : date;
            Calendar last = days.length > 0 ? days[days.length - 1] : date;
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            text = format.format(first.getTime()) + " \u2013 " + format.format(last.getTime());
        } else if (this.viewType == 2) {
            text = new SimpleDateFormat("MMMM yyyy").format(date.getTime());
        } else {
            text = DateFormat.getDateInstance(DateFormat.FULL).format(date.getTime());
        }
        this.dateLabel.setText(text);
    }

    /**
     * Gives the date label the bold label font of the current look and feel.
     */
    public void updateLook() {
        Font font = UIManager.getFont("Label.font");
        if (font != null) {
            this.dateLabel.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 1f));
        }
    }

    public void applyOrientation(ComponentOrientation o) {
        this.headerPanel.applyComponentOrientation(o);
    }

    /**
     * ShowFullWeekAction toggles the flag of the current view and refreshes the cards; the Go menu
     * commands step the date back, jump to today or step it forward.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("ShowFullWeekAction".equals(command)) {
            if (this.viewType == 2) {
                this.showFullMonth = !this.showFullMonth;
            } else {
                this.showFullWeek = !this.showFullWeek;
            }
            this.controller.refreshViews();
        } else if ("PreviousAction".equals(command)) {
            this.controller.scrollToToday();
        } else if ("TodayAction".equals(command)) {
            this.controller.reload();
        } else if ("NextAction".equals(command)) {
            this.controller.closeDialogs();
        }
    }
}
