// Stand-in for the host framework's ArrowIcon (com.uvc.ui.icons): a small triangular arrow icon.
package com.uvc.ui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class ArrowIcon implements Icon {

    private final Color fill;
    private final Color edge;
    private final Color disabled;
    private final int size;
    private final int direction;

    /** A 7-pixel arrow pointing down, as used on drop-down buttons. */
    public ArrowIcon() {
        this(Color.darkGray, Color.darkGray, Color.gray, 7, SwingConstants.SOUTH);
    }

    /** An arrow of the given size pointing NORTH, EAST, SOUTH or WEST (SwingConstants). */
    public ArrowIcon(Color fill, Color edge, Color disabled, int size, int direction) {
        this.fill = fill;
        this.edge = edge;
        this.disabled = disabled;
        this.size = size;
        this.direction = direction;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int s = size - 1;
        int m = s / 2;
        Polygon p = new Polygon();
        switch (direction) {
            case SwingConstants.NORTH:
                p.addPoint(x, y + s - m / 2);
                p.addPoint(x + s, y + s - m / 2);
                p.addPoint(x + m, y + m / 2);
                break;
            case SwingConstants.EAST:
                p.addPoint(x + m / 2, y);
                p.addPoint(x + m / 2, y + s);
                p.addPoint(x + s - m / 2, y + m);
                break;
            case SwingConstants.WEST:
                p.addPoint(x + s - m / 2, y);
                p.addPoint(x + s - m / 2, y + s);
                p.addPoint(x + m / 2, y + m);
                break;
            default:
                p.addPoint(x, y + m / 2);
                p.addPoint(x + s, y + m / 2);
                p.addPoint(x + m, y + s - m / 2);
                break;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean enabled = c == null || c.isEnabled();
        g2.setColor(enabled ? fill : disabled);
        g2.fillPolygon(p);
        g2.setColor(enabled ? edge : disabled);
        g2.drawPolygon(p);
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
