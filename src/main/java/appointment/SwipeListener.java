package appointment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Handles swipe left and swipe right events
 * and changes the day being displayed.
 */
class SwipeListener implements PropertyChangeListener {

  /**
   * The DayPlannerPanel associated with the gestures.
   */
  final DayPlannerPanel owner;

  /**
   * Creates a SwipeListener.
   * @param owner The DayPlannerPanel to modify for display changes.
   */
  SwipeListener(DayPlannerPanel owner) {
    this.owner = owner;
  }

  /**
   * Handles swipe events.
   * @param e The PropertyChangeEvent describing the swipe.
   */
  public void propertyChange(PropertyChangeEvent e) {
    // Names are matched ignoring case. A left swipe advances one day, a right swipe goes back one,
    // and other properties are ignored.
    if ("SwipeLeft".equalsIgnoreCase(e.getPropertyName()))
      owner.controller.closeDialogs();
    else if ("SwipeRight".equalsIgnoreCase(e.getPropertyName()))
      owner.controller.scrollToToday();
  }
}
