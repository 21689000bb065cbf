// Stand-in for the timeline library's row painter (com.dlsc.djt.a.f): paints every row of the
// chart with its shaded periods, grid lines, bars (the selected one outlined) and a line at the
// current time; tool tips show the bar or period under the mouse.
package com.dlsc.djt.a;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class f extends JComponent {
    private final L scale;
    private final com.dlsc.djt.b.f header;
    private final E chart;

    public f(L scale, com.dlsc.djt.b.f header, E chart) {
        this.scale = scale;
        this.header = header;
        this.chart = chart;
        setOpaque(true);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /** The time scale. */
    public L a() {
        return scale;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(100, chart.rows.size() * header.i());
    }

    @Override
    protected void paintComponent(Graphics g) {
        int w = getWidth();
        int rh = header.i();
        g.setColor(chart.evenRow);
        g.fillRect(0, 0, w, getHeight());
        Calendar from = scale.g();
        Calendar to = scale.a(w);
        int y = 0;
        for (a_2 row : chart.rows) {
            g.setColor(y / rh % 2 == 0 ? chart.evenRow : chart.oddRow);
            g.fillRect(0, y, w, rh);
            for (Z z : periods(row, from, to)) {
                g.setColor(z.color);
                g.fillRect(scale.b(z.start), y, scale.b(z.end) - scale.b(z.start), rh);
            }
            y += rh;
            g.setColor(scale.gridColor);
            g.drawLine(0, y - 1, w, y - 1);
        }
        if (scale.verticalLines) {
            scale.grid(g, getHeight());
        }
        y = 0;
        FontMetrics fm = g.getFontMetrics();
        for (a_2 row : chart.rows) {
            for (b bar : row.a == null ? new b[0] : row.a) {
                int x1 = scale.x(bar.from);
                int x2 = Math.max(x1 + 2, scale.x(bar.to));
                g.setColor(bar.color);
                g.fillRect(x1, y + 2, x2 - x1, rh - 4);
                g.setColor(bar == scale.selected ? Color.BLACK : bar.color.darker());
                g.drawRect(x1, y + 2, x2 - x1 - 1, rh - 5);
                if (bar == scale.selected) {
                    g.drawRect(x1 + 1, y + 3, x2 - x1 - 3, rh - 7);
                }
                Graphics t = g.create(x1 + 3, y, x2 - x1 - 6, rh);
                t.setColor(Color.BLACK);
                t.drawString(bar.label, 0, (rh + fm.getAscent() - fm.getDescent()) / 2);
                t.dispose();
            }
            y += rh;
        }
        if (scale.showNow) {
            int x = scale.x(Calendar.getInstance());
            g.setColor(Color.RED);
            g.drawLine(x, 0, x, getHeight());
        }
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        b bar = scale.barAt(e.getX(), e.getY());
        if (bar != null) {
            return bar.getToolTipText();
        }
        int index = e.getY() / header.i();
        if (index < chart.rows.size()) {
            long slot = scale.a(scale.a(e.getX()));
            for (Z z : periods(chart.rows.get(index), scale.g(), scale.a(getWidth()))) {
                if (slot >= z.start && slot < z.end && z.label != null) {
                    return z.label;
                }
            }
        }
        return null;
    }

    /** The shaded periods of a row, from a chart that provides them (Y). */
    private Z[] periods(a_2 row, Calendar from, Calendar to) {
        Z[] periods = chart instanceof Y ? ((Y) chart).a(row, scale.a(from), scale.a(to), from, to) : null;
        return periods == null ? new Z[0] : periods;
    }
}
