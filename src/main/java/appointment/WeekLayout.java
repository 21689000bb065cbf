package appointment;

import com.uvc.core.ApplicationInterface;
import com.uvc.module.ModuleUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import common.UserPreferences;
import appointment.Appointment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * A grid of up to 6 week rows by 7 day columns. cells[row][column] holds the ItemView list of that
 * day. Only the columns listed in dayOffsets are filled.
 */
class WeekLayout
{
	/**
	 * Integer offsets in days from weekStart of the visible days, ascending. Its size is the
	 * column count.
	 */
	ArrayList       dayOffsets   = new ArrayList();
	ArrayList<ItemView> cells  [][];
	int             eventCounts  [] = new int[7];

	Calendar        weekStart,    selectedDate;

	private DayPlannerPanel2  owner;
	private CalendarView2     source;
	private UserPreferences options;

	WeekLayout(DayPlannerPanel2 o, CalendarView2 s, UserPreferences so)
	{
		owner   = o;
		source  = s;
		options = so;
		cells = new ArrayList[6][7];
		weekStart = new GregorianCalendar();
	}

	/**
	 * Returns the date for a given week row and day column of the day
	 * planner layout.  Both start from zero.  Null is returned for a
	 * column beyond the displayed days.
	 */

	final Calendar dayDate(int row, int column)
	{
		// loadData stops a row when this returns null.
		if (column >= dayOffsets.size()) return null;

		// The constructor date is irrelevant; setTime overwrites it.
		Calendar result = new GregorianCalendar(1970, 1, 1);

		result.setTime(weekStart.getTime());
		// Example: row 1, column with offset 2 gives weekStart plus 9 days.
		result.add(Calendar.DATE, (row * 7) + ((Integer)dayOffsets.get(column)).intValue());
		// If adding days lands on 23:00, as a daylight-saving change can do, one more hour moves
		// it onto the intended day.
		if (result.get(Calendar.HOUR_OF_DAY) == 23) result.add(Calendar.HOUR_OF_DAY, 1);

		return result;
	}

	private void buildDayOffsets(boolean force)
	{
		Calendar moment = new GregorianCalendar(1970, 1, 1);

		moment.setTime(weekStart.getTime());
		dayOffsets.clear();
		for (int ix = 0; ix < 7; ix++)
		{
			// DAY_OF_WEEK runs 1 to 7, so weekDay runs 0 to 6. Mask bit 64 is weekDay 0, down to
			// bit 1 for weekDay 6. force shows all seven days.
			int weekDay = moment.get(Calendar.DAY_OF_WEEK)-1;
			if (force || (options.dayMask & (64 >> weekDay)) > 0)
			{
				// The list is cleared above, so each loadData call rebuilds it.
				dayOffsets.add(Integer.valueOf(ix));
			}
			moment.add(Calendar.DATE, 1);
			if (moment.get(Calendar.HOUR_OF_DAY) == 23) moment.add(Calendar.HOUR_OF_DAY, 1);
		}
	}

	final void loadData(boolean fromTable, Calendar selectedDate, boolean force)
	{
		this.selectedDate = selectedDate;
		weekStart.setTime(selectedDate.getTime());
		// firstDayOfWeek counts from 0 like weekDay. Example: firstDayOfWeek 1 and DAY_OF_WEEK 1
		// step back 7 days, then forward -1+1+1 = 1, ending on the day with weekDay 1 six days
		// earlier.
		if ((this.selectedDate.get(Calendar.DAY_OF_WEEK)-1) < options.weekStartDay) weekStart.add(Calendar.DATE, -7);
		weekStart.add(Calendar.DATE, -this.selectedDate.get(Calendar.DAY_OF_WEEK) + options.weekStartDay + 1);
		buildDayOffsets(force);

		// Clear items from all cells and re-retrieve them...
		
		for (int ix = 0; ix < 7; ix++)
		{
			for (int dx = 0; dx < 6; dx++)
			{
				if (cells[dx][ix] != null)
					cells[dx][ix].clear();
			}
		}

		// Retrieve the calendar items of the module handlers and sort them.

		ArrayList source;
		ArrayList result;

		source = new ArrayList();
		try
		{
			// On failure, source keeps whatever was added before the error, a message is shown,
			// and loading goes on.
			ModuleUtils.populateModuleDataVector(source, ApplicationInterface.ModuleType.CALENDAR, owner.application.getModuleItemHandlers(2), null, this.source);
			ModuleUtils.populateModuleDataVector(source, ApplicationInterface.ModuleType.CALENDAR, owner.application.getModuleItemHandlers(5), null, this.source);
			Collections.sort(source);
		}
		catch (Throwable ix)
		{
			UVCLogger.logException(ix, "getModuleItemHandlers: ", true);
			com.uvc.ui.GuiUtils.showMessage(com.uvc.ui.OptionDialog.getFrameForComponent(owner),
					"Error retrieving task data!",
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Error"), 0);
		}
		// One count per shown column, indexed like dx.
		eventCounts = new int[dayOffsets.size()];
		
		// Now run through all table slots and fill them with all relevant appointments
		// (the table as a whole, so we can figure overlapping items).
		
		ArrayList work = new ArrayList();
		int width;
		Calendar  date;
		for (int wx = 0; wx < 6; wx++)
		{
			for (int dx = 0; dx < dayOffsets.size(); dx++)
			{
				if ((date = dayDate(wx, dx)) == null) break;
				// Only days in the month of selectedDate receive items.
				if (date.get(Calendar.MONTH) != selectedDate.get(Calendar.MONTH)) continue;

				// Drop carried-over items that no longer overlap this day and
				// find the widest column still in use.
				
				width   = -1;
				// work carries multi-day items from earlier days. Those that end before this date
				// are dropped. width becomes the highest column still used, or -1 if none.
				Iterator i = work.iterator();
				while (i.hasNext())
				{
					ItemView item = (ItemView)i.next();
					if (!item.overlapsDay(date))
					{
						i.remove(); continue;
					}
					if (item.width > width) width = item.width;
				}
				
				// Process the appointments of this day
				
				try
				{
					// If this throws, i is still the work iterator, already at its end, so no
					// appointments are added for this day.
					result = this.source.getAppointmentsOn(date);
					Collections.sort(result);
					i = result.iterator();
				}
				catch (Throwable ix)
				{
					UVCLogger.logException(ix, "getModuleItemHandlers: ", true);
					com.uvc.ui.GuiUtils.showMessage(com.uvc.ui.OptionDialog.getFrameForComponent(owner),
							"Error retrieving day appointments!",
							LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Error"), 0);
				}
				while (i.hasNext())
				{
					Appointment item = (Appointment)i.next();
					try
					{
						// A failing item is logged and skipped; the rest of the day is still
						// processed.
						if (item.occursOn(0, date.getTime()) && this.source.isEditable(item))
						{
							GregorianCalendar startTime = new GregorianCalendar(1970, 1, 1);
							GregorianCalendar endTime = new GregorianCalendar(1970, 1, 1);
							if (AppointmentSchedule.nextOccurrence(item, date,
									options.weekStartDay, options.timeZoneIndex, startTime, endTime) != null)
							{
								width = addEvent(item, startTime, endTime, date, work, wx, dx, width);
								eventCounts[dx]++;
							}
						}
					}
					catch (Throwable ix)
					{
						UVCLogger.logException(ix, "retrieveData: ", true);
					}
				}
				
				// Add the module items falling on this day.
				
				Iterator ix = source.iterator();
				while (ix.hasNext())
				{
					Appointment item = (Appointment)ix.next();

					try
					{
						// Bits 1, 2 and 4 of taskFlags go to isShownOn as three separate flags.
						if (item.isShownOn(options.taskViewMode,
								(options.taskDisplayFlags & (1)) > 0,
								(options.taskDisplayFlags & (2)) > 0,
								(options.taskDisplayFlags & (4)) > 0,
								date.getTime()) && this.source.isEditable(item))
						{
							GregorianCalendar startTime = new GregorianCalendar(1970, 1, 1);
							GregorianCalendar endTime = new GregorianCalendar(1970, 1, 1);
							
							DayPlannerPanel2.prepareEntryRange(item, date, startTime, endTime, options);
							width = addEvent(item, startTime, endTime, date, work, wx, dx, width);
							eventCounts[dx]++;
						}
					}
					catch (Throwable iy)
					{
						UVCLogger.logException(iy, "retrieveData: ", true);
					}
				}
			}
		}
	}
	
	/**
	 * Traverses array list of current "prelimnary" layout to
	 * fix a handful of parameters, e.g. the column/width to
	 * assign the given item.  Careful during repeats, where
	 * an existing entry at matching position must be
	 * backpatched to "tie in" with the repeat.
	 */
	
	private int placeCell(int cellRow, int cellColumn, ItemView item, ArrayList work, int width)
	{
		if (cells[cellRow][cellColumn] == null)
			cells[cellRow][cellColumn] = new ArrayList();
		
		// slotHeight and columnIndex take the week row; columnCount and rowIndex take the day
		// column. The repeat branch depends on this.
		item.slotHeight   = cellRow;
		item.columnIndex    = cellRow;
		item.columnCount = cellColumn;
		item.rowIndex  = cellColumn;
		item.width    = width + 1;           // Digest, then fill in position
		
		// Flag 4 marks the first day of a multi-day item, which addEvent has already put in work.
		// The item takes the lowest column no other work item uses. If none is free it takes
		// column work.size()-1, and the cell's items at or past it move one column right.
		if ((item.repeatCount & 4) > 0)
		{
			// For items starting here, find a free column in the given
			// week.  Move columns over to the right if we must (have
			// nothing free left).
			
			item.width = work.size()-1;
			boolean found = false;
			int     ix;
			for (ix = 0; ix < work.size()-1; ix++)
			{
				found = true;
				Iterator i = work.iterator();
				while (i.hasNext())
				{
					ItemView item2 = (ItemView)i.next();
					if (item == item2) continue;
					if (item2.width == ix)
					{
						found = false; break;
					}
				}			
				if (found)
				{
					item.width = ix;
					// Reusing a free column leaves the returned width unchanged.
					width--;
					break;
				}
			}			
			if (!found)
			{
				// If we have nothing free left, shift the other items
				// of this cell to the right.
				
				Iterator i = cells[cellRow][cellColumn].iterator();
				while (i.hasNext())
				{
					ItemView i2 = (ItemView)i.next();
					if (item == i2) continue;
					if (i2.width >= item.width)
						i2.width++;
				}
			}
		}
		else if ((item.repeatCount & 8) > 0)
		{
			// Repeated item: take over the position of the earlier
			// entry for the same appointment.
			
			Iterator i = work.iterator();
			while (i.hasNext())
			{
				ItemView item2 = (ItemView)i.next();
				if (item.item != item2.item)
					continue;
				if (item.slotHeight== item2.slotHeight)
					item.rowIndex = item2.columnCount;
				item.width    = item2.width;
				width--;
				break;
			}
		}
		cells[cellRow][cellColumn].add(item);
		// The caller passes this to the next item of the same day.
		return width + 1;
	}

	private int addEvent(Appointment item,
			Calendar start, Calendar end, Calendar date,
			ArrayList work, int dayRow, int dayColumn, int width)
	{
		ItemView qu = new ItemView(item);
		qu.startTime = start; qu.endTime = end;
		
		// Identify multiday items.  An item already in the work list is
		// marked as a repeat, otherwise it is marked as starting here and
		// added to the work list.
		
		if (qu.spansMultipleDays() && options.spanMultiDayItems)
		{
			// Repeats are recognised by identity of the Appointment object, not by equality.
			Iterator sx = work.iterator();
			while (sx.hasNext())
			{
				ItemView item2 = (ItemView)sx.next();
				if (item2.item == item)
				{
					qu.repeatCount |= 8;
					break;
				}
			}
			if ((qu.repeatCount & 8) == 0)
			{
				qu.repeatCount |= 4;
				work.add(qu);
			}
		}
		
		// Place the item in its cell and apply the view filter.

		width = placeCell(dayRow, dayColumn, qu, work, width);
		// The filter is applied only after the column is fixed.
		source.applyFilter(qu, true, owner.viewActive);
		
		return width;
	}
}
