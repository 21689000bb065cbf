/*
 * An editable list of the dashboard's event rows. It fills its own grey background, draws a
 * centred, localized message when the model has no rows, and takes tooltips and the inline
 * editor's text from each ItemView. startFade runs a fade through the AnimationListener callbacks.
 * animationStarted sets alpha to zero, setAlpha stores each step and repaints, and
 * animationFinished restores full alpha and clears both selection indices. The owning
 * DashboardPanel supplies the time zone preference and is passed on to the row renderer.
 */
package appointment;

import com.uvc.animation.AnimationListener;
import com.uvc.animation.Animator;
import com.uvc.animation.Interpolation;
import com.uvc.ui.EditableList;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.SystemUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JTextField;

class DashboardEventList extends EditableList implements AnimationListener
{
   final DashboardPanel owner;
   private float alpha = 1.0f;
   private Animator fadeAnimator = null;
   /**
    * -1 means no row. resetSelection and animationFinished both set this field and anchorIndex
    * back to -1.
    */
   int selectedIndex = -1;
   int anchorIndex = -1;
   private final Color backgroundColor = new Color(232, 232, 232);
   private final Color emptyTextColor = new Color(192, 192, 192);
   private Font emptyFont;
   /**
    * Passed to getSize so each paint of the empty message reuses one Dimension instead of
    * allocating a new one.
    */
   private Dimension sizeCache = new Dimension();

   DashboardEventList(DashboardPanel panel)
   {
      owner = panel;

      setEditable(true);

      setCellRenderer(new EventCellRenderer(panel));
      setBackground(backgroundColor);
      emptyFont = new Font("Arial", Font.BOLD, 32);
   }

   @Override
   protected String getItemToolTip(int p1, Object p2)
   {
      // Values that are not ItemView fall back to the list's default tooltip.
      if (!(p2 instanceof ItemView))
         return super.getItemToolTip(p1, p2);

      return ((ItemView)p2).getTooltip(1, owner.preferences.timeZoneIndex, true);
   }

   private void resetSelection()
   {
      // Does nothing when no row is selected. Otherwise it clears both indices, stops any fade in
      // progress and repaints.
      if (selectedIndex != -1)
      {
         anchorIndex = selectedIndex = -1;
         if (fadeAnimator != null)
            fadeAnimator.stop();

         repaint();
      }
   }

   void startFade()
   {
      // Runs for 300 ms. The animator is kept so resetSelection can stop it, and animationFinished
      // sets it back to null.
      fadeAnimator = SystemUtils.startAnimation(300, Interpolation.DEFAULT, this, true);
   }

   public void setAlpha(float value)
   {
      alpha = value;
      repaint();
   }

   public void animationStarted()
   {
      alpha = 0.0f;
   }

   public void animationFinished()
   {
      alpha = 1.0f;
      fadeAnimator = null;

      anchorIndex = -1;
      selectedIndex = -1;

      repaint();
   }

   @Override
   public void paintComponent(Graphics g)
   {
      // The background is filled first; the empty message is drawn over what the list itself
      // paints.
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());

      super.paintComponent(g);

      // The message is drawn only when the model has zero rows.
      if (getModel().getSize() == 0)
         paintEmptyMessage((Graphics2D)g);
   }

   private void paintEmptyMessage(Graphics2D g)
   {
      g.setFont(emptyFont);
      String emptyMsg = LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
                                                 "NoEvents");

      AffineTransform oldTransform = g.getTransform();
      Rectangle msgBounds = 
         getFontMetrics(emptyFont).getStringBounds(emptyMsg, g).getBounds();
      sizeCache = getSize(sizeCache);
      AffineTransform emptyTransform = new AffineTransform();
      // The x offset uses integer division. For example, a 400-pixel-wide list and a
      // 200-pixel-wide message give x = 100. A 300-pixel height gives a baseline at y = 180, which
      // is 60% of the height.
      emptyTransform.setToTranslation((sizeCache.width -
            msgBounds.width) / 2,
            sizeCache.height * .6f);
      g.transform(emptyTransform);

      g.setColor(Color.white);
      // The white copy is drawn one pixel down and right, then the grey copy at the origin on top,
      // which gives a raised-text shadow.
      g.drawString(emptyMsg, 1, 1);
      g.setColor(emptyTextColor);
      g.drawString(emptyMsg, 0, 0);

      // Restored so that the caller's graphics are not left shifted.
      g.setTransform(oldTransform);
   }

   @Override
   public Component prepareEditor(int index)
   {
      Component renderingComponent = super.prepareEditor(index);
      // The editor is seeded with the bare subject, not the rendered title with its prefix and
      // location. This assumes every element is an ItemView.
      if (renderingComponent instanceof JTextField)
      {
         ((JTextField)renderingComponent).setText(
            ((ItemView)getModel().getElementAt(index)).item.subject);
      }
      return renderingComponent;
   }
}
