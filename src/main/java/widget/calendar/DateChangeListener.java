package widget.calendar;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Calendar;

/**
 * Decides about drags over the days of a MonthView: whether the thing dragged may be dropped on a
 * day, and what a drop on it does.
 */
public interface DateChangeListener {

    /** Accepts or rejects the drag over day; true when accepted. */
    boolean handleDragOver(DropTargetDragEvent event, Calendar day);

    /** Carries out the drop on day; true when it was taken. */
    boolean handleDrop(DropTargetDropEvent event, Calendar day);
}
