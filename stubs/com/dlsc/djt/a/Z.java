// Stand-in for the timeline library's time period (com.dlsc.djt.a.Z): a shaded range of slots in a
// row, with a label shown as its tool tip.
package com.dlsc.djt.a;

import java.awt.Color;

public class Z {
    final long start;
    final long end;
    final Color color;
    String label;

    public Z(long start, long end) {
        this(start, end, new Color(0, 0, 0, 24));
    }

    public Z(long start, long end, Color color) {
        this.start = start;
        this.end = end;
        this.color = color;
    }

    public void a(String label) {
        this.label = label;
    }
}
