/*
 * Shows calendar entries in a grid of day cells, paints each cell's list of item views itself, and
 * lets the user select, edit, drag and drop them. The data source given to the constructor is
 * either a DayPlannerPanel2 or a DayPlannerPanel, and private helpers check its type to get cell
 * dates, tooltips, item lists, item bounds and the lock held while painting. A mouse press first
 * finds the item under the pointer and stores it in pendingCell; the changeSelection call that
 * follows makes it selectedCell and reports it to the controller, and drags, in-place editing and
 * popup menus act on that selected item. During a drag, dragOver records the target cell and an
 * outline rectangle that paintComponent draws in red, and drop either reschedules the entry or
 * asks the controller to show a copy at the new date. paintComponent also records in overflowCells
 * which cells ran out of room, and the tooltip lookup reads that table.
 */
package appointment;

import com.uvc.animation.Animatable;
import com.uvc.animation.AnimationType;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.module.ModuleItemInterface;
import com.uvc.ui.CustomOptionPane;
import com.uvc.ui.CustomToolTip;
import com.uvc.ui.EditorTextArea;
import com.uvc.ui.GuiUtils;
import com.uvc.ui.LimitedLengthDocument;
import com.uvc.ui.image.ImageUtils;
import com.uvc.ui.table.ColumnHeaderRenderer;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import appointment.Appointment;
import common.items.CalendarItemHandler;

/**
 * Acts as its own drag gesture listener, drop target listener and mouse listener, and implements
 * Animatable so a fade can dim its entries.
 */
public final class ScheduleTable extends JTable implements Animatable, Autoscroll, DragGestureListener,
        DropTargetListener, MouseListener, MouseMotionListener {
    /**
     * Copy-or-move (value 3 in DnDConstants), offered to the drag gesture recognizer when
     * initDragSource runs.
     */
    private int dragActions;
    private int autoscrollMargin;
    /**
     * Set by dragOver: true only when the pointer is over the day the dragged entry already starts
     * on in this same table, in which case drop refuses; false otherwise.
     */
    private boolean dropAllowed;
    /**
     * Outline from the previous dragOver step, kept so its area can be repainted away.
     */
    private Rectangle previousDropRect;
    /**
     * Outline of the current drop cell, inset from the cell rectangle; zero width means no outline
     * is drawn.
     */
    private Rectangle dropRect;
    /**
     * Last accepted drop cell, -1 when none; reset by clearDropHighlight.
     */
    private int dropRow;
    private int dropColumn;
    /**
     * Row that dragOver compares against to decide whether the outline must move; -1 means outside
     * the grid or a rejected position.
     */
    private int hoverRow;
    /**
     * Returned as is from getSelectionBackground; updateUI sets it, and JTable's constructor
     * already calls updateUI.
     */
    private Color selectionBackground;
    /**
     * Stamps renderer components onto the table in paintComponent; init adds it as a child.
     */
    private CellRendererPane rendererPane;
    /**
     * Entry under the pointer, found by mouseMoved.
     */
    ItemView hoveredCell;
    /**
     * Entry hit by the latest press or popup trigger; changeSelection adopts it and then sets this
     * back to null.
     */
    ItemView pendingCell;
    /**
     * Currently selected entry: its title fills the editor, and drags and popups act on it.
     */
    ItemView selectedCell;
    JTextArea editorArea;
    CalendarCellRenderer cellRenderer;
    /**
     * When true, paintComponent skips the gradient that marks today's cell.
     */
    boolean suppressTodayHighlight;
    CalendarView2 controller;
    private AbstractApplication application;
    private Object dataSource;
    private SimpleDateFormat dayOfWeekFormat;
    private DateFormat dayOfWeekLongFormat;
    /**
     * Opacity for entries not in highlightedCells; 1 means no fade.
     */
    private float fadeAlpha;
    /**
     * Gate for setAlpha, which ignores new values until startFade or a faded paint sets this.
     */
    private boolean alphaApplied;
    /**
     * Entries drawn at full opacity even while a fade is running.
     */
    ArrayList highlightedCells;
    boolean fullRebuild;
    AppointmentLayout previousLayout;
    boolean paintDisabled;
    /**
     * Flags rebuilt on every paint, true where at least one entry had no room and the ellipsis
     * marker was drawn; null before the first paint.
     */
    public boolean[][] overflowCells;
    /**
     * Last adjusting selection events for columns and rows, kept so a repaint can be skipped when
     * the final event covers the same index range.
     */
    private ListSelectionEvent columnSelectionEvent;
    private ListSelectionEvent rowSelectionEvent;
    private boolean fading;

    /**
     * Fields are assigned here before init runs because init reads them: initDragSource uses
     * dragActions, and the renderer choice depends on dataSource.
     */
    public ScheduleTable(CalendarView2 controller, AbstractApplication app, Object dataSource) {
        dragActions = 3;
        autoscrollMargin = 12;
        dropAllowed = true;
        previousDropRect = new Rectangle();
        dropRect = new Rectangle();
        dropRow = -1;
        hoverRow = -1;
        rendererPane = new CellRendererPane();
        // Short and full weekday name formats for the column headers; updateUI rebuilds them.
        dayOfWeekFormat = new SimpleDateFormat("EEE");
        dayOfWeekLongFormat = new SimpleDateFormat("EEEEEEE");
        fadeAlpha = 1.0f;
        alphaApplied = false;
        highlightedCells = new ArrayList();
        paintDisabled = false;
        overflowCells = (boolean[][]) null;
        fading = false;
        this.controller = controller;
        application = app;
        this.dataSource = dataSource;
        init();
    }

    private void init() {
        initDragSource();
        // The renderer pane must be a child of the table so paintComponent can paint renderer
        // components through it.
        add(rendererPane);
        addMouseMotionListener(this);
        addMouseListener(this);
        cellRenderer = new CalendarCellRenderer(dataSource instanceof DayPlannerPanel2 ? 2 : 1);
        setDefaultRenderer(Object.class, cellRenderer);
        editorArea = new EditorTextArea();
        editorArea.setBorder(new EtchedBorder());
        editorArea.setLineWrap(true);
        editorArea.setWrapStyleWord(true);
        // The editor's document caps typed titles at 100 characters.
        editorArea.setDocument(new LimitedLengthDocument(100, false));
        editorArea.addKeyListener(new EditorKeyAdapter2(this));
        setCellSelectionEnabled(true);
        // Editing still goes through a DefaultCellEditor, which clearSelection relies on when it
        // casts; prepareEditor returns editorArea in place of the combo box.
        setDefaultEditor(Object.class, new DefaultCellEditor(new JComboBox()));
        // Columns are not taken from the model; resetModel builds them.
        setAutoCreateColumnsFromModel(false);
    }

    /**
     * JTable installs its header in an enclosing scroll pane only for a DayPlannerPanel2 source;
     * for any other source both methods do nothing.
     */
    protected void configureEnclosingScrollPane() {
        if (dataSource instanceof DayPlannerPanel2)
            super.configureEnclosingScrollPane();
    }

    protected void unconfigureEnclosingScrollPane() {
        if (dataSource instanceof DayPlannerPanel2)
            super.unconfigureEnclosingScrollPane();
    }

    public JToolTip createToolTip() {
        CustomToolTip toolTip = new CustomToolTip();
        toolTip.setComponent(this);
        return toolTip;
    }

    /**
     * Replaces the model and the columns together, which is needed whenever the grid size changes
     * because automatic column creation is off. Each column starts 125 pixels wide, can shrink to
     * 5, uses its index as identifier and gets its own header renderer, so updateHeader can label
     * each day separately.
     */
    void resetModel(int rowCount, int columnCount) {
        EntryTableModel eventTableModel = new EntryTableModel(this, rowCount, columnCount);
        setModel(eventTableModel);

        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        for (int i = 0; i < eventTableModel.getColumnCount(); i++) {
            TableColumn tableColumn = new TableColumn(i, 125);
            tableColumn.setMinWidth(5);
            tableColumn.setPreferredWidth(125);
            tableColumn.setIdentifier(i);

            ColumnHeaderRenderer headerRenderer = new ColumnHeaderRenderer();
            headerRenderer.applyComponentOrientation(getComponentOrientation());
            tableColumn.setHeaderRenderer(headerRenderer);

            columnModel.addColumn(tableColumn);
        }

        // Column selection follows the row selection mode and has no margin, so adjacent day cells
        // touch.
        columnModel.setColumnSelectionAllowed(true);
        columnModel.getSelectionModel().setSelectionMode(getSelectionModel().getSelectionMode());
        columnModel.setColumnMargin(0);
        setColumnModel(columnModel);
    }

    /**
     * Labels one column header with the full and short weekday of calendar and sets its two
     * colours; a null calendar leaves the header unchanged. The cast relies on the renderer that
     * resetModel installs.
     */
    void updateHeader(Calendar calendar, int columnIndex, Color bgColor, Color fromColor) {
        if (calendar == null) {
            return;
        }
        ColumnHeaderRenderer headerRenderer = (ColumnHeaderRenderer) getColumnModel()
                .getColumn(columnIndex).getHeaderRenderer();
        headerRenderer.setLabels(dayOfWeekLongFormat.format(calendar.getTime()),
                dayOfWeekFormat.format(calendar.getTime()));
        headerRenderer.setBackgroundColor(bgColor);
        headerRenderer.setGradientColor(fromColor);
    }

    /**
     * When no entry is hovered and a paint has already filled overflowCells, only cells that show
     * the ellipsis marker get a tooltip. Otherwise the data source supplies it, by row and column
     * for a DayPlannerPanel2 and by column alone for a DayPlannerPanel.
     */
    private String getCellTooltip(int row, int col) {
        if (hoveredCell == null && overflowCells != null) {
            if (overflowCells[row][col] == false) {
                return null;
            }
        }
        if (dataSource instanceof DayPlannerPanel2)
            return ((DayPlannerPanel2) dataSource).getToolTipText(row, col);
        else
            return ((DayPlannerPanel) dataSource).getColumnTooltip(col);
    }

    private Calendar getCellDate(int row, int col) {
        if (dataSource instanceof DayPlannerPanel2)
            return ((DayPlannerPanel2) dataSource).getDateAt(row, col);
        else
            return ((DayPlannerPanel) dataSource).getColumnDate(col);
    }

    /**
     * Extra allowance that paintComponent adds when it decides whether an entry may expand to
     * double height.
     */
    private int getEventRowLimit() {
        if (dataSource instanceof DayPlannerPanel2)
            return 20;
        else
            return 5;
    }

    private Rectangle getCellBounds(ItemView cell, boolean flag) {
        if (dataSource instanceof DayPlannerPanel2)
            return ((DayPlannerPanel2) dataSource).getItemBounds(cell, flag);
        else
            return ((DayPlannerPanel) dataSource).getEventBounds(cell, flag);
    }

    /**
     * A DayPlannerPanel has item lists only for row 0. Other rows return null, which ends that
     * row's loop in paintComponent and gives no hover hits in mouseMoved.
     */
    private ArrayList[] getCellLists(int rowIndex) {
        if (dataSource instanceof DayPlannerPanel2)
            return ((DayPlannerPanel2) dataSource).getCellItems(rowIndex);
        else if (rowIndex == 0)
            return ((DayPlannerPanel) dataSource).getEventLists();
        else
            return null;
    }

    /**
     * Returns the data source's lock object, which paintComponent holds while it walks the item
     * lists.
     */
    private Object getDataSource() {
        if (dataSource instanceof DayPlannerPanel2)
            return ((DayPlannerPanel2) dataSource).lock;
        else
            return ((DayPlannerPanel) dataSource).lock;
    }

    // Always uses the basic table UI, whatever UI is requested
    public void setUI(TableUI ui) {
        super.setUI(new BasicTableUI());
    }

    public void updateUI() {
        selectionBackground = null;
        super.updateUI();
        setShowGrid(true);
        if (GuiUtils.isCustomTheme()) {
            selectionBackground = new Color(112, 154, 209);
        } else {
            // JTable's own value, as installed by the UI during super.updateUI.
            selectionBackground = super.getSelectionBackground();
        }
        // editorArea is still null when JTable's constructor calls updateUI, because init has not
        // yet created it.
        if (editorArea != null) {
            SwingUtilities.updateComponentTreeUI(editorArea);
        }
        // Recreated so the weekday names follow the current default locale.
        dayOfWeekFormat = new SimpleDateFormat("EEE");
        dayOfWeekLongFormat = new SimpleDateFormat("EEEEEEE");
    }

    public void applyComponentOrientation(ComponentOrientation co) {
        super.applyComponentOrientation(co);
        if (editorArea != null) {
            editorArea.applyComponentOrientation(co);
        }
    }

    public String getToolTipText(MouseEvent me) {
        Point p = me.getPoint();
        int rowIndex = rowAtPoint(p);
        int columnIndex = columnAtPoint(p);
        if (rowIndex != -1 && columnIndex != -1) {
            return getCellTooltip(rowIndex, columnIndex);
        } else {
            return null;
        }
    }

    /**
     * The renderer gets the cell's date before JTable configures it for that cell.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        cellRenderer.setDisplayDate(getCellDate(row, column));
        return super.prepareRenderer(renderer, row, column);
    }

    /**
     * An edit proceeds only for a selected entry: the text area is filled with its title and
     * returned in place of the combo box editor's component. With no entry selected, null is
     * returned.
     */
    public Component prepareEditor(TableCellEditor editor, int row, int col) {
        if (selectedCell == null) {
            return null;
        } else {
            editorArea.setText(selectedCell.item.getTitle());
            repaint();
            return editorArea;
        }
    }

    private void initDragSource() {
        DragSource dragSource = DragSource.getDefaultDragSource();
        // dragActions offers copy and move; the value 4 is then removed from whatever source
        // actions the recognizer ended up with.
        DragGestureRecognizer dragRecognizer = dragSource
                .createDefaultDragGestureRecognizer(this, dragActions, this);
        if (dragRecognizer != null)
            dragRecognizer.setSourceActions(dragRecognizer.getSourceActions() & ~4);
        // Registers the table as its own drop target, so dragEnter, dragOver, dragExit and drop
        // all arrive here.
        new DropTarget(this, this);
    }

    public void removeEditor() {
        super.removeEditor();
        repaint();
    }

    public void processMouseEvent(MouseEvent me) {
        // 501 is MouseEvent.MOUSE_PRESSED. The entry under the pointer is found and stored before
        // JTable handles the press, because the selection handling that follows calls
        // changeSelection, which reads pendingCell.
        if (me.getID() == 501) {
            mouseMoved(me);
            pendingCell = hoveredCell;
        }
        super.processMouseEvent(me);
    }

    /**
     * Repaints only if an entry was selected.
     */
    public void clearSelection() {
        if (selectedCell != null) {
            selectedCell = null;
            refresh();
        }
        // The edit is cancelled, not stopped; the cast works because init installed a
        // DefaultCellEditor.
        if (isEditing())
            ((DefaultCellEditor) getCellEditor()).cancelCellEditing();
        super.clearSelection();
    }

    /**
     * Replaces JTable's handling with a full repaint. An adjusting event is remembered, and when
     * the final event repeats its first and last index the repaint is skipped. Example: adjusting
     * 2..4 repaints, a final 2..4 returns early, and a final 1..4 repaints again.
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (columnSelectionEvent != null && columnSelectionEvent.getFirstIndex() == e.getFirstIndex()
                    && columnSelectionEvent.getLastIndex() == e.getLastIndex()) {
                columnSelectionEvent = null;
                return;
            }
            columnSelectionEvent = null;
        } else {
            columnSelectionEvent = e;
        }
        refresh();
    }

    /**
     * Applies the same de-duplication to row selection as columnSelectionChanged does for columns.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (rowSelectionEvent != null && rowSelectionEvent.getFirstIndex() == e.getFirstIndex()
                    && rowSelectionEvent.getLastIndex() == e.getLastIndex()) {
                rowSelectionEvent = null;
                return;
            }
            rowSelectionEvent = null;
        } else {
            rowSelectionEvent = e;
        }
        // Whenever a table row is selected, the DayPlannerPanel's own selection is cleared.
        if (getSelectedRow() != -1 && (dataSource instanceof DayPlannerPanel)) {
            ((DayPlannerPanel) dataSource).clearSelection();
        }

        refresh();
    }

    void refresh() {
        repaint();
    }

    /**
     * On the custom theme, white text goes with the fixed blue background chosen in updateUI.
     */
    public Color getSelectionForeground() {
        if (GuiUtils.isCustomTheme() && getSelectionBackground() != null) {
            return Color.white;
        } else {
            return super.getSelectionForeground();
        }
    }

    public Color getSelectionBackground() {
        return selectionBackground;
    }

    /**
     * A toggle click on an already selected cell is ignored, and so is an extending click while an
     * entry is selected. Otherwise pendingCell decides what happens. If an entry is pending, its
     * home cell is selected and it becomes selectedCell. If nothing is pending, entry selection is
     * cleared and JTable selects the cell in the normal way.
     */
    public void changeSelection(int rowIndex, int columnIndex, boolean flag, boolean flag1) {
        if (flag && !flag1 && isCellSelected(rowIndex, columnIndex) || flag1 && selectedCell != null) {
            return;
        }

        if (pendingCell != null) {
            // A pending entry with a positive scrollOffset passes that offset to the other entries
            // in its list that pass the comparison below and still sit at offset 0. It then drops
            // to offset 0 itself, and paintComponent draws offset 0 last, on top.
            if (pendingCell.scrollOffset > 0) {

                ArrayList events[] = getCellLists(rowIndex);
                if (events != null) {
                    ArrayList items = events[columnIndex];

                    for (Iterator iterator = items.iterator(); iterator.hasNext();) {

                        ItemView ce = (ItemView) iterator.next();
                        if (ce.slotHeight <= pendingCell.columnIndex && ce.columnIndex >= pendingCell.slotHeight
                                && ce.scrollOffset == 0) {
                            ce.scrollOffset = pendingCell.scrollOffset;
                        }
                    }
                }
                pendingCell.scrollOffset = 0;
            }

            selectedCell = pendingCell;
            pendingCell = null;

            // Autoscroll is off while the entry's home cell is selected, using slotHeight as the
            // row and columnCount as the column, as elsewhere.
            setAutoscrolls(false);
            int oldSelectedRow = getSelectedRow();
            super.changeSelection(selectedCell.slotHeight, selectedCell.columnCount, false, false);

            // When the row is the same as before, a repaint is requested here so the new entry
            // highlight shows.
            if (selectedCell.slotHeight == oldSelectedRow) {
                refresh();
            }
            // The controller gets the selected entry and its start time; the nulls in the other
            // branch tell it nothing is selected.
            controller.moveAppointment(selectedCell.startTime, selectedCell.item, false);

        } else {
            ItemView oldSelectedCell = selectedCell;
            selectedCell = null;
            controller.moveAppointment(null, null, false);
            setAutoscrolls(true);
            super.changeSelection(rowIndex, columnIndex, flag, flag1);

            if (oldSelectedCell != null)
                refresh();
        }
    }

    /**
     * Renders the entry as selected at its full bounds and turns it into a half-transparent image
     * over the selection background for the drag. It first sets bit 0x40 on repeatCount, which the
     * mask in paintComponent clears on the next paint of the entry. Returns null when there is no
     * entry.
     */
    private BufferedImage createDragImage(String s, ItemView cell) {

        if (cell != null) {
            int rowIndex = getSelectedRow();
            int cellIndex = getSelectedColumn();
            cell.repeatCount |= 0x40;
            JComponent component = (JComponent) cellRenderer.getTableCellRendererComponent(this,
                    cell, true, false, rowIndex, cellIndex);

            Rectangle rect = getCellBounds(cell, true);
            component.setSize(rect.width, rect.height);

            return ImageUtils.createImage(component, getSelectionBackground(), 0.5F);
        } else {
            return null;
        }
    }

    /**
     * Starts a drag only for a selected entry while no edit is in progress. An entry that is not
     * an Appointment needs a CalendarItemHandler among the module handlers for its kind (group 2
     * below kind 5, group 5 otherwise). Read-only entries never start a drag.
     */
    public void dragGestureRecognized(DragGestureEvent event) {
        Point point = event.getDragOrigin();

        ItemView cell = selectedCell;
        if (cell != null && !isEditing()) {
            if (!(cell.item instanceof Appointment)) {
                boolean containsHandler = false;

                ModuleItemInterface handlers[];

                if (cell.item.kind < 5)
                    handlers = application.getModuleItemHandlers(2);
                else
                    handlers = application.getModuleItemHandlers(5);

                for (int i = 0; i < handlers.length; i++) {
                    if (handlers[i] instanceof CalendarItemHandler) {
                        containsHandler = true;
                        break;
                    }
                }

                if (!containsHandler)
                    return;
            }

            if (cell.item.isReadOnly())
                return;

            BufferedImage image = createDragImage(cell.item.getTitle(), cell);

            // The DragItem carries the entry, the controller and this table; dragOver and drop
            // later compare its source field with this table.
            DragItem dragItem = new DragItem(application, cell, controller, this);

            // The drag image is shown over the glass pane parent found for this table.
            dragItem.startDrag(event, this, image, point, null, application.getDesktopExtensions()
                    .getGlassPaneParent(this));
            return;
        } else {
            return;
        }
    }

    /**
     * Grows the area by one pixel on each side so the outline's edge pixels are repainted too.
     */
    public void repaintRect(Rectangle rect) {
        Rectangle bounds = rect.getBounds();
        bounds.grow(1, 1);
        repaint(bounds);
    }

    /**
     * Drags that are not a DragItem are accepted only when they offer a file list, which drop
     * passes to the import dialog; everything else is rejected and gets no outline.
     */
    public void dragOver(DropTargetDragEvent event) {
        Point point = event.getLocation();

        int rowIndex = rowAtPoint(point);
        int colIndex = columnAtPoint(point);

        if (!(application.getDragObject() instanceof DragItem)) {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                event.acceptDrag(event.getDropAction());
            else
                event.rejectDrag();
            return;
        }

        DragItem dragData = (DragItem) application.getDragObject();
        Calendar date = getCellDate(rowIndex, colIndex);
        // Dragging an entry onto the day it already starts on, in this same table, is rejected
        // with the no-drop cursor. rowIndex becomes -1 so no outline is drawn, and the flag makes
        // drop refuse it.
        dropAllowed = false;
        if (dragData.source == this && Utils.isSameDay(dragData.item.startTime, date)) {
            event.rejectDrag();
            dragData.setCursor(DragSource.DefaultCopyNoDrop);
            dropAllowed = true;
            rowIndex = -1;
        } else {
            event.acceptDrag(event.getDropAction());
            // A copy shows the copy cursor; any other action shows the move cursor.
            dragData.setCursor(event.getDropAction() != DnDConstants.ACTION_COPY ? DragSource.DefaultMoveDrop
                    : DragSource.DefaultCopyDrop);
        }
        // The outline moves only when the row or column differs from last time. The old rectangle
        // is repainted away, and for an accepted cell a new one is set 1 pixel in from the top and
        // left and 2 from the bottom and right. Example: a cell at (100, 40, 125, 60) gives an
        // outline at (101, 41, 122, 57), which paint draws 121 by 56.
        if (hoverRow != rowIndex || dropColumn != colIndex) {
            hoverRow = rowIndex;
            previousDropRect.setRect(dropRect);
            dropRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
            repaintRect(previousDropRect.getBounds());
            if (rowIndex != -1) {

                dropRect.setRect(getCellRect(rowIndex, colIndex, true));
                dropRect.x++;
                dropRect.y++;
                dropRect.width -= 3;
                dropRect.height -= 3;
                repaintRect(dropRect.getBounds());
            }
        }
        // The drop cell is recorded only for accepted positions; a rejected position leaves it at
        // -1.
        if (dropRow != rowIndex || dropColumn != colIndex) {
            clearDropHighlight();
            if (rowIndex != -1) {
                dropRow = rowIndex;
                dropColumn = colIndex;
            }
        }
    }

    private void clearDropHighlight() {
        if (dropRow != -1) {
            dropRow = -1;
            dropColumn = -1;
        }
    }

    /**
     * Repaints the outline area before zeroing it, because paint no longer draws an outline of
     * zero width.
     */
    private void clearDropRect() {
        if (dropRect.getWidth() != 0.0D) {
            repaintRect(dropRect.getBounds());
            dropRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Paints the grid through JTable, then draws every cell's entries itself while holding the
     * data source's lock, so code that takes the same lock cannot change the lists in the middle
     * of the walk. It also marks today's cell, draws ellipsis markers for entries without room,
     * and finally draws the red drop outline.
     */
    public void paintComponent(Graphics g) {
        cellRenderer.setFocusedEntry(selectedCell);
        super.paintComponent(g);

        // With painting disabled, only JTable's own cells are drawn, and overflowCells keeps the
        // flags from the previous paint.
        if (paintDisabled)
            return;

        Graphics2D g2 = (Graphics2D) g;

        Calendar today = Calendar.getInstance();
        Rectangle boundingRect = g.getClipBounds();

        // Reallocated on every paint, so tooltips follow the latest layout.
        overflowCells = new boolean[getRowCount()][getColumnCount()];

        synchronized (getDataSource()) {
            for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
                for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
                    if (!suppressTodayHighlight) {
                        Calendar day = getCellDate(rowIndex, columnIndex);

                        // Today is marked only when more than one column is shown. The gradient
                        // runs from transparent white a third of the way down to orange at one and
                        // a half cell heights, so within the cell it only partly reaches orange.
                        if (getColumnCount() > 1 && Utils.isSameDay(today, day)) {
                            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);

                            if (cellRect.intersects(boundingRect)) {
                                GradientPaint paint = new GradientPaint(0, cellRect.y + cellRect.height / 3,
                                        new Color(255, 255, 255, 0),
                                        0, (int) (cellRect.y + cellRect.height * 1.5f), Color.orange);

                                g2.setPaint(paint);
                                g2.fillRect(cellRect.x, cellRect.y, cellRect.width - 1, cellRect.height - 1);

                            }
                        }
                    }

                    ArrayList[] events = getCellLists(rowIndex);
                    if (events == null) {
                        // getCellLists depends only on the row, so a null result skips all
                        // remaining columns of this row.
                        break;
                    }

                    // Entries are painted from the highest scrollOffset down to 0, so those at
                    // offset 0 are drawn last and end up on top.
                    int maxScrollOffset = 0;

                    if (events[columnIndex] == null) {
                        continue;
                    }
                    for (Iterator iterator = events[columnIndex].iterator(); iterator.hasNext();) {
                        ItemView ce = (ItemView) iterator.next();
                        if (ce.scrollOffset > maxScrollOffset) {
                            maxScrollOffset = ce.scrollOffset;
                        }
                    }
                    // Counts entries in this column already expanded to double height, including
                    // ones outside the clip, so the space check below includes the extra height
                    // they use.
                    int duration = 0;

                    for (int currentRow = maxScrollOffset; currentRow >= 0; currentRow--) {
                        for (Iterator iterator1 = events[columnIndex].iterator(); iterator1.hasNext();) {

                            ItemView cell = (ItemView) iterator1.next();
                            if (cell.scrollOffset == currentRow) {
                                Rectangle cellRect = getCellBounds(cell, false);

                                if (cellRect.x == 0 && cellRect.y == 0) {
                                    // Entry has no room in the cell: draw an ellipsis marker instead
                                    overflowCells[rowIndex][columnIndex] = true;
                                    // The marker sits in the bottom-left corner of the entry's
                                    // home cell: a gray 20 by 7 box filled white, with three dots.
                                    Rectangle rect = getCellRect(cell.slotHeight, cell.columnCount, true);

                                    g.setColor(Color.gray);
                                    g.drawRect(rect.x + 2, rect.y + rect.height - 10, 20, 7);
                                    g.setColor(Color.white);
                                    g.fillRect(rect.x + 3, rect.y + rect.height - 9, 19, 6);
                                    g.setColor(getForeground());
                                    g.drawString("...", rect.x + 6, rect.y + rect.height - 5);

                                } else if (cellRect.width != 0 || cellRect.height != 0) {
                                    // Entries outside the clip are not painted, but an expanded
                                    // one still adds to duration.
                                    if (!cellRect.intersects(boundingRect)) {
                                        if ((cell.repeatCount & 0x20) > 0)
                                            duration++;
                                    } else {
                                        boolean selected = false;
                                        // An entry is drawn as selected when it has the selected
                                        // entry's folder id and is either non-repeating or matches
                                        // the selected occurrence.
                                        if (selectedCell != null && cell.item.getFolderId() == selectedCell.item.getFolderId()) {
                                            if (cell.item.repeatType == 0 || cell.matches(selectedCell))
                                                selected = true;
                                        }

                                        // 0x20 marks an entry expanded to double height; undo it before re-measuring
                                        if ((cell.repeatCount & 0x20) > 0) {
                                            cellRect.height /= 2;

                                            for (Iterator iterator2 = events[columnIndex].iterator(); iterator2.hasNext();) {
                                                ItemView ce = (ItemView) iterator2.next();
                                                if (ce.width > cell.width)
                                                    ce.width--;
                                            }

                                        }

                                        // Clears bits 0x20 and 0x40 together, so neither the
                                        // expansion flag nor the drag-image bit carries into the
                                        // measurement below.
                                        cell.repeatCount &= 0xffffff9f;

                                        cellRenderer.setDisplayDate(getCellDate(cell.slotHeight, columnIndex));
                                        Component component1 = cellRenderer.getTableCellRendererComponent(this, cell,
                                                selected, false, cell.slotHeight, columnIndex);

                                        // An entry expands to double height only when bits 0x4 and
                                        // 0x8 are clear, its preferred width exceeds the slot by
                                        // more than 5, and the column still has room. Example: row
                                        // height 100, limit 5, 3 entries, duration 0 and slot
                                        // height 16 give 5 + 5 + 4 * 16 = 74, which is under 100,
                                        // so the entry expands to height 32.
                                        if ((cell.repeatCount & 0xc) == 0
                                                && component1.getPreferredSize().getWidth() > cellRect.width + 5
                                                && 5 + getEventRowLimit()
                                                        + (events[columnIndex].size() + duration + 1)
                                                        * cellRect.height < getRowHeight(rowIndex)) {

                                            // The renderer is asked again at the new bounds, and
                                            // entries with a larger width value go up by one, the
                                            // reverse of the undo step above.
                                            cell.repeatCount |= 0x20;
                                            cellRect.height *= 2;
                                            duration++;
                                            component1.setBounds(cellRect.x, cellRect.y, cellRect.width,
                                                    cellRect.height);
                                            component1 = cellRenderer.getTableCellRendererComponent(this, cell, selected,
                                                    false, cell.slotHeight, columnIndex);

                                            for (Iterator iterator3 = events[columnIndex].iterator(); iterator3.hasNext();) {

                                                ItemView ce = (ItemView) iterator3.next();
                                                if (ce.width > cell.width)
                                                    ce.width++;
                                            }
                                        }
                                        Composite previousComposite = g2.getComposite();
                                        // Entries not in highlightedCells are drawn with
                                        // source-over blending at fadeAlpha, which also sets
                                        // alphaApplied so later setAlpha calls take effect; the
                                        // previous composite is restored afterwards.
                                        if (fadeAlpha != 1.0F && !highlightedCells.contains(cell)) {
                                            AlphaComposite arcomposite = AlphaComposite.getInstance(3, fadeAlpha);
                                            g2.setComposite(arcomposite);
                                            alphaApplied = true;
                                        }
                                        rendererPane.paintComponent(g, component1, this, cellRect.x, cellRect.y,
                                                cellRect.width, cellRect.height, 1 == 1);

                                        if (fadeAlpha != 1.0F)
                                            g2.setComposite(previousComposite);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // The drop outline is drawn last, over the entries.
        if (dropRect.getWidth() != 0.0D) {
            g.setColor(Color.red);
            ((Graphics2D) g).drawRect((int) dropRect.getX(), (int) dropRect.getY(),
                    (int) dropRect.getWidth() - 1, (int) dropRect.getHeight() - 1);
        }
    }

    /**
     * Goes through dragOver so the cursor, acceptance and outline update the same way.
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
        dragOver(dtde);
    }

    /**
     * Goes through dragOver for the same reason.
     */
    public void dragEnter(DropTargetDragEvent event) {
        dragOver(event);
    }

    /**
     * Removes the outline and the drop cell when the drag leaves the table.
     */
    public void dragExit(DropTargetEvent event) {
        clearDropRect();
        clearDropHighlight();
    }

    /**
     * Handles three cases. A file list opens the import dialog, a local DragItem is moved or
     * copied to the cell under the pointer, and anything else is rejected. Any exception is logged
     * and the drop is rejected.
     */
    public void drop(DropTargetDropEvent event) {
        clearDropHighlight();
        clearDropRect();

        try {
            Transferable transferable = event.getTransferable();
            if (!transferable.isDataFlavorSupported(DragItem.DRAG_ITEM_FLAVOR)) {
                if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    java.awt.Frame parent = CustomOptionPane.getFrameForComponent(this);

                    // The dialog is shown before the files are read. If reading fails, the drop is
                    // still reported complete and the dialog gets no selected files.
                    CalendarImportDialog dialog = new CalendarImportDialog(parent, false, application, controller);
                    dialog.setVisible(true);

                    List fileList = null;

                    try {
                        event.acceptDrop(event.getDropAction());
                        fileList = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                    } catch (Throwable throwable2) {
                        UVCLogger.log(throwable2, null, true);
                    }

                    event.getDropTargetContext().dropComplete(true);
                    if (fileList != null) {
                        File files[] = new File[fileList.size()];
                        fileList.toArray(files);
                        dialog.setSelectedFiles(files);

                    }
                    return;
                } else {
                    GuiUtils.rejectDrop(event);
                    return;
                }
            }

            // A DragItem transfer from another JVM is refused.
            if (!event.isLocalTransfer()) {
                GuiUtils.rejectDrop(event);
                return;
            }

            DragItem dragItem = (DragItem) transferable.getTransferData(DragItem.DRAG_ITEM_FLAVOR);
            Point point = event.getLocation();
            int rowIndex = rowAtPoint(point);
            int colIndex = columnAtPoint(point);

            // The drop is rejected when no cell is under the pointer or when dragOver flagged the
            // same-day case.
            if (rowIndex == -1 || dropAllowed) {
                GuiUtils.rejectDrop(event);
                return;
            }

            Calendar targetDate = getCellDate(rowIndex, colIndex);

            // startDate is midnight of the entry's original day; endDate starts as a copy of the
            // original start time and becomes the new end.
            Calendar endDate = (Calendar) dragItem.item.startTime.clone();
            Calendar startDate = new GregorianCalendar(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));

            // Within this table the entry keeps its time of day with seconds set to zero, and the
            // end keeps the original duration; an entry without an end date gets a null end.
            // Example: 9:30 to 10:45 dropped on another day gives 9:30 to 10:45 on that day. From
            // any other source, the end is the target cell's date as returned.
            if (dragItem.source == this) {
                targetDate.set(Calendar.HOUR_OF_DAY, endDate.get(Calendar.HOUR_OF_DAY));
                targetDate.set(Calendar.MINUTE, endDate.get(Calendar.MINUTE));
                targetDate.set(Calendar.SECOND, 0);

                if (dragItem.item.item.getEndDate() != null) {
                    long itemDuration = dragItem.item.item.getEndDate().getTime()
                            - dragItem.item.item.getStartDate().getTime();

                    endDate.setTime(new Date(targetDate.getTimeInMillis() + itemDuration));
                } else {
                    endDate = null;
                }
            } else {
                endDate.setTime(targetDate.getTime());
            }

            // The drop is accepted and completed before the controller is called.
            event.acceptDrop(event.getDropAction());
            event.getDropTargetContext().dropComplete(true);

            // A move reschedules the entry. Any other action copies it.
            if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
                controller.rescheduleAppointment(dragItem.item.item, startDate, targetDate, endDate,
                        dragItem.item.item.getTimeZone());
            } else {
                // A copy goes to the current user's group folder when one exists and is writable;
                // otherwise it keeps the entry's own owner and folder.
                GroupFolderData folder;

                int userCode = controller.getCurrentUser().getUserCode();
                int folderCode = -1;

                folder = controller.getGroupFolder(userCode, true);
                if (folder != null && !folder.isReadOnly()) {
                    folderCode = folder.getFolderCode();
                }

                if (folderCode == -1) {
                    userCode = dragItem.item.item.getOwnerCode();
                    folderCode = dragItem.item.item.getFolderCode();
                }

                controller.showAppointments(
                        new Appointment[] { dragItem.item.item }, targetDate.getTime(),
                        endDate != null ? endDate.getTime() : null,
                        userCode, folderCode);
            }

        } catch (Throwable throwable) {
            UVCLogger.log(throwable, throwable.toString(), false);
            GuiUtils.rejectDrop(event);
        }
    }

    /**
     * Clears both drop markers; other code in the package can call it.
     */
    void resetDrag() {
        clearDropHighlight();
        clearDropRect();
    }

    /**
     * Both autoscroll methods pass a 12-pixel margin to GuiUtils.
     */
    public Insets getAutoscrollInsets() {
        return GuiUtils.getAutoscrollInsets(this, autoscrollMargin);
    }

    public void autoscroll(Point p) {
        GuiUtils.autoscroll(p, this, autoscrollMargin);
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Events from other components are ignored. Inside the grid, hoveredCell becomes the first
     * entry in the cell's list whose item bounds contain the point, edges included, or null if
     * none does. Outside the grid, hoveredCell keeps its value.
     */
    public void mouseMoved(MouseEvent e) {
        if (e.getSource() != this) {
            return;
        }

        Point point = e.getPoint();

        int rowIndex = rowAtPoint(point);
        int columnIndex = columnAtPoint(point);

        if (rowIndex != -1 && columnIndex != -1) {
            hoveredCell = null;

            ArrayList lists[] = getCellLists(rowIndex);

            if (lists != null && lists[columnIndex] != null) {
                for (Iterator iterator = lists[columnIndex].iterator(); iterator.hasNext();) {
                    ItemView cell = (ItemView) iterator.next();
                    Rectangle cellRect = getCellBounds(cell, true);

                    if (point.x >= cellRect.x && point.x <= cellRect.x + cellRect.width
                            && point.y >= cellRect.y && point.y <= cellRect.y + cellRect.height) {

                        hoveredCell = cell;
                        break;
                    }
                }
            }
        }

        // When the hovered entry changes, the renderer's highlight moves with it. Entries spanning
        // several days repaint the whole table; others repaint only their bounds.
        if (hoveredCell != cellRenderer.selectedEntry) {
            if (cellRenderer.selectedEntry != null) {
                if (cellRenderer.selectedEntry.spansMultipleDays())
                    repaint();
                else
                    repaint(getCellBounds(cellRenderer.selectedEntry, true));
            }
            cellRenderer.selectedEntry = hoveredCell;
            if (hoveredCell != null) {
                if (hoveredCell.spansMultipleDays())
                    repaint();
                else
                    repaint(getCellBounds(hoveredCell, true));
            }
        }
    }

    /**
     * Starts a FADE animation on this table unless a fade is already running, which the fading
     * flag tracks.
     */
    public void startAutoscroll() {
        if (!fading)
            SystemUtils.startAnimation(300, AnimationType.FADE, this, true);
    }

    /**
     * Ignored until alphaApplied is set, either by startFade or by a faded paint.
     */
    public void setAlpha(float alpha) {
        if (alphaApplied) {
            fadeAlpha = alpha;
            repaint();
        }
    }

    /**
     * Starts nearly transparent and turns painting back on, so paintComponent draws the entries
     * faded.
     */
    public void startFade() {
        alphaApplied = true;
        fadeAlpha = 0.01F;
        fading = true;
        paintDisabled = false;
    }

    /**
     * Restores full opacity; alphaApplied stays set, so later setAlpha calls still apply.
     */
    public void endFade() {
        fadeAlpha = 1.0F;
        fading = false;
    }

    public void mouseClicked(MouseEvent mouseevent) {
    }

    /**
     * Some platforms fire the popup trigger on press and others on release, so both handlers check
     * it.
     */
    public void mousePressed(MouseEvent e) {
        handlePopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        handlePopup(e);
    }

    /**
     * Right-clicking an entry selects it if needed, then shows the controller's popup for that
     * entry. Anywhere else, the clicked cell, if there is one, is selected and a popup with no
     * entry is shown. pendingCell is set first because changeSelection uses it up.
     */
    private void handlePopup(MouseEvent event) {
        if (event.isPopupTrigger()) {
            Point point = event.getPoint();

            mouseMoved(event);

            pendingCell = hoveredCell;
            if (pendingCell != null) {
                Appointment appointment = pendingCell.item;
                if (pendingCell != selectedCell) {
                    changeSelection(pendingCell.slotHeight, pendingCell.columnCount, false, false);
                    repaint();
                }
                GuiUtils.showPopupMenu(controller.createPopupMenu(appointment), event.getComponent(), event.getPoint());
            } else {
                int row = rowAtPoint(point);
                int col = columnAtPoint(point);

                if (row != -1) {
                    changeSelection(row, col, false, false);
                    repaint();
                }

                GuiUtils.showPopupMenu(controller.createPopupMenu(null), event.getComponent(), event.getPoint());
            }
        }
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    /**
     * Drops the hover highlight and repaints the area it covered.
     */
    public void mouseExited(MouseEvent mouseevent) {
        if (cellRenderer.selectedEntry != null) {
            if (cellRenderer.selectedEntry.spansMultipleDays())
                repaint();
            else
                repaint(getCellBounds(cellRenderer.selectedEntry, true));
            cellRenderer.selectedEntry = null;
        }
    }
}
