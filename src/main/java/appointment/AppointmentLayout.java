/*
 * Builds the placement grid for the day planner: one column per date, or one per date per user
 * when per-user mode is on. The constructor flattens dates and users into parallel column lists,
 * and layout() then fetches each date's appointments and the module task items, filters them to
 * the column's user and passes each shown item to addItem. Items for which spansMultipleDays
 * returns true get a slot from placeItem, which also raises maxRows; all others go to addToRow and
 * are counted in conflictCounts. The shared items list carries slotted multi-day views from one
 * column into the next so later days reuse the same slot.
 */
package appointment;

import common.UserPreferences;
import appointment.Appointment;

import com.uvc.core.ApplicationInterface;
import com.uvc.data.UserInfoData;
import com.uvc.dialogs.DialogPane;
import com.uvc.dialogs.MessageDialog;
import com.uvc.module.ModuleUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;

class AppointmentLayout {
    /**
     * One entry per column; in per-user mode each date is repeated once per user, in date-major
     * order.
     */
    ArrayList columnCalendars = new ArrayList();
    /**
     * Filled only in per-user mode; otherwise it stays empty, so getUser returns null for every
     * index.
     */
    ArrayList userInfos = new ArrayList();
    /**
     * Per column, the views handed to addToRow; they get a column index but no slot.
     */
    ArrayList[] rowAppointments;
    /**
     * Per column, the views slotted by placeItem; a new multi-day slot inserted in the middle
     * shifts these to the right.
     */
    ArrayList[] rowPlaced;
    Calendar[] dates;
    UserInfoData[] users;
    /**
     * Per column, how many items went to addToRow rather than the slotted grid.
     */
    int[] conflictCounts;
    private boolean perUser;
    private CalendarView2 store;
    private DayPlannerPanel view;
    private UserPreferences settings;
    /**
     * Highest slot count returned by placeItem in any column, or -1 when nothing was slotted;
     * AppointmentScrollPane sizes itself from it.
     */
    int maxRows = -1;

    AppointmentLayout(Calendar[] _dates, UserInfoData[] _users, boolean _perUser,
                        DayPlannerPanel _view, CalendarView2 _store, UserPreferences _settings) {
        view = _view;
        store = _store;
        settings = _settings;
        perUser = _perUser;
        dates = _dates;
        users = _users;
        // For example, 3 dates and 2 users give 6 columns ordered d0u0, d0u1, d1u0, d1u1, d2u0,
        // d2u1; without per-user mode there are 3.
        int numColumns = (perUser ? dates.length * users.length : dates.length);
        columnCalendars = new ArrayList(numColumns);
        if (perUser) {
            userInfos = new ArrayList(numColumns);
            for (int i = 0; i < dates.length; i++) {
                userInfos.addAll(Arrays.asList(users));
                for (int j = 0; j < users.length; j++) {
                    columnCalendars.add(dates[i]);
                }
            }
        } else {
            columnCalendars.addAll(Arrays.asList(dates));
        }
    }

    UserInfoData getUser(int idx) {
        // Returns null for -1 and for any index past the list, which includes every index when not
        // in per-user mode.
        return (idx == -1 || idx >= userInfos.size() ? null : (UserInfoData) userInfos.get(idx));
    }

    Calendar getCalendar(int idx) {
        if (idx == -1 || idx >= columnCalendars.size())
            return null;
        Calendar cal = (Calendar) columnCalendars.get(idx);
        // Hands out a clone, so callers can move the date without changing the column's stored
        // calendar.
        return (cal == null ? null : (Calendar) cal.clone());
    }

    // Layout: create a grid where x = day, y = occupied cells from 0...n
    final void layout() {
        // The arrays are reallocated only when the column count changes; otherwise their lists are
        // reused and cleared per column below.
        if (rowAppointments == null || rowAppointments.length != columnCalendars.size()) {
            rowAppointments = new ArrayList[columnCalendars.size()];
            rowPlaced = new ArrayList[columnCalendars.size()];
            for (int i = 0; i < rowAppointments.length; i++) {
                rowAppointments[i] = new ArrayList();
                rowPlaced[i] = new ArrayList();
            }
        }
        // Conflict counts and maxRows are rebuilt on every call, so layout() can be repeated after
        // data changes.
        conflictCounts = new int[columnCalendars.size()];
        maxRows = -1;

        ArrayList items = new ArrayList();
        ArrayList modelAppts = new ArrayList();

        // Cache module items
        try {
            // Task items from handler groups 2 and 5 are merged into one list and sorted once for
            // all columns; on failure the error is logged and shown, and layout goes on with
            // whatever was collected.
            ModuleUtils.populateModuleDataVector(modelAppts, ApplicationInterface.ModuleType.CALENDAR,
                    view.application.getModuleItemHandlers(2), null, store);
            ModuleUtils.populateModuleDataVector(modelAppts, ApplicationInterface.ModuleType.CALENDAR,
                    view.application.getModuleItemHandlers(5), null, store);
            Collections.sort(modelAppts);
        } catch (Throwable ex) {
            UVCLogger.logError(ex, "getModuleItemHandlers: ", true);
            MessageDialog.show(DialogPane.getFrameForComponent(view), "Error retrieving task data!",
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
        }

        // With several user columns per date, neighbouring columns belong to different users, so
        // slots are not linked across them.
        boolean compact = settings.linkMultiDayItems;
        if (perUser && users.length > 1)
            compact = false;

        // Iterate through each date in the selection and add appointments
        for (int dtIdx = 0, cellIdx = 0; dtIdx < dates.length; dtIdx++) {
            Calendar cal = dates[dtIdx];
            // An empty default means a failed fetch leaves this date with no appointments instead
            // of a null list.
            ArrayList dayAppt = new ArrayList(0);
            try {
                dayAppt = store.getAppointmentsOn(cal);
                Collections.sort(dayAppt);
            } catch (Throwable ex) {
                UVCLogger.logError(ex, "getDayAppointments: ", true);
                MessageDialog.show(DialogPane.getFrameForComponent(view), "Error retrieving day appointments!",
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
            }

            // One pass per user in per-user mode, else a single pass for the date.
            for (int k = 0; k < (perUser ? users.length : 1); k++) {
                // Compute rows for each cell in the selection
                int maxItem = -1;

                // Drop carried-over items that no longer overlap this day
                for (Iterator iter = items.iterator(); iter.hasNext();) {
                    ItemView it = (ItemView) iter.next();
                    // Carried items that still cover this day raise maxItem to their slot; carried
                    // slots 0 and 2 give maxItem 2, so the next default placement gets slot 3.
                    if (!it.overlapsDay(cal))
                        iter.remove();
                    else if (it.width > maxItem)
                        maxItem = it.width;
                }

                // reset/clear all appointments
                rowAppointments[cellIdx].clear();
                // Both lists of this column are refilled from scratch on every layout.
                rowPlaced[cellIdx].clear();

                for (int i = 0; i < dayAppt.size(); i++) {
                    appointment.Appointment appt = (appointment.Appointment) dayAppt.get(i);

                    // In per-user mode only items owned by this column's user are placed.
                    if (perUser && appt.getOwnerCode() != users[k].getUserCode())
                        continue;

                    try {
                        // Only items that occur on this date and that the store reports as
                        // editable are considered.
                        if (appt.occursOn(0, cal.getTime()) &&
                            store.isEditable(appt)) {
                            // Scratch calendars that nextOccurrence fills with this occurrence's
                            // start and end.
                            GregorianCalendar tempStart = new GregorianCalendar(1970, 1, 1);
                            GregorianCalendar tempEnd = new GregorianCalendar(1970, 1, 1);

                            if (AppointmentSchedule.nextOccurrence(appt, cal, settings.weekStartDay,
                                    settings.timeZoneIndex, tempStart, tempEnd)
                                     != null) {
                                boolean singleDay = DayPlannerPanel.spansMultipleDays(appt, tempStart, tempEnd);
                                // maxItem is threaded through every placement, so items in one
                                // column take successive slots.
                                maxItem =
                                    addItem(appt, singleDay, compact, tempStart, tempEnd, cal, items, cellIdx, maxItem);
                                if (!singleDay)
                                    conflictCounts[cellIdx]++;
                            }
                        }
                    } catch (Throwable ex) {
                        // A failing item is logged and skipped, so the rest of the column still
                        // lays out.
                        UVCLogger.logError(ex, "retrieveData: ", true);
                    }
                }

                // Now, place tasks
                for (int i = 0; i < modelAppts.size(); i++) {
                    Appointment item = (Appointment) modelAppts.get(i);

                    if (perUser && item.getOwnerCode() != users[k].getUserCode())
                        continue;

                    try {
                        // The three low bits of taskDisplayFlags are passed as three separate
                        // switches.
                        if (item.isShownOn(settings.taskViewMode,
                                (settings.taskDisplayFlags & 1) > 0, (settings.taskDisplayFlags & 2) > 0,
                                (settings.taskDisplayFlags & 4) > 0, cal.getTime()) &&
                            store.isEditable(item)) {
                            GregorianCalendar tempStart = new GregorianCalendar(1970, 1, 1);
                            GregorianCalendar tempEnd = new GregorianCalendar(1970, 1, 1);

                            // Compute bounds and add the item to the list
                            if (computeBounds(item, cal, tempStart, tempEnd, settings) == null)
                                continue;
                            boolean singleDay = DayPlannerPanel.spansMultipleDays(item, tempStart, tempEnd);

                            maxItem = addItem(item, singleDay, compact, tempStart, tempEnd, cal, items, cellIdx, maxItem);
                            if (!singleDay)
                                conflictCounts[cellIdx]++;
                        }
                    } catch (Throwable ex) {
                        UVCLogger.logError(ex, "retrieveData: ", true);
                    }
                }
                cellIdx++;
            }
        }
    }

    /**
     * For appointment.Appointment items it delegates to nextOccurrence and returns its result. For
     * other items it copies their start and end dates into the given calendars, substitutes a
     * far-future date for a missing one, shifts both by the item's offset and returns null.
     */
    static Object computeBounds(Appointment item, Calendar cal,
                              Calendar tempStart, Calendar tempEnd, UserPreferences settings) {
        if (item instanceof appointment.Appointment)
            return AppointmentSchedule.nextOccurrence((appointment.Appointment) item,
                                                cal, settings.weekStartDay, settings.timeZoneIndex,
                                                tempStart, tempEnd);
        else {
            if (item.getStartDate() != null)
                tempStart.setTime(item.getStartDate());
            else
                tempStart.setTime(new GregorianCalendar(2100, 1, 1).getTime());
            if (item.getEndDate() != null)
                tempEnd.setTime(item.getEndDate());
            else
                tempEnd.setTime(new GregorianCalendar(2100, 1, 1).getTime());

            // Shift both ends by the item's offset in minutes
            if (settings.timeZoneIndex != -1) {
                int adjustMinutes = item.getTimeZoneOffset(settings.timeZoneIndex, tempStart);
                tempStart.add(Calendar.MINUTE, adjustMinutes);
                tempEnd.add(Calendar.MINUTE, adjustMinutes);
            }
        }

        return null;
    }

    /**
     * Creates the view through the panel and drops a null view, leaving maxItem unchanged. In
     * compact mode a multi-day view whose item is already in items is marked as a continuation
     * with bit 8. Otherwise it is marked as a first placement with bit 4 and added to items so
     * later days can find it. The slotted branch returns the new maxItem from placeItem; the other
     * branch returns maxItem unchanged.
     */
    private int addItem(Appointment item, boolean singleDay, boolean compact, Calendar tempStart,
                        Calendar tempEnd,
                        Calendar cal, ArrayList items, int cellIdx,
                        int maxItem) {
        ItemView view = this.view.createEventItem(item, singleDay, tempStart, tempEnd,
                cal);
        if (view == null)
            return maxItem;

        if (singleDay) {
            // Track multi-day items so that following days reuse their slot
            if ((view.spansMultipleDays() && compact)) {
                for (Iterator iter = items.iterator(); iter.hasNext();) {
                    ItemView v = (ItemView) iter.next();
                    if (v.item == item) {
                        // Bit 8 tells placeItem to copy the slot of the earlier view of the same
                        // item.
                        view.repeatCount |= 8;
                        break;
                    }
                }

                if (!((view.repeatCount & 8) != 0)) {
                    // Bit 4 tells placeItem to look for a free slot among the carried items.
                    view.repeatCount |= 4;
                    items.add(view);
                }
            }

            maxItem = placeItem(cellIdx, view, items, maxItem);
            // maxRows keeps the largest slot count seen in any column.
            if (maxItem > this.maxRows)
                this.maxRows = maxItem;
        } else
            addToRow(cellIdx, view);
        return maxItem;
    }

    // Places an item within the grid, extending row if necessary
    private int placeItem(int cellIdx, ItemView view, ArrayList items,
                          int maxItem) {
        view.slotHeight = 0;
        view.columnIndex = 0;
        view.columnCount = cellIdx;
        view.rowIndex = cellIdx;
        view.width = maxItem + 1;

        if ((view.repeatCount & 4) > 0) // First placement of a multi-day item..
        {
            // ..find a free slot, or append at the end.
            boolean foundFree = false;

            // find an appropriately blank "column" for the multi-day
            // event width
            view.width = items.size() - 1;
            for (int i = 0; i < items.size() - 1; i++) {
                foundFree = true;
                for (Iterator iter = items.iterator(); iter.hasNext();) {
                    ItemView v = (ItemView) iter.next();
                    if (view != v && v.width == i) {
                        foundFree = false;
                        break;
                    }
                }

                // For example, with three carried items where the others hold slots 0 and 2, slot
                // 1 is taken. maxItem is decremented so the returned count does not grow.
                if (foundFree) {
                    view.width = i;
                    maxItem--;
                    break;
                }
            }

            // Increment all elements to the right by one
            if (!foundFree)
                for (Iterator iter = rowPlaced[cellIdx].iterator(); iter.hasNext();) {
                    ItemView v = (ItemView) iter.next();
                    if (view == v)
                        continue;
                    if (v.width >= view.width)
                        v.width++;
                }
        } else if ((view.repeatCount & 8) > 0) // continuation of an item already placed..
        {
            // ..find the previous placement of the event and reuse its slot
            for (Iterator iter = items.iterator(); iter.hasNext();) {
                ItemView gv = (ItemView) iter.next();
                if (view.item == gv.item) {
                    // Views of one item always share a slot; decrementing maxItem makes the return
                    // value equal the count passed in, since the slot already exists.
                    if (view.slotHeight == gv.slotHeight)
                        view.rowIndex = gv.columnCount;
                    view.width = gv.width;
                    maxItem--;
                    break;
                }
            }
        }

        rowPlaced[cellIdx].add(view);
        // One past the highest slot index, for example 3 after placing into slot 2.
        return maxItem + 1;
    }

    // Adds an item to the specific row
    private void addToRow(int cellIdx, ItemView view) {
        // Only the column index is recorded; these views get no slot.
        view.columnCount = cellIdx;
        rowAppointments[cellIdx].add(view);
    }
}
