// Stand-in for the host framework's GradientPanel (com.uvc.ui.panel): a JPanel that fills itself
// with a two-colour gradient.
package com.uvc.ui.panel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The gradient runs from the start colour at offset {@code from} to the end colour at offset
 * {@code to} (pixels, top to bottom, or left to right when {@code horizontal}); past {@code to}
 * the end colour fills the rest. The last flag is accepted and has no effect here.
 */
public class GradientPanel extends JPanel {

    private Color startColor;
    private Color endColor;
    private final int from;
    private final int to;
    private final boolean horizontal;

    public GradientPanel(Color startColor, Color endColor, int from, int to, boolean horizontal,
            boolean flag) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.from = from;
        this.to = to;
        this.horizontal = horizontal;
    }

    public void setStartColor(Color color) {
        startColor = color;
        repaint();
    }

    public void setEndColor(Color color) {
        endColor = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (horizontal) {
            g2.setPaint(new GradientPaint(from, 0, startColor, to, 0, endColor));
        } else {
            g2.setPaint(new GradientPaint(0, from, startColor, 0, to, endColor));
        }
        g2.fillRect(0, 0, getWidth(), getHeight());
    }
}
