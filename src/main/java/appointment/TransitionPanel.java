package appointment;

import com.uvc.animation.AnimationCurve;
import com.uvc.animation.AnimationTarget;
import com.uvc.utils.SystemUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Slides a snapshot of the previous contents out while the new contents slide in. The animation
 * callback drives scale, and 1 means no transition is drawn.
 */
public class TransitionPanel extends com.uvc.ui.LinkPanel implements AnimationTarget {
  
  // image that was copied over for the directional transition
  private BufferedImage snapshot = null;
  
  // flag holding the direction of the sliding animation
  private boolean reverse = false;
  
  private float scale = 1.0f;

  // flag is set in beginAnimation() and cleared when a running
  // animation is stopped by startTransition()
  private boolean transitionPending = false;
  
  // transition animation that is used in conjunction
  // with the custom paint() method
  private com.uvc.animation.Animation transitionAnimation = null;
  
  TransitionPanel() {
    super(false);
  }
  
  @Override
  public void paint(Graphics g) {

    // the scale factor governs the transition
    if(scale != 1.0f && snapshot != null) {
      getInsets();
      
      // c is the slide offset: a 400-pixel snapshot at scale 0.25 gives 100. The last translate
      // undoes both shifts, so g is returned unmoved.
      int c = (int)(snapshot.getWidth() * scale);
      
      if(reverse) {
        g.translate(-c, 0);
        
        g.drawImage(snapshot, 0, 0, null);
        g.translate(snapshot.getWidth(), 0);
        
        super.paint(g);
        g.translate(c - snapshot.getWidth(), 0);
      } else {
        g.translate(c, 0);
        
        g.drawImage(snapshot, 0, 0, null);
        g.translate(-getWidth(), 0);
        
        super.paint(g);
        g.translate(-c + getWidth(), 0);
      }
    } else {
      super.paint(g);
    }
  }
  
  // copy the contents of the current view into
  // the offscreen buffer image, set up the direction
  // flag and prepare the animation - call this prior
  // to adding new components
  boolean startTransition(boolean dir) {
      
    if(transitionAnimation != null) {
      transitionPending = false;
      transitionAnimation.stop();
    }
    
    // Must run before the new components are added, because the snapshot is painted from the
    // current contents.
    snapshot = captureImage();
    if(snapshot == null) {
      return false;
    }
    
    reverse = dir;
    
    // swap the animation direction if the orientation is RTL
    if(!getComponentOrientation().isLeftToRight()) {
      // Right-to-left orientation flips the slide direction.
      reverse = !reverse;
    }
    return true;
  }
  
  // starts the transition animation
  void beginAnimation() {
    // Set before starting so finishTransition fires transitionEnded. A stop from startTransition
    // clears it first, so an interrupted transition does not fire.
    transitionPending = true;
    transitionAnimation = SystemUtils.startAnimation(500, AnimationCurve.SMOOTH, this, true);
  }
  
  private BufferedImage captureImage() {
    
    // paint the component's current appearance into an image
    Dimension d = getSize();
    if(d.width <= 0 || d.height <= 0) {
      return null;
    }
    BufferedImage image = new BufferedImage((int)d.getWidth(), (int)d.getHeight(),
      BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = image.createGraphics();
    paint(g2);
    g2.dispose();
    return image;
  }

  // scale factor manipulated by the animation
  // callback - for immediate scaling, simply call
  // setScale(1.0f)
  public void setScale(float f) {
    scale = f;
    
    repaint();
  }
  
  // collapses the transitioning panel altogether
  public void collapse() {
    scale = 0.0f;
  }
  
  /**
   * Returns to plain painting and drops the snapshot.
   */
  public void finishTransition() {
    scale = 1.0f;
    transitionAnimation = null;
    snapshot = null;
    
    if(transitionPending) {
      firePropertyChange("transitionEnded", false, true);
    }
  }
}
