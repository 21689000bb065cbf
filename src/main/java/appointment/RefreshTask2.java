package appointment;

import appointment.Appointment;

import com.uvc.ui.SwingTask;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.table.DefaultTableModel;

/**
 * Loads a week layout in run() and swaps it into the panel in runSwingUpdate(), which runs on the
 * Swing thread; newData stays null if run() gives up early.
 */
class RefreshTask2 implements SwingTask
{
	final DayPlannerPanel2   panel;
	final Appointment selection;
	WeekLayout       previousData;
	WeekLayout       newData;
	
	RefreshTask2(DayPlannerPanel2 panel, Appointment selection)
	{
		this.panel     = panel;
		this.selection = selection;
		this.newData   = null;
	}
	
	public void run()
	{
		// panel.loading and panel.counter are only read and changed under panel.lock. One load
		// runs at a time, and of the refreshes queued behind it only the newest goes on to load.
		synchronized (panel.lock)
		{
			if (panel.loading)
			{
				// A load is already in progress: register as waiting and
				// wait until it has finished.
				
				panel.counter++;
				
				// If another refresh is already waiting, wake it so that
				// it can give up in favour of this one.
				
				if (panel.counter > 1) panel.lock.notify();
				// The counter is decremented on both wake-up and interrupt so it stays balanced.
				// An interrupted refresh loads nothing.
				try                    { panel.lock.wait(); panel.counter--; }
				catch (InterruptedException ix) { panel.counter--; return; }
				
				// Another refresh is still waiting, so leave the work
				// to that one.
				
				if (panel.counter > 0)
				{
					UVCLogger.log("Refresh Skipped (Reentry)");
					return;
				}
			}
			// Set before the lock is released, so a refresh arriving during this load queues up
			// instead of loading in parallel.
			panel.loading = true;
		}
		
		// Record the previous data set and load the new one.
		
		previousData = panel.getCurrentData();
		newData      = new WeekLayout(panel, panel.controller, panel.settings);
		newData.loadData(false, panel.controller.getSelectedDate(), panel.controller.isReadOnly2());
	}
	
	/**
	 * Method is overridden to run in the Swing thread.
	 */
	
	public void runSwingUpdate()
	{
		// Nothing was loaded (skipped or interrupted), so the panel is left as it is.
		if (newData == null) return;

		int            selectedColumn = -1, selectedRow = -1;
		boolean        isWeekChanged, changed = false;

		// Reset the table's row cache and keep a copy of the current
		// cells before clearing them.
		
		panel.table.overflowCells = null;
		panel.table.highlightedCells = new ArrayList<>(panel.cells);
		panel.cells.clear();

		// Check how the new week relates to the previous one, before
		// overwriting our old data with the new.
		
		isWeekChanged = panel.updateWeekRows(newData.weekStart, newData.selectedDate);

		// If the same number of days is shown and the selected date
		// changed, shift the displayed weeks.

		if (previousData != null && previousData.dayOffsets.size() == newData.dayOffsets.size())
		{
			try
			{
				// A failed shift is logged and the update continues with changed still false.
				if (!Utils.isSameDay(previousData.selectedDate, newData.selectedDate))
				{
					changed = panel.startTransition(previousData.selectedDate.before(newData.selectedDate));
				}
			}
			catch (Throwable ax) { UVCLogger.logException(ax, null, true); }
		}

		// If the selected week or the number of days changed, resize the
		// table; otherwise remember the currently selected cell.
		
		if (isWeekChanged || previousData == null || previousData.dayOffsets.size() != newData.dayOffsets.size())
		{
			// When the week changed, don't even think about restoring any selection
			panel.table.resetModel(panel.rowCount, newData.dayOffsets.size());
		}
		else if (selection == null)
		{
			selectedColumn = panel.table.getSelectedColumn();
			selectedRow    = panel.table.getSelectedRow();
		}
		panel.table.cellRenderer.setBaseMonth(newData.selectedDate.get(Calendar.MONTH));
		
		// Set the date of each displayed day column.
		
		for (int dx = 0; dx < newData.dayOffsets.size(); dx++)
		{
			// eventCounts is sized by loadData to the number of shown days, so this stops at the
			// last loaded column.
			if (dx >= newData.eventCounts.length) break;
			panel.table.updateHeader(newData.dayDate(0, dx), dx, null, null);
		}
		
		// Collect the items of all cells of the new layout.
		
		for (int dx = 0; dx < 6; dx++)
			for (int ix = 0; ix < newData.dayOffsets.size(); ix++)
				if (newData.cells[dx][ix] != null)
					panel.cells.addAll(newData.cells[dx][ix]);

		// Switch in the new data, release a waiting refresh and hide
		// the overlay.
		
		synchronized (panel.lock)
		{
			// The swap and the loading flag change under the same lock. notify lets one waiting
			// refresh start its own load.
			panel.tableData = newData;
			panel.loading = false;
			panel.lock.notify();
		}
		panel.setCursor(null);
		panel.overlay.setVisible(false);

		// Relayout after shifting weeks, otherwise update the current
		// layout and repaint the table header.  Then refresh the table
		// data.
		
		if (changed)
		{
			panel.table.fullRebuild = true;
			panel.beginAnimation();
		}
		else
		{
			panel.table.startAutoscroll();
			panel.table.getTableHeader().repaint();
		}
		((DefaultTableModel)panel.table.getModel()).fireTableDataChanged();
		panel.adjustRowHeights(newData);
		
		// Restore the given selection or the previously selected cell.
		
		if (selection != null)                panel.isSelected(selection);
		else if (selectedRow != -1)
		{
			panel.table.setColumnSelectionInterval(selectedColumn, selectedColumn);
			panel.table.setRowSelectionInterval(   selectedRow,    selectedRow);
		}		
		panel.controller.updateSelection();
	}
}
