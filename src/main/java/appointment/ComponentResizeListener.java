package appointment;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Updates the row height and scroll policy of the DayPlannerPanel when the
 * component is resized.
 */
class ComponentResizeListener extends ComponentAdapter {

  /**
   * The DayPlannerPanel that will be updated from the event.
   */
  final DayPlannerPanel owner;

  /**
   * Create an instance of the ComponentResizeListener for a specific
   * DayPlannerPanel.
   * @param owner The day planner panel to update when resize events occur.
   */
  ComponentResizeListener(DayPlannerPanel owner) {
    super();
    this.owner = owner;
  }

  /**
   * Updates the DayPlannerPanel for any resize event.
   * @param e The event that was generated.
   */
  @Override
  public void componentResized(ComponentEvent e) {
    // Does nothing while the initialized flag is set or no settings exist.
    if(owner.initialized || owner.settings == null)
      return;

    // Runs on every resize, whether the component grows or shrinks.
    owner.updateRowHeight(false, false);
    owner.updateScrollPolicy();
  }
}
