// Stand-in for the timeline library's bar (com.dlsc.djt.a.b): a labelled time range drawn in its
// row in its background colour.
package com.dlsc.djt.a;

import java.awt.Color;
import java.util.Calendar;

public class b {
    final String label;
    final Calendar from;
    final Calendar to;
    Color color = new Color(153, 180, 225);
    a_2 row;

    public b(String label, Calendar from, Calendar to) {
        this.label = label;
        this.from = from;
        this.to = to;
    }

    public void setBackground(Color color) {
        this.color = color;
        if (row != null) {
            row.repaint();
        }
    }

    /** The start of the bar. */
    public Calendar a() {
        return from;
    }

    /** The start slot. */
    public long d() {
        return row.chart.a().a(from);
    }

    /** The end slot. */
    public long c() {
        return row.chart.a().a(to);
    }

    /** True when the bar lies wholly outside the scale's time range, so it cannot be selected. */
    public boolean k() {
        return !row.chart.a().covers(from, to);
    }

    public String getToolTipText() {
        return label;
    }
}
