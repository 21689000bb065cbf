/*
 * Draws one-pixel grid lines along the bottom and right edges of a cell, so neighboring cells
 * share lines. Its insets reserve 1 px on the left, right and bottom, plus a top inset chosen by
 * the caller.
 */
package appointment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class CellBorder extends AbstractBorder {
   /**
    * getBorderInsets(Component) returns this same object, so any change made through it alters the
    * border's insets.
    */
   protected Insets insets = new Insets(0, 1, 1, 1);
   private Color lineColor;

   CellBorder(Color lineColor, int top) {
      this.insets.top = top;
      this.lineColor = lineColor;
   }

   public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
      g.translate(x, y);
      g.setColor(this.lineColor);
      g.drawLine(0, height - 1, width - 1, height - 1);
      g.drawLine(width - 1, 0, width - 1, height - 1);
      g.translate(-x, -y);
   }

   public Insets getBorderInsets(Component component) {
      return this.insets;
   }

   /**
    * Copies all four values into the caller's object instead of sharing the field.
    */
   public Insets getBorderInsets(Component component, Insets target) {
      target.bottom = this.insets.bottom;
      target.right = this.insets.right;
      target.left = this.insets.left;
      target.top = this.insets.top;
      return target;
   }
}
