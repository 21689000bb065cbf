/*
 * Snaps the main table's vertical scroll to a row boundary after the user finishes a drag.
 * adjustmentValueChanged records where the drag ended and how far into a row that is. Small
 * offsets are snapped at once, larger ones through a SMOOTH animation of length 400 that calls
 * animateStep, and onFinish sets the final value. Scroll events inside the animation's range are
 * ignored, and any other event cancels it.
 */
package appointment;

import com.uvc.animation.Animation;
import com.uvc.animation.AnimationListener;
import com.uvc.animation.AnimationStyle;
import com.uvc.utils.SystemUtils;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScrollSyncListener implements AnimationListener, AdjustmentListener {
    /**
     * Distance in pixels past the last row boundary at the end of the drag.
     */
    private int pixelOffset;
    /**
     * -1 until the first drag has ended.
     */
    private int lastScrollValue;
    private Animation pendingScroll;
    private boolean animating;
    private boolean adjusting;
    final DayPlannerPanel view;

    ScrollSyncListener(DayPlannerPanel view) {
        this.view = view;

        pixelOffset = 0;
        lastScrollValue = -1;

        animating = false;
        adjusting = false;
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Ignore changes made by a running animation, cancel it otherwise
        if (animating && pendingScroll != null) {
            // The animation moves the value from lastScrollValue down to lastScrollValue -
            // pixelOffset, so events inside that range come from it.
            if (e.getValue() >= lastScrollValue - pixelOffset && e.getValue() <= lastScrollValue)
                return;
            else {
                Animation cancelled = pendingScroll;
                animating = false;
                pendingScroll = null;
                cancelled.cancel();
            }
        }

        // Snap to nearest row
        if (e.getValueIsAdjusting()) {
            // During a drag the state is only flagged; snapping waits for the release event.
            adjusting = true;
        } else if (adjusting) {
            adjusting = false;
            lastScrollValue = e.getValue();
            // With a row height of 20, a value of 247 gives an offset of 7, which is animated to
            // 240; a value of 242 gives 2, which is set to 240 at once.
            pixelOffset = e.getValue() % view.mainTable.getRowHeight();
            int maxScroll = view.mainScrollPane.getVerticalScrollBar().getMaximum() -
                            view.mainScrollPane.getVerticalScrollBar().getVisibleAmount();

            // Nothing happens when the value is already aligned, or when the aligned position lies
            // within one row of the maximum scroll.
            if (pixelOffset == 0 || lastScrollValue - pixelOffset >= maxScroll - view.mainTable.getRowHeight())
                return;

            if (pixelOffset <= 3) {
                view.mainScrollPane.getVerticalScrollBar().setValue(lastScrollValue - pixelOffset);
            } else {
                pendingScroll = SystemUtils.animate(400, AnimationStyle.SMOOTH, this, true);
                // If animate returns null, animating stays false and this drag is not snapped.
                animating = (pendingScroll != null);
            }
        }
    }

    public void animateStep(float value) {
        // The offset is scaled by value: at 0.5 with an offset of 7 the bar sits at 247 - 3 = 244.
        view.mainScrollPane.getVerticalScrollBar().setValue(lastScrollValue -
                (int) (pixelOffset * value));
    }

    public void onStart() {
    }

    public void onFinish() {
        // A cancel clears animating first, so if onFinish runs after a cancel, the value the user
        // scrolled to is kept.
        if (animating)
            view.mainScrollPane.getVerticalScrollBar().setValue(lastScrollValue - pixelOffset);
        animating = false;
        pendingScroll = null;
    }
}
