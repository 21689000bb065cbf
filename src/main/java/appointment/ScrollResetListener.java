package appointment;

import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Listens for scroll events and keeps the header aligned horizontally with
 * the main view, with its vertical position at zero.
 */
class ScrollResetListener implements AdjustmentListener {

  /**
   * The DayPlannerPanel that will be updated from the event.
   */
  final DayPlannerPanel owner;

  /**
   * Creates an instance of the ScrollResetListener.
   * @param owner The DayPlannerPanel to update.
   */
  ScrollResetListener(DayPlannerPanel owner) {
    this.owner = owner;
  }

  /**
   * Moves the header position.
   * @param e The AdjustmentEvent that generated the call.
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    // Keeps the main view's horizontal offset but forces y to 0, so the header scrolls sideways
    // only.
    Point pt = owner.mainScrollPane.getViewport().getViewPosition();
    pt.y = 0;
    owner.headerScrollPane.getViewport().setViewPosition(pt);
  }
}
