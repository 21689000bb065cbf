/*
 * Callback that resets the owning panel's attendee cache and refreshes its view.
 */
package appointment;

class RefreshTask3 implements Runnable {
    final AttendeeSchedulePanel owner;
    RefreshTask3(AttendeeSchedulePanel owner) {
        this.owner = owner;
    }

    public void run() {
        owner.resetCache();
    }

}
