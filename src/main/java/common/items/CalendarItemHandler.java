package common.items;

import appointment.Appointment;
import com.uvc.module.ModuleItemInterface;

import java.awt.Frame;
import java.util.Calendar;

/**
 * A module whose items are shown in the calendar (tasks, projects). The calendar hands it the
 * items it does not own, so that module opens, moves or changes them.
 */
public interface CalendarItemHandler extends ModuleItemInterface {

    /** Opens the item; true when this module handled it. */
    boolean handleItem(Appointment item, Frame parent);

    /**
     * Moves the item to the new start and end (date is the day it was dropped on, opCode the
     * calendar's move code); true when this module handled it.
     */
    boolean handleItemMove(Appointment item, Frame parent, Calendar start, Calendar end, Calendar date, int opCode);

    /** Puts the items into the given folder. */
    void handleItems(Appointment[] items, Frame parent, int folderCode);

    /** Puts the items into the given folder of the given user. */
    void handleItemsAt(Appointment[] items, Frame parent, int folderCode, int userCode);

    /** Sets a property of the items (propertyType says which) to the given values. */
    void handleItemsWithValues(Appointment[] items, Frame parent, String[] values, int propertyType);
}
