package widget.calendar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * One month as a grid of days, weeks in rows, with the weekday initials on top and optionally the
 * week numbers on the left. Days that have appointments are bold, today is framed and the
 * selection is filled: in mode 3 the selected day and the extra days of the shared selection list,
 * in mode 1 the week of the selected day, in mode 2 its whole month.
 *
 * A click on a day selects it and fires the property change "DateChanged" (new value: the day). In
 * mode 3, Ctrl-click adds or removes a day and dragging over days selects them all; both change
 * the shared list and fire "DateVectorChanged". Drags of other things over the days are passed to
 * the DateChangeListeners.
 */
public class MonthView extends JComponent {

    private final ArrayList selectedDates;
    private final List<DateChangeListener> listeners = new ArrayList<>();
    private int year;
    private int month;
    private Calendar selectedDate;
    private int firstDay = 0;
    private int minimalDaysInFirstWeek = 1;
    private boolean weekMode = false;
    private int delta = 3;
    private int selectionMode = 3;
    private ArrayList appointments;
    private Point pressPoint;
    private Calendar dragAnchor;
    private Calendar dropDay;

    /** selectedDates is the multi-day selection list, shared with the other month views. */
    public MonthView(ArrayList selectedDates) {
        this.selectedDates = selectedDates;
        Calendar now = Calendar.getInstance();
        this.year = now.get(Calendar.YEAR);
        this.month = now.get(Calendar.MONTH);
        this.selectedDate = new GregorianCalendar(this.year, this.month, now.get(Calendar.DATE));
        setOpaque(false);
        setFont(UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 10f));

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                onPress(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                onDrag(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                MonthView.this.pressPoint = null;
                MonthView.this.dragAnchor = null;
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);

        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
            @Override
            public void dragOver(DropTargetDragEvent e) {
                Calendar day = dayAt(e.getLocation());
                setDropDay(day);
                if (day == null) {
                    e.rejectDrag();
                    return;
                }
                boolean accepted = false;
                for (DateChangeListener l : MonthView.this.listeners) {
                    accepted |= l.handleDragOver(e, day);
                }
                if (!accepted) {
                    setDropDay(null);
                }
            }

            @Override
            public void dragExit(java.awt.dnd.DropTargetEvent e) {
                setDropDay(null);
            }

            public void drop(DropTargetDropEvent e) {
                Calendar day = dayAt(e.getLocation());
                setDropDay(null);
                if (day == null) {
                    e.rejectDrop();
                    return;
                }
                for (DateChangeListener l : MonthView.this.listeners) {
                    if (l.handleDrop(e, day)) {
                        return;
                    }
                }
            }
        }, true);
    }

    public void addDateChangeListener(DateChangeListener l) {
        this.listeners.add(l);
    }

    /** Selects day without firing an event. */
    public void setDate(Calendar day) {
        this.selectedDate = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        repaint();
    }

    public Calendar getSelectedDate() {
        return (Calendar) this.selectedDate.clone();
    }

    /** Shows month (a Calendar month constant) of year. */
    public void setMonth(int year, int month) {
        this.year = year;
        this.month = month;
        repaint();
    }

    /** The first day of the week, counted from Sunday = 0. */
    public void setFirstDay(int firstDay) {
        this.firstDay = firstDay;
        repaint();
    }

    /** How many days of a new year the first numbered week must have (1, 4 or 7). */
    public void setShowWeeks(int minimalDaysInFirstWeek) {
        this.minimalDaysInFirstWeek = minimalDaysInFirstWeek;
        repaint();
    }

    /** Shows the week numbers. */
    public void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        revalidate();
        repaint();
    }

    /** How far (in pixels) the mouse must move with the button down before it selects several days. */
    public void setDelta(int delta) {
        this.delta = delta;
    }

    /** 1 selects weeks, 2 months, 3 days. */
    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
        repaint();
    }

    /** The days (Calendars) of the month that have appointments; null when not known. */
    public void setAppointments(ArrayList days) {
        this.appointments = days;
        repaint();
    }

    public ArrayList getAppointments() {
        return this.appointments;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        FontMetrics fm = getFontMetrics(getFont());
        Insets in = getInsets();
        return new Dimension(columns() * cellWidth(fm) + in.left + in.right, 7 * cellHeight(fm) + in.top + in.bottom);
    }

    /** The grid keeps its rows whole: where the space is short, the months below are cut off. */
    @Override
    public Dimension getMinimumSize() {
        return isMinimumSizeSet() ? super.getMinimumSize() : getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        FontMetrics fm = g.getFontMetrics(getFont());
        Insets in = getInsets();
        int cols = columns();
        int cw = (getWidth() - in.left - in.right) / cols;
        int ch = (getHeight() - in.top - in.bottom) / 7;
        Font plain = getFont();
        Font bold = plain.deriveFont(Font.BOLD);
        Color fg = UIManager.getColor("Label.foreground");
        Color dim = UIManager.getColor("Label.disabledForeground");
        Color selection = UIManager.getColor("List.selectionBackground");
        Color selectionText = UIManager.getColor("List.selectionForeground");
        int offset = this.weekMode ? 1 : 0;

        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        g.setFont(plain);
        for (int i = 0; i < 7; i++) {
            String s = names[(this.firstDay + i) % 7 + 1].substring(0, 1);
            drawCentered(g, fm, s, in.left + (i + offset) * cw, in.top, cw, ch, dim);
        }

        Calendar today = Calendar.getInstance();
        Calendar day = firstCellDay();
        for (int row = 0; row < 6; row++) {
            int y = in.top + (row + 1) * ch;
            if (this.weekMode) {
                Calendar weekDay = (Calendar) day.clone();
                weekDay.setFirstDayOfWeek(this.firstDay + 1);
                weekDay.setMinimalDaysInFirstWeek(this.minimalDaysInFirstWeek);
                g.setFont(plain);
                drawCentered(g, fm, Integer.toString(weekDay.get(Calendar.WEEK_OF_YEAR)), in.left, y, cw, ch, dim);
            }
            for (int col = 0; col < 7; col++) {
                int x = in.left + (col + offset) * cw;
                if (day.get(Calendar.MONTH) == this.month) {
                    boolean selected = isSelected(day);
                    if (selected) {
                        g.setColor(selection);
                        g.fillRect(x, y, cw, ch);
                    }
                    if (this.dropDay != null && sameDay(day, this.dropDay)) {
                        g.setColor(selection);
                        g.drawRect(x, y, cw - 1, ch - 1);
                    }
                    if (sameDay(day, today)) {
                        g.setColor(fg);
                        g.drawRect(x + 1, y, cw - 3, ch - 1);
                    }
                    g.setFont(hasAppointments(day) ? bold : plain);
                    drawCentered(g, fm, Integer.toString(day.get(Calendar.DATE)), x, y, cw, ch, selected ? selectionText : fg);
                }
                day.add(Calendar.DATE, 1);
            }
        }
    }

    private void onPress(MouseEvent e) {
        Calendar day = dayAt(e.getPoint());
        if (day == null) {
            return;
        }
        requestFocusInWindow();
        if (this.selectionMode == 3 && e.isControlDown()) {
            if (this.selectedDates.isEmpty()) {
                this.selectedDates.add(getSelectedDate());
            }
            if (!removeDay(day)) {
                this.selectedDates.add(day);
            }
            repaint();
            firePropertyChange("DateVectorChanged", null, this.selectedDates);
            return;
        }
        this.pressPoint = e.getPoint();
        this.dragAnchor = day;
        boolean hadList = !this.selectedDates.isEmpty();
        this.selectedDates.clear();
        if (hadList) {
            firePropertyChange("DateVectorChanged", null, this.selectedDates);
        }
        this.selectedDate = day;
        repaint();
        firePropertyChange("DateChanged", null, day.clone());
    }

    /** In day mode, dragging from the pressed day selects every day up to the one under the mouse. */
    private void onDrag(MouseEvent e) {
        if (this.selectionMode != 3 || this.dragAnchor == null || this.pressPoint.distance(e.getPoint()) < this.delta) {
            return;
        }
        Calendar day = dayAt(e.getPoint());
        if (day == null) {
            return;
        }
        Calendar from = day.before(this.dragAnchor) ? day : this.dragAnchor;
        Calendar to = day.before(this.dragAnchor) ? this.dragAnchor : day;
        ArrayList range = new ArrayList();
        for (Calendar c = (Calendar) from.clone(); !c.after(to); c.add(Calendar.DATE, 1)) {
            range.add(c.clone());
        }
        if (range.size() > 1 && !range.equals(this.selectedDates)) {
            this.selectedDates.clear();
            this.selectedDates.addAll(range);
            repaint();
            firePropertyChange("DateVectorChanged", null, this.selectedDates);
        }
    }

    private boolean isSelected(Calendar day) {
        if (!this.selectedDates.isEmpty()) {
            for (Object o : this.selectedDates) {
                if (sameDay((Calendar) o, day)) {
                    return true;
                }
            }
            return false;
        }
        if (this.selectionMode == 2) {
            return day.get(Calendar.YEAR) == this.selectedDate.get(Calendar.YEAR) && day.get(Calendar.MONTH) == this.selectedDate.get(Calendar.MONTH);
        }
        if (this.selectionMode == 1) {
            Calendar start = (Calendar) this.selectedDate.clone();
            int back = (start.get(Calendar.DAY_OF_WEEK) - 1 - this.firstDay + 7) % 7;
            start.add(Calendar.DATE, -back);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DATE, 6);
            return !day.before(start) && !day.after(end);
        }
        return sameDay(day, this.selectedDate);
    }

    private boolean hasAppointments(Calendar day) {
        if (this.appointments == null) {
            return false;
        }
        for (Object o : this.appointments) {
            if (sameDay((Calendar) o, day)) {
                return true;
            }
        }
        return false;
    }

    private boolean removeDay(Calendar day) {
        for (int i = 0; i < this.selectedDates.size(); i++) {
            if (sameDay((Calendar) this.selectedDates.get(i), day)) {
                this.selectedDates.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The day of the month shown at point p, or null outside the days of the month. */
    private Calendar dayAt(Point p) {
        Insets in = getInsets();
        int cw = (getWidth() - in.left - in.right) / columns();
        int ch = (getHeight() - in.top - in.bottom) / 7;
        if (cw <= 0 || ch <= 0) {
            return null;
        }
        int col = (p.x - in.left) / cw - (this.weekMode ? 1 : 0);
        int row = (p.y - in.top) / ch - 1;
        if (col < 0 || col > 6 || row < 0 || row > 5) {
            return null;
        }
        Calendar day = firstCellDay();
        day.add(Calendar.DATE, row * 7 + col);
        return day.get(Calendar.MONTH) == this.month ? day : null;
    }

    /** The day in the first cell: the first day of the week that holds the 1st of the month. */
    private Calendar firstCellDay() {
        Calendar day = new GregorianCalendar(this.year, this.month, 1);
        int back = (day.get(Calendar.DAY_OF_WEEK) - 1 - this.firstDay + 7) % 7;
        day.add(Calendar.DATE, -back);
        return day;
    }

    private void setDropDay(Calendar day) {
        this.dropDay = day;
        repaint();
    }

    private int columns() {
        return this.weekMode ? 8 : 7;
    }

    private static int cellWidth(FontMetrics fm) {
        return fm.stringWidth("00") + 6;
    }

    private static int cellHeight(FontMetrics fm) {
        return fm.getHeight() + 2;
    }

    private static void drawCentered(Graphics g, FontMetrics fm, String s, int x, int y, int w, int h, Color c) {
        g.setColor(c);
        FontMetrics m = g.getFontMetrics();
        g.drawString(s, x + (w - m.stringWidth(s)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
