/*
 * Draws a day-planner grid as a table whose rows are time slots and whose columns are days, or one
 * user's day each in multi-user mode, and paints appointments as rectangles floating over the
 * cells rather than as cell values. layoutItems gives each ItemView a side-by-side lane.
 * getItemBounds turns an item's start row, end row, column and lane into pixels, and
 * paintComponent, mouseMoved hit-testing and the inline editor all rely on those bounds. Mouse
 * movement sets the hovered item and whether the pointer sits on an item's top or bottom edge, and
 * a press turns the hovered item into the selection. A drag then either moves or copies the item,
 * or resizes one of its edges, and drop turns the target cell back into times for the controller.
 * The layout is read through the view model, which every accessor casts to DayPlannerPanel, and
 * paint state is shared through hoveredItem, selectedItem, cursorType, cursorInside and the drag
 * rectangles.
 */
package appointment;

import com.uvc.animation.Animatable;
import com.uvc.animation.AnimationStyle;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.module.ModuleItemInterface;
import com.uvc.swing.ExtendedTableHeader;
import com.uvc.swing.ExtendedTextArea;
import com.uvc.ui.LimitedDocument;
import com.uvc.swing.OptionPane;
import com.uvc.swing.SwingHelper;
import com.uvc.gui.icons.IconLoader;
import com.uvc.swing.icons.IconScaler;
import com.uvc.swing.image.ComponentImages;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.TimeZoneUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import common.UserPreferences;
import appointment.Appointment;
import common.items.CalendarItemHandler;

import grid.table.model.CellInfo;
import grid.table.model.CellColorSource;
import grid.table.model.CellModel;
import ui.table.cell.CellTable;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The table registers itself as its own mouse listener, mouse-motion listener, drag gesture
 * listener and drop target listener. Autoscroll and the Animatable fade methods are also
 * implemented here, so drag, hover and fade state all live in the fields below.
 */
public final class CalendarTable extends CellTable implements Animatable, Autoscroll, DragGestureListener, DropTargetListener, MouseListener, MouseMotionListener {
   /**
    * Source actions passed to the drag gesture recognizer; 3 is DnDConstants.ACTION_COPY_OR_MOVE.
    */
   private int dragActions = 3;
   /**
    * Pixel margin handed to SwingHelper for both the autoscroll insets and the autoscroll step.
    */
   private int autoscrollMargin = 12;
   /**
    * Written by dragOver for DragItem drags and read by drop, which refuses to act while it is
    * true. It starts true, so a drop with no verdict from dragOver is refused.
    */
   private boolean dropRejected = true;
   /**
    * Snapshot of the dragged item rendered by prepareDragImage; paintComponent draws it at
    * dragImageBounds, and cancelDrag sets it back to null.
    */
   private BufferedImage dragImage;
   private BufferedImage dragImageShadow = null;
   /**
    * Cell rectangle highlighted before the latest dragOver change, kept only so its area can be
    * repainted when the highlight moves.
    */
   private Rectangle previousCellRect = new Rectangle();
   /**
    * Cell under the pointer during an accepted drag. A width of 0 means no highlight, which
    * clearDragIndicator checks before repainting.
    */
   private Rectangle dropCellRect = new Rectangle();
   /**
    * Area where the drag preview is drawn. A width of 0 means nothing is shown, and both
    * paintComponent and clearDragIndicator test for that.
    */
   private Rectangle dragImageBounds = new Rectangle();
   /**
    * Last accepted drop cell from dragOver; -1 means none, and clearDropHighlight also sets
    * dropColumn to -1.
    */
   private int dropRow = -1;
   private int dropColumn;
   /**
    * Row reported by the previous dragOver (-1 after a rejection), compared so the highlight is
    * only repainted when the target cell changes.
    */
   private int highlightRow = -1;
   /**
    * Set in updateUI and returned by getSelectionBackground; it is null while super.updateUI runs.
    */
   private Color selectionColor;
   /**
    * Added as a child in initialize so paintComponent can stamp renderer components at item bounds
    * without adding them to the table.
    */
   private ClippedCellRendererPane rendererPane = new ClippedCellRendererPane();
   JTextArea entryEditor;
   /**
    * Item under the pointer as found by mouseMoved; it picks the tooltip and the item a resize
    * drag takes.
    */
   ItemView hoveredItem;
   /**
    * Captured on a mouse press and consumed by changeSelection, which selects this item instead of
    * a plain cell.
    */
   ItemView pendingItem;
   /**
    * Item currently selected. It is painted in a final pass on top of the others and is the source
    * of a move drag and of the inline editor's text.
    */
   ItemView selectedItem;
   /**
    * Set while a new entry is typed. prepareEditor then shows a blank editor, and editingStopped
    * clears the selection.
    */
   ItemView editedItem;
   /**
    * Scratch list reused by mouseMoved through collectItems, so hit-testing does not allocate a
    * list on every move.
    */
   ArrayList cellItems = new ArrayList();
   /**
    * Items in this list are painted at full opacity even while the fade alpha is below 1.
    */
   ArrayList excludedItems = new ArrayList();
   boolean fullRebuild;
   AppointmentLayout previousLayout;
   private float fadeAlpha = 1.0F;
   private boolean fading = false;
   private boolean fadeRunning = false;
   ExtendedTableHeader calendarHeader;
   /**
    * When true, paintComponent stops after the grid and draws no items; fadeOut resets it to
    * false.
    */
   boolean paintDisabled = false;
   /**
    * pressRow, pressColumn and cursorInside are recorded by mouseMoved when the pointer is on an
    * item edge. cursorInside is true for the bottom (end) edge and false for the top (start) edge.
    */
   private int pressRow;
   private int pressColumn;
   private boolean cursorInside;
   /**
    * 0 means the default cursor and 8 means the pointer is on an item's top or bottom edge.
    * dragGestureRecognized, dragOver, paintComponent and drop all branch on the value 8.
    */
   int cursorType = 0;
   RichTextCellRenderer cellRenderer;
   /**
    * A row r stands for hour startHour + r / rowsPerHour and minute minutesPerSlot * (r %
    * rowsPerHour). minutesPerSlot is a divisor in timeToRow and layoutItems, so it must not be 0.
    */
   int startHour = 0;
   int hoursPerDay = 24;
   int slotsPerDay = 48;
   int minutesPerSlot;
   CalendarView2 controller;
   private IconSet icons;
   private boolean multiUser;
   /**
    * Must be set through setSideTable before applySettings or updateUI run with settings, because
    * updateFonts and updateColors dereference it.
    */
   ScheduleTable sideTable;
   private AbstractApplication application;
   private UserPreferences viewSettings;
   /**
    * Declared as Object, but getSlotColor, getLock, getItemLayout and their callers cast it to
    * DayPlannerPanel, so any other type throws ClassCastException.
    */
   private Object viewModel;
   /**
    * Rebuilt from scratch by updateStyles and handed to ItemView.applyStyles and the cell
    * renderer.
    */
   private StyleContext styles = new StyleContext();
   private static final Color defaultGridColor = new Color(224, 224, 224);
   /**
    * Translucent tint for rows outside working hours, set by updateColors and written into the
    * cell colour buffer by layoutItems.
    */
   private Color gridBackgroundColor;
   /**
    * The last adjusting selection event of each kind. A final event with the same index range is
    * then skipped, because the adjusting one already repainted.
    */
   private ListSelectionEvent lastColumnSelection;
   private ListSelectionEvent lastRowSelection;

   /**
    * Fields are assigned before initialize runs. viewSettings stays null until applySettings,
    * which is why updateUI checks it.
    */
   public CalendarTable(CalendarView2 controller, IconSet icons, boolean multiUser, AbstractApplication application, Object viewModel) {
      this.gridBackgroundColor = defaultGridColor;
      this.controller = controller;
      this.icons = icons;
      this.multiUser = multiUser;
      this.application = application;
      this.viewModel = viewModel;
      this.initialize();
   }

   void setSideTable(ScheduleTable sideTable) {
      this.sideTable = sideTable;
   }

   /**
    * Grid lines are switched off because paintGrid draws them itself. The default editor wraps a
    * combo box, but prepareEditor hands JTable the entryEditor text area instead, or null. Columns
    * are not auto-created, since loadColumns installs its own column model.
    */
   private void initialize() {
      this.setShowHorizontalLines(false);
      this.setShowVerticalLines(false);
      this.initDragSource();
      this.add(this.rendererPane);
      this.addMouseMotionListener(this);
      this.addMouseListener(this);
      this.entryEditor = new ExtendedTextArea();
      this.entryEditor.setBorder(new EtchedBorder());
      this.entryEditor.setLineWrap(true);
      this.entryEditor.setWrapStyleWord(true);
      // The entry editor's document is a LimitedDocument built with the arguments 200 and false,
      // and key events go to an EditorKeyAdapter bound to this table.
      this.entryEditor.setDocument(new LimitedDocument(200, false));
      this.entryEditor.addKeyListener(new EditorKeyAdapter(this));
      this.calendarHeader = new ExtendedTableHeader(this.getColumnModel());
      this.setTableHeader(this.calendarHeader);
      this.calendarHeader.setRolloverEnabled(false);
      this.calendarHeader.addMouseListener(new ColumnHeaderSortListener(this));
      this.cellRenderer = new RichTextCellRenderer(1);
      this.setDefaultRenderer(Object.class, this.cellRenderer);
      this.setSelectionMode(1);
      this.calendarHeader.setReorderingAllowed(false);
      this.setCellSelectionEnabled(true);
      this.setDefaultEditor(Object.class, new DefaultCellEditor(new JComboBox()));
      this.setAutoCreateColumnsFromModel(false);
   }

   /**
    * Left empty so JTable does not place its header into the enclosing scroll pane's column header
    * on its own.
    */
   @Override
   protected void configureEnclosingScrollPane() {
   }

   /**
    * The order matters: updateStyles must build the StyleContext first, because updateFonts passes
    * it to ItemView.applyStyles and updateColors passes it to cellRenderer.setStyle.
    */
   void applySettings(UserPreferences viewSettings) {
      this.viewSettings = viewSettings;
      this.updateStyles();
      this.updateFonts();
      this.updateColors();
   }

   /**
    * A fresh StyleContext is made on each call. An index whose icon is null still gets an empty
    * style, so the names PriorityIcon<n> and CategoryIcon<n> stay aligned with the icon arrays.
    * When the renderer is editable, icons are scaled (priority to 7x14, the rest to 14x14) and the
    * alternate repeat, private and attachment icons are used.
    */
   void updateStyles() {
      this.styles = new StyleContext();

      for(int index = 0; index < this.icons.priorityIcons.length; ++index) {
         Style style = this.styles.addStyle("PriorityIcon" + Integer.toString(index), null);
         if (this.icons.priorityIcons[index] != null) {
            StyleConstants.setIcon(style, this.cellRenderer.isEditable() ? IconScaler.scale(this.icons.priorityIcons[index], 7, 14, true) : this.icons.priorityIcons[index]);
         }
      }

      for(int index = 0; index < this.icons.categoryIcons.length; ++index) {
         Style style = this.styles.addStyle("CategoryIcon" + Integer.toString(index), null);
         if (this.icons.categoryIcons[index] != null) {
            StyleConstants.setIcon(style, this.cellRenderer.isEditable() ? IconScaler.scale(this.icons.categoryIcons[index], 14, 14, true) : this.icons.categoryIcons[index]);
         }
      }

      StyleConstants.setIcon(this.styles.addStyle("RepeatIcon", null), this.cellRenderer.isEditable() ? IconScaler.scale(this.icons.repeatIconAlt, 14, 14, true) : this.icons.repeatIcon);
      StyleConstants.setIcon(this.styles.addStyle("PrivateIcon", null), this.cellRenderer.isEditable() ? IconScaler.scale(this.icons.privateIconAlt, 14, 14, true) : this.icons.privateIcon);
      StyleConstants.setIcon(this.styles.addStyle("AlertIcon", null), this.cellRenderer.isEditable() ? IconScaler.scale(this.icons.alertIcon, 14, 14, true) : this.icons.alertIcon);
      StyleConstants.setIcon(this.styles.addStyle("AttachmentIcon", null), this.cellRenderer.isEditable() ? IconScaler.scale(this.icons.attachedIconAlt, 14, 14, true) : this.icons.attachedIcon);
      this.styles.addStyle("CategoriesIcon", null);
   }

   /**
    * viewSettings.fontSize indexes both arrays, so only 0 to 2 are valid and anything else throws
    * ArrayIndexOutOfBoundsException. For example, with a 12 pt Table.font and fontSize 1, cells
    * get 13.2 pt (11.4 pt in the compact look) and the entry editor 14.4 pt. In editable mode the
    * same index gives Dialog at 10 - 1 = 9 pt.
    */
   void updateFonts() {
      float[] scales = new float[]{0.9F, 1.1F, 1.3F};
      if (LookUtils.isCompactLook()) {
         scales = new float[]{0.8F, 0.95F, 1.1F};
      }

      int[] sizes = new int[]{9, 10, 12};
      int fontSize = this.viewSettings.fontSize;
      Font font;
      if (!this.cellRenderer.isEditable()) {
         // The base font falls back from Table.font to Label.font to Dialog 12, so a look and feel
         // without these keys still yields a font.
         Font baseFont = UIManager.getFont("Table.font");
         if (baseFont == null) {
            baseFont = UIManager.getFont("Label.font");
         }

         if (baseFont == null) {
            baseFont = new Font("Dialog", 0, 12);
         }

         this.entryEditor.setFont(baseFont.deriveFont(0, (float)baseFont.getSize() * 1.2F));
         font = baseFont.deriveFont(0, (float)baseFont.getSize() * scales[fontSize]);
      } else {
         font = new Font("Dialog", 0, sizes[fontSize] - 1);
      }

      this.setFont(font);
      this.sideTable.setFont(font);
      // Bit 8 of displayFlags is passed on as the bold flag for item text, and the same test picks
      // the bold side-table font in updateColors.
      ItemView.applyStyles(this.styles, font, (this.viewSettings.displayFlags & 8) > 0, this.cellRenderer.isEditable());
   }

   /**
    * Grid colour comes from colour slot 6 of the settings. When that is null, it is derived from
    * the view model's slot background scaled by 0.85, or from a fallback grey. The side table gets
    * its own grid colour from the side slot background. The chosen colour with alpha 144 becomes
    * the off-hours tint used by layoutItems.
    */
   void updateColors() {
      // A row margin of 1 leaves a pixel gap between rows whenever a grid-line mode other than 0
      // is set.
      this.setRowMargin(this.viewSettings.gridLines == 0 ? 0 : 1);
      Color gridColor;
      if (!this.cellRenderer.isEditable()) {
         gridColor = UserPreferences.getColor(this.viewSettings.colorSettings, 6);
         Color sideGridColor = gridColor;
         if (gridColor == null) {
            Color fallbackColor = UIManager.getColor("Table.gridColor");
            if (fallbackColor == null || LookUtils.isCompactLook() || LookUtils.isFlatLook()) {
               fallbackColor = new Color(228, 228, 228);
            } else if ((new Color(200, 200, 200)).getRGB() > fallbackColor.getRGB()) {
               fallbackColor = new Color(228, 228, 228);
            }

            Color slotColor = this.getSlotColor(false);
            if (slotColor != null) {
               gridColor = SwingHelper.scaleColor(slotColor, 0.85F);
            } else {
               gridColor = fallbackColor;
            }

            Color sideSlotColor = this.getSlotColor(true);
            if (sideSlotColor != null) {
               sideGridColor = SwingHelper.scaleColor(sideSlotColor, 0.85F);
            } else {
               sideGridColor = fallbackColor;
            }
         }

         this.gridBackgroundColor = new Color(gridColor.getRed(), gridColor.getGreen(), gridColor.getBlue(), 144);
         this.cellRenderer.setStyle(this.viewSettings.gridLines, this.viewSettings.rowsPerHour, 0, this.viewSettings.borderWidth, this.viewSettings.fontSize, this.viewSettings.timeZoneIndex, gridColor, this.styles);
         Font boldFont = this.sideTable.getFont();
         if ((this.viewSettings.displayFlags & 8) > 0) {
            boldFont = boldFont.deriveFont(1);
         }

         // The side table's renderer gets its plain font and a bold variant, chosen with the same
         // display-flag test that the main cells use.
         this.sideTable.cellRenderer.applyStyle(this.sideTable.getFont(), boldFont, this.icons.alertIcon, this.icons.repeatIcon, this.icons.priorityIcons[2], this.icons.privateIcon, this.icons.categoryIcons, sideGridColor, null);
      } else {
         this.gridBackgroundColor = defaultGridColor;
         gridColor = new Color(208, 208, 208);
         // In editable mode grid lines and border width are passed as 0, and fixed greys replace
         // any user colours.
         this.cellRenderer.setStyle(0, this.viewSettings.rowsPerHour, 0, 0, this.viewSettings.fontSize, this.viewSettings.timeZoneIndex, gridColor, this.styles);
         this.sideTable.cellRenderer.applyStyle(this.sideTable.getFont(), this.sideTable.getFont(), this.icons.alertIcon, this.icons.repeatIconAlt, this.icons.priorityIcons[2], this.icons.privateIconAlt, this.icons.categoryIcons, gridColor, null);
      }

      this.setGridColor(gridColor);
      this.sideTable.setGridColor(gridColor);
   }

   /**
    * Replaces both the data model and the column model. Rows are slotsPerDay and columns are
    * columnCount. Each column gets its own DayHeaderCell, which setColumnHeader relies on when it
    * casts the header renderer, and a width listener shared by all columns.
    */
   void loadColumns(int columnCount) {
      InlineEditorModel model = new InlineEditorModel(this, this.slotsPerDay, columnCount);
      this.setModel(model);
      DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
      ColumnWidthSyncListener widthListener = new ColumnWidthSyncListener(this);

      for(int index = 0; index < model.getColumnCount(); ++index) {
         TableColumn column = new TableColumn(index, 125);
         column.setMinWidth(5);
         column.setPreferredWidth(125);
         column.setIdentifier(index);
         DayHeaderCell headerRenderer = new DayHeaderCell();
         headerRenderer.applyComponentOrientation(this.getComponentOrientation());
         column.setHeaderRenderer(headerRenderer);
         columnModel.addColumn(column);
         column.addPropertyChangeListener(widthListener);
      }

      columnModel.setColumnSelectionAllowed(true);
      // The column selection mode is copied from the row selection mode so that isCellSelected can
      // treat a multi-day selection as one continuous range.
      columnModel.getSelectionModel().setSelectionMode(this.getSelectionModel().getSelectionMode());
      columnModel.setColumnMargin(0);
      this.setColumnModel(columnModel);
      if (!this.getComponentOrientation().isLeftToRight()) {
         // For right-to-left orientation the revalidation is deferred to a later event, so it runs
         // after the new column model has been taken in.
         SwingUtilities.invokeLater(new RevalidateTask(this));
      }

   }

   /**
    * Column indexes at or beyond the column count are ignored, which lets callers pass headers for
    * more days than are currently loaded.
    */
   void setColumnHeader(String title, Calendar date, boolean labelsVisible, int column, Color foreground, Color background, int badgeCount) {
      if (column >= this.getColumnCount()) {
         return;
      }

      DayHeaderCell headerRenderer = (DayHeaderCell)this.getColumnModel().getColumn(column).getHeaderRenderer();
      headerRenderer.setLabelsVisible(labelsVisible);
      headerRenderer.setTitle(title);
      headerRenderer.setDate(date);
      headerRenderer.setForegroundColor(foreground);
      headerRenderer.setBackgroundColor(background);
      headerRenderer.setBadgeCount(badgeCount);
   }

   /**
    * First clears the cell info buffer and, in non-editable mode, tints the rows before and after
    * the working hours. It then resets each column's items and assigns lanes slot by slot from the
    * top. With propagate set, a bottom-up pass makes overlapping items agree on the widest lane
    * count.
    */
   void layoutItems(AppointmentLayout layout, boolean propagate) {
      ((CellInfo)((CellModel)this.getModel()).getCellInfo()).reset();
      // The same cell info object that was just reset, now used as a colour buffer for per-cell
      // backgrounds.
      CellColorSource buffer = (CellColorSource)((CellModel)this.getModel()).getCellInfo();
      if (!this.cellRenderer.isEditable()) {
         // viewSettings.firstRow is used as an hour here. With firstRow 8, startHour 0, 2 slots
         // per hour, firstRowMinutes 30 and 30-minute slots this gives 16 + 1 = 17, and rows 0 to 16
         // are tinted as outside working time.
         int firstWorkRow = (this.viewSettings.firstRow - this.startHour) * this.viewSettings.rowsPerHour + this.viewSettings.firstRowMinutes / this.minutesPerSlot;

         int row;
         for(row = 0; row < firstWorkRow; ++row) {
            for(int column = 0; column < layout.rowAppointments.length; ++column) {
               buffer.setCellColor(this.gridBackgroundColor, row, column);
            }
         }

         // Rows from the working-day end onward are tinted. With lastRow 17 and the same settings,
         // rows 34 up to slotsPerDay - 1 are tinted; a result of 0 or less tints nothing.
         row = (this.viewSettings.lastRow - this.startHour) * this.viewSettings.rowsPerHour + this.viewSettings.lastRowMinutes / this.minutesPerSlot;
         // A non-positive end row leaves the evening rows untinted.
         if (row > 0) {
            for(int offRow = row; offRow < this.slotsPerDay; ++offRow) {
               for(int column = 0; column < layout.rowAppointments.length; ++column) {
                  buffer.setCellColor(this.gridBackgroundColor, offRow, column);
               }
            }
         }
      }

      for(int column = 0; column < layout.rowAppointments.length; ++column) {
         Iterator items = layout.rowAppointments[column].iterator();

         ItemView item;
         while(items.hasNext()) {
            item = (ItemView)items.next();
            // lastValue (lane) and height (highest overlapping lane) go back to -1 so every item
            // is placed afresh. getItemBounds treats a height of -1 as full width.
            item.lastValue = -1;
            item.height = -1;
         }

         int slot;
         // Top-down pass, so items that start earlier claim lower lanes. For example, A (rows
         // 0-3), B (rows 2-5) and C (rows 4-7) get lanes 0, 1 and 0. A and B end with height 1,
         // and C also gets height 1 at slot 4 because B started within the last three slots.
         for(slot = 0; slot < this.slotsPerDay; ++slot) {
            this.assignLanes(slot, layout.rowAppointments[column], true);
         }

         if (propagate) {
            // Bottom-up pass. Each slot raises all items covering it to the largest height among
            // them, so a height raised at a later slot reaches earlier items through any item they
            // share.
            for(slot = this.slotsPerDay - 1; slot >= 0; --slot) {
               this.propagateMaxLane(slot, layout.rowAppointments[column]);
            }
         }
      }

   }

   // Gives every item covering the slot a free lane and raises the slot's items to the highest lane in use.
   private void assignLanes(int slot, ArrayList items, boolean unused) {
      // usedLanes holds the lanes already held by items covering this slot. maxLane starts from
      // the heights of placed items that began no more than three slots earlier.
      ArrayList usedLanes = new ArrayList();
      int maxLane = 0;
      ArrayList slotItems = new ArrayList();
      Iterator iterator = items.iterator();

      ItemView item;
      while(iterator.hasNext()) {
         item = (ItemView)iterator.next();
         // An item covers the rows from its slotHeight through its columnIndex inclusive;
         // lastValue is its lane (-1 until placed) and height is the highest lane index among
         // the items it overlaps.
         if (slot <= item.columnIndex && slot >= item.slotHeight) {
            slotItems.add(item);
            if (item.lastValue != -1) {
               usedLanes.add(item.lastValue);
               // Only items that began at most three slots above this one pass their height on. A
               // long item that started far above does not keep widening the lanes of items that
               // start later.
               if (item.height > maxLane && item.slotHeight >= slot - 3) {
                  maxLane = item.height;
               }
            }
         }
      }

      // Each unplaced item takes the lowest lane that no item covering the slot holds. Lanes
      // beyond the current maximum raise maxLane. Afterwards, every item covering the slot is
      // raised to maxLane.
      iterator = slotItems.iterator();

      while(true) {
        do {
            if (!iterator.hasNext()) {
                iterator = slotItems.iterator();
                while (iterator.hasNext()) {
                    item = (ItemView)iterator.next();
                    if (item.height < maxLane) {
                        item.height = maxLane;
                    }
                }
                return;
            }

            item = (ItemView)iterator.next();
        } while(item.lastValue != -1);

        int lane;
        for(lane = 0; usedLanes.contains(lane); ) {
            ++lane;
            if (lane > maxLane) {
                maxLane = lane;
            }
        }

        // scrollOffset starts equal to the lane. paintComponent uses it for paint order, and
        // changeSelection may later swap it between overlapping items.
        item.scrollOffset = lane;
        item.lastValue = lane;
        usedLanes.add(item.lastValue);
      }
   }

   /**
    * Gathers the items covering the slot and raises each one's height to the largest among them.
    * The outer loop runs once and returns.
    */
   private void propagateMaxLane(int slot, ArrayList items) {
      int maxLane = 0;
      ArrayList slotItems = new ArrayList();
      ItemView item;
      Iterator iterator = items.iterator();

      while(true) {
         while(iterator.hasNext()) {
            item = (ItemView)iterator.next();
            if (slot <= item.columnIndex && slot >= item.slotHeight) {
                slotItems.add(item);
                if (item.height > maxLane) {
                    maxLane = item.height;
                }
            }
         }

         iterator = slotItems.iterator();

         while(iterator.hasNext()) {
            item = (ItemView)iterator.next();
            if (item.height < maxLane) {
                item.height = maxLane;
            }
         }

         return;
      }
   }

   /**
    * Returns the row for a time, or -1 when the time falls before the day or before startHour. An
    * end time on a slot boundary belongs to the slot before it. For example, with startHour 0 and
    * 30-minute slots, 10:45 maps to row 21, and an end of 10:30 maps to row 20. A null day skips
    * the day check altogether.
    */
   short timeToRow(Calendar day, Calendar time, boolean isEnd) {
      // The day check compares only the day-of-month and month fields. A time on a later day
      // yields the last row as an end and -1 as a start, so multi-day items are clipped to the
      // visible day.
      if (day != null && (time.get(Calendar.DATE) != day.get(Calendar.DATE) || time.get(Calendar.MONTH) != day.get(Calendar.MONTH))) {
         if (time.before(day)) {
            return -1;
         }

         if (time.after(day)) {
            return isEnd ? (short)(this.slotsPerDay - 1) : -1;
         }
      }

      int row = (time.get(Calendar.HOUR_OF_DAY) - this.startHour) * this.viewSettings.rowsPerHour;
      int minute = time.get(Calendar.MINUTE);
      row += minute / this.minutesPerSlot;
      if (row < 0) {
         return -1;
      } else {
         if (isEnd && minute % this.minutesPerSlot == 0) {
            --row;
         }

         return (short)row;
      }
   }

   /**
    * The rectangle starts at the cell of the item's start row (slotHeight) and column
    * (columnCount) and grows by one uniform row height per row through the end row (columnIndex).
    * Its width is divided among lanes 0 to height, so an item with height -1 spans the full cell
    * width.
    */
   private Rectangle getItemBounds(ItemView item) {
      Rectangle bounds = this.getCellRect(item.slotHeight, item.columnCount, true);
      bounds.height += (item.columnIndex - item.slotHeight) * this.getRowHeight();
      int laneWidth = item.height == -1 ? bounds.width : bounds.width / (item.height + 1);
      // Narrow lanes between 25 and 75 px, in non-editable multi-column views, switch to a cascade
      // instead of side-by-side lanes. For a 120 px cell with height 2, lane 0 gets x+0 and width
      // 100, lane 1 gets x+40 and width 70, and lane 2 gets x+60 and width 60.
      if (!this.cellRenderer.isEditable() && laneWidth < 75 && this.getColumnCount() > 1 && laneWidth > 25) {
         int step = bounds.width / (item.lastValue + 2);
         bounds.x += item.lastValue * step;
         bounds.width -= item.lastValue * step;
         bounds.width -= (item.height - item.lastValue) * 10;
      } else {
         // Side-by-side case: a 125 px cell with height 1 gives each lane 62 px, and lane 1 starts
         // 62 px in.
         bounds.width = laneWidth;
         bounds.x += bounds.width * item.lastValue;
      }

      // With grid lines off (mode 0) the box grows one pixel up and loses one on the right, so
      // neighbouring boxes share a border. In mode 1 it loses a pixel at the bottom so the row
      // line shows.
      if (this.viewSettings.gridLines == 0) {
         --bounds.y;
         --bounds.width;
         ++bounds.height;
      } else if (this.viewSettings.gridLines == 1) {
         --bounds.height;
      }

      // Widths under 10 px are raised to 10 so very crowded items stay visible and can be
      // hit-tested.
      if (bounds.width < 10) {
         bounds.width = 10;
      }

      return bounds;
   }

   /**
    * Leaves result empty when there is no layout or the column is out of range.
    */
   private void collectItems(ArrayList result, int row, int column) {
      AppointmentLayout layout = this.getItemLayout();
      result.clear();
      if (layout == null || layout.rowAppointments == null || column >= layout.rowAppointments.length) {
          return;
      }
      Iterator items = layout.rowAppointments[column].iterator();

      // Adds each item whose row range, from slotHeight through columnIndex inclusive, contains
      // the row.
      while(true) {
         ItemView item;
         do {
            if (!items.hasNext()) {
               return;
            }

            item = (ItemView)items.next();
         } while(row < item.slotHeight || row > item.columnIndex);

         result.add(item);
      }
   }

   /**
    * selectionColor is nulled first so getSelectionBackground returns null while the new UI
    * installs, and is set again afterwards. super.getSelectionBackground reads JTable's own
    * property, not this override. The entry editor is only a child while editing, so it is updated
    * separately to pick up the new look.
    */
   @Override
   public void updateUI() {
      this.selectionColor = null;
      super.updateUI();
      if (SwingHelper.isCustomLook()) {
         this.selectionColor = new Color(112, 154, 209);
      } else {
         this.selectionColor = super.getSelectionBackground();
      }

      if (this.viewSettings != null) {
         this.updateFonts();
         this.updateColors();
      }

      if (this.entryEditor != null) {
         SwingUtilities.updateComponentTreeUI(this.entryEditor);
      }

   }

   /**
    * With no hovered item, the quick-add tip only appears for a focused single cell selection with
    * nothing active. The tip is anchored at the middle of the selected cell, 5 px down. If the
    * pointer lies within the 400x20 area the tip would cover, it moves 30 px lower.
    */
   @Override
   public Point getToolTipLocation(MouseEvent event) {
      if (this.hoveredItem == null) {
         if (this.isFocusOwner() && this.getSelectedRow() != -1 && !this.isEditing() && this.controller.getActiveAppointment() == null) {
            Rectangle tipBounds = this.getCellRect(this.getSelectedRow(), this.getSelectedColumn(), true);
            tipBounds.setBounds(tipBounds.x + tipBounds.width / 2, tipBounds.y + 5, 400, 20);
            if (tipBounds.contains(event.getPoint())) {
               tipBounds.y += 30;
            }

            return new Point(tipBounds.x, tipBounds.y);
         } else {
            return null;
         }
      } else {
         return super.getToolTipLocation(event);
      }
   }

   @Override
   public String getToolTipText(MouseEvent event) {
      return this.buildTooltip();
   }

   /**
    * Uses the same conditions as getToolTipLocation, so the location and the text agree on when a
    * quick-add tip exists. In multi-user mode the tip is shown only if the selected column's user
    * has a group folder. For a hovered item, the item's tooltip is wrapped in black HTML text, and
    * null is returned when it has none.
    */
   private String buildTooltip() {
      if (this.hoveredItem == null) {
         if (this.isFocusOwner() && this.getSelectedRow() != -1 && !this.isEditing() && this.controller.getActiveAppointment() == null) {
            if (this.multiUser) {
               UserInfoData user = this.getUserInfo(this.getSelectedColumn());
               if (user == null || this.controller.getGroupFolder(user.getUserCode(), true) == null) {
                  return null;
               }
            }

            return LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "QuickAddEntryTooltip");
         } else {
            return null;
         }
      } else {
         StringBuilder builder = new StringBuilder("<html><font color=black>");
         int lineCount = 0;
         String tooltip = this.hoveredItem.getTooltip(1, this.viewSettings.timeZoneIndex, false);
         if (tooltip != null) {
            builder.append(tooltip);
            ++lineCount;
         }

         if (lineCount == 0) {
            return null;
         }

         builder.append("</font></html>");
         return builder.toString();
      }
   }

   @Override
   public void editingCanceled(ChangeEvent event) {
      super.editingCanceled(event);
      this.editedItem = null;
   }

   /**
    * Finishing an edit on a new entry (editedItem set) also drops the cell selection. Either way
    * the edited item is forgotten.
    */
   @Override
   public void editingStopped(ChangeEvent event) {
      super.editingStopped(event);
      if (this.editedItem != null) {
         this.clearSelection();
      }

      this.editedItem = null;
   }

   /**
    * Returns the shared text area only when an item is selected or a new entry is being typed.
    * Otherwise it returns null, and JTable then gives up the edit. The selected item's fill colour
    * is copied without its alpha, and the current user's colours stand in when the item has none.
    */
   @Override
   public Component prepareEditor(TableCellEditor editor, int row, int column) {
      if (this.editedItem != null || this.selectedItem != null) {
         Color background;
         if (this.editedItem == null) {
            Color itemColor = this.selectedItem.fillColor;
            Color foreground = this.selectedItem.textColor;
            if (itemColor == null) {
               background = this.controller.getCurrentUser().getColor();
               foreground = this.controller.getCurrentUser().getTextColor();
            } else {
               background = new Color(itemColor.getRed(), itemColor.getGreen(), itemColor.getBlue());
            }

            this.entryEditor.setBackground(background);
            this.entryEditor.setForeground(foreground);
            this.entryEditor.setText(this.selectedItem.item.getTitle());
         } else {
            background = this.controller.getCurrentUser().getColor();
            Color foreground = this.controller.getCurrentUser().getTextColor();
            this.entryEditor.setBackground(background);
            this.entryEditor.setForeground(foreground);
            this.entryEditor.setText("");
         }

         // Switching the shared ToolTipManager off and on again hides any tooltip already shown
         // over the cell being edited.
         ToolTipManager.sharedInstance().setEnabled(false);
         ToolTipManager.sharedInstance().setEnabled(true);
         this.repaint();
         return this.entryEditor;
      } else {
         return null;
      }
   }

   /**
    * The recognizer's source actions are masked with -5, which clears the bit of value 4. The
    * DropTarget constructed here attaches itself to this table with the table as its listener.
    */
   private void initDragSource() {
      DragGestureRecognizer recognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, this.dragActions, this);
      if (recognizer != null) {
         recognizer.setSourceActions(recognizer.getSourceActions() & -5);
      }

      new DropTarget(this, this);
   }

   /**
    * Repaints the whole table because the editor was drawn over item rectangles that must show
    * again.
    */
   @Override
   public void removeEditor() {
      super.removeEditor();
      this.repaint();
   }

   @Override
   public void processMouseEvent(MouseEvent event) {
      // On a mouse press (id 501), the hover state is refreshed and saved as pendingItem before
      // normal processing. The selection change triggered by the press can then select the item
      // under the pointer.
      if (event.getID() == 501) {
         this.mouseMoved(event);
         this.pendingItem = this.hoveredItem;
      }

      super.processMouseEvent(event);
   }

   /**
    * A single selected column uses plain row selection. Across several columns the selection runs
    * like text from the anchor cell to the lead cell. For example, with columns 1 to 3, anchor row
    * 10 and lead row 5, column 1 shows rows 10 and up, column 2 all rows, and column 3 rows up to
    * 5. When the anchor is the rightmost column, anchor and lead swap roles.
    */
   @Override
   public boolean isCellSelected(int row, int column) {
      if (!this.isColumnSelected(column)) {
         return false;
      } else {
         int minColumn = this.getColumnModel().getSelectionModel().getMinSelectionIndex();
         int maxColumn = this.getColumnModel().getSelectionModel().getMaxSelectionIndex();
         if (minColumn == maxColumn) {
            return this.isRowSelected(row);
         } else {
            int anchorColumn = this.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            int firstRow = this.getSelectionModel().getAnchorSelectionIndex();
            int lastRow = this.getSelectionModel().getLeadSelectionIndex();
            if (anchorColumn == maxColumn) {
               firstRow = lastRow;
               lastRow = this.getSelectionModel().getAnchorSelectionIndex();
            }

            if (column == minColumn) {
               return row >= firstRow;
            } else if (column < maxColumn) {
               return true;
            } else {
               return row <= lastRow;
            }
         }
      }
   }

   /**
    * Dropping a selected item triggers a repaint, and any open inline edit is cancelled before
    * JTable clears the cell selection. The cast relies on the DefaultCellEditor set in initialize.
    */
   @Override
   public void clearSelection() {
      if (this.selectedItem != null) {
         this.selectedItem = null;
         this.refresh();
      }

      if (this.isEditing()) {
         ((DefaultCellEditor)this.getCellEditor()).cancelCellEditing();
      }

      super.clearSelection();
   }

   @Override
   public void columnSelectionChanged(ListSelectionEvent event) {
      // A non-adjusting event with the same first and last index as the remembered adjusting one
      // is skipped, so a single change repaints only once.
      if (!event.getValueIsAdjusting()) {
         if (this.lastColumnSelection != null && this.lastColumnSelection.getFirstIndex() == event.getFirstIndex() && this.lastColumnSelection.getLastIndex() == event.getLastIndex()) {
            this.lastColumnSelection = null;
            return;
         }

         this.lastColumnSelection = null;
      } else {
         this.lastColumnSelection = event;
      }

      this.refresh();
   }

   /**
    * Handles row selection without calling JTable's version and repaints the whole table instead.
    * A new row selection here also clears the side table's selection so only one of them shows a
    * selected row.
    */
   @Override
   public void valueChanged(ListSelectionEvent event) {
      if (!event.getValueIsAdjusting()) {
         if (this.lastRowSelection != null && this.lastRowSelection.getFirstIndex() == event.getFirstIndex() && this.lastRowSelection.getLastIndex() == event.getLastIndex()) {
            this.lastRowSelection = null;
            return;
         }

         this.lastRowSelection = null;
      } else {
         this.lastRowSelection = event;
      }

      if (this.getSelectedRow() != -1 && this.sideTable.getSelectedRow() != -1) {
         this.sideTable.clearSelection();
      }

      this.refresh();
   }

   void refresh() {
      this.repaint();
   }

   @Override
   public Color getSelectionForeground() {
      // The custom look pairs its blue selection background with white text.
      if (SwingHelper.isCustomLook() && this.getSelectionBackground() != null) {
         return Color.white;
      } else {
         return super.getSelectionForeground();
      }
   }

   @Override
   public Color getSelectionBackground() {
      return this.selectionColor;
   }

   /**
    * A toggle-click on an already selected cell is ignored, and so is an extend while an item is
    * selected. If a press captured an item, that item becomes the selection and the table selects
    * the item's start cell. Otherwise the item selection is dropped and normal cell selection
    * proceeds.
    */
   @Override
   public void changeSelection(int row, int column, boolean toggle, boolean extend) {
      if ((!toggle || extend || !this.isCellSelected(row, column)) && (!extend || this.selectedItem == null)) {
         if (this.pendingItem != null) {
            // An item pressed in a higher paint lane moves to lane 0, and items it overlaps that
            // were in lane 0 take its old lane. Lane 0 is painted last among ordinary items, so
            // the pressed item ends up on top of its neighbours.
            if (this.pendingItem.scrollOffset > 0) {
               Iterator items = this.getItemLayout().rowAppointments[column].iterator();

               while(items.hasNext()) {
                  ItemView item = (ItemView)items.next();
                  if (item.slotHeight <= this.pendingItem.columnIndex && item.columnIndex >= this.pendingItem.slotHeight && item.scrollOffset == 0) {
                     item.scrollOffset = this.pendingItem.scrollOffset;
                  }
               }

               this.pendingItem.scrollOffset = 0;
            }

            this.selectedItem = this.pendingItem;
            this.pendingItem = null;
            // Autoscrolls are off while an item is selected, so dragging the item does not
            // scroll-select cells; they come back on when a plain cell is selected.
            this.setAutoscrolls(false);
            int selectedRow = this.getSelectedRow();
            super.changeSelection(this.selectedItem.slotHeight, this.selectedItem.columnCount, false, false);
            // When the item's start row equals the previously selected row, the selection model
            // may report no change, so the table is repainted directly.
            if (this.selectedItem.slotHeight == selectedRow) {
               this.refresh();
            }

            this.controller.moveAppointment(this.selectedItem.startTime, this.selectedItem.item, false);
         } else {
            this.selectedItem = null;
            this.controller.moveAppointment(null, null, false);
            this.setAutoscrolls(true);
            super.changeSelection(row, column, toggle, extend);
         }

      }
   }

   /**
    * A height of -1 renders the item at its own bounds. Any other height stretches it, which
    * paintComponent uses to preview a resize. The renderer is asked for its selected, focused
    * form.
    */
   private void prepareDragImage(String title, ItemView item, int height) {
      if (item != null) {
         int selectedRow = this.getSelectedRow();
         int selectedColumn = this.getSelectedColumn();
         JComponent rendererComponent = (JComponent)this.cellRenderer.getTableCellRendererComponent(this, item, true, true, selectedRow, selectedColumn);
         Rectangle bounds = this.getItemBounds(item);
         if (height == -1) {
            rendererComponent.setSize(bounds.width, bounds.height);
         } else {
            rendererComponent.setSize(bounds.width, height);
         }

         this.dragImage = ComponentImages.createImage(rendererComponent, null, 1.0F);
      }
   }

   /**
    * A resize drag (cursor 8) takes the hovered item, while a move drag needs a selected item and
    * no open editor. Read-only items never start a drag, and an item that is not an Appointment
    * needs a CalendarItemHandler registered for its category.
    */
   public void dragGestureRecognized(DragGestureEvent event) {
      ItemView draggedItem;
      if (this.cursorType == 8) {
         draggedItem = this.hoveredItem;
      } else {
         draggedItem = this.selectedItem;
         if (draggedItem == null || this.isEditing() || this.cursorType == 8) {
            return;
         }
      }

      if (draggedItem.item.isReadOnly()) {
         return;
      }

      if (!(draggedItem.item instanceof Appointment)) {
         ModuleItemInterface[] handlers;
         // Items whose kind is below 5 are checked against handler group 2, and all others against
         // group 5.
         if (draggedItem.item.kind < 5) {
            handlers = this.application.getModuleItemHandlers(2);
         } else {
            handlers = this.application.getModuleItemHandlers(5);
         }

         boolean hasCalendarHandler = false;

         for(int index = 0; index < handlers.length; ++index) {
            if (handlers[index] instanceof CalendarItemHandler) {
               hasCalendarHandler = true;
               break;
            }
         }

         if (!hasCalendarHandler) {
            return;
         }
      }

      this.prepareDragImage(draggedItem.item.getTitle(), draggedItem, -1);
      DragItem dragItem = new DragItem(this.application, draggedItem, this.controller, this);
      GregorianCalendar start = new GregorianCalendar();
      GregorianCalendar end = new GregorianCalendar();
      // Start and end are computed from the item and its column's day. timeToRow gets a null day
      // here, so startRow and endRow come only from the hour and minute.
      AppointmentLayout.computeBounds(dragItem.item.item, this.getDayDate(dragItem.item.columnCount), start, end, this.viewSettings);
      dragItem.startRow = this.timeToRow(null, start, false);
      dragItem.endRow = this.timeToRow(null, end, true);
      GregorianCalendar startDay = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
      startDay.setFirstDayOfWeek(this.viewSettings.weekStartDay + 1);
      GregorianCalendar endDay = new GregorianCalendar(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE));
      endDay.setFirstDayOfWeek(this.viewSettings.weekStartDay + 1);
      // startColumn and endColumn become the indexes of the columns showing the start and end
      // days, or stay -1 when those days are not loaded. lastStartColumn and lastEndColumn also
      // take indexes from the after() comparisons in the loop.
      dragItem.endColumn = -1;
      dragItem.startColumn = -1;
      int index = 0;

      Iterator columnDays;
      Calendar columnDay;
      for(columnDays = this.getItemLayout().columnCalendars.iterator(); columnDays.hasNext(); ++index) {
         columnDay = (Calendar)columnDays.next();
         if (dragItem.startColumn == -1 && Utils.isSameDay(startDay, columnDay)) {
            dragItem.startColumn = index;
            dragItem.lastStartColumn = index;
         } else if (dragItem.lastStartColumn == -1 && startDay.after(columnDay)) {
            dragItem.lastStartColumn = index;
         }

         if (dragItem.endColumn == -1 && Utils.isSameDay(endDay, columnDay)) {
            dragItem.endColumn = index;
            dragItem.lastEndColumn = index;
         } else if (dragItem.lastStartColumn != -1 && endDay.after(columnDay)) {
            dragItem.lastEndColumn = index;
         }
      }

      // Only a resize drag passes a cursor; a move drag passes null.
      Cursor cursor = null;
      if (this.cursorType == 8) {
         cursor = Cursor.getPredefinedCursor(this.cursorType);
      }

      JLabel label = new JLabel();
      label.setText(draggedItem.item.getTitle());
      label.setIcon(IconLoader.getIcon("Calendar/New.LARGE"));
      label.setSize(label.getPreferredSize());
      // The drag image is the item title with a calendar icon over the table selection colour at
      // half opacity, offset 5 px up and left of the pointer. The DragItem serves as both the
      // transferable and the drag source listener.
      SwingHelper.startDrag(event, cursor, ComponentImages.createImage(label, UIManager.getColor("Table.selectionBackground"), 0.5F), new Point(-5, -5), dragItem, dragItem);
      // Stored on the application so dragOver, paintComponent and cancelDrag can recognise an
      // internal drag.
      this.application.setDragObject(dragItem);
   }

   /**
    * Drags from outside are accepted only when they carry a file list. For an internal drag, it
    * decides whether the target cell is allowed, updates the cell highlight, moves or reshapes the
    * drag preview, and records the target cell for drop.
    */
   public void dragOver(DropTargetDragEvent event) {
      Point location = event.getLocation();
      int row = this.rowAtPoint(location);
      int column = this.columnAtPoint(location);
      int pointerRow = row;

      DragItem dragItem;
      // Without a DragItem, only javaFileListFlavor is accepted, and dropRejected is left as it
      // was.
      if (!(this.application.getDragObject() instanceof DragItem)) {
         if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrag();
            return;
         }

         event.acceptDrag(event.getDropAction());
      } else {
         dragItem = (DragItem)this.application.getDragObject();
         this.dropRejected = false;
         // Cursor type 8 means one edge of the appointment is being dragged to resize it.
         if (this.cursorType == 8 && this.cursorInside && (column > dragItem.lastStartColumn || column == dragItem.lastStartColumn && dragItem.startColumn == -1 || column == dragItem.startColumn && row >= dragItem.startRow)) {
            event.acceptDrag(event.getDropAction());
         } else if (this.cursorType == 8 && !this.cursorInside && (column < dragItem.lastEndColumn || column == dragItem.lastEndColumn && dragItem.endColumn == -1 || column == dragItem.endColumn && row <= dragItem.endRow)) {
            event.acceptDrag(event.getDropAction());
         } else if (this.cursorType != 8 && (dragItem.source == this && (dragItem.startRow != row || dragItem.startColumn != column) || dragItem.source == this.sideTable)) {
            event.acceptDrag(event.getDropAction());
         } else {
            event.rejectDrag();
            this.dropRejected = true;
            row = -1;
         }

         // In multi-user views, dropping into a column belonging to a different user than the
         // item's column is refused.
         if (!this.dropRejected && column != dragItem.lastStartColumn && this.multiUser && this.getUserInfo(column) != this.getUserInfo(dragItem.lastStartColumn)) {
            event.rejectDrag();
            this.dropRejected = true;
            row = -1;
         }

         // The old highlight area is repainted before the new one, so only the two affected cells
         // are redrawn.
         if (this.highlightRow != row || this.dropColumn != column) {
            this.highlightRow = row;
            this.previousCellRect.setRect(this.dropCellRect);
            this.dropCellRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
            this.repaint(this.previousCellRect.getBounds());
            if (row != -1) {
               this.dropCellRect.setRect(this.getCellRect(row, column, true));
               this.repaint(this.dropCellRect.getBounds());
            }
         }

         int height;
         // For a move, the preview follows the pointer. Its top is the pointer's y minus 10, so a
         // bounds y equal to the pointer's y minus 10 means the pointer has not moved vertically
         // and nothing is redrawn.
         if (this.dragImage != null && this.cursorType != 8 && (this.dropColumn != column || location.y != this.dragImageBounds.y + 10)) {
            if (this.dragImageBounds.getWidth() == 0.0D) {
               this.repaint();
            } else {
               this.repaint(this.dragImageBounds.getBounds());
            }

            // pointerRow keeps the pointer's row even when the drop was rejected, so the preview
            // still tracks the pointer.
            this.dragImageBounds.setRect(this.getCellRect(pointerRow, column, true));
            this.dragImageBounds.y = location.y;
            this.dragImageBounds.width = this.dragImage.getWidth() + 10;
            this.dragImageBounds.height = this.dragImage.getHeight() + 10;
            this.dragImageBounds.translate(0, -10);
            this.repaint(this.dragImageBounds.getBounds());
         } else if (this.dragImage != null && this.cursorType == 8 && (this.dropColumn != column || this.dropRow != row)) {
            if (this.dragImageBounds.getWidth() != 0.0D && this.dropColumn == column) {
               this.repaint(this.dragImageBounds.getBounds());
            } else {
               this.repaint();
            }

            if (row == -1) {
               this.dragImageBounds.setRect(0.0D, 0.0D, 0.0D, 0.0D);
            } else {
               // For a resize, the preview runs from the fixed edge to the target cell. Dragging
               // the bottom edge from start row 4 to row 9 with 20 px rows gives top 80 and height
               // 180 + 20 - 80 = 120. Dragging across days runs the preview to the top or bottom
               // of the table instead.
               int top = 0;
               if (dragItem.lastStartColumn == dragItem.startColumn) {
                  top = this.getCellRect(dragItem.startRow, dragItem.startColumn, true).y;
               }

               int left = (int)this.dropCellRect.getX();
               if (this.cursorInside) {
                  if (column > dragItem.startColumn) {
                     top = 0;
                     height = (int)this.dropCellRect.getY() + this.getRowHeight();
                  } else {
                     height = (int)(this.dropCellRect.getY() + (double)this.getRowHeight() - (double)top);
                  }
               } else if (column < dragItem.endColumn) {
                  top = (int)this.dropCellRect.getY();
                  height = (int)((double)this.getHeight() - this.dropCellRect.getY());
               } else if (column > dragItem.startColumn) {
                  top = (int)this.dropCellRect.getY();
                  height = this.getCellRect(dragItem.endRow, dragItem.endColumn, true).y + this.getRowHeight() - top;
               } else {
                  height = (int)((double)top - this.dropCellRect.getY()) + this.getItemBounds(dragItem.item).height;
                  top = (int)this.dropCellRect.getY();
               }

               // A zero or negative height leaves the previous preview bounds in place. Once the
               // preview spans columns, the whole table is repainted.
               if (height > 0) {
                  this.dragImageBounds.setRect((double)left, (double)top, (double)this.dragImage.getWidth(), (double)height);
                  if (column != dragItem.startColumn) {
                     this.repaint();
                  } else {
                     this.repaint(this.dragImageBounds.getBounds());
                  }
               }
            }
         }

         // clearDropHighlight first resets the cell to -1, so a rejected target (row -1) leaves no
         // drop cell recorded.
         if (this.dropRow != row || this.dropColumn != column) {
            this.clearDropHighlight();
            if (row != -1) {
               this.dropRow = row;
               this.dropColumn = column;
            }
         }

      }
   }

   private void clearDropHighlight() {
      if (this.dropRow != -1) {
         this.dropRow = -1;
         this.dropColumn = -1;
      }

   }

   /**
    * A zero width marks each rectangle as not shown, so each one is repainted and cleared only
    * once.
    */
   private void clearDragIndicator() {
      if (this.dragImageBounds.getWidth() != 0.0D) {
         this.repaint();
         this.dragImageBounds.setRect(0.0D, 0.0D, 0.0D, 0.0D);
      }

      if (this.dropCellRect.getWidth() != 0.0D) {
         this.repaint(this.dropCellRect.getBounds());
         this.dropCellRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
      }

   }

   /**
    * Draws grid lines only for the rows and columns that intersect the clip. A row or column
    * lookup of -1 (clip beyond the table) widens the range to the first or last index. Row lines
    * sit on the bottom pixel of each row, and column lines run from y 0 to the bottom of the
    * painted area.
    */
   private void paintGrid(Graphics graphics) {
      Rectangle clip = graphics.getClipBounds();
      Point topLeft = clip.getLocation();
      Point bottomRight = new Point(clip.x + clip.width - 1, clip.y + clip.height - 1);
      int firstRow = this.rowAtPoint(topLeft);
      int lastRow = this.rowAtPoint(bottomRight);
      if (firstRow == -1) {
         firstRow = 0;
      }

      if (lastRow == -1) {
         lastRow = this.getRowCount() - 1;
      }

      boolean leftToRight = this.getComponentOrientation().isLeftToRight();
      int firstColumn = this.columnAtPoint(leftToRight ? topLeft : bottomRight);
      int lastColumn = this.columnAtPoint(leftToRight ? bottomRight : topLeft);
      if (firstColumn == -1) {
         firstColumn = 0;
      }

      if (lastColumn == -1) {
         lastColumn = this.getColumnCount() - 1;
      }

      Graphics2D g2 = (Graphics2D)graphics;
      Rectangle area = this.getCellRect(firstRow, firstColumn, true).union(this.getCellRect(lastRow, lastColumn, true));
      // The hour line colour is the grid colour scaled by 0.9. With rowsPerHour 2, rows 1, 3, 5
      // and so on get it.
      Color hourLineColor = SwingHelper.scaleColor(this.getGridColor(), 0.9F);
      Stroke stroke = g2.getStroke();
      int right = area.x + area.width;
      int y = area.y;

      int bottom;
      for(int row = firstRow; row <= lastRow; ++row) {
         // The last slot of each hour gets the hour line color.
         if ((row + 1) % this.viewSettings.rowsPerHour == 0) {
            graphics.setColor(hourLineColor);
         } else {
            graphics.setColor(this.getGridColor());
         }

         y += this.getRowHeight(row);
         graphics.drawLine(area.x, y - 1, right - 1, y - 1);
      }

      g2.setStroke(stroke);
      graphics.setColor(this.getGridColor());
      TableColumnModel columnModel = this.getColumnModel();
      bottom = area.y + area.height;
      int x;
      if (this.getComponentOrientation().isLeftToRight()) {
         x = area.x;

         for(int column = firstColumn; column <= lastColumn; ++column) {
            x += columnModel.getColumn(column).getWidth();
            graphics.drawLine(x - 1, 0, x - 1, bottom - 1);
         }
      } else {
         // In right-to-left orientation columns are walked from the right edge leftwards. The last
         // column's line is drawn at its own left x instead of one pixel inside.
         x = area.x + area.width;

         for(int column = firstColumn; column < lastColumn; ++column) {
            x -= columnModel.getColumn(column).getWidth();
            graphics.drawLine(x - 1, 0, x - 1, bottom - 1);
         }

         x -= columnModel.getColumn(lastColumn).getWidth();
         graphics.drawLine(x, 0, x, bottom - 1);
      }

   }

   private Color getSlotColor(boolean side) {
      // Every accessor in this group casts the view model to DayPlannerPanel.
      return ((DayPlannerPanel)this.viewModel).getBackgroundColor(side, false);
   }

   private Object getLock() {
      return ((DayPlannerPanel)this.viewModel).lock;
   }

   AppointmentLayout getItemLayout() {
      return ((DayPlannerPanel)this.viewModel).getEventData();
   }

   /**
    * Returns null when no layout is loaded. drop sets fields on the calendar this returns.
    */
   final Calendar getDayDate(int column) {
      AppointmentLayout layout = this.getItemLayout();
      if (layout == null) {
         return null;
      } else {
         return layout.getCalendar(column);
      }
   }

   private UserInfoData getUserInfo(int column) {
      AppointmentLayout layout = this.getItemLayout();
      if (layout == null) {
         return null;
      } else {
         return layout.getUser(column);
      }
   }

   /**
    * The renderer is told which item is selected before any cell paints. Items are painted under
    * the view model's lock, lane by lane, so higher paint lanes are drawn first, and then the
    * editor is placed and the drag preview is drawn. If there is no layout, painting returns early
    * and neither the editor nor the preview is handled.
    */
   @Override
   public void paintComponent(Graphics graphics) {
      this.cellRenderer.setLinkedValue(this.selectedItem);
      // Only the non-editable renderer lets JTable paint the cells, which carry the off-hours
      // tint. The grid is drawn here when grid-line mode is 0 or the renderer is editable.
      if (!this.cellRenderer.isEditable()) {
         super.paintComponent(graphics);
      }

      if (this.viewSettings.gridLines == 0 || this.cellRenderer.isEditable()) {
         this.paintGrid(graphics);
      }

      if (this.paintDisabled) {
         return;
      }

      DragItem dragItem = null;
      if (this.application.getDragObject() instanceof DragItem) {
         dragItem = (DragItem)this.application.getDragObject();
      }

      Calendar today = Calendar.getInstance();
      Rectangle clip = graphics.getClipBounds();
      synchronized(this.getLock()) {
         AppointmentLayout layout = this.getItemLayout();
         if (layout != null && layout.rowAppointments != null) {
            // fading is cleared at each paint and set again only when an item is actually drawn
            // with the fade alpha. setFadeAlpha repaints only while it is set.
            this.fading = false;
            Graphics2D g2 = (Graphics2D)graphics;

            for(int column = 0; column < layout.rowAppointments.length; ++column) {
               Calendar day = this.getDayDate(column);
               // Today's column gets an orange outline over the visible height, but only in
               // single-user views with more than one column.
               if (!this.multiUser && layout.rowAppointments.length > 1 && Utils.isSameDay(today, day)) {
                  g2.setColor(CalendarPanel2.DEFAULT_ORANGE);
                  Stroke stroke = g2.getStroke();
                  g2.setStroke(new BasicStroke(2.0F));
                  Rectangle visible = this.getVisibleRect();
                  Rectangle cell = this.getCellRect(0, column, false);
                  graphics.drawRect(cell.x, visible.y, cell.width - 1, visible.height);
                  g2.setStroke(stroke);
               }

               int lane = -1;
               Iterator items = layout.rowAppointments[column].iterator();

               while(items.hasNext()) {
                  ItemView item = (ItemView)items.next();
                  if (item.scrollOffset > lane) {
                     lane = item.scrollOffset;
                  }
               }

               // Paints from the highest lane down; lane -1 paints the selected appointment on top.
               for(; lane >= -1 && (lane != -1 || this.selectedItem != null); --lane) {
                  items = layout.rowAppointments[column].iterator();

                  while(items.hasNext()) {
                     ItemView item = (ItemView)items.next();
                     boolean selected = false;
                     // Every item sharing the selected item's id is skipped in the ordinary lanes
                     // and drawn in the final lane -1 pass, on top of the rest. It counts as
                     // selected only if it does not repeat or matches the selected occurrence.
                     if (this.selectedItem != null && item.item.getId() == this.selectedItem.item.getId()) {
                        if (item.item.repeatType == 0 || item.matches(this.selectedItem)) {
                           selected = true;
                        }

                        if (lane != -1) {
                           continue;
                        }
                     } else if (item.scrollOffset != lane) {
                        continue;
                     }

                     Rectangle bounds = this.getItemBounds(item);
                     if (bounds.intersects(clip)) {
                        // Clears the bit of value 64 in repeatCount before the item is rendered.
                        item.repeatCount &= -65;
                        Component rendererComponent = this.cellRenderer.getTableCellRendererComponent(this, item, selected, selected, item.slotHeight, column);
                        Composite composite = g2.getComposite();
                        // While fading, items not in excludedItems use the fade alpha. Otherwise
                        // the dragged item's original is drawn at 60% opacity.
                        if (this.fadeAlpha != 1.0F && !this.excludedItems.contains(item)) {
                           g2.setComposite(AlphaComposite.getInstance(3, this.fadeAlpha));
                           this.fading = true;
                        } else if (dragItem != null && dragItem.item.item.getId() == item.item.getId() && this.dragImage != null) {
                           g2.setComposite(AlphaComposite.getInstance(3, 0.6F));
                           // During a resize that crosses into another day, a yellow gradient
                           // marks the original column. It runs from the item down to the table
                           // bottom when the bottom edge moves later, or from the top down to the
                           // item when the top edge moves earlier.
                           if (this.cursorType == 8 && item.columnCount == dragItem.startColumn && this.dragImageBounds.getWidth() != 0.0D) {
                              if (this.cursorInside && this.dropColumn > item.columnCount) {
                                 g2.setPaint(new GradientPaint((float)bounds.x, (float)bounds.y, Color.yellow, (float)(bounds.x + bounds.width * 3), (float)bounds.y, new Color(255, 255, 255, 0)));
                                 g2.fillRect(bounds.x, bounds.y, bounds.width, this.getHeight() - bounds.y);
                              } else if (!this.cursorInside && this.dropColumn < item.columnCount) {
                                 g2.setPaint(new GradientPaint((float)bounds.x, 0.0F, Color.yellow, (float)(bounds.x + bounds.width * 3), 0.0F, new Color(255, 255, 255, 0)));
                                 g2.fillRect(bounds.x, 0, bounds.width, bounds.y + bounds.height);
                              }
                           }
                        }

                        this.rendererPane.paintComponent(graphics, rendererComponent, this, bounds.x, bounds.y, bounds.width, bounds.height, false);
                        g2.setComposite(composite);
                     }
                  }
               }
            }
         } else {
             return;
         }
      }

      // The editor is repositioned on every paint so it stays over the edited or selected item
      // after layout or scroll changes.
      if (this.isEditing() && (this.editedItem != null || this.selectedItem != null)) {
         Component editorComponent = this.getEditorComponent();
         if (this.editedItem != null) {
            editorComponent.setBounds(this.getItemBounds(this.editedItem));
         } else {
            editorComponent.setBounds(this.getItemBounds(this.selectedItem));
         }

         editorComponent.validate();
      }

      if (this.dragImage != null && this.dragImageBounds.getWidth() != 0.0D) {
         if (this.dragImageShadow != null) {
            ((Graphics2D)graphics).drawImage(this.dragImageShadow, null, (int)this.dragImageBounds.getX() + 5, (int)this.dragImageBounds.getY() + 5);
         }

         // A move draws the cached preview. A resize re-renders the preview at the current height
         // on each paint.
         if (this.cursorType != 8) {
            ((Graphics2D)graphics).drawImage(this.dragImage, null, (int)this.dragImageBounds.getX(), (int)this.dragImageBounds.getY());
         } else if (dragItem != null && this.dragImageBounds.height > 0) {
            this.prepareDragImage(dragItem.item.item.getTitle(), dragItem.item, this.dragImageBounds.height);
            ((Graphics2D)graphics).drawImage(this.dragImage, null, this.dragImageBounds.x, this.dragImageBounds.y);
         }
      }

   }

   /**
    * dragEnter and dropActionChanged run the same acceptance and preview logic as dragOver.
    */
   public void dropActionChanged(DropTargetDragEvent event) {
      this.dragOver(event);
   }

   public void dragEnter(DropTargetDragEvent event) {
      this.dragOver(event);
   }

   public void dragExit(DropTargetEvent event) {
      this.clearDragIndicator();
      this.clearDropHighlight();
   }

   /**
    * Both highlight and preview are cleared before the drop is handled. A file list opens the
    * import dialog with the dropped files. An internal item drop is honoured only if it is local,
    * came from this table or the side table, landed on a row, and passed dragOver. Any exception
    * is logged and the drop rejected.
    */
   public void drop(DropTargetDropEvent event) {
      this.clearDropHighlight();
      this.clearDragIndicator();

      try {
         Transferable transferable = event.getTransferable();
         if (!transferable.isDataFlavorSupported(DragItem.DRAG_ITEM_FLAVOR)) {
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
               // The import dialog is made visible before the drop is accepted and the files are
               // read and passed to it.
               CalendarImportDialog importDialog = new CalendarImportDialog(OptionPane.getFrameForComponent(this), false, this.application, this.controller);
               importDialog.setVisible(true);
               List files = null;

               try {
                  event.acceptDrop(event.getDropAction());
                  files = (List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
               } catch (Throwable error) {
                  UVCLogger.log(error, null, true);
               }

               event.getDropTargetContext().dropComplete(true);
               if (files != null) {
                  File[] fileArray = new File[files.size()];
                  files.toArray(fileArray);
                  importDialog.setSelectedFiles(fileArray);
               }
            } else {
               SwingHelper.rejectDrop(event);
            }

         } else if (!event.isLocalTransfer()) {
            SwingHelper.rejectDrop(event);
         } else {
            DragItem dragItem = (DragItem)transferable.getTransferData(DragItem.DRAG_ITEM_FLAVOR);
            if (dragItem.source == this || dragItem.source == this.sideTable) {
               Point location = event.getLocation();
               int row = this.rowAtPoint(location);
               int column = this.columnAtPoint(location);
               // dropRejected carries dragOver's last verdict, so a target refused there is
               // refused here too.
               if (row != -1 && !this.dropRejected) {
                  Calendar start = new GregorianCalendar();
                  Calendar end = new GregorianCalendar();
                  // Start and end are first computed on the day of the item's original column; a
                  // resize then replaces only the dragged edge.
                  Calendar originalDay = this.getDayDate(dragItem.startColumn);
                  AppointmentLayout.computeBounds(dragItem.item.item, originalDay, start, end, this.viewSettings);
                  if (this.cursorType == 8) {
                     if (this.cursorInside) {
                        // The bottom edge takes the end of the target slot. With rowsPerHour 2 and
                        // 30-minute slots, target row 19 becomes row 20, so the end is 10:00.
                        ++row;
                        end = this.getDayDate(column);
                        end.set(Calendar.HOUR_OF_DAY, this.startHour + row / this.viewSettings.rowsPerHour);
                        end.set(Calendar.MINUTE, this.minutesPerSlot * (row % this.viewSettings.rowsPerHour));
                        end.set(Calendar.SECOND, 0);
                     } else {
                        start = this.getDayDate(column);
                        start.set(Calendar.HOUR_OF_DAY, this.startHour + row / this.viewSettings.rowsPerHour);
                        start.set(Calendar.MINUTE, this.minutesPerSlot * (row % this.viewSettings.rowsPerHour));
                        start.set(Calendar.SECOND, 0);
                     }

                     // An edge pulled to or past the opposite one gives an empty or inverted
                     // range, so the drop is rejected.
                     if (!end.after(start)) {
                        SwingHelper.rejectDrop(event);
                        return;
                     }
                  } else {
                     start = this.getDayDate(column);
                     start.set(Calendar.HOUR_OF_DAY, this.startHour + row / this.viewSettings.rowsPerHour);
                     start.set(Calendar.MINUTE, this.minutesPerSlot * (row % this.viewSettings.rowsPerHour));
                     start.set(Calendar.SECOND, 0);
                     // A move from this table keeps the original duration. An item from the side
                     // table gets a fixed 30 minutes.
                     if (dragItem.source != this.sideTable) {
                        long duration = dragItem.item.item.getEndDate().getTime() - dragItem.item.item.getStartDate().getTime();
                        end.setTime(new Date(start.getTimeInMillis() + duration));
                     } else {
                        end.setTime(start.getTime());
                        end.add(Calendar.MINUTE, 30);
                     }
                  }

                  // A time zone index of 0 on the item means no conversion. A view index of 0
                  // means the system default zone. Otherwise both times shift by the offset
                  // between the item's zone and the view's zone, taken at the new start.
                  if (dragItem.item.item.getTimeZone() != 0 && dragItem.item.item.getTimeZone() != this.viewSettings.timeZoneIndex) {
                     String zoneId;
                     if (this.viewSettings.timeZoneIndex == 0) {
                        zoneId = TimeZone.getDefault().getID();
                     } else {
                        zoneId = TimeZoneUtils.TIME_ZONE_IDS[this.viewSettings.timeZoneIndex];
                     }

                     int offsetMinutes = TimeZoneUtils.getOffsetMinutes(TimeZoneUtils.TIME_ZONE_IDS[dragItem.item.item.getTimeZone()], zoneId, start);
                     start.add(Calendar.MINUTE, offsetMinutes);
                     end.add(Calendar.MINUTE, offsetMinutes);
                  }

                  // The drop is completed before the controller runs, so the drag source is
                  // finished with it regardless of what the controller does.
                  event.acceptDrop(event.getDropAction());
                  event.getDropTargetContext().dropComplete(true);
                  // A move reschedules the appointment. Any other action opens the appointment
                  // dialog for a copy.
                  if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
                     this.controller.rescheduleAppointment(dragItem.item.item, originalDay, start, end, dragItem.item.item.getTimeZone());
                  } else {
                     // A copy goes to the current user's group folder when it exists and is
                     // writable, otherwise to the item's own owner and folder.
                     int userCode = this.controller.getCurrentUser().getUserCode();
                     int folderCode = -1;
                     GroupFolderData folder = this.controller.getGroupFolder(userCode, true);
                     if (folder != null && !folder.isReadOnly()) {
                        folderCode = folder.getFolderCode();
                     }

                     if (folderCode == -1) {
                        userCode = dragItem.item.item.getOwnerCode();
                        folderCode = dragItem.item.item.getFolderCode();
                     }

                     this.controller.showAppointments(new Appointment[]{dragItem.item.item}, start.getTime(), end.getTime(), userCode, folderCode);
                  }

               } else {
                  SwingHelper.rejectDrop(event);
               }
            } else {
               SwingHelper.rejectDrop(event);
            }
         }
      } catch (Throwable error) {
         UVCLogger.log(error, error.toString(), false);
         SwingHelper.rejectDrop(event);
      }
   }

   /**
    * Clears every piece of drag state, releases the DragItem if one is stored, and repaints once
    * so no preview or tint remains.
    */
   public void cancelDrag() {
      this.clearDropHighlight();
      this.clearDragIndicator();
      this.dragImage = null;
      if (this.application.getDragObject() instanceof DragItem) {
         ((DragItem)this.application.getDragObject()).release();
      }

      this.application.setDragObject(null);
      this.repaint();
   }

   /**
    * Autoscroll insets and scrolling are both delegated to SwingHelper with the same margin.
    */
   public Insets getAutoscrollInsets() {
      return SwingHelper.getAutoscrollInsets(this, this.autoscrollMargin);
   }

   public void autoscroll(Point point) {
      SwingHelper.autoscroll(point, this, this.autoscrollMargin);
   }

   public void mouseDragged(MouseEvent event) {
   }

   /**
    * Inside a cell, it finds the hovered item among the cell's items whose horizontal bounds
    * contain the pointer, preferring the highest lane. It then decides whether the pointer is on
    * an item edge and sets the cursor. Outside any cell, the hovered item and cursor are left as
    * they were.
    */
   public void mouseMoved(MouseEvent event) {
      boolean onEdge = false;
      Point point = event.getPoint();
      int row = this.rowAtPoint(point);
      int column = this.columnAtPoint(point);
      if (row != -1 && column != -1) {
         this.collectItems(this.cellItems, row, column);
         this.hoveredItem = null;
         if (this.cellItems.size() > 0) {
            int topLane = 0;
            Iterator items = this.cellItems.iterator();

            search:
            while(true) {
               ItemView item;
               Rectangle bounds;
               do {
                  do {
                     if (!items.hasNext()) {
                        break search;
                     }

                     item = (ItemView)items.next();
                     bounds = this.getItemBounds(item);
                  } while(point.x < bounds.x);
               } while(point.x > bounds.x + bounds.width);

               // Ties on lane go to the item later in the list, because the comparison is
               // less-or-equal.
               if (topLane <= item.lastValue) {
                  topLane = item.lastValue;
                  this.hoveredItem = item;
               }
            }
         }

         if (!this.isEditing() && this.hoveredItem != null && !this.hoveredItem.item.isReadOnly()) {
            Rectangle bounds = this.getItemBounds(this.hoveredItem);
            // The parent must be a JViewport; the edge test offsets by its visible rectangle.
            Rectangle visible = ((JViewport)this.getParent()).getVisibleRect();
            // Within 5 px of an editable item's top or bottom counts as an edge, as long as no
            // editor is open. Being 5 px or more below the top means the bottom edge.
            if (point.y - bounds.y - visible.y < 5 || point.y - (bounds.y + bounds.height) - visible.y > -5) {
               this.pressRow = row;
               this.pressColumn = column;
               this.cursorInside = false;
               if (point.y - bounds.y - visible.y >= 5) {
                  this.cursorInside = true;
               }

               onEdge = true;
            }
         }

         if (onEdge) {
            // 8 is Cursor.N_RESIZE_CURSOR, shown on an appointment's top or bottom edge.
            int newCursorType = 8;
            if (newCursorType != this.cursorType) {
               this.cursorType = newCursorType;
               if (this.cursorType == 0) {
                  this.setCursor(null);
               } else {
                  this.setCursor(Cursor.getPredefinedCursor(this.cursorType));
               }
            }
         } else if (this.cursorType != 0) {
            this.cursorType = 0;
            this.setCursor(null);
         }
      }

      // When the hover changes, the old and new items are repainted so the renderer's hover look
      // moves with the pointer. Items spanning several days trigger a full repaint because they
      // cover more than one column.
      if (this.hoveredItem != this.cellRenderer.lastValue) {
         if (this.cellRenderer.lastValue != null) {
            if (this.cellRenderer.lastValue.spansMultipleDays()) {
               this.repaint();
            } else {
               this.repaint(this.getItemBounds(this.cellRenderer.lastValue));
            }
         }

         this.cellRenderer.lastValue = this.hoveredItem;
         if (this.hoveredItem != null) {
            if (this.hoveredItem.spansMultipleDays()) {
               this.repaint();
            } else {
               this.repaint(this.getItemBounds(this.hoveredItem));
            }
         }
      }

   }

   /**
    * Starts a 300 ms fade animation on this table unless one is already running. fadeOut marks it
    * as running, and fadeIn clears that mark.
    */
   public void scheduleFade() {
      if (!this.fadeRunning) {
         SystemUtils.startAnimation(300, AnimationStyle.FADE, this, true);
      }

   }

   /**
    * Alpha updates are ignored unless the last paint drew a faded item or fadeOut set fading.
    */
   public void setFadeAlpha(float fadeAlpha) {
      if (this.fading) {
         this.fadeAlpha = fadeAlpha;
         this.repaint();
      }

   }

   /**
    * Sets the alpha almost to zero rather than zero, and re-enables painting so the faded items
    * are drawn.
    */
   public void fadeOut() {
      this.fading = true;
      this.fadeAlpha = 0.01F;
      this.fadeRunning = true;
      this.paintDisabled = false;
   }

   public void fadeIn() {
      this.fadeAlpha = 1.0F;
      this.fadeRunning = false;
   }

   public void mouseClicked(MouseEvent event) {
   }

   public void mousePressed(MouseEvent event) {
      this.handlePopup(event);
   }

   public void mouseReleased(MouseEvent event) {
      this.handlePopup(event);
   }

   /**
    * Runs on both press and release, since the popup trigger depends on the platform. An item
    * under the pointer is selected through pendingItem before the controller's menu for it is
    * shown. On an empty cell, the cell is selected only when there is no multi-cell selection to
    * keep, and the menu gets a null appointment.
    */
   private void handlePopup(MouseEvent event) {
      if (event.isPopupTrigger()) {
         Point point = event.getPoint();
         this.mouseMoved(event);
         this.pendingItem = this.hoveredItem;
         Appointment appointment = null;
         if (this.pendingItem != null) {
            appointment = this.pendingItem.item;
            if (this.pendingItem != this.selectedItem) {
               this.changeSelection(this.pendingItem.slotHeight, this.pendingItem.columnCount, false, false);
               this.repaint();
            }
         } else {
            int row = this.rowAtPoint(point);
            int column = this.columnAtPoint(point);
            if (this.getSelectedRowCount() < 2 && this.getSelectedColumnCount() < 2 && row != -1) {
               this.changeSelection(row, column, false, false);
               this.repaint();
            }
         }

         SwingHelper.showPopup(this.controller.createPopupMenu(appointment), event.getComponent(), point);
      }

   }

   public void mouseEntered(MouseEvent event) {
   }

   /**
    * Repaints the item last drawn as hovered and forgets it, so no hover look stays after the
    * pointer leaves.
    */
   public void mouseExited(MouseEvent event) {
      if (this.cellRenderer.lastValue != null) {
         this.repaint(this.getItemBounds(this.cellRenderer.lastValue));
         this.cellRenderer.lastValue = null;
      }

   }
}
