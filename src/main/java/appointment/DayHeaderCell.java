/*
 * Renders a day column header in a JTable. It shows the day of month in a large label, with a
 * month line and a weekday or title line beside it, and an optional count badge in the top corner.
 * getTableCellRendererComponent takes fonts and colors from the table header or UIManager, setDate
 * fills the texts and lays the labels out, and paintComponent paints the background and badge.
 * While painting, the cell switches between a compact form (short weekday, month name) and an
 * expanded form (full weekday, month and year), depending on whether the width fits the preferred
 * size. It then calls setDate again to rewrite the texts.
 */
package appointment;

import com.uvc.ui.LinkPanel;
import com.uvc.utils.LookUtils;
import com.uvc.utils.SystemUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import locale.DateFormats;

public final class DayHeaderCell
   extends LinkPanel
   implements TableCellRenderer {

   /**
    * Greater than 0 selects a gradient background: mode 1 runs light to background from top to
    * bottom, other positive values reverse it. 0 or less gives a flat fill.
    */
   private int displayMode              = 1;

   private JLabel dayLabel;
   private JLabel detailLabel;
   private JLabel monthLabel;

   private Calendar date;
   private String title;
   private Color foregroundColor,
                 backgroundColor;
   private SimpleDateFormat weekdayFormat,
                            fullWeekdayFormat,
                            monthYearFormat;

   /**
    * setDate with a different Calendar object resets this to false, so the cell starts expanded.
    */
   private boolean compact      = true;

   private static Border cellBorder   = new com.uvc.borders.SpacingBorder(3, 2);

   private int badgeCount = 0;
   private BufferedImage badgeImage = null;
   private boolean badgeHidden = false;

   /**
    * These hold the width at the last compact check and the expanded preferred width that compact
    * mode must exceed to switch back.
    */
   private int lastWidth = 0;
   private int expandedWidth = 0;

   private static Color defaultBackground = new Color(240, 240, 240);

   public DayHeaderCell() {
      super(true);
      // There is no layout manager; doLayout places the three labels by hand.
      setLayout(null);

      this.dayLabel = new com.uvc.gui.widgets.PlainLabel();
      this.detailLabel = new com.uvc.gui.widgets.PlainLabel();
      this.monthLabel = new com.uvc.gui.widgets.PlainLabel();

      add(this.dayLabel);
      add(this.detailLabel);
      add(this.monthLabel);

      this.dayLabel.setIconTextGap(2);

      this.dayLabel.setHorizontalTextPosition(SwingConstants.LEADING);
      this.detailLabel.setHorizontalTextPosition(SwingConstants.LEADING);
      this.monthLabel.setHorizontalTextPosition(SwingConstants.LEADING);

      // The formats must exist before setDate, which uses them.
      initFormats();

      // default date
      setDate(Calendar.getInstance());

   }


   /**
    * The width is the day label plus 30 plus the wider of the other two lines; the height comes
    * from the day label. Day 40, detail 60 and month 80 give 150.
    */
   public Dimension getPreferredSize() {
      Dimension res = this.dayLabel.getPreferredSize();
      res.width += 30;
      Dimension prefTextSize = this.detailLabel.getPreferredSize();
      Dimension prefMonthSize = this.monthLabel.getPreferredSize();
      if (prefTextSize.width > prefMonthSize.width) {
         res.width += prefTextSize.width;
      } else {
         res.width += prefMonthSize.width;
      }
      return res;
   }

   public void doLayout() {
      Dimension prefDaySize = this.dayLabel.getPreferredSize();
      Dimension prefTextSize = this.detailLabel.getPreferredSize();
      Dimension prefMonthSize = this.monthLabel.getPreferredSize();

      this.badgeHidden = false;

      int badgeWidth = 0;

      // The badge reserves its image width plus 8 px.
      if (this.badgeImage != null) {
         badgeWidth = this.badgeImage.getWidth() + 8;
      }

      // With the labels hidden, only the detail label is placed, at x 4 and full height.
      if (!this.dayLabel.isVisible()) {
         if (badgeWidth > 0 && (12 + prefTextSize.width + badgeWidth > getWidth() - 4)) {
            this.badgeHidden = true;
            badgeWidth = 0;
         }
         this.detailLabel.setBounds(4, 0, prefTextSize.width, getHeight());
         return;
      }

      // In compact mode the badge is dropped if either line plus the badge would overflow. For
      // width 100, day 30, detail 50 and badge 21: 30 + 12 + 50 + 21 = 113 > 96, so it is hidden.
      if (this.compact && badgeWidth > 0) {
         if (prefDaySize.width + 12 + prefTextSize.width + badgeWidth > getWidth() - 4
               || prefDaySize.width + 12 + prefMonthSize.width + badgeWidth > getWidth() - 4) {
            this.badgeHidden = true;
            badgeWidth = 0;
         }
      }
      // Lines that still do not fit are shrunk to the remaining width, never below 0. The month
      // width ignores the badge.
      if (prefDaySize.width + 12 + prefTextSize.width + badgeWidth > getWidth() - 4) {
         prefTextSize.width = getWidth() - 4 - prefDaySize.width - badgeWidth - 12;
         if (prefTextSize.width < 0) {
            prefTextSize.width = 0;
         }
      }
      if (prefDaySize.width + 12 + prefMonthSize.width > getWidth() - 4) {
         prefMonthSize.width = getWidth() - 4 - prefDaySize.width - 12;
         if (prefMonthSize.width < 0)
            prefMonthSize.width = 0;
      }
      // The month label's baseline (height minus descent and leading) is aligned with the day
      // label's baseline. For day height 40 with overlap 9 and month height 16 with overlap 4, y =
      // 31 - 12 = 19, and the detail line sits directly above at 3.
      FontRenderContext frc = new FontRenderContext(null, true, false);
      LineMetrics lm = this.dayLabel.getFont().getLineMetrics(
            this.dayLabel.getText(), frc);
      float maxOverlap = lm.getDescent() + lm.getLeading();

      lm = this.monthLabel.getFont().getLineMetrics(this.monthLabel.getText(),
            frc);
      float monthOverlap = lm.getDescent() + lm.getLeading();

      if (getComponentOrientation().isLeftToRight()) {
         this.dayLabel.setBounds(4, 0, prefDaySize.width, prefDaySize.height);
         int y = (int)(prefDaySize.getHeight() - maxOverlap - (prefMonthSize.getHeight() - monthOverlap));
         this.monthLabel.setBounds(prefDaySize.width + 12, y,
               prefMonthSize.width, prefMonthSize.height);
         y -= prefMonthSize.height;
         this.detailLabel.setBounds(prefDaySize.width + 12, y,
               prefTextSize.width, prefTextSize.height);

      } else {
         // The right-to-left layout mirrors the same positions from the right edge.
         this.dayLabel.setBounds(getWidth() - prefDaySize.width - 4, 0,
               prefDaySize.width, prefDaySize.height);
         int y = (int)(prefDaySize.getHeight() - maxOverlap - (prefMonthSize.getHeight() - monthOverlap));
         this.monthLabel.setBounds(getWidth() - prefDaySize.width
               - prefMonthSize.width - 12, y, prefMonthSize.width,
               prefMonthSize.height);
         y -= prefMonthSize.height;
         this.detailLabel.setBounds(getWidth() - prefDaySize.width
               - prefTextSize.width - 12, y, prefTextSize.width,
               prefTextSize.height);
      }
   }

   public void setDisplayMode(int mode) {
      this.displayMode = mode;
   }

   /**
    * Recreates the formats and rewrites the current date's texts.
    */
   public void updateUI() {
      super.updateUI();
      initFormats();
      setDate(this.date);
   }

   private void initFormats() {

      setBorder(cellBorder);

      // initFormats returns after setting the border while the labels are still null, which is the
      // case if updateUI runs from the superclass constructor.
      if (this.dayLabel == null) {
         return;
      }

      weekdayFormat = new SimpleDateFormat("EEE");
      fullWeekdayFormat = new SimpleDateFormat("EEEEEEE");
      monthYearFormat = new SimpleDateFormat("MMMM yyyy");
   }

   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D)g;

      if (this.displayMode > 0) {
         com.uvc.swing.GraphicsUtils.setAntialiasing(g, false);

         Color bg = getBackground();
         // brighter() leaves white unchanged, so white backgrounds use light gray for the gradient
         // instead.
         Color border = bg.brighter();

         if (bg.equals(Color.white)) {
            border = Color.lightGray;
         }

         GradientPaint paint;
         if (this.displayMode == 1) {
            paint = new GradientPaint(0, 0, border, 0, getHeight(), bg, false);
         } else {
            paint = new GradientPaint(0, 0, bg, 0, getHeight(), border, false);
         }

         g2.setPaint(paint);
      } else {
         g.setColor(getBackground());
      }
      // The bottom pixel row is not filled.
      g.fillRect(0, 0, getWidth(), getHeight() - 1);

      // When the width changes, expanded mode records its preferred width plus 6 and goes compact
      // if narrower. Compact mode goes back only above that recorded width. For example, with
      // preferred 150 the threshold is 156: width 140 turns compact and 160 turns expanded.
      // setDate with the same object keeps the new mode.
      if (this.lastWidth != getWidth()) {
         this.lastWidth = getWidth();
         int prefWidth = (int)getPreferredSize().getWidth() + 6;
         if (!this.compact)
            this.expandedWidth = prefWidth;
         if ((!this.compact && getWidth() < prefWidth)
             || (this.compact && getWidth() > this.expandedWidth)) {
            this.compact = !this.compact;
            setDate(this.date);
         }
      }
      // The badge sits 8 px from the trailing edge and 5 px from the top, unless doLayout hid it.
      if (!this.badgeHidden && this.badgeImage != null) {
         if (getComponentOrientation().isLeftToRight()) {
            g2.drawImage(this.badgeImage, getWidth() - this.badgeImage.getWidth() - 8, 5, null);
         } else {
            g2.drawImage(this.badgeImage, 8, 5, null);
         }
      }

   }

   /**
    * Builds a red-gradient circle of 13 or 12 px, depending on look and platform, and writes the
    * count in white at 9 points. Counts of 10 or more show "+" moved 1 px left.
    */
   private BufferedImage createBadgeImage() {
      float x = 4, y = 9;
      int dx = 13, dy = 13;
      if (SystemUtils.isNativeLook()) {
         if (SystemUtils.isWindows()) {
            y = 10;
         } else {
            x = 3;
            dx = 12;
            dy = 12;
         }
      } else {
         dx = 12;
         dy = 12;
      }

      // The image is one pixel larger than the circle in each direction.
      BufferedImage image = new BufferedImage(dx + 1, dy + 1, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);

      g.setPaint(new GradientPaint(0, 0, new Color(224, 128, 128), 0, dy, new Color(64, 32, 32), false));
      g.fillOval(0, 0, dx, dy);

      Font font = this.monthLabel.getFont();
      if (font == null) {
         font = UIManager.getFont("Label.font");
      }
      g.setFont(font.deriveFont(SystemUtils.isWindows() ? Font.PLAIN : Font.BOLD, 9.0f));
      String text = Integer.toString(this.badgeCount);
      if (this.badgeCount >= 10) {
         text = "+";
         x--;
      }

      FontRenderContext frc = g.getFontRenderContext();
      float width = (float)font.getStringBounds(text, frc).getWidth();
      LineMetrics lineMetrics = font.getLineMetrics(text, frc);
      float height = lineMetrics.getAscent() + lineMetrics.getDescent();
      g.setPaint(java.awt.Color.white);
      g.drawString(text, x, y);
      g.dispose();

      return image;
   }

   public void repaint(long tm, int x, int y, int width, int height) {
   }

   public void repaint(Rectangle r) {
   }

   /**
    * Forwards only when propertyName is the same String instance as the literal "text"; every
    * other object-valued property change is dropped.
    */
   protected void firePropertyChange(String propertyName, Object oldValue,
         Object newValue) {
      if (propertyName == "text") {
         super.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   public void firePropertyChange(String propertyName, boolean oldValue,
         boolean newValue) {
   }

   public Component getTableCellRendererComponent(JTable table, Object value,
         boolean isSelected, boolean hasFocus, int row, int column) {

      Font f = null;

      if (table != null && table.getTableHeader() != null)
         f = table.getTableHeader().getFont();
      if (f == null) {
         f = UIManager.getFont("Label.font");
      }
      // Fonts are re-derived only when the detail font differs from the header font or the day
      // label still uses it. The day label gets 2.5× the header size, so 12 pt becomes 30 pt, and
      // a title makes the detail line bold.
      if (this.detailLabel.getFont() != f || this.dayLabel.getFont() == f) {

         if (this.title != null) {
            this.detailLabel.setFont(f.deriveFont(Font.BOLD, f.getSize()));
         } else {
            this.detailLabel.setFont(f);
         }
         this.monthLabel.setFont(f);
         this.dayLabel.setFont(f.deriveFont(Font.PLAIN, f.getSize() * 2.5F));
      }

      Color bg = this.backgroundColor;

      // With no explicit background, a light look uses (240, 240, 240) and any other look uses
      // TableHeader.background.
      if (this.backgroundColor == null) {
         if (LookUtils.isLightLook()) {
            bg = defaultBackground;
         } else {
            bg = UIManager.getColor("TableHeader.background");
         }
      }
      setBackground(bg);

      Color fgColor = (this.foregroundColor == null) ? UIManager.getColor("TableHeader.foreground")
            : this.foregroundColor;

      this.dayLabel.setForeground(fgColor);
      this.detailLabel.setForeground(fgColor);
      this.monthLabel.setForeground(fgColor);

      return this;
   }

   /**
    * Hiding these labels makes doLayout place only the detail line.
    */
   public void setLabelsVisible(boolean visible) {
      this.monthLabel.setVisible(visible);
      this.dayLabel.setVisible(visible);
   }

   /**
    * The title takes effect on the next setDate. It replaces the detail text and turns the month
    * line into "Month, weekday".
    */
   public void setTitle(String title) {
      this.title = title;
   }

   public void setDate(Calendar date) {

      // A null date keeps the current one.
      if (date == null) {
         return;
      }
      // Identity, not equality, decides whether a Calendar counts as a new date that resets the
      // compact state and width tracking.
      if (this.date != date) {

         this.expandedWidth = 0;
         this.lastWidth = 0;
         this.compact = false;
      }
      this.date = date;
      this.dayLabel.setText(Integer.toString(date.get(Calendar.DAY_OF_MONTH)));
      if (this.title != null) {
         this.detailLabel.setText(this.title);
         this.monthLabel.setText(DateFormats.getMonthNames(0)[date.get(Calendar.MONTH)]
               + ", " + this.weekdayFormat.format(date.getTime()));
      } else if (this.compact) {
         this.detailLabel.setText(this.weekdayFormat.format(date.getTime()));
         this.monthLabel.setText(DateFormats.getMonthNames(0)[date.get(Calendar.MONTH)]);
      } else {
         this.detailLabel.setText(this.fullWeekdayFormat.format(date.getTime()));

         this.monthLabel.setText(this.monthYearFormat.format(date.getTime()));
      }

      doLayout();
   }

   public Calendar getDate() {
      return this.date;
   }

   public void setForegroundColor(Color fg) {
      this.foregroundColor = fg;
   }

   public void setBackgroundColor(Color bg) {
      this.backgroundColor = bg;
   }

   /**
    * Zero or a negative count removes the badge. The image uses the current month label font, and
    * its space is only reserved on the next doLayout.
    */
   public void setBadgeCount(int count) {
      this.badgeCount = count;
      if (count > 0) {
         this.badgeImage = createBadgeImage();
      } else {
         this.badgeImage = null;
      }
   }
}
