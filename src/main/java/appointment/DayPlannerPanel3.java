package appointment;

import com.uvc.utils.LocaleUtils;

import locale.DateFormats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JViewport;

/**
 * Auxiliary class to draw hour scales in the day planner tables.
 */

public final class DayPlannerPanel3 extends com.uvc.ui.LinkPanel
{
	/**
	 * hourHeight is the pixel height of one row, not of one hour.
	 */
	private int         hourHeight, minutes,
	width, nowSlots, lastHour,
	sideShadow, rowsPerHour, firstHour;

	private boolean     use12Hour = true, showNow = false, allDay, plain = false;

	static private Color    labelColor = new Color(0x20, 0x20, 0x20);
	private Font            smallFont, hourFont;
	private String          hours12[], hours24[], amPmLabels[];

	public DayPlannerPanel3(int w, int hh, boolean ad, boolean plain)
	{
		super();

		initLayout();
		width      = w;
		hourHeight = hh; this.plain = plain;
		allDay     = ad;
		firstHour  = 0;
		lastHour   = 24;
		rowsPerHour = 2;
		hourFont = new Font("Dialog", Font.PLAIN, 22);
		if (ad)
			 smallFont = new Font("Dialog", Font.BOLD, 11);
		else smallFont = new Font("Dialog", Font.PLAIN, 10);
	}

	void setWidth(int w)
	{
		width = w;
	}

	/**
	 * Uses SimpleDateFormat to generate the 12 and 24 hour labels
	 * and loads the AM/PM labels.
	 */

	private void loadLabels()
	{
		SimpleDateFormat h12 = new SimpleDateFormat("hh");
		SimpleDateFormat h24 = new SimpleDateFormat("HH");
		// hh yields 01 to 12, so hour 0 is labelled 12. Labels follow the default locale.
		hours12 = new String[24]; hours24 = new String[24];

		Calendar moment = Calendar.getInstance();
		for (int ix = 0; ix < 24; ix++)
		{
			moment.set(Calendar.HOUR_OF_DAY, ix);
			hours12[ix] = h12.format(moment.getTime());
			hours24[ix] = h24.format(moment.getTime());
		}
		amPmLabels = DateFormats.getAmPmStrings();
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		// Labels are rebuilt lazily at the next paint.
		hours12 = null;
		setBackground(com.uvc.ui.GuiUtils.getThemeColors()[1]);
	}
	
	void setRowsPerHour(int h)
	{
		rowsPerHour = h;
	}
	
	void setHourHeight(int h)
	{
		hourHeight = h;
	}

	/**
	 * Repaints if the current-time indicator is shown.
	 */
	
	void refresh()
	{
		if (showNow) repaint();
	}
	
	void setShowNow(boolean s)
	{
		// showNow can only become true when nowSlots is positive. A repaint happens only on a
		// change.
		if (showNow != (nowSlots > 0 && s))
		{
			showNow = nowSlots > 0 && s;
			repaint();
		}
	}
	
	void setDisplayState(boolean us12, int ss, int dns)
	{
		use12Hour = us12; sideShadow = ss; nowSlots = dns;
		repaint();
	}
	
	void setStartTime(int h, int m)
	{
		if (firstHour != h || minutes != m)
		{
			firstHour = h; minutes = m;
			repaint();
		}
	}

	void setLastHour(int n)
	{
		lastHour = n;
	}
	
	@Override
	public java.awt.Dimension getMaximumSize()
	{
		return getPreferredSize();
	}
	
	@Override
	public java.awt.Dimension getPreferredSize()
	{
		// Example: hourHeight 20, rowsPerHour 2, hours 0 to 24 give 960 px. The all-day strip is
		// fixed at 10 px.
		return new java.awt.Dimension(width, allDay ? 10 : hourHeight * (lastHour-firstHour) * rowsPerHour);
	}

	private void initLayout()
	{
		setLayout(new BorderLayout());
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		com.uvc.ui.GuiUtils.configureGraphics(g, false);

		// If we're dealing with all-day events, paint just the
		// background and the label, then return.
		
		if (allDay)
		{
			paintBackground(g2, 0, getHeight());
			g.setFont(smallFont);
			
			int ascent = getFontMetrics(smallFont).getAscent() / 2 - 2;
			g.setColor(labelColor);
			g.drawString(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "All_Day_Events"),
					12, 1 + (getHeight() + ascent) / 2);
			return;
		}

		// Otherwise paint the background and the hour ticks and labels
		// for the rows within the clip area.
		
		Rectangle bounds  = g.getClipBounds();
		// Rows come from the clip area. lastRow is padded by two hours' rows so labels of partly
		// visible hours are drawn. Example: clip y 100, height 200, hourHeight 20, rowsPerHour 2
		// give rows 5 to 19.
		int       firstRow = bounds.y/hourHeight, lastRow = (bounds.height+bounds.y)/hourHeight + rowsPerHour * 2;
		
		// Paint the cell background
		
		paintBackground(g2, firstRow*hourHeight, (lastRow-firstRow)*hourHeight);
		paintGrid(g2, firstRow, lastRow);
	}
	
	private void paintBackground(Graphics2D g, int y, int height)
	{
		Color       color = getBackground();
		
		if (plain || sideShadow == 0)
		{
			g.setColor(Color.white);
			g.fillRect(0, y, width, height);
		 	g.setColor(Color.gray);
		 	g.drawLine(width-1, y, width-1, y + height);
		}
		else if (getComponentOrientation().isLeftToRight())
		{
			// Fades from white at half the width to the background colour at three quarters.
			g.setPaint(new GradientPaint(getWidth()/2, 0, Color.white, getWidth()*0.75f, 0, color, false));
			g.fillRect(0, y, width, height);
		 	g.setColor(Color.gray);
		 	g.drawLine(width-1, y, width-1, y + height);
		}
		else
		{
			g.setPaint(new GradientPaint(getWidth()/2, 0, Color.white, getWidth()*0.25f, 0, color, false));
			g.fillRect(0, y, width, height);
		 	g.setColor(Color.gray);
		 	g.drawLine(0, y, 0, y + height);
		}
	}
	
	private void paintGrid(Graphics2D g, int firstRow, int lastRow)
	{
		// Shifts the scale up by the minutes past the hour. Example: 30 minutes, hourHeight 20,
		// rowsPerHour 2 give 20 px. It is undone before the viewport shades, which use unshifted
		// coordinates.
		int     offset = (int)(((minutes%60)/60f * hourHeight) * rowsPerHour);
		
		g.translate(0, -offset);
		g.setFont(hourFont);

		// Compute std metrics and do we skip ticks due to lack of vertical space
	 
		FontMetrics metrics     = getFontMetrics(hourFont);
		int   labelHeight = metrics.getAscent()/2 - 2, digit0Offset = metrics.charWidth('0');
		// When an hour is shorter than the label height, only every second hour gets a tick and
		// labels.
		boolean skipOdd = hourHeight * rowsPerHour < labelHeight;
		int     skipFactor = rowsPerHour;
		if (skipOdd) skipFactor *= 2;
		
		// Paint the hour ticks
		
		for (int index = firstRow; index < lastRow; index++)
		{
			if ((index % skipFactor) == 0)
			{
				if (getComponentOrientation().isLeftToRight())
				{
					g.drawLine(width-20, index*hourHeight-1, width-2,  index*hourHeight-1);
				}
				else
				{
					g.drawLine(0, index*hourHeight-1, 20,  index*hourHeight-1);
				}
			}
		}

		// Paint the current-time indicator
		
		if (showNow)
		{
			Calendar now    = Calendar.getInstance();
			// Example: 10:30, firstHour 8, hourHeight 20, rowsPerHour 2 give 2*40 + 30*40/60 = 100
			// px.
			int      offset2 = ((now.get(Calendar.HOUR_OF_DAY)-firstHour) * hourHeight *  rowsPerHour) + (now.get(Calendar.MINUTE) * hourHeight * rowsPerHour) / 60;

			g.setPaint(new GradientPaint(0, offset2-10, new Color(255, 255, 255, 0),
					0, offset2, Color.orange, false));
			g.fillRect(1, offset2-10, width-2, 10);
			g.setPaint(null);
		}

		// Paint the hour numbers
		
		int labelHourPos = width-digit0Offset*2-25;
		if (!getComponentOrientation().isLeftToRight()) labelHourPos = 25;
		g.setColor(labelColor);

		// Converts row indices to hour indices.
		int index1 = firstRow/rowsPerHour, index2 = lastRow/rowsPerHour;
		for (int index = index1; index < index2; index++)
		{
			if (!skipOdd || (index % 2) ==0)
			{
				String  label = hourLabel(index+firstHour);
				// One-digit labels move right by one digit width to line up with two-digit ones.
				g.drawString(label, labelHourPos + (label.length()==1 ? digit0Offset : 0), index*hourHeight*rowsPerHour+labelHeight);
			}
		}
		
		// Paint the AM/PM labels in the small font, skipping the same
		// hours as the hour numbers.
		
		g.setFont(smallFont);
		int amPmHourPos = width + 2 - 22;
		if (!getComponentOrientation().isLeftToRight()) amPmHourPos = 2;
		int baseline = getFontMetrics(smallFont).getAscent();

		for (int index = index1; index < index2; index++)
		{
			if (!skipOdd || (index % 2) ==0)
			{
				g.drawString(amPmLabel(index+firstHour), amPmHourPos, index*hourHeight*rowsPerHour + baseline);
			}
		}
		g.translate(0, offset);
		
		// Paint shades at the top and bottom of the visible viewport area.
		
		if (!plain && getParent() != null && getParent().getParent() instanceof JViewport)
		{
			int       m = 5;
			JViewport vp = ((JViewport)getParent().getParent());
			Rectangle b  = vp.getViewRect();

			g.setPaint(new GradientPaint(0, b.y,     new Color(255, 255, 255, 223),
					0, b.y+m, new Color(255, 255, 255,   0), false));
			g.fillRect(0, b.y,   width-1, m);
			g.setPaint(new GradientPaint(0, b.y+b.height-m,   new Color(255, 255, 255,   0),
					0, b.y+b.height, new Color(255, 255, 255, 223), false));
			g.fillRect(0, b.y+b.height-m,   width-1, m);
		}
	}

	/**
	 * Returns the label for the given hour, shifted by the whole hours
	 * of the start minutes, computing the labels if needed.
	 */
	
	private String hourLabel(int index)
	{
		// If change of "use12Hour" called us, then all hours might
		// need to be reconverted
		
		if (hours12 == null) loadLabels();
		String[] dates = hours12;
		if (!use12Hour) dates = hours24;
		
		// Wrap the hour into the range of the day.
		
		index += (minutes/60);
		if (index < 0)
		{
			index += dates.length;
		}
		else if (index >= dates.length)
		{
			index -= dates.length;
		}
		if (index < dates.length)
		{
			return dates[index];
		}
		return "";
	}
	
	/**
	 * Returns the AM/PM label for the hour slot, or an empty string
	 * in 24 hour mode.
	 */
	
	private String amPmLabel(int hour)
	{
		// If change of "use12Hour" called us, then all hours might
		// need to be reconverted
		
		if (hours12 == null) loadLabels();
		
		if (use12Hour)
		{
			// Alternate between the two labels every twelve hours
			
			hour +=minutes/60 + 24; int d = (hour/12);
			if ((d % 2) ==0)
			{
				return amPmLabels[0];
			}
			return amPmLabels[1];
		}
		return "";
	}
}
