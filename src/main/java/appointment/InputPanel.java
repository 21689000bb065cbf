/*
 * Turns key and mouse input on this panel into actions on the owning CalendarView and its owner. A
 * shortcut key calls scheduleAt for the selected bar's appointment, and Enter opens an appointment
 * view for it. A mouse press records a default date and may show a popup menu with no appointment.
 * updateUI reapplies the locale format and user name, then asks the owner to update its view.
 */
package appointment;

import appointment.Appointment;

import com.uvc.swing.SwingHelper;
import com.uvc.utils.LocaleUtils;

import com.dlsc.djt.b.f;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Handles keystrokes and mouse presses for the calendar view.
 */
final class InputPanel extends f
        implements KeyListener, MouseListener
{
    final CalendarView owner;

    public InputPanel(final CalendarView o)
    {
        super();
        owner = o;
        addKeyListener(this);
        addMouseListener(this);
    }

    public void updateUI()
    {
        super.updateUI();
        // owner.a() may be null, so the format is passed to it only when it exists.
        if (owner.a() != null)
        {
            owner.a().a(LocaleUtils.getFormat(2));
        }
        a(LocaleUtils.getFormat(2));
        c(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "User_Name"));
        owner.updateView();
    }

    public void keyPressed(KeyEvent e)
    {
        // Both key actions read owner.selection, so keys are ignored while no bar is selected.
        if (owner.selection == null)
            return;

        // The shortcut check comes first, and Enter is handled only when owner.a() exists, because
        // its g() value supplies both date arguments.
        if (SwingHelper.isShortcutKey(e.getKeyCode()))
            owner.owner.scheduleAt(owner.selection.item, owner.selection.a(), null);
        else
            if (e.getKeyCode() == KeyEvent.VK_ENTER && owner.a() != null)
                owner.owner.createAppointmentView(owner.selection.item, owner.selection.item.isAllDay(), false,
                                        false, owner.selection.item.getOwnerCode(), owner.a().g(), owner.a().g(), null, null, false);
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        // The default date is recorded on every press, before the popup check, so popup actions
        // start from the pressed position's date.
        if (owner.a() != null)
            owner.defaultDate = owner.a().g();
        // Which event is the popup trigger differs by platform, so press and release both check
        // it.
        if (e.isPopupTrigger())
        {
            SwingHelper.showPopup(owner.owner.createPopupMenu((Appointment) null),
                      e.getComponent(), e.getPoint());
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            SwingHelper.showPopup(owner.owner.createPopupMenu((Appointment) null),
                      e.getComponent(), e.getPoint());
        }
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }
}
