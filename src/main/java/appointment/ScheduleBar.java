/*
 * Shows one appointment as a bar over the given range. It caches the tooltip HTML built at
 * construction, takes its background from RichTextCellRenderer.colorPalette by appointment kind,
 * and gets its popup menu from owner.owner.
 */
package appointment;

import appointment.Appointment;

import com.dlsc.djt.a.b;

import java.util.Calendar;

import javax.swing.JPopupMenu;

/**
 * A bar on the schedule board representing an appointment.
 */
class ScheduleBar extends b
{
    Appointment item;
    String tooltip;
    final CalendarView owner;

    ScheduleBar(final CalendarView o, Appointment a, Calendar from, Calendar to)
    {
        super(a.getTitle(), from, to);
        owner = o;
        item = a;
        // The tooltip is built once, so later changes to the appointment do not reach it.
        tooltip = ItemView.buildTooltipHtml(from, to, a, 1,
                o.userSettings.timeZoneIndex, true);
        // The kind indexes a six-entry palette, so a kind outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        setBackground(RichTextCellRenderer.colorPalette[a.getKind()]);
    }

    public String getToolTipText()
    {
        return tooltip;
    }

    public JPopupMenu createPopupMenu()
    {
        return owner.owner.createPopupMenu(item);
    }
}
