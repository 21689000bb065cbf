/*
 * Finishes a drag of an appointment once the sync state is ready. In mode 0, repeat types 3 and 4
 * ask the host to confirm a move that keeps the original year and month; other appointments open
 * in an editor with the dragged times. Any other mode asks the host to confirm the move together
 * with the original start.
 */
package appointment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Asynchronous task for moving an appointment
 */
class MoveAppointmentTask implements Runnable {
	final CalendarPanel2 host;
	final SyncState state;
	final Appointment appointment;
	final Calendar start;
	final Calendar end;
	final int mode;
	final Calendar originalStart;

	MoveAppointmentTask(CalendarPanel2 panel, SyncState state, Appointment appointment, Calendar start, Calendar end,
			int mode, Calendar originalStart) {
		host = panel;
		this.state = state;
		this.appointment = appointment;
		this.start = start;
		this.end = end;
		this.mode = mode;
		this.originalStart = originalStart;
	}

	@Override
	public void run() {
		// When the state is not ready the task does nothing.
		if (state.isReady())
			if (state.mode == 0) {
				// For repeat types 3 and 4 only the day and time of day move: a start on day 12 at
				// 09:00 dragged to day 15 at 14:00 becomes day 15 at 14:00 in the original month
				// and year, and the end is that start plus the dragged length, so a one-hour drag
				// gives 15:00.
				if (appointment.repeatType == 3
						|| appointment.repeatType == 4) {
					Calendar startTime = new GregorianCalendar(1970, 1, 1);
					Calendar endTime = new GregorianCalendar(1970, 1, 1);
					startTime.setTime(appointment.getStartDate());
					startTime.set(Calendar.DATE, start.get(Calendar.DATE));
					startTime.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
					startTime.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
					startTime.set(Calendar.SECOND, start.get(Calendar.SECOND));
					long length = end.getTimeInMillis() - start.getTimeInMillis();
					endTime.setTime(new Date(startTime.getTimeInMillis() + length));
					host.confirmAction(appointment, 5,
							new AppointmentDragState(host, appointment, null, 0, startTime,
									endTime, mode, true));
				} else
					host.createAppointmentView(appointment, false, false, false, host.currentUser.getUserCode(), start,
							end, null, null, true);
			} else
				host.confirmAction(appointment, 6,
						new AppointmentDragState(host, appointment, originalStart, 1, start, end, mode,
								false));
	}
}
