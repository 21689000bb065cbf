/*
 * Loads and lays out a day planner's appointments in two phases that share the owner's busy flag
 * and lock. run waits until no other loader holds the panel, marks it busy and builds a new
 * AppointmentLayout. runSwingUpdate then pushes that layout into the main and all-day tables,
 * clears the busy flag and wakes one waiter, and afterwards sets column headers, scrolling, row
 * heights and selection. The phases must run in that order, since runSwingUpdate reads the result
 * that run fills and releases the flag that run set.
 */
package appointment;

import appointment.Appointment;

import com.uvc.data.UserInfoData;
import com.uvc.ui.SwingTask;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.DefaultCellEditor;
import javax.swing.table.DefaultTableModel;

class ScheduleLoader implements SwingTask {
    /**
     * What owner.getEventData returned during run. runSwingUpdate treats it as the earlier layout
     * to compare with result.
     */
    AppointmentLayout newResult;
    AppointmentLayout result;
    /**
     * Appointment to reselect after the update, or null to restore the earlier table cell
     * selection instead.
     */
    final Appointment selection;
    final DayPlannerPanel owner;

    ScheduleLoader(DayPlannerPanel owner, Appointment selection) {
        this.owner = owner;
        this.selection = selection;
    }

    public void run() {
        // Obtain the event data...
        synchronized (owner.lock) {
            // Wait until the panel is free...
            try {
                // Waits for the notify sent in runSwingUpdate until busy is clear. An exception
                // while waiting is ignored and busy is taken anyway.
                while (owner.busy) {
                    owner.lock.wait();
                }
            }
            catch (Throwable t) {
            }
            // busy stays set through the layout and is cleared only in runSwingUpdate, so a second
            // loader cannot compute while this result is still waiting to be applied.
            owner.busy = true;
        }
        // Calculate positions and arrange items
        newResult = owner.getEventData();
        // Built from the controller's dates and users at the moment run executes.
        result = new AppointmentLayout(owner.controller.getVisibleDates(),
                                       owner.controller.getUsers(),
                                       owner.multiUser, owner, owner.controller,
                                       owner.settings);
        result.layout();
    }

    public void runSwingUpdate() {
        // The old pending and selected item lists are handed to the tables as excludedItems and
        // highlightedCells before both lists are refilled from the new layout, one column at a
        // time.
        owner.mainTable.previousLayout = null;
        owner.allDayTable.previousLayout = null;
        // Save previous items...
        owner.mainTable.excludedItems = new ArrayList(owner.pendingItems);
        owner.allDayTable.highlightedCells = new ArrayList(owner.selectedItems);
        owner.pendingItems.clear();
        owner.selectedItems.clear();
        for (int i = 0; i < result.columnCalendars.size(); i++) {
            owner.pendingItems.addAll(result.rowAppointments[i]);
            owner.selectedItems.addAll(result.rowPlaced[i]);
        }
        // If the table is in edit mode we cancel the editing...
        if (owner.mainTable.isEditing()) {
            ((DefaultCellEditor)owner.mainTable.getCellEditor()).
                cancelCellEditing();
        }
        if (owner.allDayTable.isEditing()) {
            ((DefaultCellEditor)owner.allDayTable.getCellEditor()).
                cancelCellEditing();
        }

        // -1 means no saved selection. These values are filled only on the incremental path and
        // only when no selection item was given.
        boolean structureUpdated = false;
        int mainStartCol = -1;
        int mainStartRow = -1;
        int mainEndRow = -1;
        int allDayStartCol = -1;
        int allDayStartRow = -1;
        boolean scrollChanged = false;
        // Detect if we can avoid a full rebuild.
        // A full rebuild can be avoided if
        // - a previous layout exists
        // - the number of visible calendars has not changed
        // - the table row count is the expected one
        if (newResult == null ||
            newResult.columnCalendars.size() != result.columnCalendars.size() ||
            owner.mainTable.getRowCount() != owner.mainTable.slotsPerDay) {
            // A full rebuild is needed when there is no earlier layout, the column count changed,
            // or the row count differs from slotsPerDay.
            owner.selectDayColumn(result.columnCalendars.size());
            structureUpdated = true;
        } else {
            try {
                if (!Utils.isSameDay(newResult.getCalendar(0),
                                          result.getCalendar(0))) {
                    // When the first shown day changed, a transition starts, with true passed when
                    // the earlier layout's first day comes before the new one. Its return value
                    // decides below whether the switch is animated.
                    scrollChanged = owner.startTransition(newResult.getCalendar(0).before(
                            result.getCalendar(0)));
                }
            }
            catch (Throwable t) {
                // A failure here is logged, and the update goes on without a transition.
                UVCLogger.logException(t, null, true);
            }
            if (selection == null) {
                mainStartCol = owner.mainTable.getSelectedColumn();
                mainStartRow = owner.mainTable.getSelectedRow();
                mainEndRow = mainStartRow +
                    owner.mainTable.getSelectedRowCount() - 1;
                allDayStartCol = owner.allDayTable.getSelectedColumn();
                allDayStartRow = owner.allDayTable.getSelectedRow();
            }
        }

        // The boolean comes from bit 1 of viewFlags.
        owner.mainTable.layoutItems(result, (owner.settings.viewFlags &
            1) > 0);

        // Reset busy status and wake up potentially waiting threads
        synchronized (owner.lock) {
            // The layout is published and the panel released only after layoutItems, so a loader
            // blocked in run resumes with this layout in place. notify wakes a single waiter.
            owner.eventData = result;
            owner.busy = false;
            owner.lock.notify();
        }

        boolean currentDayVisible = false;
        Calendar today = Calendar.getInstance();
        // Bounded by both the column count and conflictCounts, so a shorter conflict array ends
        // the headers early instead of overrunning.
        for (int i = 0; i < result.columnCalendars.size() &&
             i < result.conflictCounts.length; i++) {
            Calendar current = result.getCalendar(i);
            UserInfoData ud = result.getUser(i);
            String display = null;
            if (owner.multiUser && ud != null) {
                display = ud.getFullName();
            }
            boolean todayCal = Utils.isSameDay(today, current);
            if (!currentDayVisible) {
                currentDayVisible = todayCal;
            }
            // Today's column is orange unless a multi-user column supplies its user's colour,
            // which takes precedence.
            Color bgColor = todayCal ? CalendarPanel2.DEFAULT_ORANGE : null;
            if (display != null) {
                bgColor = ud.getColor();
            }
            // The date is shown when there is no user name or when more than one date is visible.
            owner.mainTable.setColumnHeader(display, current, display == null ||
                                    result.dates.length > 1, i, bgColor, null,
                                    result.conflictCounts[i]);
        }
        owner.setCursor(null);
        owner.overlayLabel.setVisible(false);
        // A changed first day that started a transition is redrawn in full with animation. Any
        // other update fades and autoscrolls instead.
        if (scrollChanged) {
            // This was a time scroll.
            owner.mainTable.fullRebuild = true;
            owner.allDayTable.fullRebuild = true;
            owner.beginAnimation();
        } else {
            owner.mainTable.scheduleFade();
            owner.allDayTable.startAutoscroll();
            // Make sure we repaint the selection appropriately
            owner.mainTable.getTableHeader().repaint();
        }
        ((DefaultTableModel)owner.mainTable.getModel()).fireTableDataChanged();
        ((DefaultTableModel)owner.allDayTable.getModel()).fireTableDataChanged();
        owner.refreshGrids(currentDayVisible);

        // Row heights are recomputed when the structure was rebuilt or the maximum row count
        // changed, but only a rebuild scrolls back to the top.
        if (structureUpdated || newResult == null ||
            newResult.maxRows != result.maxRows) {
            if (structureUpdated) {
                owner.mainTable.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
            }
            owner.updateRowHeight(
                                         structureUpdated,
                                         newResult == null ||
                                         newResult.maxRows != result.maxRows);
        }
        owner.updateScrollPolicy();

        // Selection is restored after fireTableDataChanged, which clears a JTable's selection. An
        // explicit selection item comes first, then the saved main table range, then the saved
        // all-day cell.
        if (selection != null) {
            // Reset the selection to the previously selected item
            // if it is re-loaded
            owner.isSelected(selection);
        } else if (mainStartRow != -1) {
            owner.mainTable.setColumnSelectionInterval(mainStartCol,
                mainStartCol);
            owner.mainTable.setRowSelectionInterval(mainStartRow,
                                                    mainEndRow);
        } else if (allDayStartRow != -1) {
            owner.allDayTable.setColumnSelectionInterval(allDayStartCol,
                allDayStartCol);
            owner.allDayTable.setRowSelectionInterval(allDayStartRow,
                allDayStartRow);
        }
        // The controller is told last, once the selection is final.
        owner.controller.updateSelection();
    }
}
