/*
 * Shows four consecutive months stacked under a navigation bar with previous and next buttons and
 * month and year spinners, and reports date changes back to a CalendarPanel2 controller. Every
 * path that changes the shown month (the buttons, the spinners, setDate, configureViews) ends in
 * updateMonths. That method reads the spinners and sets the four views from that month onward, and
 * most of these paths then call fireChange, which runs a CalendarRefresher on the event thread.
 * The updating flag is the shared guard: while it is set, both updateMonths and fireChange return
 * at once, so spinner writes made inside a batch trigger no partial refreshes. The four views
 * share one selectedDates list, and drops onto a day either reschedule or copy an appointment
 * through the controller.
 */
package appointment;

import appointment.Appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.ui.BaseLabel;
import com.uvc.ui.CompactSpinner;
import com.uvc.ui.LinkLabel;
import com.uvc.ui.LinkPanel;
import com.uvc.gui.icons.IconLoader;
import com.uvc.ui.panel.GradientPanel;
import com.uvc.utils.TimeSpan;
import com.uvc.utils.Utils;

import widget.calendar.DateChangeListener;
import widget.calendar.MonthSpinnerModel;
import widget.calendar.MonthView;

import locale.DateFormats;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A calendar panel containing 4 single month views.
 */
public class CalendarPanel3 extends GradientPanel implements DateChangeListener, ActionListener, ChangeListener {
    /**
     * Read only in the constructor, to seed the year spinner with the current year.
     */
    private Calendar currentDate;
    /**
     * Index 0 shows the month selected in the spinners, and each following index shows one month
     * later.
     */
    MonthView[] monthViews = new MonthView[4];
    private LinkPanel[] headerPanels = new LinkPanel[4];
    Calendar[] monthDates = new Calendar[4];
    private BaseLabel[] monthLabels = new BaseLabel[4];
    /**
     * Set around batches of spinner writes so that the change events they raise skip updateMonths
     * and fireChange.
     */
    private boolean updating;

    CalendarPanel2 controller;
    /**
     * A single list handed to all four MonthView instances, so a selection made in any of them
     * lands here. setDate clears it and collectSelection reads it.
     */
    private ArrayList selectedDates = new ArrayList();
    private AbstractApplication application;
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
    String[] monthNames = DateFormats.getMonthNames(0);
    /**
     * Shared with each MonthSpinnerModel through setYearModel.
     */
    private SpinnerNumberModel yearModel;
    private SnapshotPane gridPanel;
    /**
     * First day of the month last laid out by updateMonths. It stays null until the first layout,
     * so the first call never asks the grid to page.
     */
    private Calendar lastShownDate = null;
    JSpinner monthSpinner;
    private JButton nextButton;
    private JPanel spinnerPanel;
    private JButton previousButton;
    private JPanel navPanel;
    JSpinner yearSpinner;

    /**
     * Builds the navigation bar, then the grid of four header-and-view pairs. The spinner and
     * button listeners are attached last, so setting the year spinner during construction runs no
     * updateMonths before the views exist.
     */
    public CalendarPanel3(CalendarPanel2 controller, AbstractApplication application) {
        super(UIManager.getColor("control").brighter(), UIManager.getColor("control"),
            0,
            10, false, true);
        initComponents();
        previousButton.setIcon(IconLoader.getIcon("Previous"));
        nextButton.setIcon(IconLoader.getIcon("Next"));
        gridPanel = new SnapshotPane(this);
        gridPanel.setMinimumSize(new Dimension(150, 50));
        gridPanel.setLayout(new BoxLayout(gridPanel, BoxLayout.Y_AXIS));
        add(gridPanel, BorderLayout.CENTER);
        this.controller = controller;
        this.application = application;
        currentDate = new GregorianCalendar();
        yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "#####"));
        // Years run from 1800 to 2500 in steps of 1. The initial 2000 is replaced two lines below
        // by the current year.
        yearModel = new SpinnerNumberModel(2000, 1800, 2500, 1);
        yearSpinner.setModel(yearModel);
        yearSpinner.setValue(currentDate.get(Calendar.YEAR));
        Border border = BorderFactory.createEmptyBorder(0, 0, 2, 0);
        for (int i = 0; i < 4; i++) {
            monthViews[i] = new MonthView(selectedDates);
            monthViews[i].addDateChangeListener(this);
            headerPanels[i] = new LinkPanel();
            headerPanels[i].setLayout(new BorderLayout());
            // A LinkLabel with linking turned off, so it serves as a plain month caption.
            monthLabels[i] = new LinkLabel(false, true);
            ((LinkLabel)monthLabels[i]).setLinkEnabled(false);
            ((LinkLabel)monthLabels[i]).setLinkStyle(2);
            monthLabels[i].setBorder(border);
            monthLabels[i].setTextStyle(4);
            monthLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
            headerPanels[i].add(monthLabels[i], BorderLayout.CENTER);
            // Each header is added before its view, so the Y-axis BoxLayout stacks four
            // label-and-month pairs from top to bottom, which is the unit getRowHeight measures.
            gridPanel.add(headerPanels[i]);
            gridPanel.add(monthViews[i]);
            monthViews[i].addPropertyChangeListener(new CalendarDateListener(this));
        }
        previousButton.setActionCommand("PreviousAction");
        nextButton.setActionCommand("NextAction");
        previousButton.addActionListener(this);
        nextButton.addActionListener(this);
        yearSpinner.addChangeListener(this);
        monthSpinner.addChangeListener(this);
    }

    /**
     * Gets the nav panel height.
     *
     * @return The navPanelHeight value
     */
    int getNavPanelHeight() {
        return navPanel.getHeight();
    }

    /**
     * Height of one stacked month pair, taken from preferred sizes rather than current bounds so
     * it holds before layout. row must be 0 to 3.
     */
    int getRowHeight(int row) {
        return headerPanels[row].getPreferredSize().height + monthViews[row].getPreferredSize().height;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        setStartColor(UIManager.getColor("control").brighter());
        setEndColor(UIManager.getColor("control"));
        SwingUtilities.invokeLater(new DateFormatUpdater(this));
    }

    /**
     * Installs a fresh MonthSpinnerModel tied to the year model, then selects the current system
     * month, not the month on show. Subtracting Calendar.JANUARY maps Calendar months onto
     * monthNames indices.
     */
    final void updateMonthModel() {
        Calendar cal = Calendar.getInstance();
        MonthSpinnerModel model = new MonthSpinnerModel(monthNames);
        model.setYearModel(yearModel);
        monthSpinner.setModel(model);
        monthSpinner.setValue(monthNames[cal.get(Calendar.MONTH) - Calendar.JANUARY]);
    }

    /**
     * Style 0 leaves the views in month mode. Style 1 gives week mode with 1 week, 2 gives 4 weeks
     * and 3 gives 7 weeks, and any other value above 0 acts like 1. For example, style 2 sets
     * weekMode true and showWeeks 4 on all four views.
     */
    public void configureViews(int delta, int startDay, int style) {
        updateMonthModel();
        int showWeeks = 1;
        if (style == 2) {
            showWeeks = 4;
        } else if (style == 3) {
            showWeeks = 7;
        }
        for (int i = 0; i < 4; i++) {
            monthViews[i].setDelta(delta);
            monthViews[i].setFirstDay(startDay);
            monthViews[i].setWeekMode(style > 0);
            monthViews[i].setShowWeeks(showWeeks);
        }
        updateMonths();
    }

    public void setFirstDay(int startDay) {
        for (int i = 0; i < 4; i++) {
            monthViews[i].setFirstDay(startDay);
        }
        updateMonths();
    }

    /**
     * A null date becomes today at midnight, because the three-field GregorianCalendar constructor
     * leaves the time at 00:00.
     */
    public void setDate(Calendar date) {
        if (date == null) {
            Calendar now = Calendar.getInstance();
            date = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DATE));
        }
        // Both spinner writes raise stateChanged. With updating set those calls return early, so
        // the grid is rebuilt once below instead of first with the new year and the stale month.
        updating = true;
        yearSpinner.setValue(date.get(Calendar.YEAR));
        monthSpinner.setValue(monthNames[date.get(Calendar.MONTH) - Calendar.JANUARY]);
        updating = false;

        selectedDates.clear();
        for (int i = 0; i < 4; i++) {
            monthViews[i].setDate(date);
        }
        updateMonths();
        fireChange(false);
    }

    /**
     * Fills dates with the shared selection or, when nothing is selected, with the first view's
     * selected date, so the list always ends up with at least one entry.
     */
    void collectSelection(ArrayList dates) {
        dates.clear();
        if (selectedDates.isEmpty()) {
            dates.add(monthViews[0].getSelectedDate());
        } else {
            dates.addAll(selectedDates);
        }
    }

    /**
     * Sets what a click selects in the month views, as the controller's view switch asks: 1 a
     * week, 2 a month, 3 single days.
     */
    void setSelectionMode(int mode) {
        for (int i = 0; i < 4; i++) {
            monthViews[i].setSelectionMode(mode);
        }
    }

    /**
     * Places the navigation bar at NORTH. The constructor later adds the month grid at CENTER.
     */
    private void initComponents()
    {
        navPanel = new com.uvc.ui.LinkPanel();
        previousButton = com.uvc.swingext.SwingPluggableExtensions
                .createButton((Action) null);
        spinnerPanel = new com.uvc.ui.LinkPanel();
        monthSpinner = new CompactSpinner(5);
        yearSpinner = new CompactSpinner(5);
        nextButton = com.uvc.swingext.SwingPluggableExtensions
                .createButton((Action) null);

        setPreferredSize(new java.awt.Dimension(153, 35));
        setLayout(new java.awt.BorderLayout());

        navPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 2, 5,
                2));
        navPanel.setLayout(new java.awt.BorderLayout(2, 0));
        navPanel.add(previousButton, java.awt.BorderLayout.WEST);

        spinnerPanel.setLayout(new java.awt.BorderLayout(5, 0));
        spinnerPanel.add(monthSpinner, java.awt.BorderLayout.CENTER);
        spinnerPanel.add(yearSpinner, java.awt.BorderLayout.EAST);
        navPanel.add(spinnerPanel, java.awt.BorderLayout.CENTER);
        navPanel.add(nextButton, java.awt.BorderLayout.EAST);
        add(navPanel, java.awt.BorderLayout.NORTH);
    }

    /**
     * Maps a spinner value to a Calendar month constant by comparing references against
     * monthNames, so only the exact String instances held in that array match. Any other string
     * gives -1.
     */
    int indexOfMonth(String name) {
        for (int i = 0; i < monthNames.length; i++) {
            if (monthNames[i] == name) {
                return i + Calendar.JANUARY;
            }
        }
        return -1;
    }

    /**
     * Steps the spinners back one month and wraps January to December of the year before, so
     * January 2024 becomes December 2023. The flag holds off both stateChanged refreshes, and the
     * grid is rebuilt once with year and month updated together.
     */
    private void previousMonth() {
        updating = true;
        int value = ((Integer)yearSpinner.getValue()).intValue();
        int month = indexOfMonth((String) monthSpinner.getValue());
        if (month == Calendar.JANUARY) {
            value--;
            month = Calendar.DECEMBER;
        } else {
            month--;
        }
        yearSpinner.setValue(value);
        monthSpinner.setValue(monthNames[month]);
        updating = false;
        updateMonths();
        fireChange(false);
    }

    /**
     * Mirrors previousMonth, so December 2024 becomes January 2025.
     */
    private void nextMonth() {
        updating = true;
        int value = ((Integer)yearSpinner.getValue()).intValue();
        int month = indexOfMonth((String) monthSpinner.getValue());
        if (month == Calendar.DECEMBER) {
            value++;
            month = Calendar.JANUARY;
        } else {
            month++;
        }
        yearSpinner.setValue(value);
        monthSpinner.setValue(monthNames[month]);
        updating = false;
        updateMonths();
        fireChange(false);
    }

    /**
     * Does nothing while a batch is running. Otherwise it runs the refresher at once when already
     * on the event dispatch thread, which keeps the call synchronous, or queues it there from any
     * other thread.
     */
    public void fireChange(boolean clear) {
        if (updating) {
            return;
        }
        Runnable r = new CalendarRefresher(this, clear);
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Rebuilds the four views from the first day of the spinner month. When a month was shown
     * before, the month distance from it is handed to the grid panel, whose answer decides whether
     * loading starts once the views are set.
     */
    private void updateMonths() {
        if (updating) {
            return;
        }
        int year = ((Integer)yearSpinner.getValue()).intValue();
        int month = indexOfMonth((String) monthSpinner.getValue());
        GregorianCalendar newDate = new GregorianCalendar(year, month, 1);
        boolean recalculate = false;
        if (lastShownDate != null) {
            int offset = TimeSpan.between(Calendar.MONTH,
                            lastShownDate.getTime(), newDate.getTime());
            if (offset != 0) {
                recalculate = gridPanel.applyPageOffset(offset);
            }
        }
        // A clone, because newDate is advanced inside the loop below.
        lastShownDate = (Calendar) newDate.clone();
        // Each view gets the next month. Starting at November 2024, the views show November 2024,
        // December 2024, January 2025 and February 2025, and Calendar.add carries the year.
        for (int i = 0; i < 4; i++) {
            monthViews[i].setMonth(newDate.get(Calendar.YEAR), newDate.get(
                    Calendar.MONTH));
            monthLabels[i].setText(monthFormat.format(newDate.getTime()));
            newDate.add(Calendar.MONTH, 1);
        }
        // Loading starts only after all four views and labels hold their new months.
        if (recalculate) {
            gridPanel.startLoading();
        }
    }

    /**
     * Raised by either spinner, which makes it also the path taken by the spinner writes in
     * setDate, previousMonth and nextMonth. The updating flag mutes it there.
     */
    public void stateChanged(ChangeEvent e) {
        updateMonths();
        fireChange(false);
    }

    //<editor-fold defaultstate="collapsed" desc=" DnD Support ">
    public boolean handleDragOver(DropTargetDragEvent dtde, Calendar targetDate) {
        if (!(application.getDragObject() instanceof DragItem)) {
            dtde.rejectDrag();
            return false;
        }
        DragItem item = (DragItem) application.getDragObject();
        Calendar sourceDate = new GregorianCalendar();
        sourceDate.setTime(item.item.item.getStartDate());
        if (item.item.item.status == 0
                && !Utils.isSameDay(sourceDate, targetDate)) {
            dtde.acceptDrag(dtde.getDropAction());
            return true;
        } else {
            dtde.rejectDrag();
            return false;
        }
    }

    /**
     * Accepts the drop first, and if that throws IllegalStateException the drop is rejected with
     * nothing changed. dropComplete is reported before the appointment work, and the cast relies
     * on handleDragOver having let through only a DragItem.
     */
    public boolean handleDrop(DropTargetDropEvent dtde, Calendar targetDate) {
        try {
            dtde.acceptDrop(dtde.getDropAction());
        } catch (IllegalStateException ise) {
            dtde.rejectDrop();
            return false;
        }
        dtde.getDropTargetContext().dropComplete(true);
        DragItem sourceData = (DragItem) application.getDragObject();
        Calendar startDate = new GregorianCalendar();
        Calendar endDate = new GregorianCalendar();

        // The new start keeps the source start's hour and minute on the target day, with seconds
        // set to zero, and the end adds the original length. For example, an item from 09:30 to
        // 10:45 dropped on another day starts there at 09:30 and ends at 10:45, 75 minutes later.
        startDate.setTime(targetDate.getTime());
        endDate.setTime(sourceData.item.item.getStartDate());
        startDate.set(Calendar.HOUR_OF_DAY, endDate.get(Calendar.HOUR_OF_DAY));
        startDate.set(Calendar.MINUTE, endDate.get(Calendar.MINUTE));
        startDate.set(Calendar.SECOND, 0);

        long duration =  sourceData.item.item.getEndDate().getTime() -
            sourceData.item.item.getStartDate().getTime();
        endDate.setTime(new Date(startDate.getTimeInMillis() + duration));
        // A move reschedules the existing appointment. Any other action passes it to
        // showAppointments with the new times, in the current user's group folder when that folder
        // is writable, or else in the source item's owner and folder.
        if (dtde.getDropAction() == DnDConstants.ACTION_MOVE) {
            this.controller.rescheduleAppointment(sourceData.item.item, sourceData.item.startTime, startDate,
                endDate, sourceData.item.item.getTimeZone());
        } else {
            int prefUser = controller.getCurrentUser().getUserCode();
            int pimFolderCode = -1;
            GroupFolderData fd = controller.getGroupFolder(prefUser, true);
            if (fd != null && !fd.isReadOnly()) {
                pimFolderCode = fd.getFolderCode();
            }
            if (pimFolderCode == -1) {
                prefUser = sourceData.item.item.getOwnerCode();
                pimFolderCode = sourceData.item.item.getFolderCode();
            }
            controller.showAppointments(new Appointment[] {sourceData.item.item},
                startDate.getTime(), endDate.getTime(), prefUser, pimFolderCode);
        }
        return true;
    }

    //</editor-fold>
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command == "PreviousAction") {
            if (this.getComponentOrientation().isLeftToRight()) {
                previousMonth();
            } else {
                nextMonth();
            }
        } else if (command == "NextAction") {
            if (this.getComponentOrientation().isLeftToRight()) {
                nextMonth();
            } else {
                previousMonth();
            }
        }
    }
}
