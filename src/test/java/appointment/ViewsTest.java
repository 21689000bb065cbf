/*
 * Tests that drive the calendar module through a ModuleFixture, which is started before each test
 * and stopped after it. Each test stores appointments, announces them with notifyChange, works
 * menus, keys, mouse presses and combos on the event thread, then polls the laid-out views with
 * waitFor until the expected titles appear. The helpers at the bottom read the item layouts of the
 * week and month cards and paint the time grid into an image to find the now-line. Tests that need
 * saved state stop the default fixture and restart f on a temporary home directory, so the second
 * start sees what the first left there.
 */
package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appointment.db.CalendarQuery;

import com.uvc.core.StandInDetailWindow;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import widget.calendar.MonthView;

/** Views, date navigation, time scale, category filter, calendar choice and sync, from the host's start. */
public class ViewsTest {
    /**
     * The running fixture; tests that restart reassign it, so tearDown always stops whichever
     * instance is current.
     */
    private ModuleFixture f;

    @Before
    public void setUp() throws Exception {
        f = ModuleFixture.start();
    }

    @After
    public void tearDown() throws Exception {
        f.stop();
    }

    /** J1: the view radios, header buttons and Show Hidden Days lay out each range; the view survives a restart. */
    @Test
    public void viewsLayOutTheirRangeAndTheViewIsRestored() throws Exception {
        // One directory serves both starts, so the start after the restart reads what this run
        // left behind.
        File home = Files.createTempDirectory("views-home").toFile();
        f.stop();
        f = ModuleFixture.start(home);
        f.store("Plain", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        f.store("AllDay", ModuleFixture.at(0, 0, 0), ModuleFixture.at(0, 23, 59), 1, 0);
        // A single notice for user 1 follows all three stores; the series is type 5 with interval
        // 1, so it repeats daily from a week ago with no end.
        f.notifyChange(1, storeSeries("Daily", ModuleFixture.at(-7, 14, 0), 5, 1, 0, null));
        menu("ShowAction2");
        // Read before switching views: ShowAction2 should lay out 5 dates and the full week 7.
        int workDays = f.onEdt(() -> f.module.getVisibleDates().length);
        menu("ShowFullWeekAction");
        assertEquals(5, workDays);
        assertEquals(7, (int) f.onEdt(() -> f.module.getVisibleDates().length));
        // The daily series covers all 7 days of the full week, and AllDay, spanning 00:00 to
        // 23:59, is expected in the all-day table rather than the time grid.
        f.waitFor(() -> count(f.weekTitles(), "Daily") == 7 && f.weekTitles().contains("Plain")
            && titles(f.module.weekCard, true).contains("AllDay"), 10000);
        // The painted item shows its title, not only its busy time.
        f.waitFor(() -> items(f.module.weekCard, false).stream().anyMatch(t -> t.toString().contains("Plain")), 10000);
        // Switches to the month view through the header button instead of the menu.
        f.onEdt(() -> ModuleFixture.button(f.module.headerPanel, "ShowAction3").doClick());
        Calendar from = day(-7);
        Calendar today = day(0);
        // Worked example: with today the 10th of a 30-day month, the series began on the 3rd, so
        // 30 - 3 + 1 = 28 cells; with today the 4th, it began last month, startDay is 1 and the
        // count is 30.
        int startDay = from.get(Calendar.MONTH) == today.get(Calendar.MONTH) ? from.get(Calendar.DATE) : 1;
        int seriesDays = today.getActualMaximum(Calendar.DATE) - startDay + 1;
        f.waitFor(() -> count(monthTitles(), "Daily") == seriesDays && monthTitles().contains("Plain")
            && monthTitles().contains("AllDay"), 10000);
        // with no month cell selected, New Event still opens its editor
        f.command("NewEventAction");
        // Waits for the editor window, then disposes every such window so none lingers into the
        // later steps.
        f.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof StandInDetailWindow && w.isShowing()), 5000);
        f.onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof StandInDetailWindow).forEach(Window::dispose));
        // ShowAction4 shows the available-time card, where Plain is looked for among the timed
        // items.
        menu("ShowAction4");
        f.waitFor(() -> titles(f.module.availableTimeCard, false).contains("Plain"), 10000);
        // Ends on the month view, so after the restart the view type must be 2 and the month card
        // must be showing.
        menu("ShowAction3");
        f.stop();
        f = ModuleFixture.start(home);
        assertEquals(2, (int) f.onEdt(() -> f.module.getViewType()));
        assertTrue(f.onEdt(() -> f.module.monthCard.isShowing()));
    }

    /** J2: the Go menu, keys, a day clicked in a mini calendar and its arrows move the date; busy days are bold. */
    @Test
    public void goMenuKeysAndMiniCalendarsMoveTheDate() throws Exception {
        f.notifyChange(1, f.store("Busy day", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0));
        menu("NextAction");
        // Next moves one day; two Previous steps land on yesterday, and Today returns.
        assertEquals(ymd(day(1)), selected());
        menu("PreviousAction");
        menu("PreviousAction");
        assertEquals(ymd(day(-1)), selected());
        menu("TodayAction");
        assertEquals(ymd(day(0)), selected());
        // Ctrl+Right on the time grid moves forward a day; Space then goes back to today.
        key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        assertEquals(ymd(day(1)), selected());
        key(KeyEvent.VK_SPACE, 0);
        assertEquals(ymd(day(0)), selected());
        CalendarPanel3 picker = ModuleFixture.first(f.module, CalendarPanel3.class);
        // Waits until the first mini calendar holds today among its busy dates, which are the days
        // drawn bold.
        f.waitFor(() -> picker.monthViews[0].getAppointments() != null
            && picker.monthViews[0].getAppointments().stream().anyMatch(d -> ymd((Calendar) d).equals(ymd(day(0)))), 10000);
        // Target starts as the 1st of next month, which the second mini calendar is expected to
        // show.
        Calendar target = ModuleFixture.at(0, 0, 0);
        target.set(Calendar.DATE, 1);
        target.add(Calendar.MONTH, 1);
        MonthView next = picker.monthViews[1];
        f.onEdt(() -> {
            // Rows whole and plain, so that the bold busy days stand out.
            assertTrue(next.getHeight() >= next.getPreferredSize().height && !next.getFont().isBold());
            // The 1st sits in the first week row, in column DAY_OF_WEEK - 1; adding 14 moves two
            // rows down in the same column. If the 1st is a Wednesday (4), cell = 3 + 14 = 17,
            // which is column 3, row 2.
            int cell = (target.get(Calendar.DAY_OF_WEEK) - 1) + 14;
            int cw = next.getWidth() / 7;
            // Seven bands of height: one header row plus six week rows, which is why y adds 1 to
            // the row.
            int ch = next.getHeight() / 7;
            int x = (cell % 7) * cw + cw / 2;
            int y = (cell / 7 + 1) * ch + ch / 2;
            next.dispatchEvent(new MouseEvent(next, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        });
        f.settle();
        // The clicked cell is two weeks after the 1st, so the selected date should be the 15th.
        target.add(Calendar.DATE, 14);
        assertEquals(ymd(target), selected());
        int shown = f.onEdt(() -> picker.indexOfMonth((String) picker.monthSpinner.getValue()));
        f.onEdt(() -> ModuleFixture.button(picker, "NextAction").doClick());
        // The arrow moves the spinner to the next month, with December wrapping to January through
        // % 12.
        assertEquals((shown + 1) % 12, (int) f.onEdt(() -> picker.indexOfMonth((String) picker.monthSpinner.getValue())));
    }

    /** J3: Time Division and Fit Window change the rows of the time grid and are kept in the preferences. */
    @Test
    public void timeDivisionChangesTheRowsPerHour() throws Exception {
        CalendarTable grid = ((DayPlannerPanel) f.module.weekCard).mainTable;
        // 48 rows means 2 rows per hour over 24 hours; TimeAction4 gives 4 per hour, so 96.
        assertEquals(48, (int) f.onEdt(() -> grid.getRowCount()));
        menu("TimeAction4");
        assertEquals(4, f.host.preferences.rowsPerHour);
        assertEquals(96, (int) f.onEdt(() -> grid.getRowCount()));
        int height = f.onEdt(() -> grid.getRowHeight());
        menu("FitWindowAction");
        // Fit Window writes 0 into the preferences and must change the row height read just before
        // it.
        assertEquals(0, f.host.preferences.fitWindow);
        assertFalse(height == f.onEdt(() -> grid.getRowHeight()));
    }

    /** J13: the category combo shows only the items of that category; "All" shows all. */
    @Test
    public void categoryComboFiltersTheViews() throws Exception {
        storeWithCategories("Budget review", "Business");
        // Dentist carries two comma-separated categories, so choosing either one must show it; one
        // notice follows both stores.
        f.notifyChange(1, storeWithCategories("Dentist", "Personal,Phone call"));
        f.waitFor(() -> f.weekTitles().size() == 2, 10000);
        chooseCategory("Business");
        f.waitFor(() -> f.weekTitles().equals(List.of("Budget review")), 10000);
        chooseCategory("Phone call");
        f.waitFor(() -> f.weekTitles().equals(List.of("Dentist")), 10000);
        // Index 0 is the entry that brings both items back.
        f.onEdt(() -> f.module.categoryCombo.setSelectedIndex(0));
        f.waitFor(() -> f.weekTitles().size() == 2, 10000);
    }

    /** J14: a folder check box adds a calendar, Group By groups the tree, the choice survives a restart, the user combo picks one user. */
    @Test
    public void treeChecksAndUserComboChooseTheCalendars() throws Exception {
        File home = Files.createTempDirectory("views-home").toFile();
        f.stop();
        f = ModuleFixture.start(home);
        // Both users' items are stored before the other user's folder is checked, so its item can
        // appear once the check box adds that calendar.
        storeBoth();
        clickFolderCheck("Ben Costa");
        f.waitFor(() -> f.weekTitles().containsAll(List.of("Mine", "Ben's")), 10000);
        f.onEdt(() -> ModuleFixture.first(f.module, GroupByMenuItem.class).actionPerformed(new ActionEvent(this, 0, "GroupByAction1")));
        // treeText puts '|' between node names, so this matches a whole node called Other.
        f.waitFor(() -> treeText().contains("|Other|"), 10000);
        f.stop();
        f = ModuleFixture.start(home);
        // After the restart the items are stored and announced again, but the check box is not
        // clicked; both titles showing means the calendar choice was kept.
        storeBoth();
        f.waitFor(() -> f.weekTitles().containsAll(List.of("Mine", "Ben's")), 10000);
        // Index 1 of the user combo narrows the view to that one user's item.
        f.onEdt(() -> f.module.userCombo.setSelectedIndex(1));
        f.waitFor(() -> f.weekTitles().equals(List.of("Ben's")), 10000);
    }

    /** J26: a change notice for a shown user repaints the month; the now-line is drawn at the current time. */
    @Test
    public void changeNoticeRepaintsAndTheNowLineIsDrawn() throws Exception {
        menu("ShowAction3");
        f.notifyChange(1, f.store("Late change", ModuleFixture.at(0, 15, 0), ModuleFixture.at(0, 16, 0), 1, 0));
        f.waitFor(() -> monthTitles().contains("Late change"), 10000);
        menu("ShowAction");
        menu("TodayAction");
        DayPlannerPanel3 grid = ((DayPlannerPanel) f.module.weekCard).leftTimeGrid;
        // Polled because the grid may not yet be sized or painted; the expected row is recomputed
        // each pass from the current time.
        f.waitFor(() -> {
            Calendar now = Calendar.getInstance();
            // Height scaled by minutes since midnight over 1440; for example, height 960 at 13:30
            // gives 960 * 810 / 1440 = 540, and a gap under 12 pixels passes.
            int expected = grid.getHeight() * (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 1440;
            return Math.abs(nowLine(grid) - expected) < 12;
        }, 10000);
    }

    /** Recurrence rules: weekdays of a weekly series up to its end, every second day, monthly on the start's day. */
    @Test
    public void recurringSeriesFollowTheirRules() throws Exception {
        Calendar first = ModuleFixture.at(0, 9, 0);
        first.set(Calendar.DATE, 1);
        // The 1st of this month at 9:00; until is 19 days later, the 20th.
        Calendar until = (Calendar) first.clone();
        until.add(Calendar.DATE, 19);
        // Monday, Wednesday and Friday (bit n is DAY_OF_WEEK - 1), ending on the 20th.
        storeSeries("Weekly", first, 1, 1, 2 | 8 | 32, until);
        // Starts on the 3rd (d = 2) and repeats every second day with no end.
        storeSeries("Every second day", at(first, 2), 5, 2, 0, null);
        // Starts on the 5th of last month, so its monthly repeat falls on the 5th of this month (d
        // = 4); one notice covers all three series.
        Calendar lastMonth = at(first, 4);
        lastMonth.add(Calendar.MONTH, -1);
        f.notifyChange(1, storeSeries("Monthly", lastMonth, 3, 1, 0, null));
        menu("ShowAction3");
        f.waitFor(() -> !monthTitlesOn(first).isEmpty(), 10000);
        f.onEdt(() -> {
            for (int d = 0; d < first.getActualMaximum(Calendar.DATE); d++) {
                Calendar day = at(first, d);
                int weekday = day.get(Calendar.DAY_OF_WEEK);
                // The start day (d = 0) always holds the first occurrence whatever its weekday;
                // after that only Monday, Wednesday and Friday count, up to d = 19, the 20th.
                boolean weekly = d == 0 || d <= 19 && (weekday == Calendar.MONDAY || weekday == Calendar.WEDNESDAY || weekday == Calendar.FRIDAY);
                assertEquals("Weekly on " + day.getTime(), weekly, monthTitlesOn(day).contains("Weekly"));
                // Even offsets from 2 on: the 3rd, 5th, 7th and so on.
                assertEquals("Every second day on " + day.getTime(), d >= 2 && d % 2 == 0, monthTitlesOn(day).contains("Every second day"));
                assertEquals("Monthly on " + day.getTime(), d == 4, monthTitlesOn(day).contains("Monthly"));
            }
        });
    }

    private void storeBoth() throws Exception {
        f.store("Mine", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        // Mine belongs to user 1 and Ben's to user 2; the code of Ben's item is sent in the notice
        // for both users.
        int code = f.store("Ben's", ModuleFixture.at(0, 12, 0), ModuleFixture.at(0, 13, 0), 2, 0);
        f.notifyChange(1, code);
        f.notifyChange(2, code);
    }

    /** Stores a series through the module's save path: type 1 weekly (mask), 3 monthly, 5 every interval days. */
    private int storeSeries(String title, Calendar start, int type, int interval, int mask, Calendar until) {
        AppointmentBaseObject obj = base(title, start);
        obj.status.type = type;
        obj.status.interval = (short) interval;
        obj.status.dayMask = (short) mask;
        // Without an end date, the series is saved with no end set.
        if (until != null) {
            obj.status.hasEndDate = true;
            obj.status.patternEndDate = until.getTime();
        }
        CalendarQuery.saveAppointment(f.host.pool, obj, false);
        // Returns the code as it stands after the save; callers pass it to notifyChange.
        return obj.core.code;
    }

    private int storeWithCategories(String title, String categories) {
        AppointmentBaseObject obj = base(title, ModuleFixture.at(0, 10, 0));
        obj.core.categoryLinks = categories;
        CalendarQuery.saveAppointment(f.host.pool, obj, false);
        return obj.core.code;
    }

    private AppointmentBaseObject base(String title, Calendar start) {
        // Every base item belongs to user 1 and category 7 and lasts one hour (3,600,000 ms) from
        // its start.
        AppointmentBaseObject obj = new AppointmentBaseObject(f.host.session);
        obj.core.userCode = 1;
        obj.core.createdUserCode = 1;
        obj.core.description = title;
        obj.core.location = "";
        obj.core.category = 7;
        obj.core.startDate = start.getTime();
        obj.core.dueDate = new java.util.Date(start.getTimeInMillis() + 3600000L);
        return obj;
    }

    private static Calendar at(Calendar c, int days) {
        // Clones the Calendar, so the caller's instance is left unchanged.
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DATE, days);
        return d;
    }

    /** The lowest row of the orange now-line band painted by the time grid, or -1. It is read left of the hour labels,
     *  and orange is told by its hue, so rows that the white shades at the viewport's edges lighten still count. */
    private static int nowLine(DayPlannerPanel3 grid) {
        BufferedImage image = new BufferedImage(grid.getWidth(), grid.getHeight(), BufferedImage.TYPE_INT_RGB);
        grid.paint(image.getGraphics());
        // Scans upward from the bottom at x = 3 and returns the first match, which is the lowest
        // orange row.
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            int rgb = image.getRGB(3, y);
            // Red above 230 with green exceeding blue by more than 40: (255,165,0) and a lightened
            // (255,210,150) both pass, while white (255,255,255) fails because green equals blue.
            if ((rgb >> 16 & 255) > 230 && (rgb >> 8 & 255) - (rgb & 255) > 40) {
                return y;
            }
        }
        return -1;
    }

    private static String ymd(Calendar c) {
        // %tF formats as year-month-day, so dates compare without their time of day.
        return String.format("%tF", c);
    }

    private static Calendar day(int offset) {
        // Midnight on the day that many days from today.
        return ModuleFixture.at(offset, 0, 0);
    }

    private String selected() throws Exception {
        return f.onEdt(() -> ymd(f.module.getSelectedDate()));
    }

    /** Clicks the menu-bar entry with the command, as a person picks it from the View or Go menu. */
    private void menu(String command) throws Exception {
        // The item is found in the menu bar by its command; settle lets the resulting layout
        // finish before the test reads it.
        f.onEdt(() -> ModuleFixture.button(f.host.frame.getJMenuBar(), command).doClick());
        f.settle();
    }

    private void key(int code, int modifiers) throws Exception {
        CalendarTable grid = ((DayPlannerPanel) f.module.weekCard).mainTable;
        // Space is sent with ' ' as its key char; other keys carry CHAR_UNDEFINED.
        f.onEdt(() -> grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, 0, modifiers, code,
            code == KeyEvent.VK_SPACE ? ' ' : KeyEvent.CHAR_UNDEFINED)));
        f.settle();
    }

    private void chooseCategory(String name) throws Exception {
        f.onEdt(() -> {
            // Does not stop at the first match, so the last item whose text matches is selected;
            // with no match the selection stays as it was, and nothing settles, so callers wait on
            // the result.
            for (int i = 0; i < f.module.categoryCombo.getItemCount(); i++) {
                if (name.equals(f.module.categoryCombo.getItemAt(i).toString())) {
                    f.module.categoryCombo.setSelectedIndex(i);
                }
            }
        });
    }

    /** Presses the check box of the first folder under the named user in the calendar tree. */
    private void clickFolderCheck(String user) throws Exception {
        f.onEdt(() -> {
            CalendarTree tree = f.module.folderTree;
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                // A path longer than two has a parent node; when that parent's text is the user,
                // the row is one of that user's folders.
                if (path.getPathCount() > 2 && path.getPathComponent(path.getPathCount() - 2).toString().equals(user)) {
                    Rectangle r = tree.getPathBounds(path);
                    // Pressed 5 pixels inside the row's left edge, where the check box is drawn.
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                        r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
                    return;
                }
            }
            throw new AssertionError("no folder of " + user);
        });
        f.settle();
    }

    private String treeText() {
        StringBuilder sb = new StringBuilder();
        // Walks the tree in preorder from the root node, so parents come before their children.
        for (java.util.Enumeration e = f.module.folderTree.getRootNode().preorderEnumeration(); e.hasMoreElements();) {
            sb.append(e.nextElement()).append('|');
        }
        return sb.toString();
    }

    private static int count(List<String> titles, String title) {
        int n = 0;
        for (String t : titles) {
            n += t.equals(title) ? 1 : 0;
        }
        return n;
    }

    /** The items the day/week card laid out: the all-day table's or the time grid's. */
    private static List<ItemView> items(BaseCalendarView card, boolean allDay) {
        List<ItemView> out = new ArrayList<>();
        AppointmentLayout layout = ((DayPlannerPanel) card).getEventData();
        // rowPlaced holds the all-day items and rowAppointments the timed ones; a null array
        // yields an empty list.
        ArrayList[] lists = allDay ? layout.rowPlaced : layout.rowAppointments;
        for (int i = 0; lists != null && i < lists.length; i++) {
            out.addAll(lists[i]);
        }
        return out;
    }

    private static List<String> titles(BaseCalendarView card, boolean allDay) {
        List<String> out = new ArrayList<>();
        for (ItemView item : items(card, allDay)) {
            out.add(item.item.getTitle());
        }
        return out;
    }

    private List<String> monthTitles() {
        return monthTitlesOn(null);
    }

    /** The titles the month card laid out on the day (all days when null). */
    private List<String> monthTitlesOn(Calendar day) {
        List<String> out = new ArrayList<>();
        WeekLayout layout = ((DayPlannerPanel2) f.module.monthCard).getCurrentData();
        // Six week rows and one column per day offset; a null layout yields no titles.
        for (int row = 0; layout != null && row < 6; row++) {
            for (int col = 0; col < layout.dayOffsets.size(); col++) {
                Calendar date = layout.dayDate(row, col);
                // Matches on day of year only, so the year is not compared; a null day takes every
                // non-empty cell.
                if (layout.cells[row][col] != null && (day == null || date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))) {
                    for (ItemView item : layout.cells[row][col]) {
                        out.add(item.item.getTitle());
                    }
                }
            }
        }
        return out;
    }
}
