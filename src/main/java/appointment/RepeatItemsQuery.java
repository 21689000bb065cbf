/*
 * Queries a stored procedure for repeat-item exceptions in one folder over a date range and hands
 * each row to the callback's addException. A row that fails to read is logged and skipped, and the
 * procedure handle is closed even when the query throws.
 */
package appointment;

import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class RepeatItemsQuery implements Runnable
{
	final AppointmentSchedule callback;
	final AppointmentTransfer importer;
	final GlobalPoolInterface globalPool;
	final int folderCode;
	final Date fromDate;
	final Date toDate;
	
	RepeatItemsQuery(AppointmentTransfer importer, GlobalPoolInterface globalPool, int folderCode, Date fromDate, Date toDate, AppointmentSchedule callback)
	{
		this.importer = importer;
		this.globalPool = globalPool;
		this.folderCode = folderCode;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.callback = callback;
	}
		
	public void run()
	{
  		final RemoteProcedureInterface rp = globalPool.getRemoteProcedure("GV_SelectUserCalendarRepeatItems_420", 4, null);
  		
		rp.setParamValue(0, (short) 0);					

		rp.setParamValue(1, Integer.toString(this.folderCode));
		rp.setParamValue(2, this.fromDate, false);
		// Ensure that toDate is at the last second of the day
		Calendar c = new GregorianCalendar(1970, 1, 1);
		c.setTime(this.toDate);
		c.add(Calendar.DATE, 1);
		c.add(Calendar.SECOND, -1);
		rp.setParamValue(3, c.getTime(), false);
			
		try
		{
			boolean eof = rp.executeQuery(false) == 0;
			while (rp.moveNext()) 
			{
				try
				{
					// Columns are read by position: 0 is the calendar code, 2 the date and 3 the
					// exception flag.
					int calendarCode = rp.getLong(0);
					// Column 1 is read but not used
					rp.getLong(1);
					Date d = rp.getDate(2);
					short exceptionFlag = rp.getShort(3);
					this.callback.addException(calendarCode, d, exceptionFlag, true);
				}
				catch(Throwable any)
				{
					UVCLogger.log(any, "GV_SelectUserCalendarRepeatItems_300: " + any, false);
				}
			}
		}
		finally
		{
			rp.close();
		}
	}
}
