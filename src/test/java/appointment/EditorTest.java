/*
 * Tests of the appointment editor and of quick property changes in the week view, each on a fresh
 * fixture that first receives "ShowAction2". Appointments are created through the editor, through
 * a direct CalendarQuery save, through f.store or by typing into selected week slots. They are
 * then read back with load and compared field by field. Editor helpers find the showing detail
 * window and reach AppointmentView's private controls by reflection. They press commands by action
 * command, first among content-pane buttons and then in the window's menus. Mouse and key input
 * goes in as synthetic events on the event dispatch thread, followed by settle.
 */
package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appointment.db.CalendarQuery;

import com.uvc.core.StandInDetailWindow;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Creating, opening and editing appointments in the editor, and quick property changes (J4-J6). */
public class EditorTest {
    private ModuleFixture f;

    @Before
    public void setUp() throws Exception {
        f = ModuleFixture.start();
        f.command("ShowAction2");
    }

    @After
    public void tearDown() throws Exception {
        f.stop();
    }

    @Test
    public void newAppointmentIsSavedFromTheEditorAndShownInTheWeek() throws Exception {
        f.command("NewAction");
        AppointmentView v = editor();
        // The start is read before any change, so the stored start date and alert time can be
        // checked against it.
        Calendar start = f.onEdt(() -> v.getStartCalendar());
        type(v, "subjectField", "Dentist");
        JComboBox priority = (JComboBox) field(v, "priorityCombo");
        f.onEdt(() -> priority.setSelectedIndex(2));
        press("SaveCloseAction");
        f.waitFor(() -> f.weekTitles().contains("Dentist"), 10000);
        // the tool tip shows the chosen priority, not the creator's code
        click(item("Dentist"), 0);
        String tip = f.onEdt(() -> f.grid().getToolTipText(null));
        // Priority index 2 must show as entry 2 of the locale's priority text array.
        assertTrue(tip, tip.contains(locale.DateFormats.getStringArray("AppointmentPriorityText")[2]));
        AppointmentBaseObject stored = load(v.appointmentData.code);
        assertEquals("Dentist", stored.core.description);
        assertEquals(start.getTime(), stored.core.startDate);
        // the user's default alert lead is stored with the new appointment
        assertEquals(start.getTimeInMillis() - f.module.userPrefs.reminderLeadMinutes * 60000L,
            stored.organizer.alertTime.getTime());
    }

    @Test
    public void openedAppointmentIsEditedAndSavedWithItsRepeatAlertAndLinks() throws Exception {
        // Built and saved directly, bypassing the editor, as a weekly repeat on the start's
        // weekday with an alert. It also carries a category and a tab-separated contact link.
        AppointmentBaseObject obj = new AppointmentBaseObject(f.host.session);
        obj.core.userCode = 1;
        obj.core.description = "Weekly sync";
        obj.core.location = "Room 4";
        obj.core.startDate = ModuleFixture.at(0, 9, 0).getTime();
        obj.core.dueDate = ModuleFixture.at(0, 10, 0).getTime();
        obj.core.priority = 1;
        obj.core.createdUserCode = 1;
        obj.core.categoryLinks = "Business";
        obj.core.contactLinks = "5\t1\tJoe Bloggs";
        obj.status.type = 1;
        obj.status.interval = 1;
        // DAY_OF_WEEK runs 1 to 7, so Monday (2) gives 1 << 1 = 2 in the day mask.
        obj.status.dayMask = (short) (1 << (ModuleFixture.at(0, 9, 0).get(Calendar.DAY_OF_WEEK) - 1));
        obj.organizer.enabled = 1;
        obj.organizer.alertTime = ModuleFixture.at(0, 8, 45).getTime();
        CalendarQuery.saveAppointment(f.host.pool, obj, false);
        // The week shows the row only after the change is announced.
        f.notifyChange(1, obj.core.code);
        f.waitFor(() -> f.weekTitles().contains("Weekly sync"), 10000);

        // A double click on the item's box opens it in the editor.
        click(item("Weekly sync"), 2);
        AppointmentView v = editor();
        assertEquals("Room 4", ((JTextField) field(v, "locationField")).getText());
        assertEquals(1, v.recurrence.type);
        assertEquals(1, v.reminder.enabled);
        assertTrue(v.contactBar.isVisible());
        type(v, "subjectField", "Weekly sync (moved)");
        press("SaveCloseAction");
        // a repeating appointment with an alert and no time zone is saved after the warning
        ModuleFixture.press(ModuleFixture.dialog("Warning", 5000), "Yes");
        f.waitFor(() -> f.weekTitles().contains("Weekly sync (moved)"), 10000);
        AppointmentBaseObject stored = load(obj.core.code);
        assertEquals("Weekly sync (moved)", stored.core.description);
        assertEquals(1, stored.status.type);
        assertEquals(obj.organizer.alertTime, stored.organizer.alertTime);
        assertEquals("Business", stored.core.categoryLinks);
        assertEquals(obj.core.contactLinks, stored.core.contactLinks);
    }

    @Test
    public void statusFromTheContextMenuIsStoredShownInTheEditorAndUndone() throws Exception {
        int code = f.store("Review", ModuleFixture.at(0, 13, 0), ModuleFixture.at(0, 14, 0), 1, 0);
        f.notifyChange(1, code);
        f.waitFor(() -> f.weekTitles().contains("Review"), 10000);
        // A single click selects the item, so OpenAction opens it.
        click(item("Review"), 1);
        f.command("OpenAction");
        AppointmentView v = editor();
        CalendarMenuComponents menus = f.module.actionBar;
        f.onEdt(() -> {
            // The popup is built for the active appointment first, so the status menu acts on it.
            menus.createPopupMenu(f.module.getActiveAppointment());
            ((JMenuItem) menus.statusMenu.getMenuComponent(2)).doClick();
        });
        JComboBox status = (JComboBox) field(v, "statusCombo");
        // Item 2 stores status 2 << 8 = 512, and the open editor's status combo follows to index
        // 2.
        f.waitFor(() -> load(code).core.status == 2 << 8 && status.getSelectedIndex() == 2, 5000);
        // Undo returns the stored status to 0.
        f.onEdt(() -> f.host.session.getUndoManager().undo());
        f.waitFor(() -> load(code).core.status == 0, 5000);
    }

    @Test
    public void privateFromTheContextMenuIsSetAndCleared() throws Exception {
        int code = f.store("Doctor", ModuleFixture.at(0, 9, 0), ModuleFixture.at(0, 10, 0), 1, 0);
        f.notifyChange(1, code);
        f.waitFor(() -> f.weekTitles().contains("Doctor"), 10000);
        click(item("Doctor"), 1);
        CalendarMenuComponents menus = f.module.actionBar;
        // Two passes: the first click sets bit 0 of accessType and the second clears it.
        for (int expected : new int[] {1, 0}) {
            f.onEdt(() -> {
                menus.createPopupMenu(f.module.getActiveAppointment());
                menus.privateItem.doClick();
            });
            f.waitFor(() -> (load(code).core.accessType & 1) == expected, 5000);
        }
    }

    @Test
    public void blankTitleOrEndBeforeStartIsNotStored() throws Exception {
        // an untouched new appointment closes without being stored
        f.command("NewAction");
        AppointmentView blank = editor();
        press("SaveCloseAction");
        f.waitFor(() -> !blank.isShowing(), 5000);
        // loadById returns false, so no row with code 1 was stored.
        assertFalse(new AppointmentBaseObject(f.host.session).loadById(1, 0, 1));
        // an end before the start is refused with an error and the editor stays open
        f.command("NewAction");
        AppointmentView v = editor();
        type(v, "subjectField", "Backwards");
        f.onEdt(() -> {
            // The end is set one hour before the start.
            Calendar end = v.getStartCalendar();
            end.add(Calendar.HOUR_OF_DAY, -1);
            v.endTimePicker.setValue(end);
        });
        press("SaveCloseAction");
        // Saving is refused with an Error dialog, and the editor stays open afterwards.
        ModuleFixture.press(ModuleFixture.dialog("Error", 5000), "OK");
        f.settle();
        assertTrue(v.isShowing());
        f.onEdt(() -> v.parentInterface.doClose(false));
        // inline: typing over selected slots and committing an empty text stores nothing
        DayPlannerPanel week = (DayPlannerPanel) f.module.weekCard;
        CalendarTable table = week.mainTable;
        // An empty text leaves no stored row and no edit in progress, so code 1 is still free for
        // "Pitch" below.
        inline(week, "");
        assertFalse(table.isEditing());
        inline(week, "Pitch");
        f.waitFor(() -> f.weekTitles().contains("Pitch"), 10000);
        AppointmentBaseObject stored = load(1);
        assertEquals("Pitch", stored.core.description);
        assertEquals(ModuleFixture.at(0, 14, 0).getTime(), stored.core.startDate);
        assertEquals(ModuleFixture.at(0, 15, 0).getTime(), stored.core.dueDate);
    }

    /** Selects today 14:00-15:00 in the week, types a letter and commits the text with Enter. */
    private void inline(DayPlannerPanel week, String text) throws Exception {
        // Finds today's column. Rows run rowsPerHour per hour, so with 4 rows per hour 14:00-15:00
        // is rows 56 to 59. Typing P opens the entry editor, and Enter commits the text.
        CalendarTable table = week.mainTable;
        f.onEdt(() -> {
            int col = 0;
            while (week.getColumnDate(col).get(Calendar.DATE) != ModuleFixture.at(0, 0, 0).get(Calendar.DATE)) {
                col++;
            }
            int row = 14 * f.module.userPrefs.rowsPerHour;
            table.changeSelection(row, col, false, false);
            table.changeSelection(row + f.module.userPrefs.rowsPerHour - 1, col, false, true);
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_P, 'P'));
            table.entryEditor.setText(text);
            table.entryEditor.dispatchEvent(new KeyEvent(table.entryEditor, KeyEvent.KEY_PRESSED, 0, 0,
                KeyEvent.VK_ENTER, '\n'));
        });
        f.settle();
    }

    /** The editor in the detail window that shows, once its controls are built. */
    private AppointmentView editor() throws Exception {
        // Waits until scheduleRulePanel exists, since the editor's controls are not all present
        // when the window first shows.
        f.waitFor(() -> openEditor() != null
            && ((AppointmentView) openEditor().getDetailPanel()).scheduleRulePanel != null, 10000);
        f.settle();
        return (AppointmentView) openEditor().getDetailPanel();
    }

    private static StandInDetailWindow openEditor() {
        for (Window w : Window.getWindows()) {
            if (w instanceof StandInDetailWindow && w.isShowing()) {
                return (StandInDetailWindow) w;
            }
        }
        return null;
    }

    /** Presses the editor's toolbar button or menu item that sends the command. */
    private void press(String command) throws Exception {
        // Looks for a content-pane button with the command first, then searches each menu's direct
        // items. The click is queued because it may open a modal dialog.
        StandInDetailWindow w = f.onEdt(() -> openEditor());
        AbstractButton button = ModuleFixture.button(w.getContentPane(), command);
        for (int i = 0; button == null && i < w.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = w.getJMenuBar().getMenu(i);
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
                    button = (AbstractButton) c;
                }
            }
        }
        SwingUtilities.invokeLater(button::doClick);
        f.settle();
    }

    private void type(AppointmentView v, String name, String text) throws Exception {
        JTextField field = (JTextField) field(v, name);
        f.onEdt(() -> field.setText(text));
    }

    /**
     * The editor's controls are private fields, so they are read by reflection.
     */
    private static Object field(AppointmentView v, String name) throws Exception {
        java.lang.reflect.Field field = AppointmentView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(v);
    }

    /**
     * The result of loadById is ignored, so an unknown code yields an object left as constructed.
     */
    private AppointmentBaseObject load(int code) {
        AppointmentBaseObject obj = new AppointmentBaseObject(f.host.session);
        obj.loadById(code, 0, 1);
        return obj;
    }

    /** The middle of the item's box in the week grid. */
    private Point item(String title) throws Exception {
        CalendarTable table = ((DayPlannerPanel) f.module.weekCard).mainTable;
        return f.onEdt(() -> {
            for (ArrayList column : table.getItemLayout().rowAppointments) {
                for (Object o : column) {
                    ItemView view = (ItemView) o;
                    if (view.item.getTitle().equals(title)) {
                        Rectangle r = table.getCellRect(view.slotHeight, view.columnCount, true);
                        return new Point(r.x + 5, r.y + (view.columnIndex - view.slotHeight + 1) * table.getRowHeight() / 2);
                    }
                }
            }
            return null;
        });
    }

    /** Moves the mouse over the point and clicks up to count times, as a person does. */
    private void click(Point p, int count) throws Exception {
        // Pass n sends press, release and clicked with click count n, so a count of 2 ends with a
        // double click.
        CalendarTable table = ((DayPlannerPanel) f.module.weekCard).mainTable;
        f.onEdt(() -> {
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
            for (int n = 1; n <= count; n++) {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    table.dispatchEvent(new MouseEvent(table, id, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, n, false,
                        MouseEvent.BUTTON1));
                }
            }
        });
        f.settle();
    }
}
