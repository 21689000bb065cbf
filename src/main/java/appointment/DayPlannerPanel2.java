/*
 * Shows a month as a grid of week rows by day columns in a ScheduleTable inside a
 * BackgroundScrollPane, and turns mouse, key and menu actions on that grid into controller calls.
 * The constructor builds the table and scroll pane. setProperties and setModel must then supply
 * the property set and the user preferences, because reset, applyStyle and applyBackground read
 * both. Refreshes go through setItem, which may show a busy overlay and then hands a RefreshTask2
 * to the application thread pool. Readers fetch the current WeekLayout through getCurrentData
 * under lock. createPanel builds a separate fixed-size, non-scrolling month panel from the same
 * table.
 */
package appointment;

import appointment.Appointment;
import common.UserPreferences;

import com.uvc.borders.SideBorder;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.BusyIndicatorFactory;
import com.uvc.ui.BusyIndicatorType;
import com.uvc.ui.CalendarTableHeader;
import com.uvc.ui.UiUtils;
import com.uvc.ui.layout.OverlayScrollPaneLayout;
import com.uvc.ui.table.HeaderRenderer;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.NetworkUtils;
import extras.scroll.BackgroundScrollPane;
import util.ColorParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

public final class DayPlannerPanel2 extends BaseCalendarView
        implements ActionListener, KeyListener, MouseListener {

    /**
     * Set when refreshScreen is called while the panel is not showing; setActive(true) then
     * replays setItem, and setItem clears it.
     */
    private boolean pendingRefresh;
    private GlobalPoolInterface globalPool;
    /**
     * User code from the global pool, taken in setModel and createPanel; captureImage compares the
     * controller's current user against it to choose the title.
     */
    private int userIdCode;

    /**
     * While true, isSelected reports success without searching the layout.
     */
    boolean loading = false;
    /**
     * Set by createPanel and never cleared here; it switches applyStyle to fixed compact font
     * sizes, a fixed grid colour and the alternate icons.
     */
    boolean viewActive = false;
    /**
     * Current month layout; read through getCurrentData, which takes the lock.
     */
    WeekLayout tableData = null;
    ArrayList cells = new ArrayList<>();
    /**
     * Number of week rows shown, 5 or 6, recomputed by updateWeekRows and used by layoutRows to
     * split the height.
     */
    int rowCount = 6;
    int counter = 0;

    private Properties properties;
    private boolean tiled;
    private IconSet styleConfig;
    UserPreferences settings;
    private javax.swing.JScrollPane scrollPane;

    /**
     * Guards reads of tableData and the whole search in isSelected.
     */
    final Object lock = new Object();
    AbstractApplication application;
    CalendarView2 controller;
    /**
     * Plain label until setModel replaces it with a busy indicator placed over the scroll pane.
     */
    JComponent overlay = new JLabel();
    ScheduleTable table;

    public DayPlannerPanel2(CalendarPanel2 controller,
            IconSet styleConfig, AbstractApplication app) {

        // Must run first: it creates scrollPane, which the header, layout and border setup below
        // use.
        initComponents();

        this.controller = controller;
        this.styleConfig = styleConfig;
        this.application = app;

        globalPool = application.getGlobalPool();
        pendingRefresh = false;

        table = new ScheduleTable(this.controller, application, this);
        CalendarTableHeader th = new CalendarTableHeader(table.getColumnModel() );
        th.setSortable(false);
        table.setTableHeader(th);
        th.setScrollPane(scrollPane);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowMargin(0);
        table.setFont(UIManager.getFont("Label.font"));
        table.getTableHeader().setReorderingAllowed(false);
        
        scrollPane.setLayout(new OverlayScrollPaneLayout());
        // Starts with no vertical scroll bar; layoutRows switches it on only when the rows need
        // more height than is available.
        scrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(new SideBorder(true, false, false, false,
                        null));

        // When the "transitionEnded" property changes, the table starts its autoscroll.
        addPropertyChangeListener("transitionEnded",
                new TransitionEndListener(this));

        table.addMouseListener(this);
        table.addKeyListener(this);
    }

    @Override
    public void reset() {

        // Needs setModel and setProperties to have run, since settings and properties are both
        // dereferenced here.
        applyStyle(settings.fontSize);
        applyBackground();

        refreshScreen(RefreshType.NORMAL);
    }

    private void applyBackground() {
        // Image name and position come from the property set; the cast below holds because
        // initComponents always creates a BackgroundScrollPane.
        String backgroundImage = properties.getProperty("DayPlannerBackground");
        int backgroundPos = ColorParser.parsePosition(properties.getProperty(
                "DayPlannerBackgroundPos"));

        ((BackgroundScrollPane)scrollPane).setBackgroundImage(NetworkUtils.loadImage(tiled, backgroundImage,
                getClass()), backgroundPos,
                table);

        ((BackgroundScrollPane)scrollPane).setBackgroundColor(backgroundColor(true));
    }

    /**
     * Precedence is user colour slot 1, then the DayPlannerBackgroundColor property, then white
     * only if fixedWhiteDefault is true; otherwise the result may be null, which applyStyle relies
     * on to reach its own grid colour fallbacks.
     */
    private Color backgroundColor(boolean fixedWhiteDefault) {
        Color backgroundColor = UserPreferences.getColor(settings.colorSettings, 1);

        if (backgroundColor == null) {
            backgroundColor = ColorParser.parseColor(properties.getProperty("DayPlannerBackgroundColor"));
        }

        if (backgroundColor == null && fixedWhiteDefault) {
            backgroundColor = Color.white;
        }

        return backgroundColor;
    }

    @Override
    public void setProperties(Properties props, boolean tiled)
    {
        properties = props;
        this.tiled = tiled;
    }

    @Override
    public void setModel(UserPreferences settings) {
        
        // The 40x40 indicator is added at index 0 with the "overlay" constraint, which
        // OverlayScrollPaneLayout uses to place it; it stays hidden until setItem shows it.
        overlay = BusyIndicatorFactory.create(BusyIndicatorType.DEFAULT, false);
        overlay.setBounds(0, 0, 40, 40);
        overlay.setVisible(false);
        scrollPane.add(overlay, "overlay", 0);
        overlay.validate();
        
        scrollPane.setViewportView(table);

        userIdCode = globalPool.getUserIDCode();
        this.settings = settings;

        applyStyle(settings.fontSize);
        applyBackground();
    }

    /**
     * Builds a standalone month panel of the given size that shares this instance's table; it also
     * sets viewActive, which stays set for later applyStyle calls.
     */
    public JComponent createPanel(int dataType, UserPreferences settings,
            Calendar date, boolean todos, Dimension size) {

        int headerHeight, rowHeight;

        userIdCode = globalPool.getUserIDCode();
        this.settings = settings;

        viewActive = true;
        table.suppressTodayHighlight = true;
        table.cellRenderer.clear();
        // Day 1 of the month of date; for example, a date on the 17th gives the 1st of the same
        // month.
        GregorianCalendar month = new GregorianCalendar(
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
        table.cellRenderer.setBaseMonth(month.get(Calendar.MONTH));

        applyStyle(settings.fontSize);
        tableData = new WeekLayout(this, controller, settings);
        tableData.loadData(false, month, todos);
        // The row count must be settled before resetModel so the model gets 5 or 6 rows and one
        // column per day offset.
        updateWeekRows(tableData.weekStart, tableData.selectedDate);
        table.resetModel(rowCount, tableData.dayOffsets.size());
        ((DefaultTableModel)(table.getModel() ) ).
                fireTableDataChanged();

        // Each header is reset to state 0 and labelled with the date of row 0 in that column, in
        // dark gray on white.
        for (int i = 0; i < table.getColumnCount(); i++) {
            ((HeaderRenderer)(table.getColumnModel().
                    getColumn(i).getHeaderRenderer()) ).setState(0);
            table.updateHeader(tableData.dayDate(0, i), i,
                    Color.darkGray, Color.white);
        }
        JComponent tableHeader = table.getTableHeader();
        tableHeader.setFont(new Font("Dialog", 0, 9));
        headerHeight = tableHeader.getPreferredSize().height;
        tableHeader.setPreferredSize(new Dimension(size.width-2, headerHeight));
        tableHeader.setSize(size.width - 2, headerHeight);


        // Integer division then multiplication rounds the free height down to a multiple of
        // rowCount; for example, height 400, header 20 and 6 rows give 380 / 6 = 63, then 63 * 6 =
        // 378.
        rowHeight = (size.height - headerHeight) / rowCount * rowCount;

        layoutRows(tableData, rowHeight, true);


        table.setRowMargin(0);
        table.setPreferredSize(new Dimension(size.width-2, rowHeight));
        table.setSize(size.width-2, rowHeight);
        table.sizeColumnsToFit(-1);

        // Null layout, so positions are set by hand: the header at (1,1) and the table just below
        // it, both 2 pixels narrower than size to fit inside the 1-pixel line border.
        JPanel panel = new JPanel();
        panel.setDoubleBuffered(false);
        panel.setLayout(null);
        panel.add(table);
        panel.add(tableHeader);
        panel.setPreferredSize(new Dimension(size.width, rowHeight +
                headerHeight + 2));
        panel.setOpaque(true);
        panel.setBackground(Color.white);
        panel.setBorder(new LineBorder(Color.black));

        table.setLocation(1, headerHeight + 1);
        tableHeader.setLocation(1, 1);

        panel.applyComponentOrientation(LocaleUtils.getComponentOrientation());

        // Packing a frame that holds the panel makes it displayable and lays it out before it is
        // returned; the frame is never shown here.
        JFrame frame = new JFrame();
        frame.getContentPane().add(panel);
        frame.pack();

        return panel;
    }

    /**
     * Six rows unless the day 35 days after the first grid day falls in a different month than
     * selectedDate. If the grid starts on day 1, day 36 always lies in the next month, so 5 rows
     * are used. If the grid starts 5 days before day 1, day 30 is reached, so a month of 30 or
     * more days keeps 6 rows. Returns whether the count changed.
     */
    boolean updateWeekRows(Calendar first, Calendar selectedDate) {

        int oldRowCount = rowCount;
        rowCount = 6;
        GregorianCalendar nextWeek = new GregorianCalendar();
        nextWeek.setTime(first.getTime());
        nextWeek.add(Calendar.DAY_OF_MONTH, 35);
        if (nextWeek.get(Calendar.MONTH) != selectedDate.get(Calendar.MONTH)) {
            --rowCount;
        }
        return rowCount != oldRowCount;
    }

    void adjustRowHeights(WeekLayout data) {

        int rowHeight, headerHeight;

        Dimension size = scrollPane.getSize();
        headerHeight = table.getTableHeader().getPreferredSize().height;

        // Free height is the scroll pane height minus the header and 5 pixels; rows are not forced
        // to fit (fix is false), so they may scroll.
        rowHeight = size.height - headerHeight - 5;

        layoutRows(data, rowHeight, false);
    }

    /**
     * Sizes the week rows. Each row needs at least 50 pixels, or more for its lowest stacked item.
     * If all needs fit in totalHeight, rows that need more than an even share get what they need,
     * and the rest split the remainder. Otherwise the vertical scroll bar is shown, and rows get
     * their needs, or with fix those needs scaled to totalHeight.
     */
    private void layoutRows(WeekLayout data, int totalHeight, boolean fix) {

        int maxHeight;
        int[] heights;

        int rowHeight = totalHeight / rowCount;
        // The uniform height is floored at 30 pixels and is what rows keep when none needs more.
        if (rowHeight < 30) {
            rowHeight = 30;
        }
        table.setRowHeight(rowHeight);

        if (data == null) {
            return;
        }

        heights = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            heights[i] = 50;

            for (int j = 0; j < data.cells[i].length; j++) {
                if (data.cells[i][j] != null) {

                    for (Iterator<ItemView> it = data.cells[i][j].iterator(); it.hasNext(); ) {

                        ItemView cell = it.next();
                        // An item's width acts as its stacking slot: slot 2 with font size 10
                        // needs (2 + 1) * 16 + 25 = 73 pixels.
                        maxHeight = (cell.width + 1) * (table.cellRenderer.getFontSize() + 6);
                        maxHeight += 25;

                        if (maxHeight > heights[i]) {
                            heights[i] = maxHeight;
                        }
                    }
                }
            }
        }

        maxHeight = 0;
        for (int i = 0; i < heights.length; i++) {
            maxHeight += heights[i];
        }
        if (maxHeight <= totalHeight) {
            scrollPane.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_NEVER);

            // Example: total 600 over 6 rows gives a share of 100; needs of 50, 50, 160, 50, 50,
            // 50 give row 2 its 160, then the share becomes (100 * 6 - 160) / 5 = 88.
            maxHeight = rowHeight;
            int rows = rowCount;
            int j;
            do {
                j = 0;
                for (int i = 0; i < heights.length; i++) {
                    // A zero marks a row that already got its own height; the loop restarts after
                    // each such row because the share shrinks.
                    if (heights[i] == 0 || heights[i] <= maxHeight) {
                        continue;
                    }
                    table.setRowHeight(i, heights[i]);
                    // Removes the fixed row from the pool and divides the rest among the remaining
                    // rows; the guard skips division once no rows remain.
                    maxHeight = maxHeight * rows - heights[i];
                    --rows;
                    if (rows != 0) {
                        maxHeight /= rows;
                    }
                    heights[i] = 0;
                    j = 1;
                    break;
                }
            } while (j != 0);

            // Only when some row was enlarged do the others need the reduced share; otherwise the
            // uniform height set earlier still stands.
            if (rows != rowCount) {
                for (int i = 0; i < heights.length; i++) {
                    if (heights[i] == 0) {
                        continue;
                    }
                    table.setRowHeight(i, maxHeight);
                }
            }
        } else {
            scrollPane.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            // With fix, each need is scaled by totalHeight over the total need, so needs summing
            // to 800 in 400 pixels are each halved.
            for (int i = 0; i < heights.length; i++) {
                table.setRowHeight(i, !fix ? heights[i] :
                        (int)(((float)heights[i] / (float)maxHeight) * totalHeight));
            }
        }
    }

    @Override
    void captureImage() {

        // A read-only group folder is treated like no folder when choosing the title.
        GroupFolderData gf = controller.getGroupFolder(
                controller.getCurrentUser()
                .getUserCode(), true);

        if (gf != null && gf.isReadOnly()) {
            gf = null;
        }

        // Another user's folder shows as "full name (folder description)"; no folder or the
        // default folder clears the title; otherwise the folder description alone is shown.
        if (controller.getCurrentUser().getUserCode() != userIdCode &&
                gf != null) {
            ((BackgroundScrollPane)scrollPane).setTitle(controller.
                    getCurrentUser().getFullName() + " (" +
                    gf.getDescription() + ")", true);
        } else if (gf == null || gf instanceof GroupFolderData.DefaultGroupFolderData) {
            ((BackgroundScrollPane)scrollPane).setTitle(null, true);
        } else {
            ((BackgroundScrollPane)scrollPane).setTitle(gf.getDescription(), true);
        }
    }

    /**
     * adjustment indexes three-entry arrays, so settings.fontSize must be 0, 1 or 2. Normal mode
     * scales Label.font, for example 12 * 1.1 = 13 at index 1. Compact mode uses fixed sizes 7, 9
     * or 12 and a fixed light gray grid with no selection colour.
     */
    private void applyStyle(int adjustment) {

        int frameAdjustment, headerSize;
        Font font;
        Color gridColor, selectionColor;

        final float[] defaultFonts = {0.95f, 1.1f, 1.2f};
        final float[] macFonts = {0.8f, 0.85f, 1.0f};
        float sizes[] = defaultFonts;

        if (LookUtils.isMacLook()) {
            sizes = macFonts;
        }
        final int defaultFrame[] = {7, 9, 12};
        final int macFrame[] = {7, 9, 12};
        int adjustFrame[] = defaultFrame;

        if (LookUtils.isMacLook()) {
            adjustFrame = macFrame;
        }
        font = UIManager.getFont("Label.font");
        if (font == null) {
            font = new Font("Dialog", 0, 12);
        }

        gridColor = null;
        selectionColor = null;

        if (!viewActive) {
            frameAdjustment = (int)(font.getSize() * sizes[adjustment]);
            headerSize = (int)(font.getSize() * sizes[adjustment]);

            // Grid colour fallbacks: user colour slot 6, then the background darkened to 85%, then
            // the look-and-feel table grid colour, replaced by light gray on Mac or system looks,
            // when missing, or when its packed ARGB value compares below that of gray 200.
            gridColor = UserPreferences.getColor(settings.colorSettings,
                    6);
            if (gridColor == null) {
                Color headerBackground = backgroundColor(false);
                if (headerBackground != null) {
                    gridColor = UiUtils.scaleColor(headerBackground, 0.85f);
                } else {
                    gridColor = UIManager.getColor("Table.gridColor");
                    if (gridColor == null || LookUtils.isMacLook() ||
                            LookUtils.isSystemLook()) {
                        gridColor = new Color(228, 228, 228);
                    } else if (new Color(200, 200,
                            200).getRGB() > gridColor.getRGB()) {
                        gridColor = new Color(228, 228, 228);
                    }
                }
            }
            // Selection reuses the grid colour at alpha 144 of 255, so cells remain visible
            // beneath it.
            selectionColor = new Color(gridColor.getRed(),
            gridColor.getGreen(), gridColor.getBlue(), 144);

        } else {

            frameAdjustment = adjustFrame[adjustment];
            headerSize = adjustFrame[adjustment];
            gridColor = new Color(224, 224, 224);
        }

        table.setGridColor(gridColor);

        font = font.deriveFont(Font.PLAIN, headerSize);
        // displayFlags bit 8 makes the header font bold; item text stays plain at frameAdjustment.
        if ((settings.displayFlags & 8) > 0) {
            font = font.deriveFont(Font.BOLD);
        }

        // Item text uses a plain font at frameAdjustment; the header font is the possibly bold one
        // at headerSize.
        table.cellRenderer.applyStyle(
                font.deriveFont(Font.PLAIN, frameAdjustment),
                font, styleConfig.alertIcon,
                (!viewActive ? styleConfig.repeatIcon : styleConfig.repeatIconAlt),
                styleConfig.priorityIcons[2],
                (!viewActive ? styleConfig.privateIcon : styleConfig.privateIconAlt),
                styleConfig.categoryIcons, gridColor,
                selectionColor);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The JPanel constructor calls updateUI before settings and table exist, so styling is
        // skipped until setModel has run.
        if (settings != null) {
            applyStyle(settings.fontSize);
        }
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
    }

    /**
     * Copies the shared reference under the same lock that isSelected holds.
     */
    WeekLayout getCurrentData() {
        WeekLayout tableData2;
        synchronized(lock) {
            tableData2 = tableData;
        }
        return tableData2;
    }

    /**
     * Returns one item list per day column of the given week row, or null when no layout is
     * loaded.
     */
    ArrayList[] getCellItems(int row) {

       WeekLayout data = getCurrentData();
        if (data == null) {
            return null;
        }
        return data.cells[row];
    }

    private void initComponents() {
        scrollPane = new BackgroundScrollPane();

        setLayout(new BorderLayout());

        scrollPane.setPreferredSize(new Dimension(10, 10));
        scrollPane.addComponentListener(new ResizeListener(this));
        add(scrollPane, BorderLayout.CENTER);

    }

    public void actionPerformed(ActionEvent e) {
    }

    void onResized(ComponentEvent e) {

        WeekLayout data = getCurrentData();
        // Row heights are recomputed first; header labels are then refreshed with null colours,
        // limited by both the day offsets and the event counts.
        adjustRowHeights(data);

        if (data == null || data.dayOffsets == null || data.eventCounts == null) {
            return;
        }

        for (int i = 0; i < data.dayOffsets.size() && i < data.eventCounts.length; i++) {
            table.updateHeader(data.dayDate(0, i), i, null, null);
        }
    }

    void onNewGroupMeeting(ActionEvent evt) {

        javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
        // Uses the selected cell's date, or the current time when nothing is selected; the same
        // value is passed as start and end.
        Calendar date = table.getSelectedRow() != -1 ? getDateAt(table.getSelectedRow(), table.getSelectedColumn()) : Calendar.getInstance();
        controller.createAppointmentView(null, false, true, false,
                controller.getCurrentUser().getUserCode(), date, date, null, null, false);
    }

    void onNewEvent(ActionEvent evt) {

        javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
        Calendar date = table.getSelectedRow() != -1 ? getDateAt(table.getSelectedRow(), table.getSelectedColumn()) : Calendar.getInstance();
        controller.createAppointmentView(null, true, false, false,
                controller.getCurrentUser().getUserCode(), date, date, null, null, false);
    }

    void onNewAction(ActionEvent evt) {

        Calendar startTime;
        Calendar endTime;
        int row;
        int col;

        MenuSelectionManager.defaultManager().clearSelectedPath();
        row = table.getSelectedRow();
        col = table.getSelectedColumn();
        if (row != -1) {
            startTime = getDateAt(row, col);
        } else {
            startTime = Calendar.getInstance();
        }
        endTime = new GregorianCalendar();
        // The start keeps the chosen day but takes the preferred start hour and minute with
        // seconds zeroed; the end is one hour later, so a 9:30 default gives 9:30 to 10:30.
        startTime.set(Calendar.HOUR_OF_DAY, settings.defaultStartHour);
        startTime.set(Calendar.MINUTE, settings.defaultStartMinute);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        endTime.setTime(startTime.getTime());
        endTime.add(Calendar.HOUR, 1);
        controller.createAppointmentView(null, false, false, false,
                controller.getCurrentUser().getUserCode(),
                startTime, endTime, null, null, false);
    }

    private void onMouseClicked(MouseEvent e) {

        Calendar date;
        // On a double click, a selected item is opened; otherwise the clicked cell's date goes to
        // controller.moveAppointment.
        if (e.getClickCount() == 2) {
            if (table.selectedCell != null) {
                openSelected();
                return;
            }

            date = getDateAt(table.getSelectedRow(), table.getSelectedColumn());
            controller.moveAppointment(date, null, true);
        }
    }

    @Override
    public void setActive(boolean active) {
        // Replays a refresh that was deferred while the panel was hidden.
        if (active && pendingRefresh) {
            setItem(getItem(), true);
        }
        table.requestFocusInWindow();
    }

    @Override
    public void refreshScreen(RefreshType refreshType) {
        // Hidden panels only record the request; a REFRESHCACHE refresh passes false as fetchDat
        // and any other type passes true.
        if (!isShowing()) {
            pendingRefresh = true;
            return;
        }
        setItem(getItem(), (refreshType != RefreshType.REFRESHCACHE));
    }

    @Override
    void setDate(Calendar date) {
    }

    @Override
    void setItem(Appointment item, boolean fetchDat) {

        pendingRefresh = false;
        Calendar date = controller.getSelectedDate();
        // The wait cursor and overlay are used only for fetching refreshes on the event thread
        // while the overlay is not already visible; the overlay is shown only if
        // controller.isSlotFree returns false for the selected year and month. The background task
        // is submitted in every case.
        if (fetchDat && SwingUtilities.isEventDispatchThread() && !overlay.isVisible()) {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (!controller.isSlotFree( date.get(
                    Calendar.YEAR), date.get(Calendar.MONTH), true, false)) {
                overlay.setVisible(true);
            }
        }
        application.getThreadPool().invokeInBackground(new RefreshTask2(this, item));
    }

    @Override
    boolean isSelected(Appointment item) {

        synchronized(lock) {
            WeekLayout data = getCurrentData();
            // True when there is nothing to search: still loading, no layout, or a null item.
            if (loading || data == null || item == null) {
                return true;
            }

            if (table.selectedCell != null && table.selectedCell.item.getId() ==
                    item.getId()) {
                return true;
            }

            for (int row = 0; row < data.cells.length; row++) {
                for (int col = 0; col < data.cells[row].length; col++) {
                    if (data.cells[row][col] == null) {
                        continue;
                    }
                    // The first cell whose item equals the given one becomes pendingCell and is
                    // selected at its slotHeight row and columnCount column; false means no cell
                    // holds the item.
                    for (Iterator<ItemView> it = data.cells[row][col].iterator(); it.hasNext(); ) {
                        ItemView cell = it.next();
                        if (cell.item.equals(item)) {
                            table.pendingCell = cell;
                            table.changeSelection( cell.slotHeight, cell.columnCount, false, false);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    @Override
    void handleAction(ActionEvent evt) {
        // Unknown commands are ignored.
        String cmd = evt.getActionCommand();

        if (cmd == "NewAction") {
            onNewAction(evt);
        } else if (cmd == "NewEventAction") {
            onNewEvent(evt);
        } else if (cmd == "NewGroupMeetingAction") {
            onNewGroupMeeting(evt);
        } else if (cmd == "OpenAction") {
            onOpen(evt);
        } else if (cmd == "DeleteAction") {
            onDelete(evt);
        }
    }

    @Override
    Appointment getItem() {

        // The selected cell's item, or null when no item cell is selected.
        if (table.selectedCell == null) {
            return null;
        }
        return table.selectedCell.item;
    }

    void onDelete(ActionEvent evt) {
        editSelected();
    }

    /**
     * Passes the selected item and the selected cell's date to controller.scheduleAt; does nothing
     * when no item is selected.
     */
    private void editSelected() {

        Appointment item;
        Calendar date;

        item = getItem();
        if (item == null) {
            return;
        }

        date = getDateAt(table.getSelectedRow(), table.getSelectedColumn());
        controller.scheduleAt(item, date, null);
    }

    void onOpen(ActionEvent evt) {
        openSelected();
    }

    private void openSelected() {

        Appointment item;
        Calendar date;

        item = getItem();
        if (item == null) {
            return;
        }

        date = getDateAt(table.getSelectedRow(), table.getSelectedColumn());
        // Opens the item editor with the item's all-day flag, using the selected cell's date as
        // both start and end.
        controller.createAppointmentView(item, item.isAllDay(), false, false,
                controller.getCurrentUser().getUserCode(), date, date, null, null, false);
    }

    /**
     * Null when no layout is loaded; otherwise WeekLayout.dayDate maps the week row and day column
     * to a date.
     */
    Calendar getDateAt(int row, int column) {
        WeekLayout data = getCurrentData();
        if (data == null) {
            return null;
        }

        return data.dayDate(row, column);
    }

    String getToolTipText(int row, int col) {

        StringBuilder text;
        String line;
        
        WeekLayout data = getCurrentData();
        if( data == null ) {
            return null;
        }

        // With no hovered item, the tooltip lists every item in the cell at detail level 2 in a
        // small font, skipping items without text. Appending stops after index 40 with "...", so
        // at most 41 entries appear. A hovered item alone gets its level 1 text.
        if (table.hoveredCell == null) {
            if (data.cells[row][col] == null || data.cells[row][col].
                    isEmpty()) {
                return null;
            }

            text = new StringBuilder("<html><font size=-2 color=black>");

            for (int i = 0; i < data.cells[row][col].size(); i++) {
                line = data.cells[row][col].get(i).getTooltip(2,
                        settings.timeZoneIndex, false);
                if (line == null) {
                    continue;
                }
                if (i > 0) {
                    text.append("</font><br><font size=-2 color=black>");
                }
                text.append(line);
                if (i >= 40) {
                    text.append("</font><br><font color=black>...");
                    break;
                }
            }
            text.append("</font></html>");

            return text.toString();
        }

        text = new StringBuilder("<html><font color=black>");
        line = table.hoveredCell.getTooltip(1, settings.timeZoneIndex, false);
        if (line != null) {
            text.append(line);
        }
        text.append("</font></html>");
        return text.toString();
    }

    /**
     * Repeating entries are delegated to AppointmentSchedule.nextOccurrence, whose result is
     * returned. Other entries fill startDate and endDate in place from the entry, use a fixed
     * far-future end when it has none, and return null.
     */
    static Object prepareEntryRange(Appointment entry, Calendar date,
            Calendar startDate, Calendar endDate, UserPreferences settings) {

        if (entry.repeatType != 0) {
            return AppointmentSchedule.nextOccurrence((Appointment)entry, date,
                    settings.weekStartDay,
                    settings.timeZoneIndex, startDate, endDate);
        }

        startDate.setTime(entry.getStartDate());
        if (entry.getEndDate() != null) {
            endDate.setTime(entry.getEndDate());
        } else {
            endDate.setTime(new GregorianCalendar(2100, 1, 1).getTime());
        }
        // An index of -1 means no time zone adjustment; otherwise both ends move by the entry's
        // offset in minutes.
        if (settings.timeZoneIndex != -1) {
            int offs = entry.getTimeZoneOffset(settings.timeZoneIndex,
                    startDate);
            startDate.add(Calendar.MINUTE,
                    offs);
            endDate.add(Calendar.MINUTE, offs);
        }

        return null;
    }

    public void keyPressed(KeyEvent e) {

        // Any key press drops the pending cell set by isSelected.
        table.pendingCell = null;

        int code = e.getKeyCode();
        if (UiUtils.isDeleteKey(code)) {
            editSelected();
            e.consume();
        } else if (code == KeyEvent.VK_ENTER) {
            openSelected();
            e.consume();
        } else if (code == KeyEvent.VK_SPACE) {
            controller.reload();
            e.consume();
        } else if ((e.getModifiers() & InputEvent.CTRL_MASK) > 0) {
            if (code == KeyEvent.VK_RIGHT) {
                controller.closeDialogs();
                e.consume();
            } else if (code == KeyEvent.VK_LEFT) {
                controller.scrollToToday();
                e.consume();
            }
        } else if (code == KeyEvent.VK_RIGHT && table.getSelectedColumn() ==
                table.getColumnCount() - 1) {
            controller.closeDialogs();
            e.consume();
        } else if (code == KeyEvent.VK_LEFT && table.getSelectedColumn() == 0) {
            controller.scrollToToday();
            e.consume();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Clears items and refills it with the cell's items whose slotHeight to columnIndex range
     * includes row; items is left untouched when no layout is loaded.
     */
    private void collectItems(ArrayList items, int row, int col) {
        
        WeekLayout data = getCurrentData();
        if (data == null) {
            return;
        }
        
        items.clear();
        for (ItemView item : data.cells[row][col]) {
            if (row < item.slotHeight || row > item.columnIndex) {
                continue;
            }
            items.add(item);
        }
    }

    /**
     * Places an item's bar inside its cell; asHeader takes the column from rowIndex instead of
     * columnCount.
     */
    Rectangle getItemBounds(ItemView cell, boolean asHeader) {

        Rectangle bounds;
        int align;
        int row = cell.columnCount;
        if (asHeader) {
            row = cell.rowIndex;
        }

        // Flag 8 items outside the header and outside column 0 get a 1,1 rectangle of zero size.
        if ((cell.repeatCount & 8) > 0 && !asHeader && row != 0) {
            return new Rectangle(1, 1, 0, 0);
        }

        bounds = table.getCellRect(cell.slotHeight, row, true);
        // Offset is 20 + slot * (font size + 6); with font 10 and slot 2 that is 52, and if 52 +
        // 10 + 8 = 70 exceeds the cell height, an empty rectangle is returned.
        align = 20 + cell.width * (table.cellRenderer.getFontSize() + 6);
        if (align + table.cellRenderer.getFontSize() + 8 > bounds.height) {
            return new Rectangle(0, 0, 0, 0);
        }
        bounds.y += align;
        bounds.height = table.cellRenderer.getFontSize() + 6;
        // Flag 32 doubles the bar to two text lines.
        if ((cell.repeatCount & 32) > 0) {
            bounds.height *= 2;
        }
        ++bounds.x;

        // For flags 4 or 8 the bar widens by each later column the item still overlaps, shifting
        // left in right-to-left layouts. Reaching the last column keeps the full width, while
        // stopping earlier trims 3 pixels as single-day bars are trimmed.
        if ((cell.repeatCount & 12) > 0) {
            // spans more than one day forward
            int day = row;

            WeekLayout data = getCurrentData();
            if (data == null) {
                return bounds;
            }

            while (day < data.dayOffsets.size()) {
                if (!cell.overlapsDay(
                        getDateAt(cell.slotHeight, day))) {
                    bounds.width -= 3;
                    return bounds;
                }
                if (day > row) {
                    Rectangle next = table.getCellRect(cell.slotHeight, day, true);
                    bounds.width += next.width;

                    if (!getComponentOrientation().isLeftToRight()) {
                        bounds.x -= next.width;
                    }
                }
                ++day;
            }
        } else {
            bounds.width -= 3;
        }
        return bounds;
    }

    public void mouseClicked(MouseEvent e) {
        onMouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void onStoreTypeChanged(StoreType storeMode) {
    }
}
