/*
 * Runnable that asks the application to reload when run.
 */
package appointment;

class ReloadTask implements Runnable {
	final CalendarPanel2 owner;

	ReloadTask(final CalendarPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.application.reload();
	}
}
