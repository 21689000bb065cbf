/*
 * Supplies rows for the calendar search results table, where each row is an ItemView that pairs an
 * appointment or task with one concrete start and end time. collectEntries builds those rows: it
 * expands recurring appointments in a range into one row per occurrence and adds task items with
 * default times. valueOfEntry maps eight fixed columns plus any custom columns to display values.
 * setValueAt turns edits of title, start or end into controller calls that rename or reschedule
 * the item, and reads the edited value from helpers on the parent panel, not from the value
 * argument.
 */
package appointment;

import common.Recurrence;
import appointment.Appointment;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.UserInfoData;
import com.uvc.gui.columns.ColumnInfo;
import com.uvc.gui.table.ListTableModel;
import com.uvc.module.ModuleUtils;
import com.uvc.utils.LocaleUtils;
import locale.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The table model for the calendar search panel.
 */

class AppointmentTableModel extends ListTableModel {
	final CalendarSearchPanel parent;
	/**
	 * Eight fixed columns; index 0 is the title, 1 and 2 are start and end, 3 to 7 are
	 * display-only, and any higher index is treated as a custom column.
	 */
	final ColumnInfo[] columns = {
			new ColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 200, 10, true),
			new ColumnInfo("Resources/DayPlanner/LocaleInfo", "Start", 100, 10, true),
			new ColumnInfo("Resources/DayPlanner/LocaleInfo", "End", 100, 10, true),
			new ColumnInfo("Resources/DayPlanner/LocaleInfo", "Recurrence", 100, 10, true),
			new ColumnInfo("Resources/DayPlanner/LocaleInfo", "Location", 100, 10, false),
			new ColumnInfo("Resources/DayPlanner/LocaleInfo", "CategoryType", 100, 10, false),
			new ColumnInfo("Resources/MainPackage/LocaleInfo", "Priority", 50, 10, false),
			new ColumnInfo("Resources/DayPlanner/LocaleInfo", "User_Name", 100, 10, false) };
	/**
	 * One Recurrence shared by all rows; its fields are overwritten each time column 3 is
	 * rendered.
	 */
	Recurrence rowFields = new Recurrence();

	AppointmentTableModel(CalendarSearchPanel panel) {
		super(panel.resultTable);
		parent = panel;
		// Rows sort by the start column by default.
		setSortColumn(1);
		setRows(new ArrayList());
	}

	/*
	 * Obtain the item data for one row
	 */
	ItemView getEntry(int row) {
		return (ItemView) getRows().get(row);
	}

	@Override
	public int getRowCount() {
		return getRows() == null ? 0 : getRows().size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int index) {
		return columns[index].toString();
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		// The class comes from the first row's value in that column and falls back to String when
		// that value is null.
		Object obj = getValueAt(0, columnIndex);
		if (obj == null)
			return String.class;
		else
			return obj.getClass();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only title, start and end can be edited, and only for items that are not read-only.
		if (column > 2)
			return false;
		ItemView item = getEntry(row);
		if (item != null && !item.item.isReadOnly())
			return true;
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		ItemView entry = getEntry(row);
		if (entry == null)
			return;

		switch (column) {
			case 0: {
				// The new title comes from the parent's table helper; the controller and a row
				// refresh run only when it differs from the current title.
				String text = parent.tableHelper.getText();
				if (!text.equals(entry.item.getTitle())) {
					parent.controller.setStatus(entry.item, text, 0);
					fireTableRowsUpdated(row, row);
				}
				break;
			}

			case 1: {
				Calendar newTime = parent.rowDecorator.getCalendar();
				// Moving the start keeps the duration: an item from 10:00 to 11:30 has a duration
				// of 90 minutes, so a new start at 14:00 gives a new end at 15:30. Nothing happens
				// when the new time is missing or equal to the current start.
				if (newTime == null || newTime.equals(entry.startTime))
					break;
				long duration = entry.item.getEndDate().getTime() - entry.item.getStartDate().getTime();
				Date endTime = new Date(newTime.getTimeInMillis() + duration);
				Calendar endCal = (Calendar) newTime.clone();
				endCal.setTime(endTime);
				// originalTime holds only year, month and day of the row's start, which identifies
				// the occurrence to change, with the time of day dropped.
				GregorianCalendar originalTime = new GregorianCalendar(entry.startTime.get(Calendar.YEAR),
						entry.startTime.get(Calendar.MONTH), entry.startTime.get(Calendar.DATE));
				parent.controller.rescheduleAppointment(entry.item, originalTime, newTime, endCal,
						entry.item.getTimeZone());
				break;
			}

			case 2: {
				Calendar newTime = parent.rowDecorator.getCalendar();
				// A new end that is missing, unchanged or earlier than the start is ignored; the
				// start is kept and only the end changes.
				if (newTime == null || newTime.equals(entry.endTime) || newTime.before(entry.startTime))
				    break;
				GregorianCalendar originalTime = new GregorianCalendar(entry.startTime.get(Calendar.YEAR),
						entry.startTime.get(Calendar.MONTH), entry.startTime.get(Calendar.DATE));
				parent.controller.rescheduleAppointment(entry.item, originalTime, entry.startTime, newTime,
						entry.item.getTimeZone());
				break;
			}
		}
	}

	/*
	 * get the column data from an object
	 * 
	 * @param obj is an ItemView object reference
	 */
	@Override
	public Object valueOfEntry(Object obj, int column) {
		ItemView entry = (ItemView) obj;
		// Custom columns past the fixed ones are formatted by the table header from the item's
		// custom value.
		if (column >= columns.length)
			return parent.tableHeader.formatValue(column, entry.item.getCustomValue());

		switch (column) {
			case 0:
				return entry.item.getTitle();

			case 1:
				return entry.startTime.getTime();

			case 2:
				return entry.endTime.getTime();

			case 3:
				// Items with repeat type 0, and items that are not Appointments, show the
				// localized "None" text.
				if (entry.item.repeatType == 0 || !(entry.item instanceof Appointment))
					return LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "None");

				Appointment item = (Appointment) entry.item;
				rowFields.interval = item.interval;
				rowFields.dayMask = item.weekdayMask;
				rowFields.monthInterval = item.weekInterval;
				rowFields.type = entry.item.repeatType;
				return rowFields.getRepeatText();

			case 4:
				return entry.item.getLocation();

			case 5:
				// The category text is looked up by the item's color index, and the priority below
				// by its timeSlot index; values outside those arrays throw.
				return DateFormats.getStringArray("AppointmentCategoryText")[entry.item.color];

			case 6:
				return DateFormats.getStringArray("AppointmentPriorityText")[entry.item.timeSlot];

			case 7:
				UserInfoData user = parent.controller.getUser(entry.item.getOwnerCode());
				return user != null ? user.getFullName() : "";
		}
		return "";
	}

	/*
	 * Collect appointment and task items from the controller, keeping only the
	 * visible and editable ones
	 * 
	 * @param start -- start of the range being searched @param end -- end of the
	 * range being searched
	 * 
	 * @return a list of ItemViews representing the available appointments and
	 * tasks
	 */
	List collectEntries(Calendar start, Calendar end, String categories) {
		ArrayList entries = new ArrayList();
		ArrayList allItems = new ArrayList();
		// Items from module handlers 2 and 5 are gathered into one list and sorted, then read as
		// tasks in the second loop below.
		ModuleUtils.populateModuleDataVector(allItems, ModuleType.CALENDAR,
				parent.context.getModuleItemHandlers(2), null, parent.controller);
		ModuleUtils.populateModuleDataVector(allItems, ModuleType.CALENDAR,
				parent.context.getModuleItemHandlers(5), null, parent.controller);
		Collections.sort(allItems);
		/*
		 * Appointment items: expand the recurrence and create extra items
		 */
		for (Object ocur : parent.controller.getAppointmentsBetween(start, end)) {
			Appointment item = (Appointment) ocur;
			// Items that are not visible or not editable are skipped in both loops.
			if (!item.isVisible(2, null) || !parent.controller.isEditable(item))
				continue;

			// A recurring appointment is scanned day by day from start to end, and each day that
			// yields an occurrence gets its own ItemView with that occurrence's times, all sharing
			// the same item.
			if (item.repeatType > 0) {
				Calendar time1 = (Calendar) start.clone();
				while (time1.before(end)) {
					GregorianCalendar tmpStart = new GregorianCalendar(1970, 1, 1);
					GregorianCalendar tmpEnd = new GregorianCalendar(1970, 1, 1);
					// A day is kept when an occurrence is found, isTimeAvailable returns false for
					// it, and either it is the first day scanned or the occurrence falls on that
					// same day of the month, so an occurrence reported ahead of the current day is
					// added only on its own day.
					if (AppointmentSchedule.nextOccurrence(item, time1, parent.settings.weekStartDay,
							parent.settings.timeZoneIndex, tmpStart, tmpEnd) != null
							&& !parent.controller.isTimeAvailable(item, time1)
							&& (time1.equals(start) || tmpStart.get(Calendar.DATE) == time1.get(Calendar.DATE))) {
						ItemView tmpItem = new ItemView(item);
						tmpItem.startTime = tmpStart;
						tmpItem.endTime = tmpEnd;
						entries.add(tmpItem);
					}
					time1.add(Calendar.DATE, 1);
					// If adding a day left the hour at 23, one more hour brings it to 00 of the
					// next day, so days keep stepping from midnight.
					if (time1.get(Calendar.HOUR_OF_DAY) == 23) // compensate for a
						time1.add(Calendar.HOUR_OF_DAY, 1); // daylight saving shift
				}
			} else {
				GregorianCalendar tmpStart = new GregorianCalendar(1970, 1, 1);
				GregorianCalendar tmpEnd = new GregorianCalendar(1970, 1, 1);
				tmpStart.setTime(item.getStartDate());
				// Start and end are shifted by separate offsets, each computed for its own time,
				// so they stay right when the two fall on different sides of a zone change.
				tmpStart.add(Calendar.MINUTE, item.getTimeZoneOffset(parent.settings.timeZoneIndex, tmpStart));
				tmpEnd.setTime(item.getEndDate());
				tmpEnd.add(Calendar.MINUTE, item.getTimeZoneOffset(parent.settings.timeZoneIndex, tmpEnd));
				ItemView tmpItem = new ItemView(item);
				tmpItem.startTime = tmpStart;
				tmpItem.endTime = tmpEnd;
				entries.add(tmpItem);
			}
		}
		/*
		 * Task items: assign start and end times to each one, falling back to
		 * the year 2100 when a time is missing.
		 */
		for (Object tcrt : allItems) {
			Appointment item = (Appointment) tcrt;
			if (!item.isVisible(2, null) || !parent.controller.isEditable(item))
				continue;
			GregorianCalendar tmpStart = new GregorianCalendar(1970, 1, 1);
			GregorianCalendar tmpEnd = new GregorianCalendar(1970, 1, 1);
			// A missing start or end falls back to the first of February 2100, since
			// GregorianCalendar months count from 0; such tasks sort after dated items.
			if (item.getStartDate() != null)
				tmpStart.setTime(item.getStartDate());
			else
				tmpStart.setTime(new GregorianCalendar(2100, 1, 1).getTime());
			if (item.getEndDate() != null)
				tmpEnd.setTime(item.getEndDate());
			else
				tmpEnd.setTime(new GregorianCalendar(2100, 1, 1).getTime());

			// Adjust the times of each task item by the display time zone
			// offset when one is set.
			if (parent.settings.timeZoneIndex != -1) {
				int minutes = item.getTimeZoneOffset(parent.settings.timeZoneIndex, tmpStart);
				tmpStart.add(Calendar.MINUTE, minutes);
				tmpEnd.add(Calendar.MINUTE, minutes);
			}
			ItemView tmpItem = new ItemView(item);
			tmpItem.startTime = tmpStart;
			tmpItem.endTime = tmpEnd;
			entries.add(tmpItem);
		}

		return entries;
	}
}
