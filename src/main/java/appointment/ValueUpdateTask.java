/*
 * Runnable that reads the CategoryDialog's selection and applies it through the panel's setStatus.
 * It acts only when the selection is non-null and differs from the original value, so an unchanged
 * choice sends no update.
 */
package appointment;

import common.CategoryDialog;
import appointment.Appointment;

/** Updates the status of an appointment in the background. */
class ValueUpdateTask implements Runnable {
	final CategoryDialog dialog;
	final String originalValue;
	final Appointment appointment;
	final CalendarPanel2 owner;

	ValueUpdateTask(final CalendarPanel2 owner, final CategoryDialog dialog,
			final String originalValue, final Appointment appointment) {
		this.owner = owner;
		this.dialog = dialog;
		this.originalValue = originalValue;
		this.appointment = appointment;
	}

	@Override
	public void run() {
		String value = dialog.getSelection();
		if (value != null && !value.equals(originalValue)) {
			// save status
			owner.setStatus(appointment, value, 3);
		}
	}
}
