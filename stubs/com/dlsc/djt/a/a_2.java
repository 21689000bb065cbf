// Stand-in for the timeline library's chart row (com.dlsc.djt.a.a_2): a named row holding its bars.
package com.dlsc.djt.a;

import java.util.Arrays;

public class a_2 {
    /** The row's bars; null until the first one is added. */
    public b[] a;
    E chart;
    private final String name;

    public a_2(String name) {
        this.name = name;
    }

    /** Attaches the row to its chart. */
    public void a(E chart) {
        this.chart = chart;
    }

    /** Adds a bar and repaints the row. */
    public void a(b bar) {
        bar.row = this;
        b[] bars = a == null ? new b[1] : Arrays.copyOf(a, a.length + 1);
        bars[bars.length - 1] = bar;
        a = bars;
        repaint();
    }

    public void repaint() {
        if (chart != null) {
            chart.repaint();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
