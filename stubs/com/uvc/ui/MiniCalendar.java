// Stand-in for the host framework's MiniCalendar (com.uvc.ui): every caller uses it as a separator
// (stored in JSeparator fields), so it is a JSeparator whose line is centred, with an optional gap at both ends.
package com.uvc.ui;

import java.awt.Graphics;

import javax.swing.JSeparator;

public class MiniCalendar extends JSeparator {

    private final int gap;

    public MiniCalendar() {
        this(0);
    }

    /** A separator that leaves gap pixels free at each end of its line. */
    public MiniCalendar(int gap) {
        this.gap = gap;
    }

    @Override
    protected void paintComponent(Graphics g) {
        boolean horizontal = getOrientation() == HORIZONTAL;
        int x = horizontal ? gap : (getWidth() - 2) / 2;
        int y = horizontal ? (getHeight() - 2) / 2 : gap;
        int w = horizontal ? getWidth() - 2 * gap : 2;
        int h = horizontal ? 2 : getHeight() - 2 * gap;
        if (w <= 0 || h <= 0) {
            return;
        }
        Graphics line = g.create(x, y, w, h);
        try {
            super.paintComponent(line);
        } finally {
            line.dispose();
        }
    }
}
