/*
 * Exercises group meetings through the real editor: a meeting is created by the module command,
 * attendees are added through the Recipients dialog, and the editor is saved or closed by sending
 * action commands straight to it. setUp tees System.out into sent so assertions can read what the
 * module printed when it sent invitations and mail, and tearDown restores the original stream
 * after stopping the fixture. Confirmation dialogs are answered by title through answer(), and
 * items are chosen in the week grid with a simulated mouse press. The availability test dispatches
 * press, drag, release and right press events on the timeline and reads the editor's start and end
 * pickers.
 */
package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uvc.core.StandInDetailWindow;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.LimitedTextField;
import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J21 invitations and group meetings, J22 attendee availability, run from the program's start with
 * the directory users Anna (signed in), Ben (full access) and Carla (available times only).
 */
public class InvitationTest {
    private ModuleFixture f;
    /**
     * Kept so tearDown can put the original stream back.
     */
    private PrintStream stdout;
    /** What the messenger and mail stand-ins printed. */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        // Each byte goes both to sent and to the real console; autoflush is on so output shows as
        // it is printed.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                sent.write(b);
                stdout.write(b);
            }
        }, true));
        f = ModuleFixture.start();
        f.command("ShowAction");
    }

    @After
    public void tearDown() throws Exception {
        f.stop();
        // Restored only after stop, so output printed while the module exits is still captured.
        System.setOut(stdout);
    }

    @Test
    public void groupMeetingInvitesAttendeesAndTheStatusDialogListsThem() throws Exception {
        AppointmentView editor = newGroupMeeting("Team sync");
        f.onEdt(() -> editor.tabbedPane.setSelectedComponent(editor.attendeesPanel));
        // Adds the directory users at rows 0 and 1 plus one typed address.
        invite(editor.attendeesPanel, "ext@example.com", 0, 1);
        JTable table = ModuleFixture.first(editor.attendeesPanel, JTable.class);
        // Removes the third attendee row, leaving the two attendees the status dialog lists later.
        f.onEdt(() -> table.setRowSelectionInterval(2, 2));
        ModuleFixture.press(editor.attendeesPanel, "Delete");
        f.settle();
        // Sent to the editor directly and queued, because an Info dialog follows that the test
        // thread must answer.
        SwingUtilities.invokeLater(() -> editor.actionPerformed(new ActionEvent(editor, 0, "SaveCloseAction")));
        ModuleFixture.press(ModuleFixture.dialog("Info", 10000), "OK");
        f.waitFor(() -> editor() == null, 5000);

        assertTrue(f.host.server.hasAppointments(2));
        assertTrue(sent.toString().contains("SAVEMESSAGE APPROVED to 2 (id 101)"));
        // (?s) lets .* cross line breaks; the parts must appear in this order: the mail marker,
        // the subject, then the attachment name.
        assertTrue(sent.toString().matches("(?s).*\\[mail\\].*Team sync.*Planora\\.ics.*"));

        select("Team sync");
        // Opens the status dialog for the item just selected in the grid.
        f.command("ViewUserApprovalAction");
        JDialog status = ModuleFixture.dialog("Request Detail", 5000);
        JTable rows = ModuleFixture.first(status, JTable.class);
        // The rows load after the dialog opens, so their count is polled.
        f.waitFor(() -> rows.getRowCount() == 2, 5000);
        assertEquals("[Ben Costa Invitation Accepted, ext@example.com Invitation Pending]", f.onEdt(() -> texts(rows)));
        ModuleFixture.press(status, "Cancel");
    }

    @Test
    public void savingThenDeletingAGroupMeetingUpdatesThenCancelsTheCopies() throws Exception {
        AppointmentView editor = newGroupMeeting("Review");
        f.onEdt(() -> ModuleFixture.first(editor.notesEditor, JEditorPane.class).setText("Agenda"));
        f.onEdt(() -> editor.tabbedPane.setSelectedComponent(editor.attendeesPanel));
        // An empty typed text leaves only a trailing semicolon in the To field.
        invite(editor.attendeesPanel, "", 0);
        SwingUtilities.invokeLater(() -> editor.actionPerformed(new ActionEvent(editor, 0, "SaveCloseAction")));
        ModuleFixture.press(ModuleFixture.dialog("Info", 10000), "OK");
        f.waitFor(() -> editor() == null, 5000);

        select("Review");
        f.command("OpenAction");
        // Opening a group meeting asks which part to open; the whole appointment is chosen first.
        answer("Group", "The whole appointment", "OK");
        // The editor counts as ready only once its subject field exists.
        f.waitFor(() -> editor() != null && ModuleFixture.first(editor(), LimitedTextField.class) != null, 10000);
        AppointmentView opened = editor();
        // printing the opened meeting leaves its notes as they are stored
        String notes = opened.appointmentData.notes;
        // The notes are read before printing and compared after, so a print that rewrites them
        // fails here.
        SwingUtilities.invokeLater(() -> opened.actionPerformed(new ActionEvent(opened, 0, "PrintAction")));
        answer("Print", null, "OK");
        assertEquals(notes, opened.appointmentData.notes);
        // The notes are kept as HTML that still holds the typed agenda text.
        assertTrue(notes, notes.contains("<html>") && notes.contains("Agenda"));
        f.onEdt(() -> ModuleFixture.first(opened, LimitedTextField.class).setText("Review updated"));
        SwingUtilities.invokeLater(() -> opened.actionPerformed(new ActionEvent(opened, 0, "SaveCloseAction")));
        // The save asks two Info questions in a row; both are answered Yes.
        answer("Info", null, "Yes");
        answer("Info", null, "Yes");
        // Reads the second user's items through the module, so it sees the updated copy rather
        // than the grid.
        f.waitFor(() -> titlesOf(2).contains("Review updated"), 10000);

        select("Review updated");
        f.command("DeleteAction");
        answer("Group", "The whole appointment", "OK");
        // Deleting asks the same two questions as the update.
        answer("Info", null, "Yes");
        answer("Info", null, "Yes");
        // The cancel is complete once the second user has no appointments left on the server.
        f.waitFor(() -> !f.host.server.hasAppointments(2), 10000);
        assertTrue(sent.toString().contains("SAVEMESSAGE APPROVED to 2 (id 104)"));
    }

    @Test
    public void availableTimeShowsAttendeesBusyBarsAndADragSetsTheTimes() throws Exception {
        // A busy item for the second user from 14:00 to 15:00 today, for the availability row to
        // show.
        f.store("Ben busy", ModuleFixture.at(0, 14, 0), ModuleFixture.at(0, 15, 0), 2, 0);
        // the month card, with no cell selected, opens the editor as well
        f.command("ShowAction3");
        AppointmentView editor = newGroupMeeting("Planning");
        f.onEdt(() -> editor.tabbedPane.setSelectedComponent(editor.schedulePanel));
        f.settle();
        invite(editor.schedulePanel, "", 0);
        CalendarView view = editor.schedulePanel.availablePanel;
        // Waits until loading is done, there are two rows and the second row's a is set.
        f.waitFor(() -> !view.loaded && view.rows().size() == 2 && ((UserRow) view.rows().get(1)).a != null, 10000);
        assertEquals("Ben Costa: Ben busy", f.onEdt(() -> ((UserRow) view.rows().get(1)).userInfo.getFullName() + ": "
                + ((ScheduleBar) ((UserRow) view.rows().get(1)).a[0]).item.getTitle()));

        SelectionPanel timeline = ModuleFixture.first(view, SelectionPanel.class);
        f.onEdt(() -> {
            // Both x positions come from the chain view.a().a then b on the times, plus one pixel,
            // so the press falls just past each point.
            int x1 = view.a().b(view.a().a(ModuleFixture.at(0, 12, 0))) + 1;
            int x2 = view.a().b(view.a().a(ModuleFixture.at(0, 13, 0))) + 1;
            mouse(timeline, MouseEvent.MOUSE_PRESSED, x1, 5, MouseEvent.BUTTON1);
            mouse(timeline, MouseEvent.MOUSE_DRAGGED, x2, 5, MouseEvent.BUTTON1);
            mouse(timeline, MouseEvent.MOUSE_RELEASED, x2, 5, MouseEvent.BUTTON1);
            mouse(timeline, MouseEvent.MOUSE_PRESSED, x1, 5, MouseEvent.BUTTON3);
            // The right press is the popup trigger, so the popup heads the selected menu path; its
            // first entry is clicked.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            ((AbstractButton) popup.getComponent(0)).doClick();
        });
        // The drag from 12:00 to 13:00 must become the editor's start and end times.
        assertEquals(ModuleFixture.at(0, 12, 0).getTime(), f.onEdt(() -> editor.startTimePicker.getValue().getTime()));
        assertEquals(ModuleFixture.at(0, 13, 0).getTime(), f.onEdt(() -> editor.endTimePicker.getValue().getTime()));

        Calendar later = ModuleFixture.at(40, 0, 0);
        // Jumping 40 days ahead must move view.a().g() to that exact time.
        f.onEdt(() -> ModuleFixture.first(editor.schedulePanel.jumpField, JSpinner.class).setValue(later.getTime()));
        f.settle();
        assertEquals(later.getTime(), f.onEdt(() -> view.a().g().getTime()));

        // auto-approve, cleared in this editor, is still cleared in the next one
        String approve = LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "AutoApproveRecipientsWithFullAccess");
        f.onEdt(() -> editor.tabbedPane.setSelectedComponent(editor.attendeesPanel));
        f.settle();
        // One press clears the auto-approve check box.
        ModuleFixture.press(editor.attendeesPanel, approve);
        f.settle();
        SwingUtilities.invokeLater(() -> editor.actionPerformed(new ActionEvent(editor, 0, "CloseAction")));
        // Closing asks whether to save; No discards the meeting.
        answer("Info", null, "No");
        f.waitFor(() -> editor() == null, 5000);
        AppointmentView next = newGroupMeeting("Planning");
        f.onEdt(() -> next.tabbedPane.setSelectedComponent(next.attendeesPanel));
        f.settle();
        // The first check box of a fresh editor's attendees panel must still be cleared.
        assertFalse(f.onEdt(() -> ModuleFixture.first(next.attendeesPanel, JCheckBox.class).isSelected()));
    }

    /** Opens the editor of a new group meeting from the Day Planner command and types its subject. */
    private AppointmentView newGroupMeeting(String subject) throws Exception {
        f.command("NewGroupMeetingAction");
        f.waitFor(() -> editor() != null, 5000);
        AppointmentView editor = editor();
        // The first LimitedTextField is taken as the subject field.
        f.onEdt(() -> ModuleFixture.first(editor, LimitedTextField.class).setText(subject));
        return editor;
    }

    /** Presses "Invite New..." and picks the directory users at the rows given plus the typed addresses. */
    private void invite(Container panel, String typed, int... userRows) throws Exception {
        // Settled first so the panel's buttons exist before the press.
        f.settle();
        ModuleFixture.press(panel, "Invite New...");
        JDialog dialog = ModuleFixture.dialog("Recipients", 5000);
        // The varargs array goes straight to the list; an empty one selects no users.
        f.onEdt(() -> ModuleFixture.first(dialog, JList.class).setSelectedIndices(userRows));
        ModuleFixture.press(dialog, "Add");
        f.settle();
        f.onEdt(() -> {
            JTextField to = ModuleFixture.first(dialog, JTextField.class);
            // The typed addresses are appended after a semicolon to whatever Add already put in
            // the field.
            to.setText(to.getText() + ";" + typed);
        });
        ModuleFixture.press(dialog, "OK");
        f.settle();
    }

    /** Answers the dialog with the title, choosing the option first when one is given. */
    private void answer(String title, String option, String button) throws Exception {
        JDialog dialog = ModuleFixture.dialog(title, 10000);
        // A null option presses only the button.
        if (option != null) {
            ModuleFixture.press(dialog, option);
        }
        ModuleFixture.press(dialog, button);
        // Waits for the dialog to close, then settles, so the next dialog lookup cannot find this
        // one again.
        f.waitFor(() -> !dialog.isShowing(), 5000);
        f.settle();
    }

    /** Selects the appointment in the day view with a mouse press, as a person does. */
    private void select(String title) throws Exception {
        // The item must be laid out in the week grid before f.click can hit it.
        f.waitFor(() -> f.weekTitles().contains(title), 10000);
        f.click(title, 0, false);
    }

    /** The titles of today's appointments in the user's calendars, read through the module. */
    private List<String> titlesOf(int userCode) {
        List<String> titles = new ArrayList<>();
        // Folders are read through the module with the same flags for every caller here.
        GroupFolderData[] folders = (GroupFolderData[]) f.module.getFoldersForUser(userCode, false, true)
                .toArray(new GroupFolderData[0]);
        // Loads from midnight today for that one user across those folders.
        for (Object o : f.module.loadAppointments(ModuleFixture.at(0, 0, 0),
                new UserInfoData[] {f.module.getUser(userCode)}, folders, true)) {
            titles.add(((Appointment) o).getTitle());
        }
        return titles;
    }

    /** A mouse event of the button at (x, y); a right press is the popup trigger. */
    private static void mouse(Component c, int id, int x, int y, int button) {
        // The left button gets the left mask and any other button the right mask.
        int down = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        // A release carries no button mask and a drag has click count 0; every right-button event
        // is marked a popup trigger, though only presses use it here.
        c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : down, x, y,
                id == MouseEvent.MOUSE_DRAGGED ? 0 : 1, button == MouseEvent.BUTTON3, button));
    }

    private static AppointmentView editor() {
        for (Window w : Window.getWindows()) {
            // Returns the editor panel of the first showing StandInDetailWindow, or null when none
            // shows, which the waits rely on.
            if (w instanceof StandInDetailWindow && w.isShowing()) {
                return (AppointmentView) ((StandInDetailWindow) w).getDetailPanel();
            }
        }
        return null;
    }

    /** User, request type and status of each row of a request table. */
    private static String texts(JTable table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            // Columns 0, 2 and 3 are joined with single spaces.
            rows.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 2) + " " + table.getValueAt(r, 3));
        }
        return rows.toString();
    }
}
