/*
 * Renders each dashboard row as a rounded, gradient-filled panel with a calendar icon and a bold
 * title on the left and the start time on the right. The title joins the item's prefix, subject
 * and location unless details are hidden, and all-day items show no time. When the date picker
 * shows today and an event starts within one hour of the current hour, the time is drawn red and
 * bit 0x80 of repeatCount is set. DashboardPanel.refreshScreen reads that flag to decide whether
 * to repaint. Unselected rows take their colours from the ItemView, and paintComponent draws the
 * shape from the backgrounds chosen on each render call.
 */
package appointment;

import com.uvc.ui.UiUtils;
import com.uvc.gui.icons.IconLoader;
import com.uvc.ui.render.RendererLabel;
import com.uvc.ui.render.RendererPanel;
import com.uvc.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

class EventCellRenderer extends RendererPanel 
   implements ListCellRenderer
{
   private Border emptyBorder = BorderFactory.createEmptyBorder(4, 8, 4, 4);
   private Color defaultColor = new Color(150, 150, 150);
   /**
    * normalBackground and altBackground are overwritten on every render call. paintComponent
    * compares the panel background with normalBackground to choose the colour of the lighter upper
    * layer.
    */
   private Color normalBackground = defaultColor;
   /**
    * Worked out once from the default grey, so selected rows always use the same colour.
    */
   private Color selectedBackground = normalBackground.darker();
   private Color altBaseColor = new Color(192, 192, 192);
   private Color altBackground = altBaseColor;
   private Color altSelectedBackground = altBackground.darker();
   private RendererLabel titleLabel = new RendererLabel();
   private final RendererLabel timeLabel = new RendererLabel();
   private final Border normalInset = BorderFactory.createEmptyBorder(1, 4, 1, 6);
   /**
    * Has the same insets as normalInset but is a distinct object. The identity test below uses it
    * to mark a highlighted row.
    */
   private final Border highlightInset = BorderFactory.createEmptyBorder(1, 4, 1, 6);
   private ImageIcon calendarIcon;

   final DashboardPanel owner;
   
   EventCellRenderer(DashboardPanel panel)
   {
      super(false, false);
      owner = panel;
      calendarIcon = IconLoader.getIcon("Calendar16");
      
      setLayout(new BorderLayout());
      add(titleLabel, BorderLayout.CENTER);
      add(timeLabel, BorderLayout.LINE_END);
      setForceOpaque(true);
      setOpaque(true);
   }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
      titleLabel.setOpaque(false);
      titleLabel.setFont(list.getFont());
      String timeText = "";
      Border insetBorder = normalInset;
      ItemView eventInfo = null;
      if (value instanceof ItemView)
      {
         eventInfo = (ItemView)value;
         StringBuilder sb = new StringBuilder();
         if (!eventInfo.item.isDetailHidden())
         {
            if (eventInfo.item.getPrefixText() != null && eventInfo.item.getPrefixText().length() > 0)
               sb.append(eventInfo.item.getPrefixText()).append(" - ");
            sb.append(eventInfo.item.subject);
            if (eventInfo.item.getLocation().length() > 0)
               sb.append(" (").append(eventInfo.item.getLocation()).append(")");
         }
         titleLabel.setText(sb.toString());
         // Cleared on every render, so the flag reflects only the latest paint of this row.
         eventInfo.repeatCount = 0;

         if (eventInfo.item.isAllDay())
         {
            timeText = "";
         }
         else
         {
            Calendar curDate = Calendar.getInstance();
            // Only the day of the month is compared. An event running from the 31st to the 1st
            // counts as multiday, but the same day-of-month in two different months does not.
            boolean multiday = eventInfo.startTime.get(Calendar.DATE) !=
                            eventInfo.endTime.get(Calendar.DATE);
            DateFormat df = eventInfo.item.getTimeFormat(multiday, false);
            timeText = df.format(eventInfo.startTime.getTime());

            // For example, with today shown and the time 14:20, starts at 13:00 and at 15:59 are
            // highlighted (difference 1), while a start at 12:00 is not.
            if (Utils.isSameDay(curDate, owner.datePicker.getCurrentDate())
                && Math.abs(curDate.get(Calendar.HOUR_OF_DAY)-
                      eventInfo.startTime.get(Calendar.HOUR_OF_DAY)) <= 1)
            {
               insetBorder = highlightInset;
               eventInfo.repeatCount |= 0x80;
            }
         }
      }
      else
         titleLabel.setText(value.toString());
      setBorder(emptyBorder);

      if (isSelected)
         timeLabel.setForeground(Color.white);
      else
         timeLabel.setForeground(insetBorder == highlightInset ? Color.red :
                                  Color.darkGray);
      timeLabel.setText(timeText);
      // Rows with no time text get no border, so all-day rows add no padding on the right.
      timeLabel.setBorder(timeText.length() == 0 ? null : insetBorder);
      titleLabel.setIcon(calendarIcon);
      titleLabel.setBorder(null);
      // Bold is derived here because the list font was reapplied at the start of this call.
      if (titleLabel.getFont() != null && !titleLabel.getFont().isBold())
         titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
      timeLabel.setFont(titleLabel.getFont());

      normalBackground = defaultColor;
      altBackground = altBaseColor;
      Color textColor = Color.black;
      if (!isSelected && eventInfo != null)
      {
         // An unselected item row uses its fill colour as the lighter upper layer and a darker
         // shade of it as the base. With no text colour set, the text is two steps darker than the
         // base.
         altBackground = eventInfo.fillColor;
         normalBackground = altBackground.darker();         
         textColor = eventInfo.textColor;
         if (textColor == null)
            textColor = normalBackground.darker().darker();
      }
      titleLabel.setForeground(isSelected ? Color.white : textColor);

      setBackground(isSelected ? selectedBackground : normalBackground);
      return this;
    }

   @Override
   public void setBounds(int p1, int p2, int p3, int p4)
   {
      // The width is capped at the scroll pane's width minus two pixels, so the rounded right edge
      // stays inside the visible area.
      super.setBounds(p1, p2, Math.min(p3, owner.scrollPane.getWidth()-2), p4);
   }

   @Override
   public void paintComponent(Graphics g)
   {
      // Shifting by one pixel and drawing at the size minus two leaves a one-pixel margin around
      // the shape. Antialiasing is switched on only for this fill, then restored.
      g.translate(1, 1);
      Graphics2D g2 = (Graphics2D)g;
      Object aliasHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      paintRoundedBackground(g2, getWidth() - 2, getHeight() - 2, 
         getBackground(), getBackground() == normalBackground ? 
                          altBackground : altSelectedBackground);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aliasHint);                          
      g.translate(-1, -1);
   }
   
   void paintRoundedBackground(Graphics2D g2, int width, int height, 
      Color baseColor, Color ghostColor)
   {
      // The lighter gradient starts just below the middle of the row.
      int halfHeight = (height / 2) + 1;
      GradientPaint baseGradient = new GradientPaint(0, 0,
         baseColor, 
         0, height, UiUtils.scaleColor(baseColor, 1.1f), true);
         
      GradientPaint ghostGradient = new GradientPaint(0, halfHeight,
         UiUtils.scaleColor(ghostColor, .95f), 0, height, 
                                UiUtils.scaleColor(ghostColor, .9f), true);
                                
      g2.setPaint(baseGradient);
      g2.fillRoundRect(0, 0, width, height, 16, 16);
      
      Area ghostSurface = new Area(new RoundRectangle2D.Double(
         1, 1, width - 2, height - 2, 16, 16));
      // Removes the area covered by an ellipse whose top lies below the row's top edge, so the
      // lighter layer remains mainly over the upper part.
      ghostSurface.subtract(new Area(new Ellipse2D.Double(
         width * -0.2063492063,
         height * 0.3928571429,
         width * 1.4285714286,
         height * 1.9285714286)));
         
      g2.setPaint(ghostGradient);
      g2.fill(ghostSurface);
   }
}
