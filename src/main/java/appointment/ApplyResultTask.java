package appointment;

/**
 * Asynchronous task that passes the edited appointment back to the calendar
 * panel
 */
class ApplyResultTask implements Runnable {
	final CalendarPanel2 host;
	final AppointmentView window;
	final int index;

	ApplyResultTask(CalendarPanel2 panel, AppointmentView window, int index) {
		host = panel;
		this.window = window;
		this.index = index;
	}

	public void run() {
		// The panel's current appointment is sent back with the index given at creation.
		Appointment appointment = window.getItem();
		host.notifyItemChange(0, index, appointment);
	}
}
