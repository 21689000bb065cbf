package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import appointment.db.CalendarQuery;

import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs J7 to J11 from the host's start: reschedule, delete, copy, move to another folder and undo,
 * on appointments stored through the module, checked in the server's store and in the week. The
 * week shown is next week (Go > Next), and the appointments lie on its Wednesday, so that the day
 * before and after are shown too, whatever today is.
 */
public class ChangeTest {
    private ModuleFixture f;
    /** Days from today to the Wednesday of next week. */
    private int day;

    @Before
    public void setUp() throws Exception {
        showNextWeek(ModuleFixture.start());
    }

    /** Shows the next week in the started program; day is the offset of its Wednesday. */
    private void showNextWeek(ModuleFixture started) throws Exception {
        f = started;
        f.command("ShowAction2");
        f.onEdt(() -> f.module.getViewMode().actionPerformed(
            new ActionEvent(f.module, ActionEvent.ACTION_PERFORMED, "NextAction")));
        f.settle();
        Calendar wednesday = ModuleFixture.at(7, 0, 0);
        wednesday.setFirstDayOfWeek(f.host.preferences.weekStartDay + 1);
        wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        long millis = wednesday.getTimeInMillis() - ModuleFixture.at(0, 0, 0).getTimeInMillis();
        day = (int) Math.round(millis / 86400000.0);
    }

    @After
    public void tearDown() throws Exception {
        f.stop();
    }

    @Test
    public void j7EditingStartInTheSearchTableMovesTheAppointment() throws Exception {
        int code = add("Review");
        editStart("Review", day, 14);
        f.waitFor(() -> hour(code, 4) == 14, 5000);
        assertEquals(15, hour(code, 5));
    }

    @Test
    public void j7MovingAnOccurrenceOfAGroupSeriesDetachesIt() throws Exception {
        int series = groupSeries("Standup", 0);
        editStart("Standup", day, 15);
        f.answer("Group", "OK");
        f.answer("Info", "Yes");
        f.answer("Info", "No");
        f.waitFor(() -> titles(1, 0).size() == 3 && hours("Standup").contains("15"), 5000);
        assertEquals(10, hour(series, 4));
        assertEquals(Arrays.asList("10", "15", "10"), f.onEdt(() -> hours("Standup")));
    }

    /** Team meetings refuses double booking: an occurrence moved onto "Other" stays where it was. */
    @Test
    public void j7AnOccurrenceRefusedAsDoubleBookedStays() throws Exception {
        f.stop();
        showNextWeek(ModuleFixture.start(java.nio.file.Files.createTempDirectory("change-home").toFile(), true));
        f.check("Team meetings");
        int series = groupSeries("Standup", 1);
        editStart("Standup", day, 14);
        f.answer("Group", "OK");
        f.answer("Info", "Yes");
        f.answer("Error", "OK");
        f.notifyChange(1, series);
        assertEquals(Arrays.asList("10", "10", "10"), f.onEdt(() -> hours("Standup")));
    }

    @Test
    public void j8DeleteKeyAsksThenDeletes() throws Exception {
        int code = add("Dentist");
        f.click("Dentist", day, false);
        deleteKey();
        f.answer("Info", "No");
        deleteKey();
        f.answer("Info", "Yes");
        f.waitFor(() -> row(code) == null && !f.weekTitles().contains("Dentist"), 5000);
    }

    @Test
    public void j8DeletesOnlyTheChosenOccurrence() throws Exception {
        int series = groupSeries("Standup", 0);
        f.click("Standup", day, false);
        SwingUtilities.invokeLater(() -> f.module.actionPerformed(
            new ActionEvent(f.module, ActionEvent.ACTION_PERFORMED, "DeleteAction")));
        JDialog sync = ModuleFixture.dialog("Group", 5000);
        ModuleFixture.press(sync, "This occurrence only");
        f.answer("Group", "OK");
        f.answer("Info", "Yes");
        f.answer("Info", "No");
        f.waitFor(() -> hours("Standup").size() == 2, 5000);
        assertEquals(Arrays.asList("10", "10"), f.onEdt(() -> hours("Standup")));
        assertNotNull(row(series));
    }

    @Test
    public void j9CopyToStoresACopyInTheChosenFolder() throws Exception {
        int code = add("Lunch");
        f.click("Lunch", day, false);
        JMenu copyTo = (JMenu) ModuleFixture.menuItem(f.host.frame.getJMenuBar(), "Copy to");
        f.onEdt(() -> copyTo.setSelected(true));
        JMenuItem ben = (JMenuItem) ((JMenu) ModuleFixture.menuItem(copyTo, "Ben Costa")).getMenuComponent(0);
        f.onEdt(() -> ben.doClick());
        f.waitFor(() -> titles(2, 0).contains("Lunch"), 5000);
        assertEquals(0, folder(code));
    }

    @Test
    public void j10MoveToPutsAGroupAppointmentInThatFolderAndUndoTakesItBack() throws Exception {
        int code = group("Budget", 0, 0);
        f.click("Budget", day, false);
        // The command of the Move to entry for folder 2, which the menu lists for Gold users only.
        f.command("MoveAction2");
        f.answer("Info", "No");
        f.waitFor(() -> folder(code) == 2, 5000);
        assertEquals(Arrays.asList("Budget"), titles(1, 2));
        f.undo();
        f.answer("Info", "No");
        f.waitFor(() -> folder(code) == 0, 5000);
    }

    @Test
    public void j11UndoReversesEachChange() throws Exception {
        int code = add("Plan");
        f.click("Plan", day, false);
        f.command("CategoryTypeActionBusiness");
        f.waitFor(() -> "Business".equals(row(code)[30]), 5000);
        f.undo();
        f.waitFor(() -> "".equals(row(code)[30]), 5000);

        editStart("Plan", day, 14);
        f.waitFor(() -> hour(code, 4) == 14, 5000);
        f.undo();
        f.waitFor(() -> hour(code, 4) == 10, 5000);

        f.click("Plan", day, false);
        f.command("DuplicateAction2_0");
        f.waitFor(() -> titles(2, 0).size() == 1, 5000);
        f.undo();
        f.waitFor(() -> titles(2, 0).isEmpty(), 5000);
        // the delete that undoes the copy is not itself an undo entry
        f.settle();
        assertFalse(f.onEdt(() -> f.module.application.getUndoManager().canUndo()));

        f.command("MoveAction2");
        f.waitFor(() -> folder(code) == 2, 5000);
        f.undo();
        f.waitFor(() -> folder(code) == 0 && f.weekTitles().contains("Plan"), 5000);

        f.click("Plan", day, false);
        deleteKey();
        f.answer("Info", "Yes");
        f.waitFor(() -> row(code) == null, 5000);
        f.undo();
        f.waitFor(() -> row(code) != null && f.weekTitles().contains("Plan"), 5000);
        assertEquals(Arrays.asList("Plan"), titles(1, 0));
    }

    // ----- helpers --------------------------------------------------------------------------

    /** Stores an appointment 10:00-11:00 on the day in the signed-in user's calendar and waits for it. */
    private int add(String title) throws Exception {
        int code = f.store(title, ModuleFixture.at(day, 10, 0), ModuleFixture.at(day, 11, 0), 1, 0);
        f.notifyChange(1, code);
        f.waitFor(() -> f.weekTitles().contains(title), 10000);
        return code;
    }

    /** A daily series from the day before at 10:00 that is a group appointment in the folder. */
    private int groupSeries(String title, int folder) throws Exception {
        int code = group(title, 5, folder);
        f.waitFor(() -> hours(title).size() == 3, 10000);
        return code;
    }

    /**
     * Stores a group appointment (parent code set) of the repeat type from the day before at 10:00
     * (type 0: on the day) in the folder, after another appointment there at 14:00 so that its code
     * differs from its owner's.
     */
    private int group(String title, int repeatType, int folder) throws Exception {
        f.store("Other", ModuleFixture.at(day, 14, 0), ModuleFixture.at(day, 15, 0), 1, folder);
        int first = repeatType == 0 ? day : day - 1;
        AppointmentBaseObject obj = new AppointmentBaseObject(f.host.session);
        obj.core.userCode = 1;
        obj.core.createdUserCode = 1;
        obj.core.description = title;
        obj.core.location = "";
        obj.core.startDate = ModuleFixture.at(first, 10, 0).getTime();
        obj.core.dueDate = ModuleFixture.at(first, 11, 0).getTime();
        obj.core.parentCode = 99;
        obj.core.appointmentGroupCode = folder;
        obj.status.type = repeatType;
        obj.status.interval = 1;
        CalendarQuery.saveAppointment(f.host.pool, obj, false);
        f.notifyChange(1, obj.core.code);
        f.waitFor(() -> f.weekTitles().contains(title), 10000);
        return obj.core.code;
    }

    /** The hours of the occurrences of the title the week shows from the day before to the day after. */
    private List<String> hours(String title) {
        List<String> out = new ArrayList<>();
        for (int d = day - 1; d <= day + 1; d++) {
            for (ItemView v : f.views(title, d)) {
                out.add(Integer.toString(v.startTime.get(Calendar.HOUR_OF_DAY)));
            }
        }
        return out;
    }

    private void deleteKey() {
        SwingUtilities.invokeLater(() -> f.grid().dispatchEvent(new KeyEvent(f.grid(), KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Turns the search bar on and types a new start hour into the Start cell of the title's row on the day. */
    private void editStart(String title, int offset, int hour) throws Exception {
        CalendarSearchPanel search = f.module.filterPanel;
        if (!f.module.actionBar.findToggle.isSelected()) {
            f.onEdt(() -> f.module.actionBar.findToggle.doClick());
        }
        int doy = ModuleFixture.at(offset, 0, 0).get(Calendar.DAY_OF_YEAR);
        int[] row = {-1};
        f.waitFor(() -> {
            for (int i = 0; i < search.tableModel.getRowCount(); i++) {
                ItemView v = search.tableModel.getEntry(i);
                if (v.item.getTitle().equals(title) && v.startTime.get(Calendar.DAY_OF_YEAR) == doy) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        SwingUtilities.invokeLater(() -> {
            search.resultTable.editCellAt(row[0], 1);
            ((JSpinner) search.resultTable.getEditorComponent()).setValue(ModuleFixture.at(offset, hour, 0).getTime());
            search.resultTable.getCellEditor().stopCellEditing();
        });
        f.settle();
    }

    /** The stored row of the appointment (CalendarQuery mode 3), or null when it is deleted. */
    private Object[] row(int code) {
        ResultSetInterface rs = new CalendarQuery(3, code, 0, 0, f.host.session).execute();
        Object[] row = null;
        if (rs.moveNext()) {
            row = new Object[31];
            row[4] = rs.getDate(4);
            row[5] = rs.getDate(5);
            row[14] = rs.getLong(14);
            row[30] = rs.getStringNoNull(30);
        }
        rs.close();
        return row;
    }

    private int hour(int code, int column) {
        Calendar c = Calendar.getInstance();
        c.setTime((Date) row(code)[column]);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    private int folder(int code) {
        return (Integer) row(code)[14];
    }

    /** The titles stored in a folder of a user. */
    private List<String> titles(int user, int folder) {
        RemoteProcedureInterface rp = f.host.pool.getRemoteProcedure("GV_SelectCalendar_550", 4, null);
        rp.setParamValue(0, (short) 0);
        rp.setParamValue(1, folder);
        rp.setParamValue(2, user);
        rp.setParamValue(3, 0);
        rp.executeQuery(true);
        List<String> out = new ArrayList<>();
        while (rp.moveNext()) {
            out.add(rp.getString(2));
        }
        rp.close();
        return out;
    }
}
