// Stand-in for the timeline library's chart component (com.dlsc.djt.a.E; the obfuscated names are
// kept as they are): a JPanel with the time scale (L) on top, the row header (djt.b.f) on the left,
// the row painter (f) with the bars in the middle and a scroll bar over the time range below.
package com.dlsc.djt.a;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public abstract class E extends JPanel {
    final List<a_2> rows = new CopyOnWriteArrayList<>();
    Color evenRow = Color.WHITE;
    Color oddRow = Color.WHITE;
    private final L scale;
    private final com.dlsc.djt.b.f header;
    private final f painter;
    private final List<q> selectionListeners = new CopyOnWriteArrayList<>();
    private final List<C> scaleListeners = new CopyOnWriteArrayList<>();
    private final JLabel dateLabel = new JLabel(" ");
    private DateFormat dateFormat;

    /** Builds the scale, header and painter through the factories; start and end may be null. */
    protected E(String title, Calendar start, Calendar end, long startSlot, long endSlot, long slotsPerUnit) {
        super(new BorderLayout());
        setName(title);
        scale = a(start, end, startSlot, endSlot, slotsPerUnit);
        scale.chart = this;
        header = a_7();
        painter = a(scale, header, this);
        JLabel titleLabel = new JLabel(" ");
        JPanel corner = new JPanel(new GridLayout(2, 1));
        corner.add(dateLabel);
        corner.add(titleLabel);
        header.addPropertyChangeListener("title", e -> titleLabel.setText((String) e.getNewValue()));
        header.addPropertyChangeListener("dateFormat", e -> {
            dateFormat = (DateFormat) e.getNewValue();
            scaleChanged();
        });
        JScrollPane scrollPane = new JScrollPane(painter, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setColumnHeaderView(scale);
        scrollPane.setRowHeaderView(header);
        scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, corner);
        add(scrollPane, BorderLayout.CENTER);
        JScrollBar timeBar = new JScrollBar(JScrollBar.HORIZONTAL);
        timeBar.setModel(scale.a());
        timeBar.setUnitIncrement(16);
        add(timeBar, BorderLayout.SOUTH);
    }

    /** Header factory. */
    protected abstract com.dlsc.djt.b.f a_7();

    /** Time-scale factory. */
    protected abstract L a(Calendar start, Calendar end, long startSlot, long endSlot, long slotsPerUnit);

    /** Row-painter factory. */
    protected abstract f a(L timeScale, com.dlsc.djt.b.f timeLine, E chart);

    public L a() {
        return scale;
    }

    public com.dlsc.djt.b.f b() {
        return header;
    }

    /** The rows (read by the row header, which lives in another package). */
    public List<a_2> rows() {
        return rows;
    }

    /** Background colours of the even and the odd rows. */
    public void a(Color even, Color odd) {
        evenRow = even;
        oddRow = odd;
        repaint();
    }

    /** Registers a listener for bar selection changes. */
    public void a(q listener) {
        selectionListeners.add(listener);
    }

    /** Registers a listener for changes of the time scale. */
    public void a(C listener) {
        scaleListeners.add(listener);
    }

    /** Refreshes the view: lays the parts out again and repaints them. */
    public void a_3() {
        revalidate();
        repaint();
    }

    public void addRow(a_2 row) {
        rows.add(row);
        painter.revalidate();
        header.revalidate();
        repaint();
    }

    /** Drops all rows and the selection before the rows are loaded again. */
    public void prepareRefresh() {
        rows.clear();
        scale.selected = null;
        painter.revalidate();
        header.revalidate();
        repaint();
    }

    /** Clears the selection and shows the first rows again. */
    public void resetView() {
        scale.d();
        painter.scrollRectToVisible(new java.awt.Rectangle(0, 0, 1, 1));
    }

    /** Fits the time scale to the current width and repaints. */
    public void updateView() {
        scale.update();
        a_3();
    }

    void selectionChanged() {
        o event = new o(this);
        for (q l : selectionListeners) {
            l.a(event);
        }
        repaint();
    }

    void scaleChanged() {
        if (dateFormat != null) {
            dateLabel.setText(dateFormat.format(scale.g().getTime()));
        }
        B event = new B(this);
        for (C l : scaleListeners) {
            l.a(event);
        }
        repaint();
    }
}
