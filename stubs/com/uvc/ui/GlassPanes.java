// Stand-in for the host framework's GlassPanes (com.uvc.ui): a busy glass pane that catches the
// mouse and shows a spinner while a background save runs.
package com.uvc.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class GlassPanes {

    private GlassPanes() {
    }

    /** settings is the caller's context and is not needed here; dim veils the window. */
    public static JComponent createBusyPane(Object settings, boolean dim) {
        JPanel pane = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                if (dim) {
                    g.setColor(new Color(255, 255, 255, 128));
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            }
        };
        pane.setOpaque(false);
        JComponent spinner = BusyIndicatorFactory.create(BusyIndicatorType.DEFAULT, false);
        spinner.setPreferredSize(new Dimension(40, 40));
        pane.add(spinner);
        MouseAdapter swallow = new MouseAdapter() {
        };
        pane.addMouseListener(swallow);
        pane.addMouseMotionListener(swallow);
        pane.addMouseWheelListener(swallow);
        return pane;
    }
}
