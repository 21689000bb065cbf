/*
 * Once the sync state is ready, asks the host to confirm action 1 on the appointment for the given
 * day, passing the state's mode and the callback.
 */
package appointment;

import java.util.Calendar;

/**
 * Asynchronous confirmation of an action on an appointment for a given day.
 */
class NewAppointmentTask implements Runnable {
	final CalendarPanel2 host;
	final SyncState state;
	final Appointment appointment;
	final Calendar day;
	final Runnable callback;

	NewAppointmentTask(CalendarPanel2 panel, SyncState state, Appointment appointment, Calendar day,
			Runnable callback) {
		host = panel;
		this.state = state;
		this.appointment = appointment;
		this.day = day;
		this.callback = callback;
	}

	@Override
	public void run() {
		// When the state is not ready the task does nothing and the callback is not passed on.
		if (state.isReady())
			host.confirmAction(appointment, 1, new AppointmentDragState(host, appointment,
					null, day, state.mode, callback));
	}
}
