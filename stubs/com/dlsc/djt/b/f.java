// Stand-in for the timeline library's row header (com.dlsc.djt.b.f): the focusable column of row
// names left of the rows, with its title and date format (shown by the chart in the corner above
// it), row height and grid lines.
package com.dlsc.djt.b;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.dlsc.djt.a.E;
import com.dlsc.djt.a.a_2;

public class f extends JComponent {
    private String title = "";
    private DateFormat dateFormat;
    private int rowHeight = 20;
    private int width = 150;
    private boolean numbers = true;
    private boolean horizontalLines = true;
    private boolean verticalLines = true;
    private Color lineColor = Color.LIGHT_GRAY;

    public f() {
        setFocusable(true);
        setOpaque(true);
    }

    /** The title of the name column. */
    public void c(String newTitle) {
        String old = title;
        title = newTitle;
        firePropertyChange("title", old, newTitle);
    }

    /** The format of the date shown above the title. */
    public void a(DateFormat format) {
        DateFormat old = dateFormat;
        dateFormat = format;
        firePropertyChange("dateFormat", old, format);
    }

    /** Index of the name column (the header's only column). */
    public int c() {
        return 0;
    }

    /** The column at index, for b(width). */
    public f a(int column) {
        return this;
    }

    /** Sets the width of the column. */
    public f b(int columnWidth) {
        width = columnWidth;
        revalidate();
        return this;
    }

    public int i() {
        return rowHeight;
    }

    /** Sets the row height of the header and the rows. */
    public void f(int height) {
        rowHeight = height;
        E chart = chart();
        chart.revalidate();
        chart.repaint();
    }

    /** Whether the names are numbered. */
    public void h(boolean on) {
        numbers = on;
        repaint();
    }

    public void a(boolean horizontal, boolean vertical) {
        horizontalLines = horizontal;
        verticalLines = vertical;
        repaint();
    }

    public void d(Color color) {
        lineColor = color;
        repaint();
    }

    /** Resets the header to the first row. */
    public void q() {
        scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(width, chart().rows().size() * rowHeight);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        FontMetrics fm = g.getFontMetrics();
        List<a_2> rows = chart().rows();
        for (int i = 0; i < rows.size(); i++) {
            int y = i * rowHeight;
            g.setColor(getForeground());
            String name = (numbers ? (i + 1) + ". " : "") + rows.get(i);
            g.drawString(name, 4, y + (rowHeight + fm.getAscent() - fm.getDescent()) / 2);
            g.setColor(lineColor);
            if (horizontalLines) {
                g.drawLine(0, y + rowHeight - 1, getWidth(), y + rowHeight - 1);
            }
        }
        if (verticalLines) {
            g.setColor(lineColor);
            g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
        }
    }

    private E chart() {
        return (E) SwingUtilities.getAncestorOfClass(E.class, this);
    }
}
