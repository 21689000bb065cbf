// Stand-in for the host framework's BusyIndicatorFactory (com.uvc.ui): makes the spinning busy
// indicator shown over a view while it loads.
package com.uvc.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

public final class BusyIndicatorFactory {

    private BusyIndicatorFactory() {
    }

    /** dim paints a translucent veil over the whole indicator area under the spinner. */
    public static JComponent create(BusyIndicatorType type, boolean dim) {
        return new Spinner(dim);
    }

    /** Twelve spokes, one highlighted, turning while the indicator is showing. */
    private static final class Spinner extends JComponent {
        private final boolean dim;
        private final Timer timer = new Timer(80, e -> step());
        private int phase;

        Spinner(boolean dim) {
            this.dim = dim;
        }

        private void step() {
            if (isShowing()) {
                phase = (phase + 1) % 12;
                repaint();
            }
        }

        @Override
        public void addNotify() {
            super.addNotify();
            timer.start();
        }

        @Override
        public void removeNotify() {
            timer.stop();
            super.removeNotify();
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (dim) {
                g2.setColor(new Color(255, 255, 255, 128));
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            int size = Math.min(Math.min(getWidth(), getHeight()), 40);
            g2.translate(getWidth() / 2.0, getHeight() / 2.0);
            g2.setStroke(new BasicStroke(Math.max(1.5f, size / 12f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int i = 0; i < 12; i++) {
                int age = (phase - i + 12) % 12;
                g2.setColor(new Color(64, 64, 64, 255 - age * 18));
                g2.drawLine(0, -size / 4, 0, -size / 2 + 2);
                g2.rotate(Math.PI / 6);
            }
            g2.dispose();
        }
    }
}
