package appointment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * Updates the displayed date when the minute changes.
 */
class MinuteTimerListener implements ActionListener {
  /**
   * The CalendarPanel that will refresh when the timer goes off.
   */
  final CalendarPanel owner;

  /**
   * Creates the TimerListener.
   * @param owner The CalendarPanel that will be refreshed.
   */
  MinuteTimerListener(CalendarPanel owner) {
    this.owner = owner;
  }

  /**
   * Updates the date of the CalendarPanel if today is shown and the minute
   * has changed.
   * @param e The event that generated the call.
   */
  public void actionPerformed(ActionEvent e) {
    // Only today follows the clock. Any other shown day stays fixed.
    if (!owner.isToday)
      return;

    Calendar now = Calendar.getInstance();
    // Only the minute field is compared. At midnight the new Calendar is a different day, so
    // setDate notifies the refresh listener.
    if (now.get(Calendar.MINUTE) != owner.currentDate.get(Calendar.MINUTE))
      owner.setDate(now, false);
  }
}
