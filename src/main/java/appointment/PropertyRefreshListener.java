package appointment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Refreshes the tables of the DayPlannerPanel whenever a property changes.
 */
class PropertyRefreshListener implements PropertyChangeListener {
  /**
   * The DayPlannerPanel to refresh.
   */
  final DayPlannerPanel owner;

  /**
   * Creates a PropertyRefreshListener.
   * @param owner The DayPlannerPanel to refresh.
   */
  PropertyRefreshListener(DayPlannerPanel owner) {
    this.owner = owner;
  }

  /**
   * Refreshes the main table and the all-day table.
   * @param e A PropertyChangeEvent describing the event.
   */
  public void propertyChange(PropertyChangeEvent e) {
    // Any property change, whatever its name or value, refreshes both tables.
    owner.mainTable.refresh();
    owner.allDayTable.refresh();
  }
}
