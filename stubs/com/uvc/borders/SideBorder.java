// Stand-in for the host framework's SideBorder (com.uvc.borders): a one-pixel line on the chosen
// sides, in the given colour or, for null, the look and feel's shadow colour.
package com.uvc.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class SideBorder extends AbstractBorder {

    private final boolean top;
    private final boolean left;
    private final boolean bottom;
    private final boolean right;
    private final Color color;

    public SideBorder(boolean top, boolean left, boolean bottom, boolean right, Color color) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.color = color;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(color != null ? color : UIManager.getColor("controlShadow"));
        if (top) {
            g.drawLine(x, y, x + width - 1, y);
        }
        if (left) {
            g.drawLine(x, y, x, y + height - 1);
        }
        if (bottom) {
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
        if (right) {
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        }
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0, right ? 1 : 0);
        return insets;
    }
}
