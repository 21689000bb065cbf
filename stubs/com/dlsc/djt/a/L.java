// Stand-in for the timeline library's time scale (com.dlsc.djt.a.L): the axis drawn above the
// rows. It maps dates to pixels for a time range at one of six zoom levels (cells of a week, a day,
// 6 hours, an hour, 30 and 15 minutes), scrolls through a BoundedRangeModel, counts time in slots
// (slotsPerDay a day) and tells its ChangeListeners about every change. It scrolls up to a month
// beyond either end of its range, so the owner can see when to load the next part.
package com.dlsc.djt.a;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class L extends JComponent {
    E chart;
    b selected;
    Color gridColor = Color.LIGHT_GRAY;
    boolean verticalLines = true;
    boolean showNow;
    private final int[] cellMinutes = {10080, 1440, 360, 60, 30, 15};
    private final int[] cellWidths = {28, 28, 28, 28, 28, 28};
    private final String[] cellPatterns = {"w", "d", "H", "H", "H:mm", "H:mm"};
    private final long slotsPerDay;
    private final BoundedRangeModel model = new DefaultBoundedRangeModel();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static final long MARGIN = 31 * 1440;
    private long startMinute;
    private long endMinute;
    private short level = 3;
    private DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private Color axisColor = Color.LIGHT_GRAY;
    private boolean busy;
    private Timer nowTimer;

    /** A scale from the day of start through the day of end. */
    public L(Calendar start, Calendar end, long slotsPerDay) {
        this.slotsPerDay = slotsPerDay;
        startMinute = dayStart(start);
        endMinute = dayStart(end) + 1440;
        setFont(UIManager.getFont("Label.font"));
        model.addChangeListener(e -> changed());
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                update();
            }
        });
    }

    /** Adds a listener told about every change of range, level or scroll position. */
    public void a(ChangeListener listener) {
        listeners.add(listener);
    }

    public BoundedRangeModel a() {
        return model;
    }

    /** Sets the first day of the range, keeping the first visible date. */
    public void b(Calendar start) {
        long first = minuteAt(0);
        startMinute = dayStart(start);
        fit(first);
    }

    /** Sets the last day of the range, keeping the first visible date. */
    public void d(Calendar end) {
        long first = minuteAt(0);
        endMinute = dayStart(end) + 1440;
        fit(first);
    }

    /** Scrolls so the date is at the left edge, moving the range there when it is out of reach. */
    public void e(Calendar date) {
        long m = minutes(date);
        if (m < startMinute - MARGIN || m >= endMinute + MARGIN) {
            long length = endMinute - startMinute;
            startMinute = dayStart(date);
            endMinute = startMinute + length;
        }
        fit(m);
    }

    /** The first visible date. */
    public Calendar g() {
        return a(0);
    }

    /** The date at x (pixels from the left edge of the visible area). */
    public Calendar a(int x) {
        return calendar(minuteAt(x));
    }

    /** The date at x cut down to the start of its slot. */
    public Calendar b(int x) {
        long slotMinutes = 1440 / slotsPerDay;
        return calendar(Math.floorDiv(minuteAt(x), slotMinutes) * slotMinutes);
    }

    /** The slot a date falls in. */
    public long a(Calendar date) {
        return Math.floorDiv(minutes(date) * slotsPerDay, 1440);
    }

    /** The x of the start of a slot. */
    public int b(long slot) {
        return x(Math.floorDiv(slot * 1440, slotsPerDay));
    }

    public short b() {
        return level;
    }

    /** Sets the zoom level (0 to 5), keeping the first visible date. */
    public void d(int newLevel) {
        long first = minuteAt(0);
        level = (short) newLevel;
        fit(first);
    }

    /** Minutes per cell of a level. */
    public int b(short lvl) {
        return cellMinutes[lvl];
    }

    /** Cell label pattern of a level. */
    public String c(short lvl) {
        return cellPatterns[lvl];
    }

    /** Cell width in pixels of a level. */
    public int a(short lvl) {
        return cellWidths[lvl];
    }

    /** Sets the minutes per cell, cell width and label pattern of a level. */
    public void a(int lvl, int minutes, int width, String pattern) {
        long first = minuteAt(0);
        cellMinutes[lvl] = minutes;
        cellWidths[lvl] = width;
        cellPatterns[lvl] = pattern;
        fit(first);
    }

    /** The date labels above the cells. */
    public void a(DateFormat dateFormat) {
        format = dateFormat;
        repaint();
    }

    /** While busy the labels are drawn grey. */
    public void a(boolean isBusy) {
        busy = isBusy;
        repaint();
    }

    /** Shows a line at the current time, repainted every period milliseconds. */
    public void a(boolean on, int period) {
        showNow = on;
        if (nowTimer != null) {
            nowTimer.stop();
        }
        if (on) {
            nowTimer = new Timer(period, e -> chart.repaint());
            nowTimer.start();
        }
    }

    public void c(Color color) {
        axisColor = color;
        repaint();
    }

    public void d(Color color) {
        gridColor = color;
        chart.repaint();
    }

    /** Vertical grid lines at the cell borders of the rows. */
    public void f(boolean on) {
        verticalLines = on;
        chart.repaint();
    }

    /** Selects and returns the bar at (x, y) of the row painter, or clears the selection. */
    public b a(int x, int y) {
        b bar = barAt(x, y);
        if (bar != selected) {
            selected = bar;
            chart.selectionChanged();
        }
        return bar;
    }

    /** Clears the selection. */
    public void d() {
        if (selected != null) {
            selected = null;
            chart.selectionChanged();
        }
    }

    b barAt(int x, int y) {
        int index = y / chart.b().i();
        if (y < 0 || index >= chart.rows.size() || chart.rows.get(index).a == null) {
            return null;
        }
        b[] bars = chart.rows.get(index).a;
        for (int i = bars.length - 1; i >= 0; i--) {
            int x1 = x(bars[i].from);
            if (x >= x1 && x < Math.max(x1 + 2, x(bars[i].to))) {
                return bars[i];
            }
        }
        return null;
    }

    boolean covers(Calendar from, Calendar to) {
        return minutes(to) > startMinute && minutes(from) < endMinute;
    }

    int x(Calendar date) {
        return x(minutes(date));
    }

    /** Fits the scroll model to the width, keeping the first visible date. */
    void update() {
        fit(minuteAt(0));
    }

    /** Draws the vertical grid lines of the cells over the given height. */
    void grid(Graphics g, int height) {
        g.setColor(gridColor);
        long cell = cellMinutes[level];
        for (long m = firstBorder(cell); m <= minuteAt(getWidth()); m += cell) {
            g.drawLine(x(m), 0, x(m), height);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(100, 2 * (getFontMetrics(getFont()).getHeight() + 4));
    }

    @Override
    protected void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int middle = h / 2;
        g.setColor(UIManager.getColor("Panel.background"));
        g.fillRect(0, 0, w, h);
        Color text = busy ? Color.GRAY : UIManager.getColor("Label.foreground");
        long group = cellMinutes[level] < 1440 ? 1440 : 10080;
        for (long m = firstBorder(group); m <= minuteAt(w); m += group) {
            label(g, m, group, 0, middle, format.format(calendar(m).getTime()), text);
        }
        long cell = cellMinutes[level];
        SimpleDateFormat cellFormat = new SimpleDateFormat(cellPatterns[level]);
        for (long m = firstBorder(cell); m <= minuteAt(w); m += cell) {
            label(g, m, cell, middle, h - middle, cellFormat.format(calendar(m).getTime()), text);
        }
        g.setColor(axisColor);
        g.drawLine(0, middle, w, middle);
        g.drawLine(0, h - 1, w, h - 1);
    }

    /** A border line at minute m and the text, clipped to the span of length minutes from there. */
    private void label(Graphics g, long m, long length, int y, int height, String s, Color text) {
        int x = x(m);
        g.setColor(axisColor);
        g.drawLine(x, y, x, y + height);
        int textX = Math.max(x, 0);
        Graphics c = g.create(textX + 1, y, x(m + length) - textX - 1, height);
        c.setColor(text);
        FontMetrics fm = c.getFontMetrics();
        c.drawString(s, 2, (height + fm.getAscent() - fm.getDescent()) / 2);
        c.dispose();
    }

    private long firstBorder(long step) {
        return startMinute + Math.floorDiv(minuteAt(0) - startMinute, step) * step;
    }

    /** The minute at the scroll origin (x 0 at scroll value 0). */
    private long origin() {
        return startMinute - MARGIN;
    }

    private double pixelsPerMinute() {
        return (double) cellWidths[level] / cellMinutes[level];
    }

    private int x(long minute) {
        return (int) Math.round((minute - origin()) * pixelsPerMinute()) - model.getValue();
    }

    private long minuteAt(int x) {
        return origin() + (long) Math.floor((x + model.getValue()) / pixelsPerMinute());
    }

    private void fit(long firstMinute) {
        int extent = getWidth();
        int max = Math.max(extent, (int) Math.round((endMinute + MARGIN - origin()) * pixelsPerMinute()));
        int value = Math.max(0, Math.min(max - extent, (int) Math.round((firstMinute - origin()) * pixelsPerMinute())));
        if (model.getValue() == value && model.getExtent() == extent && model.getMaximum() == max) {
            changed();
        } else {
            model.setRangeProperties(value, extent, 0, max, false);
        }
    }

    private void changed() {
        repaint();
        chart.scaleChanged();
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : listeners) {
            l.stateChanged(event);
        }
    }

    /** Wall-clock minutes since 1970-01-01 00:00 (so every day has 1440). */
    private static long minutes(Calendar c) {
        return dayStart(c) + c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static long dayStart(Calendar c) {
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).toEpochDay() * 1440;
    }

    private static Calendar calendar(long minutes) {
        LocalDate day = LocalDate.ofEpochDay(Math.floorDiv(minutes, 1440));
        int m = (int) Math.floorMod(minutes, 1440);
        return new GregorianCalendar(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth(), m / 60, m % 60);
    }
}
