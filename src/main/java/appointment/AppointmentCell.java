/*
 * Paints one appointment as a styled text pane in a calendar grid. It draws its own background, a
 * colored kind bar, a priority stripe, a border and a rotated status label around the text that
 * the superclass paints. Every painting decision reads fields of the owning RichTextCellRenderer:
 * currentValue, lastValue, selected, focused, editable, alignment, lineWidth and rowHeight. The
 * renderer must set those fields before paintComponent runs. setBackground and setForeground
 * supply the colors. Validation, repaint and boolean property-change calls are overridden to do
 * nothing, so changing this cell's state requests no layout or repaint.
 */
package appointment;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.GregorianCalendar;

import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import locale.DateFormats;

class AppointmentCell extends JTextPane {
   private Color background;
   private Color borderColor;
   private Color foregroundColor;
   /**
    * Reused on each paint to read the minute fields of the start and end dates.
    */
   private GregorianCalendar calendar = new GregorianCalendar();
   /**
    * Drawn through an affine transform, so the 12-point size is only the base size before scaling.
    */
   private Font statusFont = new Font("Monospaced",0,12);
   final RichTextCellRenderer owner;

   AppointmentCell(RichTextCellRenderer owner) {
      this.owner = owner;
      this.setEditorKit(new com.uvc.swing.StyledTextEditorKit(25,false));
   }

   /**
    * No look-and-feel background or border is painted, because paintComponent fills and outlines
    * the whole cell itself.
    */
   public void updateUI() {
      this.setUI(new BasicTextPaneUI());
      this.setOpaque(false);
      this.setBorder(null);
   }

   public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D)g;
      byte left = 0;
      // The fill width reaches past the right edge. For getWidth() 100 it is 100 - 0 - 1 + 6 =
      // 105.
      int width = this.getWidth() - left - 1;
      width = width + 6;
      int bottom = this.getHeight() - 1;
      // The background is skipped entirely when bit 64 of repeatCount is set.
      if (this.owner.currentValue == null || (this.owner.currentValue.repeatCount & 64) == 0) {
         Color fillColor = this.background;
         // This alpha is used only to fade non-editable cells that are not active: 160 normally,
         // 208 when selected.
         int alpha = 160;
         if (this.owner.selected) {
            alpha = 208;
         }

         // A cell counts as active if it holds the renderer's lastValue, or an entry with the same
         // owner code that lastValue.matches accepts.
         boolean active = this.owner.lastValue == this.owner.currentValue;
         if (!active && this.owner.lastValue != null && this.owner.currentValue != null && this.owner.lastValue.item.getOwnerCode() == this.owner.currentValue.item.getOwnerCode() && this.owner.lastValue.matches(this.owner.currentValue)) {
            active = true;
         }

         if (!this.owner.editable && !active) {
            fillColor = com.uvc.swing.GraphicsUtils.fade(this.background, alpha);
         }

         Color baseColor = fillColor;
         // Non-editable cells with a positive alignment get a gradient from a 1.2× brightened
         // background down to the base color over the top half.
         if (!this.owner.editable && this.owner.alignment > 0) {
            Color lightColor = com.uvc.swing.GraphicsUtils.brighten(this.background, 1.2F);
            GradientPaint topPaint;
            if (!active) {
               topPaint = new GradientPaint(0.0F, 0.0F, com.uvc.swing.GraphicsUtils.fade(lightColor, alpha), 0.0F, (float)(this.getHeight() / 2), baseColor, false);
            } else {
               topPaint = new GradientPaint(0.0F, 0.0F, lightColor, 0.0F, (float)(this.getHeight() / 2), baseColor, false);
            }

            g2.setPaint(topPaint);
            // The upper fill covers y 1 to bottom-9 and the band below covers bottom-8 to
            // bottom-1, which leaves row bottom for the border line. For a height of 40, bottom is
            // 39: the fill covers 1–30 and the band 31–38.
            g.fillRect(left, 1, width, bottom - 9);
         } else {
            g.setColor(fillColor);
            g.fillRect(left, 1, width, bottom - 9);
         }

         GradientPaint bottomPaint;
         if (this.owner.alignment > 0) {
            // Alignment 1 fades the lower band to white; any other positive value fades it to a
            // darker base color. Zero or less gives a flat band.
            if (this.owner.alignment == 1) {
               bottomPaint = new GradientPaint(0.0F, (float)(bottom - 9), baseColor, 0.0F, (float)(bottom + 3), Color.white, false);
            } else {
               bottomPaint = new GradientPaint(0.0F, (float)(bottom - 9), baseColor, 0.0F, (float)(bottom + 4), baseColor.darker(), false);
            }

            g2.setPaint(bottomPaint);
            g.fillRect(left, bottom - 8, width, 8);
         } else {
            g.setColor(baseColor);
            g.fillRect(left, bottom - 8, width, 8);
         }
      }

      int topInset = 0;
      int bottomInset = 0;
      if (this.owner.currentValue != null && !this.owner.currentValue.item.isOutlined()) {
         Color barColor = RichTextCellRenderer.colorPalette[this.owner.currentValue.item.getKind()];
         // These are the minutes covered by one row. For lineWidth 4 this gives 15.
         int slotMinutes = 60 / this.owner.lineWidth;
         // With bit 1 clear, the bar starts at the start time's offset inside its slot. A start at
         // 10:40 with 15-minute slots and rowHeight 20 gives 40 % 15 = 10, and 10 * 20 / 15 = 13
         // px.
         if ((this.owner.currentValue.repeatCount & 1) == 0) {
            this.calendar.setTime(this.owner.currentValue.item.getStartDate());
            topInset = this.calendar.get(GregorianCalendar.MINUTE) % slotMinutes * this.owner.rowHeight / slotMinutes;
         }

         if ((this.owner.currentValue.repeatCount & 2) == 0) {
            // A missing end, or one equal to the start, is treated as ending 5 minutes into the
            // slot.
            if (this.owner.currentValue.item.getEndDate() != null && !this.owner.currentValue.item.getEndDate().equals(this.owner.currentValue.item.getStartDate())) {
               this.calendar.setTime(this.owner.currentValue.item.getEndDate());
               bottomInset = this.calendar.get(GregorianCalendar.MINUTE) % slotMinutes;
            } else {
               bottomInset = 5;
            }
         }

         // The leftover minutes become the unused height below the end. An end at 11:05 gives (15
         // - 5) * 20 / 15 = 13 px, while an end on a slot boundary leaves 0 and the bar runs to
         // the bottom.
         if (bottomInset != 0) {
            bottomInset = (slotMinutes - bottomInset) * this.owner.rowHeight / slotMinutes;
         }

         int barHeight = bottom - (topInset + bottomInset);
         if (!this.owner.editable) {
            ++barHeight;
         }

         // The 4-pixel bar sits at the leading edge. When not editable, it fades from white at the
         // outer edge into the kind color.
         if (this.getComponentOrientation().isLeftToRight()) {
            if (this.owner.editable) {
               g.setColor(barColor);
            } else {
               g2.setPaint(new GradientPaint((float)left, 0.0F, Color.white, (float)(left + 4), 0.0F, barColor, false));
            }

            g.fillRect(left, topInset, 4, barHeight);
         } else {
            if (this.owner.editable) {
               g.setColor(barColor);
            } else {
               g2.setPaint(new GradientPaint((float)(left + width - 4), 0.0F, barColor, (float)(left + width), 0.0F, Color.white, false));
            }

            g.fillRect(left + width - 4, topInset, width, bottom + 1 - (topInset + bottomInset));
         }
      }

      int textTop = 1;
      if (this.owner.currentValue != null && !this.owner.currentValue.item.isDetailHidden() && this.owner.currentValue.item.priority != 0) {
         Color statusColor;
         // Flag bit 1 set gives blue. Otherwise the stripe is red when priority equals the owner
         // code and green for any other nonzero priority.
         if ((this.owner.currentValue.item.flags & 1) == 0) {
            if (this.owner.currentValue.item.priority == this.owner.currentValue.item.getOwnerCode()) {
               statusColor = Color.red.brighter();
            } else {
               statusColor = Color.green.brighter();
            }
         } else {
            statusColor = Color.blue.brighter();
         }

         Color fadeColor = this.background;
         if (this.owner.editable) {
            g.setColor(statusColor);
         } else {
            g2.setPaint(new GradientPaint(0.0F, 0.0F, statusColor, 0.0F, 4.0F, fadeColor, false));
         }

         // The 4-pixel stripe spans the top but skips the bar column on the leading side.
         if (this.getComponentOrientation().isLeftToRight()) {
            g.fillRect(left + 4, 0, width - 4, 4);
         } else {
            g.fillRect(left, 0, width - 4, 4);
         }

         textTop = 4;
      }

      // The superclass text is drawn 6 px in from the bar and below any stripe. The translation is
      // undone so the border and status label use cell coordinates.
      if (this.getComponentOrientation().isLeftToRight()) {
         g.translate(6, textTop);
         super.paintComponent(g);
         g.translate(-6, -textTop);
      } else {
         g.translate(-6, textTop);
         super.paintComponent(g);
         g.translate(6, -textTop);
      }

      if (this.owner.currentValue != null && this.owner.currentValue.item.isOutlined()) {
         g.setColor(Color.white);
         g.drawRect(left, 0, width, bottom);
      } else {
         int topStart = left + 1;
         int bottomStart = left + 1;
         // Where the bar reaches an edge (inset 0), the border line starts after the bar at left+4
         // so it does not overdraw it.
         if (topInset == 0) {
            topStart = left + 4;
         }

         if (bottomInset == 0) {
            bottomStart = left + 4;
         }

         // A selected but unfocused cell gets a white border; every other case uses the darker
         // color derived in setBackground.
         if (!this.owner.focused && this.owner.selected) {
            g.setColor(Color.WHITE);
         } else {
            g.setColor(this.borderColor);
         }

         if (this.getComponentOrientation().isLeftToRight()) {
            g.drawLine(topStart, 0, left + width - 1, 0);
            g.drawLine(left + width, 1, left + width, bottom - 1);
            g.drawLine(bottomStart, bottom, left + width - 1, bottom);
         } else {
            g.drawLine(left + width - topStart, 0, 1, 0);
            g.drawLine(left, 1, left, bottom - 1);
            g.drawLine(left + 1, bottom, width - bottomStart, bottom);
         }
      }

      // Bits 8–10 of flags index the localized status texts, giving 0–7; an empty entry draws
      // nothing.
      if (this.owner.currentValue != null && !this.owner.currentValue.item.isDetailHidden() && this.owner.currentValue.item.flags >> 8 > 0) {
         g.setColor(this.foregroundColor.brighter());
         g.setFont(this.statusFont);
         String statusText = DateFormats.getStringArray("AppointmentStatusText")[this.owner.currentValue.item.flags >> 8 & 7];
         if (statusText.length() > 0) {
            AffineTransform savedTransform = g2.getTransform();
            AffineTransform transform = new AffineTransform();
            Rectangle textBounds = this.getFontMetrics(this.statusFont).getStringBounds(statusText, g).getBounds();
            double scale;
            // In cells more than four times as wide as tall, the label is centered with its
            // baseline 4 px above the bottom. The scale is getHeight() / 40 in integer arithmetic,
            // clamped to 1–3, so a height of 100 gives 2 and a height of 30 gives 1.
            if (this.getWidth() > this.getHeight() * 4) {
               scale = (double)(this.getHeight() / 40);
               if (scale < 1.0D) {
                  scale = 1.0D;
               } else if (scale > 3.0D) {
                  scale = 3.0D;
               }

               transform.setToTranslation(((double)this.getWidth() - scale * (double)textBounds.width) / 2.0D, (double)(this.getHeight() - 4));
               g2.transform(transform);
               transform.setToScale(scale, scale);
               g2.transform(transform);
            } else {
               // In other cells, the label starts a quarter of the way in and is scaled so its
               // width is half the larger dimension, capped at 2.5. It is then turned up by π / (3
               // + 2w/h). For w 60 and h 120 that is π/4.
               transform.setToTranslation((double)(this.getWidth() / 4), (double)(this.getHeight() - 4));
               g2.transform(transform);
               if (this.getWidth() > this.getHeight()) {
                  scale = (double)this.getWidth() / (double)(textBounds.width * 2);
               } else {
                  scale = (double)this.getHeight() / (double)(textBounds.width * 2);
               }

               if (scale > 2.5D) {
                  scale = 2.5D;
               }

               transform.setToScale(scale, scale);
               g2.transform(transform);
               transform.setToRotation(-3.141592653589793D / (double)(3 + this.getWidth() * 2 / this.getHeight()));
               g2.transform(transform);
            }

            g2.drawString(statusText, 0, 0);
            // Restores the transform saved before the status label, so the scale and rotation do
            // not leak to later painting.
            g2.setTransform(savedTransform);
         }
      }

   }

   /**
    * Only the local field changes; the component's own background property is not set. The border
    * color is a darker, fully opaque copy, and null leaves the previous border color unchanged.
    */
   public void setBackground(Color color) {
      this.background = color;
      if (color != null) {
         this.borderColor = (new Color(color.getRed(), color.getGreen(), color.getBlue())).darker();
      }

   }

   /**
    * The color goes into the document's "default" style, and null removes that attribute. If there
    * is no document or style, foregroundColor is left unchanged.
    */
   public void setForeground(Color color) {
      StyledDocument document = this.getStyledDocument();
      if (document == null) {
         return;
      } else {
         Style style = document.getStyle("default");
         if (style == null) {
            return;
         } else {
            if (color == null) {
               style.removeAttribute(StyleConstants.Foreground);
            } else {
               StyleConstants.setForeground(style, color);
            }

            this.foregroundColor = color;
         }
      }
   }

   /**
    * These no-op overrides keep a reused cell from queuing layout or repaint work.
    */
   public void validate() {
   }

   public void revalidate() {
   }

   public void repaint(long tm, int x, int y, int width, int height) {
   }

   public void repaint(Rectangle rect) {
   }

   public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
   }
}
