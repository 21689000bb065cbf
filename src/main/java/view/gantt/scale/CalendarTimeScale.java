package view.gantt.scale;

import appointment.CalendarView;

import com.dlsc.djt.a.L;

import java.util.Calendar;

import javax.swing.event.ChangeListener;

/**
 * The time scale of the attendee timeline (CalendarView): the timeline's scale over the given
 * days, counting slotsPerUnit slots a day, which reports its changes to the view so that the view
 * can load the rows for a newly shown range.
 */
public class CalendarTimeScale extends L {

    public CalendarTimeScale(Calendar start, Calendar end, long slotsPerUnit) {
        super(start, end, slotsPerUnit);
    }

    /** Lets view hear every change of range, zoom level and scroll position. */
    public void a(CalendarView view) {
        a((ChangeListener) view);
    }
}
