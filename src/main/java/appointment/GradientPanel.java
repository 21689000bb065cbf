/*
 * Fills its background with a vertical gradient from a brighter shade at the top to the background
 * colour at half height, then draws darkened edges on the right and bottom, plus the left and top
 * when raised.
 */
package appointment;

import com.uvc.gui.ColorUtils;
import com.uvc.gui.widgets.BasePanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

class GradientPanel extends BasePanel {

	private Color borderColor;

	boolean useGradient = true;
	boolean raised = true;

	int topBorderStyle;


	GradientPanel() {
		super(false, false);
	}


	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(!useGradient) {
			g.setColor(getBackground());
		} else {
			Color bgColor = getBackground();
			int component = 176;
			int sum = bgColor.getRed() + bgColor.getBlue() + bgColor.getGreen();
			// Non-raised panels are translucent, with alpha 192 when the RGB sum is 624 or less
			// and 176 otherwise; white sums to 765, so it gets 176.
			if(sum <= 624) component = 192;

			GradientPaint gradient;
			Color topColor = ColorUtils.brighter(bgColor, 1.3f);
			if(raised) {
				gradient = new GradientPaint(
				0, 0, topColor,
				0, getHeight() / 2, bgColor, false);
			} else {
				gradient = new GradientPaint(
				0, 0, ColorUtils.withAlpha(topColor, component),
				0, getHeight() / 2, ColorUtils.withAlpha(bgColor, component), false);
			}
			((Graphics2D)g).setPaint(gradient);
		}

		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(borderColor);
		if(raised) {
			// A non-zero topBorderStyle leaves the top edge open.
			if(topBorderStyle == 0) {
				g.drawLine(0,0,getWidth() - 1, 0);
			}
			g.drawLine(0,0,0,getHeight() - 1);
		}
		g.drawLine(getWidth() - 1,0,getWidth() - 1,getHeight() - 1);
		g.drawLine(0,getHeight() - 1,getWidth() - 1,getHeight() - 1);

	}

	public void setBackground(Color bg) {
		super.setBackground(bg);
		// The border colour is an opaque darker copy of each new background.
		borderColor = new Color(bg.getRed(), bg.getGreen(), bg.getBlue()).darker();
	}
}
