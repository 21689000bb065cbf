/*
 * Holds a slot type, a day and an index; matches compares only the type and, through
 * Utils.isSameDay, the day, never the index.
 */
package appointment;

import com.uvc.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Pairs a slot type with a day (and an index).
 */

final class SlotKey
{
	private int         type;
	private Calendar    day;
	private int         index;
	
	SlotKey(int t, Date d, int ix)
	{
		type = t; index = ix;
		// A null date keeps this fixed default day.
		day  = new GregorianCalendar(1970, 1, 1);
		if (d != null)
			day.setTime(d);
	}
	
	int getType() { return type; }
	
	boolean matches(int t, Calendar dt)
	{
		return type == t && Utils.isSameDay(day, dt);
	}
}
