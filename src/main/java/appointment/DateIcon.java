/*
 * Shows a month abbreviation above a day number as a rounded badge; as an Icon it can also be
 * drawn into other components. updateDate sets both labels, and paint hands off to paintIcon,
 * which shades the header band, paints the labels, then draws an antialiased white border.
 */
package appointment;

import com.uvc.ui.LinkPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Component that displays the current date as an icon.
 */
class DateIcon extends LinkPanel implements Icon {

  private final Color shadeColor = new java.awt.Color(204, 204, 255);

  /**
   * Creates the date icon and initializes all of the structures required.
   */
  DateIcon() {
    setLayout(new BorderLayout());

    monthLabel = new javax.swing.JLabel();
    dayLabel = new javax.swing.JLabel();

    monthLabel.setFont(new java.awt.Font("Arial", 0, 18));
    monthLabel.setForeground(new java.awt.Color(0, 0, 51));
    monthLabel.setHorizontalAlignment(SwingConstants.CENTER);
    add(monthLabel, BorderLayout.NORTH);

    dayLabel.setFont(new java.awt.Font("Arial", 0, 24));
    dayLabel.setForeground(new java.awt.Color(255, 255, 255));
    dayLabel.setHorizontalAlignment(SwingConstants.CENTER);
    add(dayLabel, BorderLayout.CENTER);
  }

  final void updateDate(Calendar date) {
    monthLabel.setText(monthFormat.format(date.getTime()));
    // The day is the plain day of month, so the 5th shows as 5, not 05.
    dayLabel.setText(Integer.toString(date.get(Calendar.DATE)));
  }

  @Override
  public void paint(Graphics graphics) {
    paintIcon(this, graphics, 0, 0);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    // Adds padding around the labels' layout size: 40x50 becomes 60x54, which getIconWidth and
    // getIconHeight also report.
    d.width += 20;
    d.height += 4;
    return d;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.translate(x, y);

    int headerHeight = monthLabel.getHeight();
    g.setColor(shadeColor);
    // The clip is saved so it can be restored after the header-only clip; otherwise the labels
    // would be clipped to the header band.
    Rectangle rc = g.getClipBounds();
    g.clipRect(0, 0, getWidth(), headerHeight);
    // The clip keeps only the top headerHeight pixels of this full-size rectangle, giving a shaded
    // band with rounded top corners.
    g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
    g.setClip(rc);

    super.paint(g);

    Graphics2D g2d = (Graphics2D)g;
    // Saved so the hint can be restored afterwards and later painting with this Graphics is
    // unaffected.
    Object o = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    // add high quality rendering
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    g.setColor(Color.white);
    g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, o);
    g.translate(-x, -y);
  }

  public int getIconWidth() {
    return this.getPreferredSize().width;
  }

  public int getIconHeight() {
    return this.getPreferredSize().height;
  }

  private JLabel monthLabel;
  private JLabel dayLabel;

  private DateFormat monthFormat = new SimpleDateFormat("MMM");
}
