package appointment;

import com.dlsc.djt.a.E;
import com.dlsc.djt.a.L;
import com.dlsc.djt.a.b;
import com.dlsc.djt.b.f;
import com.uvc.swing.SwingHelper;


import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;

/**
 * A panel on the schedule board for selection purpose.
 */

public final class SelectionPanel extends com.dlsc.djt.a.f
        implements MouseListener, MouseMotionListener
{
    private Color selectionColor = new Color(204, 204, 204, 192);
    final CalendarView owner;

    public SelectionPanel(final CalendarView o, L l,
                          f p, E parent)
    {
        super(l, p, parent);
        owner = o;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Checks the location to see if it contains a bar or is an empty area.
     * If it contains a bar, that bar becomes the selection.
     * A left button press that is no popup trigger remembers the time at the pointer
     * as the anchor of a time range selection.
     */
    public void mousePressed(MouseEvent e)
    {
        // The second press of a double click leaves the selection alone; mouseClicked opens the
        // editor.
        if (e.getClickCount() == 2)
            return; // don't handle when multiple clicks

        // reset selection on every click
        owner.selection = null;
        Point p = e.getPoint();
        // A plain left press sets the drag anchor and clears any time range; other presses call
        // owner.a().d() instead.
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 &&
                !e.isPopupTrigger())
        {
            owner.defaultDate = a().b(p.x);
            owner.selectionStart = null;
            owner.selectionEnd = null;
        }
        else
        {
            owner.a().d();

        }
        b b = owner.a().a(p.x, p.y);
        if (b != null && (b instanceof ScheduleBar))
        {
            owner.selection = (ScheduleBar) b;
            // A bar for which k() returns true does not become the selection.
            if (owner.selection.k())
                owner.selection = null;
        }
        // The owner is updated before the popup, so the menu is built for the selection just made.
        owner.owner.updateSelection();
        // The popup trigger is checked on both press and release because platforms differ in which
        // event reports it.
        if (e.isPopupTrigger())
            SwingHelper.showPopup(owner.owner.createPopupMenu(owner.selection != null ? owner.selection.item
                                                             : null),
                      e.getComponent(), e.getPoint());
    }

    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger())
            SwingHelper.showPopup(owner.owner.createPopupMenu(owner.selection != null ? owner.selection.item
                                                             : null),
                      e.getComponent(), e.getPoint());
    }

    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2)
        {
            // edit bar on double click
            Point p = e.getPoint();
            b b = owner.a().a(p.x, p.y);
            if (b != null && (b instanceof ScheduleBar))
            {
                ScheduleBar sb = (ScheduleBar) b;
                owner.owner.createAppointmentView(sb.item, sb.item.isAllDay(),
                                        false, false, sb.item.getKind(), a().g(), a().g(), null, null, false);
            }
        }
    }

    /**
     * Paints the highlighted area when selecting a time range.
     */
    public void paintComponent(Graphics sb)
    {
        super.paintComponent(sb);
        if (owner.selectionEnd != null)
        {
            sb.setColor(selectionColor);
            int start = a().b(a().a(owner.selectionStart));
            // Paints only when a range exists; mouseDragged always sets selectionStart together
            // with selectionEnd.
            sb.fillRect(start, 0, a().b(a().a(owner.selectionEnd)) - start, getHeight() - 1);
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        // selects the time range between the remembered anchor and the dragged location
        Calendar td = a().b(e.getPoint().x);
        // Keeps selectionStart no later than selectionEnd whatever the drag direction.
        if (td.before(owner.defaultDate))
        {
            owner.selectionStart = td;
            owner.selectionEnd = owner.defaultDate;
        }
        else
        {
            owner.selectionStart = owner.defaultDate;
            owner.selectionEnd = td;
        }
        // At b() values up to 2 both ends are cut to the whole hour. One end is the same object as
        // defaultDate, so the anchor is cut as well.
        if (a().b() <= 2)
        {
            owner.selectionStart.set(Calendar.MINUTE, 0);
            owner.selectionEnd.set(Calendar.MINUTE, 0);
        }

        repaint();
    }

    /**
     * No op
     */
    public void mouseMoved(MouseEvent e)
    {
    }

    /**
     * No op
     */
    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * No op
     */
    public void mouseExited(MouseEvent e)
    {
    }
}
