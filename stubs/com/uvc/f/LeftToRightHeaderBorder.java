// Stand-in for the host framework's LeftToRightHeaderBorder (com.uvc.f): the border of a row
// header in left-to-right layouts, one pixel on each side: a light line on the left edge and a
// shadow line on the right edge, which faces the grid.
package com.uvc.f;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class LeftToRightHeaderBorder extends AbstractBorder {

    private final boolean mirrored;

    public LeftToRightHeaderBorder() {
        this(false);
    }

    LeftToRightHeaderBorder(boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int lightX = mirrored ? x + width - 1 : x;
        int shadowX = mirrored ? x : x + width - 1;
        g.setColor(UIManager.getColor("controlLtHighlight"));
        g.drawLine(lightX, y, lightX, y + height - 1);
        g.setColor(UIManager.getColor("controlShadow"));
        g.drawLine(shadowX, y, shadowX, y + height - 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(0, 1, 0, 1);
        return insets;
    }
}
