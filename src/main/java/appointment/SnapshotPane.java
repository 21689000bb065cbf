/*
 * Animates paging between month pages by painting an image of the old contents sliding away while
 * the live contents slide in. applyPageOffset cancels any running animation, captures the snapshot
 * and stores the page offset; startLoading then runs a 400 ms animation whose callbacks set
 * fadeLevel. While fadeLevel is not 1 and a snapshot exists, paint shifts both layers; reset
 * returns to plain painting.
 */
package appointment;

import com.uvc.animation.AnimationListener;
import com.uvc.animation.AnimationStyle;
import com.uvc.animation.Animator;
import com.uvc.utils.SystemUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

class SnapshotPane extends com.uvc.ui.LinkPanel implements AnimationListener {
    final CalendarPanel3 owner;
    private int pageOffset = 0;
    private BufferedImage snapshot = null;
    private float fadeLevel = 1f;
    private Animator loadingTask = null;

    SnapshotPane(final CalendarPanel3 owner) {
        super();
        this.owner = owner;
    }

    public void paint(final Graphics g) {
        if (fadeLevel != 1 && snapshot != null) {
            getInsets();
            int changeInPanelOffset = 0;
            // One page step is the combined height of the first two children.
            int h = getComponent(0).getHeight()
                    + getComponent(1).getHeight();
            if (pageOffset < 0) {
                // Offsets are clamped to four pages, matching the four-page snapshot height.
                changeInPanelOffset = (-pageOffset > 4)
                        ? 4
                        : -pageOffset;
                // Example: pageOffset -2, h 100 and fade 0.5 give i 100. The snapshot is drawn at
                // y 100 and the live contents at 100 - 200 = -100, and the final translate
                // restores the origin.
                int i = (int) (h * changeInPanelOffset * fadeLevel);
                g.translate(0, i);
                g.drawImage(snapshot, 0, 0, null);
                g.translate(0, -h * changeInPanelOffset);
                super.paint(g);
                g.translate(0, h * changeInPanelOffset - i);
            } else {
                changeInPanelOffset = (pageOffset > 4)
                        ? 4
                        : pageOffset;
                int i = (int) (-h * changeInPanelOffset * fadeLevel);
                g.translate(0, i);
                g.drawImage(snapshot, 0, 0, null);
                g.translate(0, h * changeInPanelOffset);
                super.paint(g);
                g.translate(0, -i - h * changeInPanelOffset);
            }
        } else {
            super.paint(g);
        }
    }

    boolean applyPageOffset(final int pageOffset) {
        if (loadingTask != null) {
            loadingTask.cancel();
        }
        // A failed capture leaves the previous pageOffset in place and reports false.
        snapshot = createSnapshot();
        if (snapshot == null) {
            return false;
        }
        this.pageOffset = pageOffset;
        return true;
    }

    final void startLoading() {
        loadingTask = SystemUtils.startAnimation(400, AnimationStyle.DEFAULT,
                this, true);
    }

    private BufferedImage createSnapshot() {
        Dimension d = getSize();
        // A panel of zero size cannot be captured.
        if (d.width == 0 || d.height == 0) {
            return null;
        }
        // The image covers four pages, enough for the largest clamped offset.
        d.height = (getComponent(0).getHeight() + getComponent(1).getHeight())
                * 4;
        BufferedImage image = new BufferedImage((int) d.getWidth(),
                (int) d.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g = image.createGraphics();
        paint(g);
        g.dispose();
        return image;
    }

    public void setFade(float f) {
        fadeLevel = f;
        repaint();
    }

    public void fadeOut() {
        // Does not repaint; the next paint shows the snapshot unshifted.
        fadeLevel = 0f;
    }

    public void reset() {
        // With fadeLevel 1 and no snapshot, paint falls through to the normal path.
        fadeLevel = 1;
        loadingTask = null;
        snapshot = null;
    }

}
