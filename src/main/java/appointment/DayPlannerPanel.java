package appointment;

import appointment.Appointment;
import common.UserPreferences;

import com.uvc.UserSession;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.DefaultGroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.f.EdgeBorder;
import com.uvc.f.LeftToRightHeaderBorder;
import com.uvc.f.RightToLeftHeaderBorder;
import com.uvc.h.GridMetrics;
import com.uvc.h.IndicatorFactory;
import com.uvc.h.IndicatorStyle;
import com.uvc.h.KeyBindings;
import com.uvc.ui.LinkPanel;
import com.uvc.ui.LocalizedLabel;
import com.uvc.h.TableCornerPanel;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.TimeZoneUtils;

import extras.scroll.BackgroundScrollPane;

import util.ColorParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

/**
 * I handle display of the event schedule table
 * and scroll pane.
 */
public final class DayPlannerPanel extends BaseCalendarView implements KeyListener, MouseListener, MouseMotionListener {

	private GlobalPoolInterface globalPool;

	/**
	 * Code of the logged-in user, captured by setModel and createPrintPanel. captureImage compares
	 * the shown user with it.
	 */
	private int userIdCode;

	/** The view settings. */
	UserPreferences settings;

	/** True if this calendar is for multiple users. */
	boolean multiUser;

	/** The header label above the primary time grid. */
	private LocalizedLabel headerLabel;

	/** The header label above the secondary time grid. */
	private LocalizedLabel secondaryHeaderLabel;

	/** The time grid for the primary time zone. */
	DayPlannerPanel3 leftTimeGrid;

	/** The time grid for the secondary time zone. */
	DayPlannerPanel3 rightTimeGrid;

	/** The time grid for the all day slots at the top. */
	private DayPlannerPanel3 rowHeaderGrid;

	/** Panel to anchor the left row header. */
	private JPanel leftHeaderPanel;

	/**
	 * Upper leading corner of the header pane, which holds the time zone labels.
	 */
	private TableCornerPanel cornerHeader;

	/** The table where all-day events are shown. */
	ScheduleTable allDayTable;

	/** The central display of events. */
	CalendarTable mainTable;

	/** Pane containing center of display. */
	BackgroundScrollPane mainScrollPane;

	/** Pane for displaying all-day events. */
	AppointmentScrollPane headerScrollPane;

	/**
	 * An overlay shown while data is loading.
	 */
	JComponent overlayLabel= new JLabel();

	/** Precalculated event break down. */
	AppointmentLayout eventData = null;

	ArrayList pendingItems= new ArrayList();

	ArrayList selectedItems = new ArrayList();

	/** If true, then screen needs to refresh itself once it shows up.  */
	private boolean needsRefresh; 

	/** The main application to which I am tied. */
	AbstractApplication application;

	/** While true, selection requests are ignored. */
	boolean busy = false;

	/** Set once a print panel has been built; passed on to the filter. */
	private boolean forceEdit = false;

	/**
	 * Leftover height that is not filled by whole rows.
	 */
	int scrollOffset= 0;

	boolean initialized= false;

	/**
	 * The calendar view controller.
	 */
	CalendarView2 controller;

	private Properties properties;
	private boolean isLocal;

	/**
	 * Guards reads of eventData and the whole of isSelected.
	 */
	final Object lock = new Object();


	/**
	 * Started by setModel to run after 15 s and then every 60 s; cancelled by refreshView.
	 */
	private ScheduledFuture refreshTimer;

	/**
	 * -1 means no drag has started on a time grid.
	 */
	private int dragStartY = -1;
	private int dragStartScroll = -1;
	private JPanel contentPanel;

	/**
	 * Construct the panel.
	 * @param con calendar controller.
	 * @param style icons and fonts.
	 * @param multiUser true if this is for multiple users
	 * @param application the user session running this calendar
	 */
	public DayPlannerPanel(
		CalendarView2 con, IconSet style, boolean multiUser, AbstractApplication application) {
		super();
		// contentPanel is created here and the scroll panes are added to it below, so this call
		// must come first.
		initLayout();
		this.application = application;
		this.controller = con;
		this.multiUser = multiUser;
		this.globalPool = application.getGlobalPool();

		mainScrollPane = new BackgroundScrollPane();
		mainScrollPane.addComponentListener(new ComponentResizeListener(this));
		contentPanel.add(mainScrollPane, BorderLayout.CENTER);
		headerScrollPane =
			new AppointmentScrollPane(this);
		contentPanel.add(headerScrollPane, BorderLayout.NORTH);
		needsRefresh = false;

		mainTable = new CalendarTable(controller, style, multiUser, application, this);
		allDayTable =
			new ScheduleTable(controller, application, this);
		mainTable.setSideTable(allDayTable);

		mainTable.calendarHeader.attachScrollPane(headerScrollPane);
		headerScrollPane.setColumnHeaderView(mainTable.calendarHeader);
		allDayTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		allDayTable.setRowHeight(38);
		mainScrollPane.setLayout(new com.uvc.ui.layout.OverlayScrollPaneLayout());
		mainScrollPane.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		headerScrollPane.setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		mainScrollPane.setBorder(new EdgeBorder(false, false, false, false, null));
		headerScrollPane.setBorder(new EdgeBorder(true, false, true, false, null));
		addPropertyChangeListener("transitionEnded",
					new PropertyRefreshListener(this));

		// application must be a UserSession or the casts throw ClassCastException. The same swipe
		// listener serves both panes.
		SwipeListener y= new SwipeListener(this);
		((UserSession)application).register(mainScrollPane, y);
		((UserSession)application).register(headerScrollPane, y);

		// listen for user clicks to change selection
		allDayTable.addMouseListener(this);
		mainTable.addMouseListener(this);
		mainTable.addKeyListener(this);
		allDayTable.addKeyListener(this);
	}

	void selectDayColumn (int colIdx ) {
		allDayTable.resetModel(1, colIdx);
		mainTable.loadColumns(colIdx);
	}
	/**
	 * Set the horizontal scroll bar policy depending on whether the columns fit.
	 */
	final void updateScrollPolicy() {
		int policy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
		// if columns are too narrow, then show the scroll bar
		if (mainScrollPane.getWidth() / 125 < mainTable.getColumnCount())
			policy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS;

		// Returning here keeps resize events from resetting the auto-resize modes every time.
		if (mainScrollPane.getHorizontalScrollBarPolicy() == policy)
			// policy unchanged
			return;
		mainScrollPane.setHorizontalScrollBarPolicy(policy);
		mainTable.setAutoResizeMode(
			policy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
				? JTable.AUTO_RESIZE_OFF
				: JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// The all-day table follows the main table's mode so its columns stay aligned with the
		// main columns.
		allDayTable.setAutoResizeMode(mainTable.getAutoResizeMode());
		headerScrollPane.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	/**
	 * Update the row height of the main table.
	 * @param force	True if you should recompute the row height.
	 */
	void updateRowHeight(boolean force, boolean headerChanged) {
		AppointmentLayout data= getEventData();
		if (data == null || data.rowAppointments == null)
			// event data has not been loaded
			return;
		int rowHeight= mainTable.getRowHeight();
		int firstRow = settings.firstRow * settings.rowsPerHour
			+ (settings.firstRowMinutes / mainTable.minutesPerSlot);
		int lastRow =
			(settings.lastRow - mainTable.startHour) * settings.rowsPerHour
				+ (settings.lastRowMinutes / mainTable.minutesPerSlot);
		int allDayHeight= 0;
		int lowerHeight = 64;

		
		if (settings.fitWindow == 0) {
			// fill the scroll pane with rows
			if (headerChanged) {
				int h= headerScrollPane.getHeight() - scrollOffset;
				if (headerScrollPane.getColumnHeader() != null)
					// take out column header
					h -= (headerScrollPane.getColumnHeader().getPreferredSize()).height;
				// take out all day panel
				h -= headerScrollPane.computeHeight(0);
				allDayHeight = h;
			}
			int h= mainScrollPane.getViewport().getExtentSize().height;
			// The visible height, plus any all-day slack and the previous leftover, is spread over
			// the rows from firstRow to lastRow. A 600 px viewport over 24 rows gives 25 px rows.
			// lastRow must differ from firstRow, or the division throws ArithmeticException.
			lowerHeight =
				(h + allDayHeight + scrollOffset) / (lastRow - firstRow);
			if (lowerHeight < 5)
				// minimum row height
				lowerHeight = 5;
		} else {
			int h= 64;
			// Fixed sizes are 64 px per hour, or 44 px when there are fewer than four timed-item
			// lists, split across the rows of an hour. From 64 px, 2 rows give 32, 4 rows give 16
			// + 3 = 19, and 6 rows give 10 doubled to 20.
			if (data.rowAppointments.length < 4)
				h= 44;
			lowerHeight = h;
			if (settings.rowsPerHour > 1)
				lowerHeight = h / settings.rowsPerHour;
			if (settings.rowsPerHour == 4)
				// provide a little extra height
				lowerHeight += 3;
			if (settings.rowsPerHour > 4)
				lowerHeight *= 2;
		}
		if ((force) || (lowerHeight != rowHeight)) {
			// row height changed
			if (settings.rowsPerHour > 4) {
				leftTimeGrid.setHourHeight(lowerHeight * 2);
				leftTimeGrid.setRowsPerHour(settings.rowsPerHour / 2);
				rightTimeGrid.setHourHeight(lowerHeight * 2);
				rightTimeGrid.setRowsPerHour(settings.rowsPerHour / 2);
			} else {
				leftTimeGrid.setHourHeight(lowerHeight);
				leftTimeGrid.setRowsPerHour(settings.rowsPerHour);
				rightTimeGrid.setHourHeight(lowerHeight);
				rightTimeGrid.setRowsPerHour(settings.rowsPerHour);
			}
			// This is a static value shared by every grid user, and it is never set below 2.
			GridMetrics.rowsPerHour =
				(settings.rowsPerHour >= 2 ? settings.rowsPerHour : 2);
			mainTable.setRowHeight(lowerHeight);
			leftTimeGrid.setSize(leftTimeGrid.getPreferredSize());
			// Sized from the left grid so both grids have the same height.
			rightTimeGrid.setSize(leftTimeGrid.getPreferredSize());

			int midRow= 0;
			// A height of 5 is the floor set above and is treated like a fresh layout, so the view
			// returns to the first configured row.
			if ((!force) && (rowHeight != 5)) {
				if (rowHeight > 0)
					// user is scrolled to a position
					// figure out the top row he is on based on current row height
					midRow = mainScrollPane.getViewport().getViewPosition().y / rowHeight;
			} else
				// use the first row for scroll position
				midRow =
					settings.firstRow * settings.rowsPerHour
						+ (settings.firstRowMinutes / mainTable.minutesPerSlot);
			// scroll to relative position based on new row height
			Rectangle scrollRect = mainTable.getCellRect(midRow, 0, true);
			mainTable.scrollRectToVisible(scrollRect);
			mainScrollPane.getViewport().setViewPosition(
				new Point(scrollRect.x, scrollRect.y));
		}
		int oldOffset=scrollOffset;

		// adjust for blank space at bottom
		if ((settings.fitWindow == 0) && (lowerHeight > 5))
			scrollOffset =
				(mainScrollPane.getViewport().getExtentSize().height
					+ allDayHeight+ scrollOffset)
					% (lastRow - firstRow);
		else
			scrollOffset = 0;
		// A changed leftover or header means the header pane must recompute its height before the
		// relayout.
		if ((oldOffset != scrollOffset) ||headerChanged) {
			// scroll header to match row size
			headerScrollPane.heightStale= true;
			// ask scrollers to use new heights
			revalidate();
		}
	}

	/**
	 * Get the background color for the entire view.
	 * @param allDay	True to return the all-day table colour instead.
	 * @param forceDefault	True to fall back to white.
	 */
	Color getBackgroundColor(boolean allDay, boolean forceDefault) {
		// Color index 3 is used for the all-day table and 0 for the main view. Without a scheme
		// color the properties' color is used, and white only when forceDefault is set.
		// setProperties must have run first.
		Color bkgd =
			UserPreferences.getColor(settings.colorSettings, allDay ? 3 : 0);
		if (bkgd == null)
			bkgd =
				ColorParser.parseColor(properties.getProperty("DayPlannerBackgroundColor"));
		if ((bkgd == null) && (forceDefault))
			bkgd = Color.white;
		return bkgd;
	}

	/**
	 * Set the resources and the flag that determines whether
	 * we are called from a local application context.
	 */
	@Override
	public void setProperties(Properties props, boolean localFlag) {
		properties= props;
		isLocal= localFlag;
	}

	/**
	 * Override to propagate to contained editor.
	 */
	@Override
	public void applyComponentOrientation(ComponentOrientation o) {
		super.applyComponentOrientation(o);
		if ((mainTable != null) && (mainTable.entryEditor != null))
			// propagate the orientation since it is a popup
			mainTable.entryEditor.applyComponentOrientation(o);
	}

	AppointmentLayout getEventData() {
		// this is synchronized to prevent two threads
		// from updating simultaneously
		AppointmentLayout data;
		// The lock covers only the read of the reference. Callers get a snapshot that may be
		// replaced after they return.
		synchronized (lock) {
			data= eventData;
		}
		return data;
	}
	ArrayList[] getEventLists() {
		AppointmentLayout data= getEventData();
		if (data == null)
			return null;
		return data.rowPlaced;
	}


	/**
	 * Align the headers according to text.
	 */
	private void rebuildHeaders() {
		if (LocaleUtils.getOrientation().isLeftToRight()) {
			// left to right
			leftHeaderPanel.setBorder(new LeftToRightHeaderBorder());
			rowHeaderGrid.setBorder(new LeftToRightHeaderBorder());
		} else {
			// right to left
			leftHeaderPanel.setBorder(new RightToLeftHeaderBorder());
			rowHeaderGrid.setBorder(new RightToLeftHeaderBorder());
		}
		// Cleared first so repeated rebuilds do not add the grids and labels twice.
		leftHeaderPanel.removeAll();
		cornerHeader.removeAll();
		// Each time grid column is 65 px plus the header panel's insets, with two columns when
		// time zones are shown. With 1 px insets on each side this gives 132 px.
		int l =
			leftHeaderPanel.getInsets().right + leftHeaderPanel.getInsets().left;
		if (settings.showAdditionalTimeZone) {
			// The secondary grid and label are added before the primary ones, so they take the
			// leading cell of the one-row grid layout.
			leftHeaderPanel.add(rightTimeGrid);
			cornerHeader.add(secondaryHeaderLabel);
			rowHeaderGrid.setWidth(65 * 2 + l);
			cornerHeader.setWidth(65 * 2 + l);
		} else {
			rowHeaderGrid.setWidth(65 + l);
			cornerHeader.setWidth(65 + l);
		}
		leftHeaderPanel.add(leftTimeGrid);
		cornerHeader.add(headerLabel);
		leftHeaderPanel.applyComponentOrientation(getComponentOrientation());
		cornerHeader.applyComponentOrientation(getComponentOrientation());
		leftHeaderPanel.revalidate();
		cornerHeader.revalidate();
		rowHeaderGrid.revalidate();
	}

	/**
	 * Refresh the time grids.
	 */
	final void refreshGrids(boolean gmtTimeZone) {
		if (settings.showAdditionalTimeZone) {
			// shift the secondary grid by the difference between the zones
			long selGMT=
				controller.getSelectedDate().getTimeInMillis() + 3600000 * 6;
			int primaryOffset;
			if (settings.timeZoneIndex > 0)
				primaryOffset=
					TimeZone
						.getTimeZone(
							TimeZoneUtils.zoneIds[settings.timeZoneIndex])
						.getOffset(
						selGMT);
			else
				primaryOffset= TimeZone.getDefault().getOffset(selGMT);
			int secondaryOffset;
			if (settings.additionalTimeZoneIndex > 0)
				secondaryOffset=
					TimeZone
						.getTimeZone(
							TimeZoneUtils.zoneIds[settings.additionalTimeZoneIndex])
						.getOffset(
						selGMT);
			else
				secondaryOffset= TimeZone.getDefault().getOffset(selGMT);
			// This is the difference in minutes between the zones. A secondary zone at -5 h and a
			// primary at +1 h give (-18,000,000 - 3,600,000) / 60,000 = -360.
			int diff= (secondaryOffset - primaryOffset) / 60000;
			rightTimeGrid.setStartTime(0, diff);
		}
		leftTimeGrid.setShowNow(gmtTimeZone);
		rightTimeGrid.setShowNow(gmtTimeZone);
	}
	/**
	 * Redisplay local data.
	 */
	@Override
	public void reset() {
		// adjust time grid preferences
		leftTimeGrid.setDisplayState(
			settings.showCurrentTime,
			settings.hourHeightPx,
			settings.lineWidth);
		rightTimeGrid.setDisplayState(
			settings.showCurrentTime,
			settings.hourHeightPx,
			settings.lineWidth);
		rowHeaderGrid.setDisplayState(
			settings.showCurrentTime,
			settings.hourHeightPx,
			settings.lineWidth);
		// Empty or missing custom labels fall back to the localized "Time" resource. A custom
		// label clears the resource key before its text is set.
		if ((settings.primaryLabel != null)
			&& (settings.primaryLabel.length() > 0)) {
			headerLabel.setResourceKey(null, null);
			headerLabel.setText(settings.primaryLabel);
		} else
			headerLabel.setResourceKey("Resources/DayPlanner/LocaleInfo", "Time");
		if ((settings.secondaryLabel != null)
			&& (settings.secondaryLabel.length() > 0)) {
			secondaryHeaderLabel.setResourceKey(null, null);
			secondaryHeaderLabel.setText(settings.secondaryLabel);
		} else
			secondaryHeaderLabel.setResourceKey(
				"Resources/DayPlanner/LocaleInfo",
				"Time");
		// rowsPerHour must be nonzero. With 4 rows per hour each slot is 15 minutes, and a day
		// from hour 0 to 24 has 96 slots.
		mainTable.minutesPerSlot= 60 / settings.rowsPerHour;
		mainTable.slotsPerDay= (mainTable.hoursPerDay - mainTable.startHour) * settings.rowsPerHour;
		rebuildHeaders();
		mainTable.updateFonts();
		updateBackground();
		updateRowHeight(false, false);
		refreshScreen(RefreshType.NORMAL);
	}

	/**
	 * Update the background colors, images, and fonts.
	 */
	private void updateBackground() {
		mainTable.updateColors();
		// properties must have been set by setProperties, since getProperty is called on it
		// directly.
		String image=
			properties.getProperty("DayPlannerBackground");
		int anchor=
			ColorParser.parsePosition(properties.getProperty(
				"DayPlannerBackgroundPos"));
		mainScrollPane.setBackgroundImage(
			NetworkUtils.loadImage(isLocal, image, this.getClass()),
			anchor,
			mainTable);

		mainScrollPane.setBackgroundColor(
			getBackgroundColor(false, true));
		// Fully transparent so the scroll pane's background color and image show through the
		// table.
		mainTable.setBackground(new Color(255, 255, 255, 0));

		allDayTable.setBackground(getBackgroundColor(true, true));
	}

	/**
	 * Stop the refresh timer.
	 */
	@Override
	public void refreshView() {
		if (refreshTimer != null) {
			// cancel(true) may interrupt a refresh that is running. Nulling the field makes
			// repeated calls do nothing.
			refreshTimer.cancel(true);
			refreshTimer= null;
		}
	}


	/**
	 * Initializes the panel.
	 */
	@Override
	public void setModel(UserPreferences pref) {
		userIdCode= globalPool.getUserIDCode();
		settings= pref;
		overlayLabel= IndicatorFactory.create(IndicatorStyle.BUSY, false);
		overlayLabel.setBounds(0, 0, 40, 40);
		overlayLabel.setVisible(false);
		// Index 0 puts the indicator first in the pane's child order, which Swing paints above the
		// viewport. "overlay" is the constraint read by OverlayScrollPaneLayout.
		mainScrollPane.add(overlayLabel, "overlay", 0);
		overlayLabel.validate();

		mainScrollPane.setViewportView(mainTable);
		headerScrollPane.setViewportView(allDayTable);
		mainScrollPane.getVerticalScrollBar().addAdjustmentListener(
			new ScrollSyncListener(this));
		mainScrollPane.getHorizontalScrollBar().addAdjustmentListener(
			new ScrollResetListener(this));

		leftTimeGrid= new DayPlannerPanel3(65, 32, false, false);
		rightTimeGrid= new DayPlannerPanel3(65, 32, false, false);
		rowHeaderGrid = new DayPlannerPanel3(65, 32, true, false);
		leftTimeGrid.addMouseListener(this);
		rightTimeGrid.addMouseListener(this);
		rowHeaderGrid.addMouseListener(this);
		leftTimeGrid.addMouseMotionListener(this);
		rightTimeGrid.addMouseMotionListener(this);
		headerLabel= new LocalizedLabel(true, "Resources/DayPlanner/LocaleInfo", "Time");
		secondaryHeaderLabel =
			new LocalizedLabel(true, "Resources/DayPlanner/LocaleInfo", "Time");

		leftHeaderPanel= new LinkPanel();
		leftHeaderPanel.setLayout(new GridLayout(1, 0));
		cornerHeader =
			new TableCornerPanel(mainTable.getTableHeader());
		cornerHeader.setLayout(new GridLayout(1, 0));
		mainScrollPane.setRowHeaderView(leftHeaderPanel);
		headerScrollPane.setRowHeaderView(rowHeaderGrid);
		headerScrollPane.setCorner(
			ScrollPaneConstants.UPPER_LEADING_CORNER,
			cornerHeader);

		// These are static fields shared by every ItemView, so whichever of setModel or
		// createPrintPanel ran last decides them.
		ItemView.viewSettings= settings;
		ItemView.dataService= controller;

		mainTable.applySettings(settings);
		// An empty layout keeps getEventData from returning null once the model is set.
		// updateRowHeight still waits until rowAppointments is filled.
		eventData= new AppointmentLayout(new Calendar[0], new UserInfoData[0], multiUser, this, controller, settings);

		// adjust time grid preferences
		leftTimeGrid.setDisplayState(
			settings.showCurrentTime,
			settings.hourHeightPx,
			settings.lineWidth);
		rightTimeGrid.setDisplayState(
			settings.showCurrentTime,
			settings.hourHeightPx,
			settings.lineWidth);
		rowHeaderGrid.setDisplayState(
			settings.showCurrentTime,
			settings.hourHeightPx,
			settings.lineWidth);
		if ((settings.primaryLabel != null)
			&& (settings.primaryLabel.length() > 0)) {
			headerLabel.setResourceKey(null, null);
			headerLabel.setText(settings.primaryLabel);
		}
		if ((settings.secondaryLabel != null)
			&& (settings.secondaryLabel.length() > 0)) {
			secondaryHeaderLabel.setResourceKey(null, null);
			secondaryHeaderLabel.setText(settings.secondaryLabel);
		}
		mainTable.minutesPerSlot= 60 / settings.rowsPerHour;
		mainTable.slotsPerDay= (mainTable.hoursPerDay - mainTable.startHour) * settings.rowsPerHour;
		rebuildHeaders();
		updateBackground();
		selectDayColumn(1);

		// schedule the refresh timer
		refreshTimer= application.getThreadPool().scheduleTimer(
			new ViewRefresher(this),
			15*1000,
			1000 * 60,
			true,
			false);

	}

	/**
	 * Build a panel of this event view laid out for printing.
	 * 
	 * @param currentDay
	 * 			Dates to print.
	 * @param users
	 * 			List of users to display columns for.
	 * @param pref
	 * 			All the settings.
	 * @param printSize
	 *  		Size user wants to print to.
	 */
	public JComponent createPrintPanel(
		int rangeMode,Calendar[] currentDay, UserInfoData[] users,
		UserPreferences pref,
		int startHour,
		int hoursPerDay,		
		Dimension printSize)
	{
		userIdCode= globalPool.getUserIDCode();
		settings= pref;
		ItemView.viewSettings= settings;
		ItemView.dataService= controller;
		// Stays true for every later layout of this panel; createEventItem passes it to the
		// filter.
		this.forceEdit = true;
		allDayTable.suppressTodayHighlight = true;
		mainTable.startHour = startHour;
		mainTable.hoursPerDay = hoursPerDay;
		mainTable.minutesPerSlot= 60 / pref.rowsPerHour;
		mainTable.slotsPerDay= (hoursPerDay - startHour) * pref.rowsPerHour;

		mainTable.cellItems.clear();
		allDayTable.cellRenderer.refreshStyle();

		mainTable.applySettings(pref);


		eventData = new AppointmentLayout(currentDay, users, multiUser, this, controller, settings);
		eventData.layout();

		selectDayColumn(eventData.columnCalendars.size());
		mainTable.layoutItems(eventData, true);
		DefaultTableModel tm= (DefaultTableModel)mainTable.getModel();
		tm.fireTableDataChanged();
		tm= (DefaultTableModel)allDayTable.getModel();
		tm.fireTableDataChanged();
		// resize the header
		for (int i= 0; i < mainTable.getColumnCount(); i++) {
			DayHeaderCell rl= (DayHeaderCell)mainTable.getColumnModel().getColumn(i).getHeaderRenderer();
			rl.setBorder(null);
			rl.setDisplayMode(0);
			mainTable.setColumnHeader(null, eventData.getCalendar(i), true, i, Color.darkGray, Color.white, 0);
		}
		JComponent jc= mainTable.getTableHeader();
		jc.setFont(new Font("Dialog", 0, 9));
		int headerHeight= jc.getPreferredSize().height;
		// The header and tables are narrowed to leave the time grid's column free.
		jc.setPreferredSize(new Dimension(printSize.width - 64, headerHeight));
		jc.setSize(printSize.width - 64, headerHeight);

		// give header a height
		int allDayHeight= 5;
		// A maxRows of -1 means no all-day rows, and the strip keeps a 5 px height. Otherwise a
		// single row gets a spare one: with maxRows 0 and 14 px renderer rows, 2 rows give 14 + 2
		// * 20 = 54.
		if (eventData.maxRows > -1) {
			// compute height of all day events
			int rows= eventData.maxRows + 1;
			if (rows == 1)
				// leave some space
				rows++;
			allDayHeight =
				14 + rows * (allDayTable.cellRenderer.getFontSize() + 6);
		}
		if (allDayHeight > printSize.height / 2)
			// leave some room for appointments
			allDayHeight= printSize.height / 2;
		allDayTable.setRowHeight(allDayHeight - 2);
		allDayTable.setPreferredSize(new Dimension(printSize.width - 65, allDayHeight));
		allDayTable.setSize(printSize.width - 65, allDayHeight);

		// use what's left in the canvas
		int newRowHeight= (printSize.height - headerHeight - allDayHeight) / mainTable.getRowCount();
		int newTableHeight= newRowHeight * mainTable.getRowCount();
		mainTable.setRowHeight(newRowHeight);
		mainTable.setRowMargin(0);
		mainTable.setPreferredSize(new Dimension(printSize.width - 65, newTableHeight));
		mainTable.setSize(printSize.width - 65, newTableHeight);
		mainTable.sizeColumnsToFit(-1);

		// change appearance of grid
		if (pref.rowsPerHour > 4) {
			leftTimeGrid= new DayPlannerPanel3(60, newRowHeight * 2, false, true);
			leftTimeGrid.setRowsPerHour(pref.rowsPerHour / 2);
		}
		else {
			leftTimeGrid= new DayPlannerPanel3(60, newRowHeight, false, true);
			leftTimeGrid.setRowsPerHour(pref.rowsPerHour);
		}
		leftTimeGrid.setDoubleBuffered(false);
		leftTimeGrid.setDisplayState(settings.showCurrentTime, settings.hourHeightPx, 0);
		leftTimeGrid.setStartTime(startHour, 0);
		leftTimeGrid.setLastHour(hoursPerDay);
		leftTimeGrid.setSize(leftTimeGrid.getPreferredSize());
		mainTable.setDoubleBuffered(false);
		allDayTable.setDoubleBuffered(false);

		JLabel corner= new JLabel();
		corner.setSize(60, allDayHeight+2);
		if (LocaleUtils.getOrientation().isLeftToRight())
			corner.setBorder(new EdgeBorder(false, false, false, true, Color.black));
		JPanel allDay= new JPanel();
		allDay.setDoubleBuffered(false);
		allDay.setLayout(null);
		allDay.add(corner);
		allDay.add(allDayTable);
		allDay.setPreferredSize(new Dimension(printSize.width, allDayHeight+2));
		allDay.setOpaque(true);
		allDay.setBackground(Color.white);
		allDay.setBorder(new LineBorder(Color.black));
		allDay.setSize(allDay.getPreferredSize());
		boolean dayExists= false;
		// The all-day strip is added only when some column has all-day items.
		for (int i= 0; i < eventData.columnCalendars.size(); i++)
			if (eventData.rowPlaced[i].size() > 0)
				dayExists= true;

		// put components in the page canvas
		JPanel panel= new JPanel();
		panel.setDoubleBuffered(false);
		panel.setLayout(null);
		panel.add(leftTimeGrid);
		// Adding mainTable here removes it from its current Swing parent, so this panel's scroll
		// pane loses it. The time grid added above is a new grid built for the page.
		panel.add(mainTable);
		if (dayExists)
			panel.add(allDay);
		panel.add(jc);
		panel.setPreferredSize(new Dimension(printSize.width, printSize.height));
		panel.setOpaque(true);
		panel.setBackground(Color.white);
		panel.setBorder(new LineBorder(Color.black));

		// place the components appropriately
		int leftover= printSize.height-(newTableHeight+allDayHeight+headerHeight+3);
		allDay.setLocation(0, newTableHeight+headerHeight+1+(leftover/2));
		// Left to right puts the time grid at the left edge and the table after it. Right to left
		// puts the grid after the table's width.
		if (LocaleUtils.getOrientation().isLeftToRight()) {
			leftTimeGrid.setLocation(1, headerHeight+1+(leftover/2));
			mainTable.setLocation(61, headerHeight+1+(leftover/2));
			corner.setLocation(1, 0);
			allDayTable.setLocation(61, 1);
			jc.setLocation(60, 1+(leftover/2));
		}
		else {
			leftTimeGrid.setLocation(mainTable.getWidth()+1, headerHeight+1+(leftover/2));
			mainTable.setLocation(1, headerHeight+1+(leftover/2));
			allDayTable.setLocation(1, 1);
			corner.setLocation(allDayTable.getWidth(), 0);
			jc.setLocation(0, 1+(leftover/2));
			}
		panel.applyComponentOrientation(LocaleUtils.getOrientation());

		// Packing the panel into a frame that is never made visible makes it displayable, so it
		// can be laid out and painted off screen. Only the panel is returned.
		JFrame frame= new JFrame();
		frame.getContentPane().add(panel);
		frame.pack();
		return panel;
	}

	/**
	 * Update the scroll pane label with the current group folder.
	 */
	@Override
	void captureImage() {
		GroupFolderData fg= controller.getGroupFolder(controller.getCurrentUser().getUserCode(), true);
		// Multi-user views and read-only folders show no folder label.
		if ((multiUser) || ((fg != null) && (fg.isReadOnly()))) {
			fg= null;
		}
		// When the shown user is not the logged-in user, the label names both that user and the
		// folder.
		if ((controller.getCurrentUser().getUserCode() != userIdCode) && (fg != null)) {
			// delegate's group
			mainScrollPane.setTitle(controller.getCurrentUser().getFullName() + " (" + fg.getDescription() + ")", true);
		} else if ((fg != null) && (! (fg instanceof DefaultGroupFolderData))) {
			// other user's group
			mainScrollPane.setTitle(fg.getDescription(), true);
		} else
		mainScrollPane.setTitle(null, true);
	}

	// callbacks

	public void onUserChanged(UserInfoData newUser) {
		captureImage();
	}



	private void initLayout() {
		contentPanel= new LinkPanel();
		setLayout(new BorderLayout());
		contentPanel.setLayout(new BorderLayout());
		add(contentPanel, BorderLayout.CENTER);
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			controller.handleMouse(e);
		}

	}
	/**
	 * Get the selected item.
	 */
	@Override
	Appointment getItem() {
		if ((mainTable.selectedItem == null)  && (allDayTable.selectedCell == null))
			// not selected
			return null;
		if (mainTable.selectedItem != null)
			// appointment selected in main table
			return mainTable.selectedItem.item;
		// appointment selected in all-day table
		return allDayTable.selectedCell.item;
	}

	/**
	 * Dispatch menu and keyboard actions.
	 */
	@Override
	void handleAction(ActionEvent evt) {
		String cmd= evt.getActionCommand();
		MenuSelectionManager.defaultManager().clearSelectedPath();
		if (cmd == "NewAction") {
			newEventFromSelection(false);
		} else if (cmd == "OpenAction") {
			openSelected();
		} else if (cmd == "DeleteAction") {
			editSelectedEvent();
		} else if (cmd == "NewEventAction") {
			newEventAtSelection();
		} else if (cmd == "NewGroupMeetingAction") {
			// new meeting
			newEventFromSelection(true);
		}
	}
	/**
	 * Create new event for selected day.
	 */
	private void newEventAtSelection() {
		// The column is taken from the all-day table, then the main table, then the first column.
		int col = allDayTable.getSelectedColumn();
		if (col == -1)
			col = mainTable.getSelectedColumn();
		if (col == -1)
			col = 0;
		Calendar d= getColumnDate(col);
		if (d == null)
			// no date for the column, use the selected date
			d = (Calendar) controller.getSelectedDate().clone();
		UserInfoData selUser= eventData.getUser(col);
		if (selUser == null)
			selUser= controller.getCurrentUser();
		controller.createAppointmentView(null, true, false, false, selUser.getUserCode(), d,d,null, null,false);
	}

	/**
	 * Refresh if needed and take the focus.
	 */
	@Override
	public void setActive(boolean b) {
		if (b && needsRefresh) {
			setItem(getItem(), true);
		}
		mainTable.requestFocusInWindow();
	}

	/**
	 * Act on the selected event, if any.
	 */
	private void editSelectedEvent() {
		if ((mainTable.selectedItem == null)
			&& (allDayTable.selectedCell == null))
			// not selected
			return;
		Calendar d;
		Appointment evt;
		if (mainTable.selectedItem != null) {
			d= getColumnDate(mainTable.selectedItem.columnCount);
			evt= mainTable.selectedItem.item;
		} else {
			// an all day event
			d= getColumnDate(allDayTable.selectedCell.columnCount);
			evt= allDayTable.selectedCell.item;
		}
		controller.scheduleAt(evt, d, null);
	}

	/**
	 * Create a new event based on the current selection.
	 * @param meeting True to create a meeting.
	 */
	private void newEventFromSelection(boolean meeting) {
		int columns= mainTable.getSelectedColumnCount();

		int minColumn= mainTable.getColumnModel().getSelectionModel().getMinSelectionIndex();
		int maxColumn= mainTable.getColumnModel().getSelectionModel().getMaxSelectionIndex();
		int rows= mainTable.getSelectedRow();
		int endRows= mainTable.getSelectedRow()+mainTable.getSelectedRowCount();

		// With several columns selected, rows come from the anchor and lead of the row selection.
		// When the anchor is in the last selected column the two are swapped, so the start row
		// belongs to the first column. endRows is then made exclusive.
		if (columns > 1) {
			// calculate appopriate range for more than 1 column selected
			int anchor= mainTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
			rows= mainTable.getSelectionModel().getAnchorSelectionIndex();
			endRows= mainTable.getSelectionModel().getLeadSelectionIndex();
			if (anchor == maxColumn) {
				rows= endRows;
				endRows= mainTable.getSelectionModel().getAnchorSelectionIndex();
			}
			endRows++;
		}
		Calendar startTime;
		Calendar endTime;
		if (columns == 0) {
			// nothing selected: use the first row
			if (mainTable.getColumnCount() == 1) {
				startTime= getColumnDate(0);
				if (startTime == null) {
					// use selected day instead
					startTime= (Calendar) controller.getSelectedDate().clone();
				}
			} else {
				startTime= Calendar.getInstance();
			}
			// With nothing selected, the event starts at the configured first hour and lasts one
			// slot.
			rows= ((settings.firstRow - mainTable.startHour) * settings.rowsPerHour);
			endRows= rows + 1;
		} else {
			startTime= getColumnDate(minColumn);
		}

		// With startHour 8, 4 rows per hour and row 10, the start is 10:30.
		startTime.set(Calendar.HOUR_OF_DAY, mainTable.startHour + (rows / settings.rowsPerHour));
		startTime.set(Calendar.MINUTE, mainTable.minutesPerSlot * (rows % settings.rowsPerHour));
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		if (columns <= 1)
			// set to same as start time
			endTime= (Calendar) startTime.clone();
		else
			// just use the last column
			endTime= getColumnDate(maxColumn);

		endTime.set(Calendar.HOUR_OF_DAY, mainTable.startHour + (endRows / settings.rowsPerHour));
		endTime.set(Calendar.MINUTE, mainTable.minutesPerSlot * (endRows % settings.rowsPerHour));
		endTime.set(Calendar.SECOND, 0);
		endTime.set(Calendar.MILLISECOND, 0);
		UserInfoData selUser= eventData.getUser(minColumn);
		if (selUser == null)
			selUser= controller.getCurrentUser();
		controller.createAppointmentView(null, false, meeting, false, selUser.getUserCode(), startTime, endTime,null, null,false);
	}

	/**
	 * Opens selected event or delegates to default action. 
	 */
	private void openSelected() {
		// Without a selected item, Enter or a double-click creates an event instead. It uses the
		// selected slots when rows are selected, and the selected day otherwise.
		if ((mainTable.selectedItem == null)
			&& (allDayTable.selectedCell == null)) {
			// not selected
			if (mainTable.getSelectedRowCount() > 0)
				// select an appointment slot
				newEventFromSelection(false);
			else
				// select the main display
				newEventAtSelection();
			return;
		}
		Appointment evt;
		boolean task= false;
		Calendar date;
		if (mainTable.selectedItem != null) {
			evt= mainTable.selectedItem.item;
			date= getColumnDate(mainTable.selectedItem.columnCount);
		} else {
			evt= allDayTable.selectedCell.item;
			date= getColumnDate(allDayTable.selectedCell.columnCount);
			if (evt == null) {
				// user clicked on an empty box
				newEventAtSelection();
				return;
			} else {
				task= evt.isAllDay();
			}
		}
		controller.createAppointmentView(evt, task, false, false, controller.getCurrentUser().getUserCode(), date,date, null, null,false);
	}

	/**
	 * Select the given appointment in whichever table shows it.
	 */
	@Override
	boolean isSelected(Appointment e) {
		synchronized (lock) {
			AppointmentLayout theEventData= getEventData();
			// True here means there is nothing more to do. False is returned only when the
			// appointment is in neither table.
			if (busy || (theEventData == null) || (e == null) || (e.getStartDate() == null))
				// no action to take just yet
				return true;
			// These are placeholder dates; both are overwritten from the appointment before use.
			Calendar since=new GregorianCalendar(1970,1,1);	
			Calendar until= new GregorianCalendar(1970,1,1);
			since.setTime(e.getStartDate());
			if (e.getEndDate() != null)
				until.setTime(e.getEndDate());
			else 
				until.setTime(e.getStartDate());
			// compare all day event to screen
			if ((! (e instanceof Appointment)) || spansMultipleDays(e, since, until)) {
				// The current selections are matched by id, while the searches below use equals.
				if ((allDayTable.selectedCell != null) && (allDayTable.selectedCell.item.getId() == e.getId()))
					return true;
				// look for the appointment elsewhere
				for (int i= 0; i < theEventData.rowPlaced.length; i++) {
					for (Iterator i1= theEventData.rowPlaced[i].iterator(); i1.hasNext();) {
						ItemView e1= (ItemView)i1.next();
						if (e1.item.equals(e)) {
							// The match is held as pending while the table changes selection to
							// it.
							allDayTable.pendingCell = e1;
							allDayTable.changeSelection(allDayTable.pendingCell.slotHeight, allDayTable.pendingCell.columnCount, false, false);
							return true;
						}
					}
				}
			}
			if ((mainTable.selectedItem != null) && (mainTable.selectedItem.item.getId() == e.getId()))
				return true;
			// look for the appointment elsewhere
			for (int i= 0; i < theEventData.rowAppointments.length; i++) {
				for (Iterator i1= theEventData.rowAppointments[i].iterator(); i1.hasNext();) {
					ItemView e1= (ItemView)i1.next();
					if (e1.item.equals(e)) {
						mainTable.pendingItem= e1;
						mainTable.changeSelection(mainTable.pendingItem.slotHeight, mainTable.pendingItem.columnCount, false, false);
						// bring it into view
						Rectangle scrollRect= mainTable.getCellRect(e1.slotHeight, 0, true);
						mainTable.scrollRectToVisible(scrollRect);
						return true;
					}
				}
			}
			return false;
		}
	}
	/**
	 * If not showing, refresh later. Otherwise display time for current selection
	 */
	@Override
	public void refreshScreen(RefreshType refreshType) {
		if (refreshType == RefreshType.ADD) // the selected item is now invalid
			clearSelection();
		
		// A hidden panel only marks itself. setActive performs the refresh when the panel is
		// activated.
		if (!this.isShowing())
			needsRefresh= true;
		else
			setItem(getItem(), refreshType != RefreshType.REFRESHCACHE);
	}
	/**
	 * Update the data fed to this panel.
	 * @param refetch If true, then the cache is stale and is loaded again.
	 */
	@Override
	void setItem(Appointment evt, boolean refetch) {
		needsRefresh= false;
		// Busy feedback is shown only for a refetch on the event dispatch thread, and only when
		// the indicator is not already up. getVisibleDates must return at least one date.
		if (refetch && SwingUtilities.isEventDispatchThread() && (!overlayLabel.isVisible())) {
			// indicate we are busy
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Calendar startDate[] = controller.getVisibleDates();
			// True when the first and last visible dates fall in different months.
			boolean multiMonth = (startDate.length > 1) && (startDate[0].get(Calendar.MONTH) != startDate[startDate.length-1].get(Calendar.MONTH));
			if (! (controller.isSlotFree(startDate[0].get(Calendar.YEAR), startDate[0].get(Calendar.MONTH), true, multiMonth)))
				overlayLabel.setVisible(true);
		}

		// Loading always runs in the background, whether or not a refetch was asked for.
		application.getThreadPool().invokeInBackground(new ScheduleLoader(this, evt));
	}

	/**
	 * Get the date attached to a column.
	 */
	Calendar getColumnDate(int column) {
		AppointmentLayout theEventData= getEventData();
		if (theEventData == null)
			return null;
		return theEventData.getCalendar(column);
	}

	/**
	 * Get the tooltip string for a column.
	 */
	String getColumnTooltip(int column) {
		AppointmentLayout theEventData= getEventData();
		if ((theEventData != null) && (column < theEventData.rowPlaced.length)) {
			// A hovered all-day cell takes precedence. Otherwise every all-day item of the column
			// is listed.
			if (allDayTable.hoveredCell == null) {
				if ((theEventData.rowPlaced[column] == null)
					|| theEventData.rowPlaced[column].isEmpty())
					return null;
				StringBuilder ds= new StringBuilder();
				ds.append("<html><font size=-2 color=black>");
				// Entries with a null tooltip are skipped but still count toward the index. After
				// the entry at index 12 the list ends with an ellipsis, so at most 13 entries
				// appear.
				for (int i= 0; i < theEventData.rowPlaced[column].size(); i++) {
					ItemView evt= (ItemView)theEventData.rowPlaced[column].get(i);
					String s= evt.getTooltip(2, settings.timeZoneIndex, false);
					if (s != null) {
						if (i > 0)
							// separate from last line
							ds.append("</font><br><font size=-2 color=black>");
						ds.append(s);
						if (i >= 12) {
							// gone on too long
							ds.append("</font><br><font color=black>...");
							break;
						}
					}
				}
				ds.append("</font></html>");
				return ds.toString();
			} else {
				StringBuilder ds= new StringBuilder();
				ds.append("<html><font color=black>");
				String s= allDayTable.hoveredCell.getTooltip(1, settings.timeZoneIndex, false);
				if (s != null)
					ds.append(s);
				ds.append("</font></html>");
				return ds.toString();
			}
		}
		return null;
	}

	/**
	 * Return true if the event spans multiple days.
	 */
	static boolean spansMultipleDays(Appointment e, Calendar sinceTime, Calendar untilTime) {
		if (e.isAllDay())
			// all day event
			return true;
		boolean spans= (sinceTime.get(Calendar.MONTH) != untilTime.get(Calendar.MONTH)) || (sinceTime.get(Calendar.DAY_OF_MONTH) != untilTime.get(Calendar.DAY_OF_MONTH));
		if (spans) {
			// an end within a day of the start does not count
			Calendar untilShift= (Calendar)untilTime.clone();
			untilShift.add(Calendar.DAY_OF_MONTH, -1);
			if (untilShift.before(sinceTime))
				spans= false;
		}
		return spans;
	}
	/**
	 * Drag the scroll bar.
	 */
		public void mouseDragged(MouseEvent e) {
		if (e.getSource() == mainTable)
			// this is processed by the table itself
			return;
		if (dragStartY == -1)
			return;

		Point event= ((DayPlannerPanel3)e.getSource()).getLocationOnScreen();
		// diff is the press position minus the current pointer position, both in screen
		// coordinates, so the view follows the pointer. Pressing at y 400 and dragging to 430
		// gives -30, which lowers the scroll value by 30.
		int diff = dragStartY - event.y - e.getY();

		// The bar stays marked as adjusting for the whole drag. mouseReleased clears the mark and
		// ends the drag.
		if (!mainScrollPane.getVerticalScrollBar().getValueIsAdjusting()) {
			mainScrollPane.getVerticalScrollBar().setValueIsAdjusting(true);
		}
		mainScrollPane.getVerticalScrollBar().setValue(dragStartScroll + diff);
  }
		
	public void mouseMoved(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
		if (! (e.getSource() instanceof DayPlannerPanel3))
			return;
		// A release that ends a drag does not open the popup. Any other release on a time grid is
		// offered to showPopup.
		if ((dragStartY != -1) && mainScrollPane.getVerticalScrollBar().getValueIsAdjusting()) {
			mainScrollPane.getVerticalScrollBar().setValueIsAdjusting(false);
			dragStartY = -1;
		} else {
			showPopup(e);
		}
	}
	/**
	 * Start of drag.
	 */
	public void mousePressed(MouseEvent e) {
		if (! (e.getSource() instanceof DayPlannerPanel3))
			return;
		if ((! e.isControlDown()) && (e.getSource() != rowHeaderGrid)) {
			// Only a plain press on the left or right time grid starts a drag. Ctrl presses and
			// the all-day row header grid do not. The start is kept in screen coordinates so it
			// stays valid while the grid scrolls.
			dragStartY = ((DayPlannerPanel3)e.getSource()).getLocationOnScreen().y + e.getY();
			dragStartScroll = mainScrollPane.getVerticalScrollBar().getValue();
		}
		// Show popop for time grid
		showPopup(e);
	}
	
	public void mouseClicked(MouseEvent e) {
		if ((e.getSource() != mainTable) && (e.getSource() != allDayTable))
			return;
		if (e.getClickCount() == 2 ) {
			openSelected();
		}
	}


	public void keyPressed(KeyEvent e) {
		// Any key press drops selections left pending by isSelected.
		mainTable.pendingItem= null;
		allDayTable.pendingCell = null;

		int code= e.getKeyCode();
		if (KeyBindings.isDeleteKey(code)) {
			// delete key
			editSelectedEvent();
			e.consume();
		} else if (code == KeyEvent.VK_ENTER) {
			openSelected();
			e.consume();
		} else if (code == KeyEvent.VK_SPACE) {
			controller.reload();
			e.consume();
		}
		// Handle left / right keys
		else if ((e.getModifiers() & KeyEvent.CTRL_MASK) > 0) {
			// Ctrl key down
			if (code == KeyEvent.VK_RIGHT) {
				// Ctrl+Right, and Right at the last column, both call closeDialogs. Ctrl+Left, and
				// Left at the first column, both scroll to today.
				controller.closeDialogs(); 
				e.consume();
			} else if (code == KeyEvent.VK_LEFT) {
				e.consume();
				controller.scrollToToday();
			}
		}
		// scroll if appropriate
		else if (
			(code == KeyEvent.VK_RIGHT)
				&& (mainTable.getSelectedColumn() == (mainTable.getColumnCount() - 1))) {
			controller.closeDialogs(); 
			e.consume();
		} else if (
			(code == KeyEvent.VK_LEFT) && (mainTable.getSelectedColumn() == 0)) {
			controller.scrollToToday();
			e.consume();
		}
		// did the user want to enter text?
		else if ((mainTable.selectedItem == null) && Character.isLetterOrDigit(e.getKeyChar()) && (mainTable.getSelectedRowCount() >= 1)) {
			// jump straight to editor
			int columns= mainTable.getSelectedColumnCount();
			// Typing a letter or digit over an empty slot selection opens an inline editor for a
			// new appointment. The row range follows the same anchor and lead rules as
			// newEventFromSelection.
			int minColumn= mainTable.getColumnModel().getSelectionModel().getMinSelectionIndex();
			int maxColumn= mainTable.getColumnModel().getSelectionModel().getMaxSelectionIndex();
			int rows= mainTable.getSelectedRow();
			int endRows= mainTable.getSelectedRow()+mainTable.getSelectedRowCount();
			if (columns > 1) {
				int anchor= mainTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
				// find best possibility for padded selection
				rows= mainTable.getSelectionModel().getAnchorSelectionIndex();
				endRows= mainTable.getSelectionModel().getLeadSelectionIndex();
				if (anchor == maxColumn) {
					rows= endRows;
					endRows= mainTable.getSelectionModel().getAnchorSelectionIndex();
				}
				endRows++;
			}

			UserInfoData user= controller.getCurrentUser();
			if (multiUser) {
				AppointmentLayout theEventData= getEventData();
			if (theEventData == null)
				return;
				user= theEventData.getUser(minColumn);
			}
			GroupFolderData fg= controller.getGroupFolder(user.getUserCode(), true);
			// A read-only or missing folder aborts in multi-user views. Otherwise the event goes
			// to the logged-in user.
			if ((fg == null) || fg.isReadOnly()) {
				// user selected a read only resource
				if (multiUser)
					return;
				user= controller.getUser(globalPool.getUserIDCode());
			}
			Calendar startTime= getColumnDate(minColumn);
			startTime.set(Calendar.HOUR_OF_DAY, mainTable.startHour
				+ (rows / settings.rowsPerHour));
			startTime.set(Calendar.MINUTE, mainTable.minutesPerSlot
				* (rows % settings.rowsPerHour));
			startTime.set(Calendar.SECOND, 0);
			startTime.set(Calendar.MILLISECOND, 0);
			Calendar endTime= getColumnDate(maxColumn);
			endTime.add(Calendar.HOUR_OF_DAY,endRows / settings.rowsPerHour);
			endTime.add(Calendar.MINUTE,mainTable.minutesPerSlot
				* (endRows % settings.rowsPerHour));
			endTime.set(Calendar.SECOND, 0);
			endTime.set(Calendar.MILLISECOND, 0);

			mainTable.editedItem=
				new ItemView(
					new Appointment(
						0,
						user.getUserCode(),
						0,
						"",
						"",
						0,
						0,
						1,
						settings.defaultCategory,
						0,
						settings.defaultCategory,
						startTime.getTime(),
						endTime.getTime(),
						settings.timeZoneIndex,
						0,
						0,
						0,
						0,
						"",
						"",
						null));

			// slotHeight holds the start row and columnCount the start column. columnIndex holds
			// the last row, which is the table's last row when several columns are selected.
			mainTable.editedItem.slotHeight = rows;
			mainTable.editedItem.columnCount= minColumn;
			if (columns > 1)
				mainTable.editedItem.columnIndex= mainTable.getRowCount() - 1;
			else
				mainTable.editedItem.columnIndex= endRows - 1;
			mainTable.editCellAt(rows, minColumn);
			Component tc= mainTable.getEditorComponent();
			if (tc != null)
				tc.requestFocus();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Return the bounds of the specified screen item for this cell.
	 */
	Rectangle getEventBounds(ItemView e, boolean endTime) {
		// End-time bounds use rowIndex as the column instead of columnCount.
		int i= e.columnCount;
		if (endTime)
			i= e.rowIndex;
		// Bit 8 marks part of a spanning all-day item. Outside column 0, and when start bounds are
		// asked for, it gets an empty rectangle.
		if (((e.repeatCount & 8) > 0) && (! endTime) && (i != 0))
			// part of an all day event, but not the label
			return new Rectangle(1, 1, 0, 0);
			
		Rectangle r= allDayTable.getCellRect(
			e.slotHeight,
			i,
			true);

		// e.width picks the stacked line within the cell. With 14 px renderer rows, line 2 starts
		// 5 + 2 * 20 = 45 px down.
		int dropLine= 5+e.width*(allDayTable.cellRenderer.getFontSize() + 6);
		// A line that would not fit with 8 px to spare gets an empty rectangle.
		if (((dropLine + allDayTable.cellRenderer.getFontSize() + 8)) > r.height)
			// no more room to draw
			return new Rectangle(0,0,0,0);
		r.y += dropLine;
		r.height= allDayTable.cellRenderer.getFontSize() + 6;
		if ((e.repeatCount & 0x20) > 0)
			r.height *= 2;
		r.x++;
		// Bits 4 or 8 make the item span columns. The rectangle grows by each following column
		// that overlaps the item's days, growing leftward in right-to-left layouts. It loses 3 px
		// at the last column.
		if ((e.repeatCount & 0xc) > 0) {
			//  span multiple columns
			int cl = i;
			AppointmentLayout theEventData= getEventData();
			if (theEventData == null)
				return r;
			for (; cl < theEventData.columnCalendars.size(); cl++) {
				if (!e.overlapsDay(theEventData.getCalendar(cl))) {
					// last column of the span
					r.width -= 3;
					return r;
				}
				if (cl > i) {
					Rectangle r1= allDayTable.getCellRect(
						 e.slotHeight, cl, true);
					r.width += r1.width;
					if (! getComponentOrientation().isLeftToRight())
						// right to left: grow toward the left
						r.x -= r1.width;
				}
			}
			return r;
		}
		r.width -= 3;
		return r;
	}
	/**
	 * unselect selected row.
	 */
	void clearSelection() {
		if (mainTable.getSelectedRow() != -1)
			mainTable.clearSelection();
	}

	@Override
	public void onStoreTypeChanged(StoreType oldType) {
	}
	@Override
	void setDate(Calendar c) {
	}

	final ItemView createEventItem(
		Appointment p,
		boolean allDayFlag, Calendar dayStart, Calendar dayEnd,
		Calendar today)
	{
		// compute slots used by appointment
		short startRow= mainTable.timeToRow(today, dayStart,false);
		int endRow= startRow;

		// All-day items and type 2 items occupy only their start row.
		if ((allDayFlag) || (p.getSlotType() == 2)) {
			// leave initial values
		} else {
			if (! dayStart.equals(dayEnd))
				endRow= mainTable.timeToRow(today, dayEnd,true);
			// timeToRow gives a negative row when the time falls outside the shown day. A negative
			// end means no overlap, and a negative start is clamped to row 0.
			if (endRow < 0)
				// does not overlap
				return null;
			if (startRow < 0)
				// appointment begins from the previous day
				startRow= 0;
		}
		// An end before the start runs to the last slot of the day.
		if (endRow < startRow)
			// goes to end
			endRow= mainTable.slotsPerDay-1;
		ItemView e= new ItemView(p);

		e.startTime= dayStart;
		e.endTime= dayEnd;
		// Bit 1 marks a start on an earlier day, and bit 2 marks an end on a later day.
		if (dayStart.get(Calendar.DATE) != today.get(Calendar.DATE))
			// starts on an earlier day
			e.repeatCount |= 1;

		if (dayEnd.get(Calendar.DATE) != today.get(Calendar.DATE))
			// ends on a later day
			e.repeatCount |= 2;

		// see if this should really be displayed
		controller.applyFilter(e, allDayFlag, forceEdit);
		
		// slotHeight holds the start row and columnIndex holds the end row.
		e.slotHeight= startRow;
		e.columnIndex= endRow;
		return e;
	}

}
