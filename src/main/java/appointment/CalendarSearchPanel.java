/*
 * Hosts an appointment search panel with a date range, a basic text field or an advanced filter
 * view, and a result table. onRefresh commits the picker dates and field text into fromDate,
 * toDate and searchText through applySearch. DataLoadTask then reads those fields on a background
 * thread to collect entries and swaps them into the table model on the Swing thread. Loading
 * happens only while the panel is active and showing; otherwise needsReload defers it until
 * onVisibilityChanged. Table selection drives the controller, and selectRowFor sets the selection
 * from the controller side under suppressSelection so the two do not echo each other.
 */
package appointment;

import com.uvc.UserSession;
import com.uvc.borders.SideBorder;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.UserInfoData;
import com.uvc.ui.ActionFactory;
import com.uvc.controls.DatePicker;
import com.uvc.gui.DateTimeRenderer;
import com.uvc.ui.GuiUtils;
import com.uvc.gui.IconRenderer;
import com.uvc.gui.JSearchField;
import com.uvc.ui.LinkPanel;
import com.uvc.ui.LocalizedLabel;
import com.uvc.gui.RowDecorator;
import com.uvc.gui.TableHelper;
import com.uvc.gui.search.FindButton;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.Utils;

import common.ColumnTableHeader;
import common.SearchFilterSet;
import common.SearchModePanel;
import common.SearchOptions;
import common.SearchViewKind;
import common.SearchViewPanel;
import common.UserPreferences;
import appointment.Appointment;

import extras.scroll.BackgroundScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Receives its own search field's actions, key presses from both the table and the advanced search
 * view, and the table's selection events; each handler tells these sources apart by action command
 * or event source.
 */
public final class CalendarSearchPanel extends javax.swing.JPanel implements ActionListener, KeyListener, ListSelectionListener {
    UserSession context;
    private Frame parentFrame;
    private GlobalPoolInterface globalPool;
    CalendarPanel2 controller;
    
    /**
     * True when a load is owed but was skipped because the panel was inactive or hidden; it is
     * cleared when a background load starts, not when it finishes.
     */
    private boolean needsReload;
    /**
     * Changed only through setActive; while it is false, onRefresh neither commits search criteria
     * nor loads.
     */
    private boolean active;
    /**
     * A TableMouseAdapter, which passes mouse presses, releases and double clicks back to this
     * panel.
     */
    TableMouseAdapter resultTable;
    AppointmentTableModel tableModel;
    
    RowDecorator rowDecorator;
    /**
     * Null until setSettings runs; applyTableStyle and getRowColor dereference it, so refreshTable
     * must not be called before setSettings.
     */
    UserPreferences settings;
    
    // Selection suppression to avoid feedback loops
    private boolean suppressSelection = false;
    
    /**
     * searchText, fromDate and toDate are the committed criteria that DataLoadTask reads; only the
     * constructor and applySearch change them, so edits in the field or pickers have no effect
     * until applySearch runs.
     */
    String searchText = "";
    Calendar fromDate;
    Calendar toDate;
    TableHelper tableHelper;
    ColumnTableHeader tableHeader;
    private FieldChoices recordFilter;
    private SearchOptions searchOptions;
    private SearchViewPanel searchViewPanel;
    private SearchFilterSet searchView;
    private FindButton searchListener;
    private Properties columnProps;
    private boolean persistColumns;
    
    public CalendarSearchPanel(Frame frame, GlobalPoolInterface pool, CalendarPanel2 controller, UserSession context) {
        // Must run first, because every component field used below, such as dateRangePanel and the
        // pickers, is created there.
        initComponents();
        
        setBorder(new SideBorder(true, false, false, false, null));

        dateRangePanel.setBorder(new TitledBorder(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Date_Range")));
        ((LocalizedLabel)fromLabel).setLocalizedText("Resources/MainPackage/LocaleInfo", "From:");
        ((LocalizedLabel)toLabel).setLocalizedText("Resources/MainPackage/LocaleInfo", "To:");

        // Configure Basic Search field as Search type
        searchField.setActionCommand("FindAction");
        // Pressing Enter in the field fires an ActionEvent with command FindAction, which
        // actionPerformed turns into search().
        searchField.addActionListener(this);
        searchField.putClientProperty("JTextField.variant", "search");

        this.searchListener = new FindButton(this);
        
        this.context = context;
        this.globalPool = pool;
        this.controller = controller;
        this.parentFrame = frame;
        this.needsReload = true;

        this.resultTable = new TableMouseAdapter(this);
        this.tableModel = new AppointmentTableModel(this);
        // Stops JTable from rebuilding its columns whenever the model reports a structure change.
        this.resultTable.setAutoCreateColumnsFromModel(false);
        this.resultTable.setModel(this.tableModel);
        // Several rows may be selected, but the handlers below that call getSelectedRow act only
        // on the lowest selected index.
        this.resultTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.tableHelper = new TableHelper(this.resultTable);

        // Configure column renderers
        IconRenderer iconRenderer = new IconRenderer(this.tableHelper);
        this.tableModel.columns[0].renderer = iconRenderer;
        
        // Row decorator
        this.rowDecorator = new RowDecorator(this.resultTable);
        this.rowDecorator.refresh(true);
        
        // Date/time columns
        DateTimeRenderer dateTimeRenderer = new DateTimeRenderer(this.rowDecorator, false);
        // A single renderer instance, built on the row decorator, serves both columns 1 and 2.
        this.tableModel.columns[1].renderer = dateTimeRenderer;
        this.tableModel.columns[2].renderer = dateTimeRenderer;
        
        // Table header
        this.tableHeader = new ColumnTableHeader(this.tableModel.columns, this.context, 2);
        this.resultTable.setTableHeader(this.tableHeader);
        
        this.tableScroll.setViewportView(this.resultTable);
        // Keep this order: the header is handed the scroll pane only after the table is its
        // viewport view, and setupTable runs once the model and header are both in place.
        this.tableHeader.attachTo((javax.swing.JScrollPane)this.tableScroll);
        this.resultTable.setupTable();
        
        // Keyboard handler
        this.resultTable.addKeyListener(this);
        
        // Selection listener for navigation
        this.resultTable.getSelectionModel().addListSelectionListener(this);
        
        // Date range initialization - default: start of current month to 3 months forward
        Calendar propsDate = Calendar.getInstance();
        // The range starts at midnight on the 1st of the current month, so for any day in month M,
        // fromDate is the 1st of M.
        this.fromDate = new GregorianCalendar(propsDate.get(Calendar.YEAR), propsDate.get(Calendar.MONTH), 1);
        this.fromPicker.setDate(this.fromDate);

        this.toDate = Calendar.getInstance();
        // toDate is a separate Calendar set to the same instant, so adding months below leaves
        // fromDate untouched; from the 1st of M it moves to the 1st of M+3, rolling into the next
        // year when M+3 passes December.
        this.toDate.setTime(this.fromDate.getTime());
        this.toDate.add(Calendar.MONTH, 3);
        this.toPicker.setDate(this.toDate);
        
        // Advanced search setup
        this.searchOptions = new SearchOptions(this.context, 2);

        this.searchView = new SearchFilterSet(0, LocaleUtils.getString("Resources/LocaleInfo", "New_Search_View"), 
            SearchViewKind.DEFAULT, null, 0, 1, true);
        this.recordFilter = new FieldChoices(this.context);

        // The filter view receives the panel-backed FindButton listener and recordFilter, whose
        // users setRecords fills in later.
        this.searchViewPanel = new SearchViewPanel(this.searchView, this.recordFilter, null, this.searchListener, this.context);
        this.advancedPanel.add((java.awt.Component)this.searchViewPanel, java.awt.BorderLayout.NORTH);
        this.searchViewPanel.setMinimumSize(new Dimension(10, 10));
        this.searchViewPanel.setPreferredSize(new Dimension(300, 120));

        // Mode selection buttons
        AbstractButton basicButton = SwingPluggableExtensions.createButton((Action) null);
        AbstractButton advButton = SwingPluggableExtensions.createButton((Action) null);

        // Both buttons act on modePanel, and setup below pairs them by index with the basic and
        // advanced cards, so index 1 is the advanced mode that isAdvancedSearch tests.
        basicButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo",
                "BasicSearch", "BasicSearchAction", (SearchModePanel)this.modePanel));
        advButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo",
                "AdvancedSearch", "AdvancedSearchAction", (SearchModePanel)this.modePanel));

        ((SearchModePanel)this.modePanel).setup(this.cardPanel,
                new JPanel[] { this.basicPanel, this.advancedPanel },
                new JComponent[] { this.searchField, null },
                new AbstractButton[] { basicButton, advButton });
        
        // Lets Enter pressed in the advanced search view reach keyPressed, which runs search() for
        // that source.
        this.searchViewPanel.getSearchView().addKeyListener(this);
    }

    // Row Color from User Preferences (Row color scheme)
    private Color getRowColor(boolean useFallback) {
        // Reads color slot 2 of the user's color scheme; with useFallback a missing color becomes
        // white, and without it the caller gets null and picks its own fallback.
        Color c = UserPreferences.getColor(this.settings.colorSettings, 2);
        if (c == null && useFallback) {
            c = Color.white;
        }
        return c;
    }

    public void setColumnSettings(Properties dm, boolean p_break) {
        columnProps = dm;
        persistColumns = p_break;
    }

    @Override
    public void updateUI() {
        super.updateUI();
    }

    private void applyTableStyle() {
        // gridLines selects the lines: 1 gives vertical only, 2 horizontal only, 3 both, and any
        // other value neither; for example 3 makes both setters true.
        this.resultTable.setShowVerticalLines((this.settings.gridLines == 1) || (this.settings.gridLines == 3));
        this.resultTable.setShowHorizontalLines((this.settings.gridLines == 2) || (this.settings.gridLines == 3));

        // Gridline color from color scheme or fallback
        Color gridColor = UserPreferences.getColor(this.settings.colorSettings, 7);
        // With no gridline color in the scheme, it is derived from the row color scaled by 0.85;
        // only when there is no row color either does the look-and-feel's Table.gridColor apply.
        if (gridColor == null) {
            Color rowColor = this.getRowColor(false);
            if (rowColor != null) {
                gridColor = GuiUtils.scaleColor(rowColor, 0.85f);
            } else {
                gridColor = UIManager.getColor("Table.gridColor");
            }
        }
        // The scroll pane's background image is cleared and its color set to the row color,
        // falling back to white.
        this.resultTable.setGridColor(gridColor);
        ((BackgroundScrollPane) this.tableScroll).setBackgroundImage(null, 0, this.resultTable);
        ((BackgroundScrollPane) this.tableScroll).setBackgroundColor(getRowColor(true));
    }

    public void refreshTable() {
        // Repeats the styling steps of setSettings without reloading the column layout.
        this.resultTable.updateRowHeights(0, 8);
        this.applyTableStyle();
        this.rowDecorator.refresh(true);
    }

    public void setSettings(UserPreferences set) {
        this.settings = set;
        
        this.resultTable.updateRowHeights(0, 8);
        
        // Apply gridlines and background
        this.applyTableStyle();
        
        this.rowDecorator.refresh(true);
        
        // Restore column layout
        Properties layout = set.getUserProperties(StoreType.REMOTESTORE);
        // The column layout comes from the remote-store properties under the key
        // CalendarDetailColumns; onStoreChanged is where the header saves it again.
        this.tableHeader.loadLayout(layout, "CalendarDetailColumns");
    }

    public void onStoreChanged(StoreType store) {
        // Only a change to the remote store saves the layout, the same store setSettings loads it
        // from.
        if (store == StoreType.REMOTESTORE) {
            this.tableHeader.saveLayout();
        }
    }

    public void onClose() {
    }

    JTable getResultTable() {
        return this.resultTable;
    }

    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;

        contentPanel = new JPanel();
        southPanel = new JPanel();
        recordCountLabel = new LocalizedLabel(1);
        northPanel = new JPanel();
        dateRangePanel = new JPanel();
        fromLabel = new LocalizedLabel();
        fromPicker = new DatePicker();
        toLabel = new LocalizedLabel();
        toPicker = new DatePicker();
        modePanel = new SearchModePanel();
        cardPanel = new LinkPanel(true);
        basicPanel = new LinkPanel(true);
        searchField = new JSearchField();
        searchButton = new FindButton(this);
        advancedPanel = new LinkPanel(true);
        tableScroll = new BackgroundScrollPane();

        setLayout(new BorderLayout());

        contentPanel.setLayout(new BorderLayout());

        southPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

        // A single space rather than empty text keeps the count label at text height until the
        // first load writes the record count.
        recordCountLabel.setText(" ");
        southPanel.add(recordCountLabel);

        contentPanel.add(southPanel, BorderLayout.SOUTH);

        northPanel.setBorder(BorderFactory.createEmptyBorder(2, 4, 5, 4));
        northPanel.setLayout(new GridBagLayout());

        dateRangePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        dateRangePanel.add(fromLabel);
        dateRangePanel.add(fromPicker);
        dateRangePanel.add(toLabel);
        dateRangePanel.add(toPicker);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        // The date range sits in column 0 at its natural size, aligned to the top-left corner.
        northPanel.add(dateRangePanel, gridBagConstraints);

        modePanel.setLayout(new BorderLayout());

        cardPanel.setLayout(new CardLayout());

        basicPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
        searchField.setColumns(20);
        basicPanel.add(searchField);
        basicPanel.add(searchButton);

        cardPanel.add(basicPanel, "BasicSearchCard");

        advancedPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        advancedPanel.setLayout(new BorderLayout());

        cardPanel.add(advancedPanel, "AdvancedSearchCard");

        modePanel.add(cardPanel, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Only the mode panel has weight, so it takes all spare width and height and stretches
        // horizontally.
        northPanel.add(modePanel, gridBagConstraints);

        contentPanel.add(northPanel, BorderLayout.NORTH);

        tableScroll.setPreferredSize(new Dimension(175, 50));
        contentPanel.add(tableScroll, BorderLayout.CENTER);

        add(contentPanel, BorderLayout.CENTER);

    }

    public void actionPerformed(ActionEvent e)
    {
        // Only FindAction starts a search; other commands are ignored.
        if (e.getActionCommand().equals("FindAction")) {
            search();
        }
    }

    private void search()
    {
        // In advanced mode the filter view applies its current filter first, and both modes then
        // request a normal screen refresh from the controller.
        if (this.isAdvancedSearch())
        {
            this.searchViewPanel.applyFilter(true);
        }
        this.controller.refreshScreen(RefreshType.NORMAL, null);
    }

    Calendar getFromDate()
    {
        return this.fromDate;
    }

    Calendar getToDate()
    {
        return this.toDate;
    }

    String getSearchText()
    {
        return this.searchText;
    }

    SearchFilterSet getSearchView()
    {
        return this.searchViewPanel.getSearchView();
    }

    SearchOptions getSearchOptions()
    {
        return this.searchOptions;
    }

    boolean isAdvancedSearch()
    {
        // Mode 1 is the second entry in the arrays given to SearchModePanel.setup, which is the
        // advanced card.
        return ((SearchModePanel)this.modePanel).getMode() == 1;
    }


    /**
     * Commits picker dates and field text into the fields DataLoadTask reads. Advanced mode always
     * clears searchText and reloads the controller cache. Basic mode reloads only when a date or
     * the text differs: changing the text from empty to a word with the same dates triggers one
     * reload, and searching again unchanged does not.
     */
    void applySearch()
    {
        String force = this.searchField.getText();
        Calendar refresh = this.fromPicker.getDate();
        Calendar fromDate1 = this.toPicker.getDate();

        if (this.isAdvancedSearch())
        {
            this.fromDate = refresh;
            this.toDate = fromDate1;
            this.searchText = "";
            this.controller.reloadCache(true);
        }
        else if ((!refresh.equals(this.fromDate)) || (!fromDate1.equals(this.toDate))
                || (!force.equals(this.searchText)))
        {
            this.fromDate = refresh;
            this.toDate = fromDate1;
            this.searchText = force;
            this.controller.reloadCache(true);
        }
    }

    void setRecords(List records) {
        // toArray into a UserInfoData array needs every element to be a UserInfoData, or it throws
        // ArrayStoreException; the one array is then shared by the filter choices and the header.
        UserInfoData[] userInfo = (UserInfoData[])records.toArray(new UserInfoData[records.size()]);
        this.recordFilter.setUsers(userInfo);
        this.tableHeader.setUsers(userInfo);
    }

    //================ search related methods ===================
    void setActive(boolean yes) {
        // Only activation is forwarded to modePanel; passing false just clears the flag, so
        // onRefresh stops committing and loading.
        this.active = yes;
        if (active)
        {
            ((SearchModePanel)this.modePanel).setActive(active, false);
        }
    }

    void selectRowFor(Calendar selectedDay, Appointment appointment) {
        if (appointment == null) {
            // No appointment: clear the selection
            this.resultTable.clearSelection();
        } else {
            int oldRow = this.resultTable.getSelectedRow();
            // Matches by identity, so only the exact Appointment instance held in the model
            // counts. A repeating appointment (repeatType not 0) can fill several rows, so the
            // row's start day must then equal selectedDay, and a null selectedDay takes the first
            // such row.
            for(int i = 0;i < this.tableModel.getEntries().size();i++) {
                ItemView cell = (ItemView) this.tableModel.getEntries().get(i);

                if (cell.item == appointment) {
                    if (appointment.repeatType == 0 || selectedDay == null || Utils.isSameDay(selectedDay, cell.startTime)) {
                        // If the match is already the selected row, neither the selection nor the
                        // scroll position changes, and the loop still stops at this first match.
                        if (i != oldRow) {
                            // Select the matching row without notifying the controller
                            this.suppressSelection = true;
                            // suppressSelection makes valueChanged ignore this change, so it is
                            // not sent back to the controller as a moveAppointment; resetting it
                            // right after works because the selection events fire synchronously
                            // inside this call.
                            this.resultTable.setRowSelectionInterval(i,i);
                            this.suppressSelection = false;

                            // Scroll to make selected row visible
                            Rectangle cellRect = this.resultTable.getCellRect(i,0,false);
                            if (cellRect != null) {
                                this.resultTable.scrollRectToVisible(cellRect);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    void openSelectedRow(ActionEvent e) {
        int row = this.resultTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        ItemView cell = this.tableModel.getEntry(row);
        // The day passed is the row's start date cut to midnight and used as both range ends; a
        // 14:30 start, for example, gives that day at 00:00.
        Calendar day = new GregorianCalendar(cell.startTime.get(Calendar.YEAR), cell.startTime.get(Calendar.MONTH), cell.startTime.get(Calendar.DAY_OF_MONTH));
        this.controller.createAppointmentView(cell.item, cell.item.isAllDay(), false, false, this.controller.getCurrentUser().getUserCode(), day, day, null, null, false);
    }

    void onOpenDetails(ActionEvent e) {
        this.openDetails(false);
    }

    //================= support methods ======================
    void showPopupMenu(MouseEvent e) {
        // Called on both press and release, because platforms differ in which of the two reports
        // the popup trigger.
        if (e.isPopupTrigger()) {
            int row = -1;
            Point p = e.getPoint();
            if (e.getComponent() == this.resultTable) {
                row = this.resultTable.rowAtPoint(p);
                // A right-click on another row moves the selection there only when at most one row
                // is selected, so a multi-row selection survives opening the menu.
                if ((row != -1) && (row != this.resultTable.getSelectedRow()) && (this.resultTable.getSelectedRowCount() <= 1)) {
                    this.resultTable.setRowSelectionInterval(row,row);
                }
            } else {
                // Triggered outside the table: use the current selection
                row = this.resultTable.getSelectedRow();
            }
            Appointment appointment = null;
            // row stays -1 when the click hits no row, and the controller then builds the menu
            // with a null appointment.
            if (row != -1) {
                appointment = this.tableModel.getEntry(row).item;
            }
            GuiUtils.showPopup(this.controller.createPopupMenu(appointment), e.getComponent(), e.getPoint());
        }
    }

    // Opens the detail view of the selected appointment
    final void openDetails(boolean editMode) {
        int row = this.resultTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        ItemView cell = this.tableModel.getEntry(row);
        // Unlike openSelectedRow, this passes the current time as both dates and true as the last
        // argument.
        Calendar now = Calendar.getInstance();
        this.controller.createAppointmentView(cell.item, cell.item.isAllDay(), false,false,this.controller.getCurrentUser().getUserCode(),now,now, null,null,true);
    }

    public void onRefresh(RefreshType type) {
        // Commits the latest criteria before deciding whether to load.
        if (this.active) {
            this.applySearch();
        }
        
        // A load needs the panel to be both showing and active; otherwise it is only marked as
        // owed, for onVisibilityChanged to pick up.
        if (this.isShowing() && this.active) {
            this.loadDataInBackground();
        } else {
            this.needsReload = true;
        }
    }

    private void loadDataInBackground() {
        // Clearing the flag before the task starts keeps a visibility change during the load from
        // starting a second one. DataLoadTask.run collects entries off the Swing thread from
        // fromDate, toDate and searchText, then runSwingUpdate swaps them into the model, updates
        // the count label and clears this wait cursor.
        this.needsReload = false;
        this.resultTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.context.getThreadPool().invokeInBackground(new DataLoadTask(this));
    }

    //=================== key listener =======================
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        // The table and the advanced search view share this listener, so the event source decides
        // the action.
        if (e.getSource() == this.searchViewPanel.getSearchView()) {
            if (key == KeyEvent.VK_ENTER) {
                this.search();
                e.consume();
            }
        } else if (!this.resultTable.isKeyHandled() && GuiUtils.isOpenKey(key)) {
            int row = this.resultTable.getSelectedRow();
            if (row != -1) {
                ItemView cell = this.tableModel.getEntry(row);
                Calendar day = new GregorianCalendar(cell.startTime.get(Calendar.YEAR), cell.startTime.get(Calendar.MONTH), cell.startTime.get(Calendar.DAY_OF_MONTH));
                this.controller.createAppointmentView(cell.item, cell.item.isAllDay(), false, false, this.controller.getCurrentUser().getUserCode(), day, day, null, null, false);
                e.consume();
            }
        }
    }

    public void keyReleased(KeyEvent keyEvent) {
    }

    public void keyTyped(KeyEvent keyEvent) {
    }


    public void onVisibilityChanged(boolean isVisible) {
        // Only performs a load that onRefresh deferred earlier; hiding the panel does nothing.
        if (isVisible && this.needsReload) {
            this.loadDataInBackground();
        }
    }

    //=================== Listener Selection Changed  ===============
    public void valueChanged(ListSelectionEvent e) {
        // Ignores changes made by selectRowFor and the intermediate events of a mouse drag, so the
        // controller sees only the final selection.
        if (this.suppressSelection || e.getValueIsAdjusting()) {
            return;
        }
        
        int row = this.resultTable.getSelectedRow();
        if (row != -1) {
            ItemView cell = this.tableModel.getEntry(row);
            // Moves the controller to the row's start time and appointment; with several rows
            // selected, getSelectedRow gives the lowest one.
            this.controller.moveAppointment(cell.startTime, cell.item,true);
        }
    }
    
    private JLabel fromLabel;
    private JLabel toLabel;
    private JPanel northPanel;
    private JPanel advancedPanel;
    private JPanel dateRangePanel;
    private JTextField searchField;
    private DatePicker toPicker;
    private JPanel modePanel;
    private JPanel basicPanel;
    private JPanel contentPanel;
    private JScrollPane tableScroll;
    private DatePicker fromPicker;
    private JPanel cardPanel;
    /**
     * Package-visible so DataLoadTask can write the record count after each load.
     */
    JLabel recordCountLabel;
    private JPanel southPanel;
    private JButton searchButton;
}
