// Stand-in for the host framework's ScrollPaneStyles (com.uvc.borders): gives a scroll pane a
// SideBorder on the chosen sides.
package com.uvc.borders;

import java.awt.Color;

import javax.swing.JScrollPane;

public final class ScrollPaneStyles {

    private ScrollPaneStyles() {
    }

    /** The last int is accepted and has no effect here. */
    public static void apply(JScrollPane scrollPane, boolean top, boolean left, boolean bottom,
            boolean right, Color color, int value) {
        scrollPane.setBorder(new SideBorder(top, left, bottom, right, color));
    }
}
