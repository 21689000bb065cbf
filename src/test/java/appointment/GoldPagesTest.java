/*
 * Runs three paid-edition features end to end through ModuleFixture, plus a plain start that gets
 * the edition message instead; each test starts its own fixture and tearDown releases whatever
 * that test created. The publish test routes the Private folder's publish URL to a local
 * HttpServer that records each request body by path, saves an appointment through the editor, runs
 * AutoPublishTask directly, then reads the published text. The print test points the
 * calendar.print.file system property at a temp file and searches the PostScript output for
 * hex-encoded titles. The colours test saves a folder colour, restarts on the same home folder to
 * prove it persists, then checks the all-day renderer and the task view preferences.
 */
package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.uvc.core.StandInDetailWindow;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserColorsAndSettingsData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The Gold edition's jobs, with the edition set by the test: publish of a flagged folder (J17),
 * the Calendar Table List print page (J20), Change Colors and the extra preference page (J24);
 * on a plain start their entries tell the edition message.
 */
public class GoldPagesTest {
    /**
     * Compared by message() after the paid-only entries are used on a start without the paid flag.
     */
    private static final String EDITION = "This feature is only available in the UVC Gold Edition.";
    private ModuleFixture f;
    /**
     * Set only by the publish test and only the print paths set out, so tearDown checks each for
     * null before releasing it.
     */
    private HttpServer http;
    private File out;

    @After
    public void tearDown() throws Exception {
        // Zero delay stops the server at once instead of waiting for open exchanges.
        if (http != null) {
            http.stop(0);
        }
        if (out != null) {
            // System properties are process-wide, so clearing it keeps later tests in the same JVM
            // from writing to the deleted file.
            System.clearProperty("calendar.print.file");
            out.delete();
        }
        // Every test assigns f first, so it is non-null here unless start itself failed.
        f.stop();
    }

    @Test
    public void anAppointmentSavedInPrivateIsPublishedToTheFoldersUrl() throws Exception {
        f = gold();
        // get() throws when no published folder is described as Private, which fails the test
        // before any server is bound.
        GroupFolderData priv = java.util.Arrays.stream(f.module.getPublishedCalendarFolders())
            .filter(g -> "Private".equals(g.getDescription())).findFirst().get();
        URI url = URI.create(priv.getURL());
        Map<String, String> puts = new ConcurrentHashMap<>();
        // Binds to the host and port of the folder's own URL so the module's publish requests land
        // here; the URL needs an explicit port, since URI.getPort returns -1 otherwise and
        // InetSocketAddress rejects it.
        http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        http.createContext("/", ex -> {
            // The handler runs on the server's thread while the test thread reads the map, hence
            // the ConcurrentHashMap.
            puts.put(ex.getRequestURI().getPath(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 201 status with no response body.
            ex.sendResponseHeaders(201, -1);
            ex.close();
        });
        http.start();

        f.command("NewAction");
        // The editor is polled until its scheduleRulePanel exists, then settle lets its deferred
        // layout finish before fields are touched.
        f.waitFor(() -> editor() != null && editor().scheduleRulePanel != null, 10000);
        f.settle();
        AppointmentView v = f.onEdt(() -> editor());
        // subjectField is private, so it is reached by reflection.
        java.lang.reflect.Field subject = AppointmentView.class.getDeclaredField("subjectField");
        subject.setAccessible(true);
        // Subject, folder choice and the button lookup happen in one Swing-thread call, so nothing
        // changes the editor between them.
        AbstractButton save = f.onEdt(() -> {
            ((JTextField) subject.get(v)).setText("Dentist");
            select(v.folderCombo, "Private");
            return saveButton(SwingUtilities.getWindowAncestor(v));
        });
        // Queued rather than waited for, so the test thread stays free to poll.
        SwingUtilities.invokeLater(save::doClick);
        // The save is taken as reaching the folder once the folder object found above gets a
        // modified date.
        f.waitFor(() -> priv.appointmentLastModifiedDate != null, 10000);
        // Runs the publish task on the test thread instead of waiting for it to be scheduled.
        new AutoPublishTask(f.module).run();
        f.waitFor(() -> priv.getLastPublishDate() != null && !priv.bResetLastPublishDate, 10000);
        // published without details: the time is shown busy
        String ics = puts.get(url.getPath() + priv.getRelativePath());
        // The key is the URL's path plus the folder's relative path; String.valueOf makes the
        // failure message read null when nothing was stored there.
        assertTrue(String.valueOf(ics), ics.contains("SUMMARY:Busy") && !ics.contains("Dentist"));
    }

    @Test
    public void tableListPagePrintsTheSearchResults() throws Exception {
        f = gold();
        f.command("ShowAction2");
        f.store("Dentist", ModuleFixture.at(0, 8, 0), ModuleFixture.at(0, 9, 0), 1, 0);
        // Only the second item's code is announced; the refresh it triggers is relied on to load
        // both.
        f.notifyChange(1, f.store("Team lunch", ModuleFixture.at(0, 12, 0), ModuleFixture.at(0, 13, 0), 1, 0));
        f.command("FindToggleButtonAction");
        f.onEdt(() -> {
            JTextField field = ModuleFixture.all(f.module.filterPanel, com.uvc.gui.JSearchField.class).get(0);
            field.setText("lunch");
            // postActionEvent fires the field's action listeners as pressing Enter would.
            field.postActionEvent();
        });
        // One row means the search matched only the lunch item.
        f.waitFor(() -> f.module.filterPanel.tableModel.getRowCount() == 1, 10000);
        JDialog print = printTableList();
        // The print dialog closes once printing finishes; this can take up to 20 seconds.
        f.waitFor(() -> !print.isShowing(), 20000);
        // ISO-8859-1 maps each byte to one char, so the bytes are searched unchanged; lowercasing
        // matches the lowercase digits HexFormat.of() gives.
        String ps = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1).toLowerCase();
        assertTrue(ps.contains(hex("Team lunch")));
        assertFalse(ps.contains(hex("Dentist")));
    }

    @Test
    public void changeColorsAndTheTaskViewPageStoreTheirValues() throws Exception {
        File home = Files.createTempDirectory("calendar-home").toFile();
        // The home folder is kept so the restart below reads the same stored preferences.
        f = ModuleFixture.start(home, true);
        SwingUtilities.invokeLater(() -> ((AbstractButton) ModuleFixture.menuItem(f.host.frame.getJMenuBar(), "Change Colors...")).doClick());
        JDialog colors = ModuleFixture.dialog("Preferences", 5000);
        // Picks the table row whose first cell reads Private.
        f.onEdt(() -> select(ModuleFixture.all(colors, JTable.class).get(0), "Private"));
        ModuleFixture.press(colors, "Color...");
        JDialog chooser = ModuleFixture.dialog("Color", 5000);
        // The chooser's colour is set directly instead of clicking a swatch.
        f.onEdt(() -> ModuleFixture.all(chooser, JColorChooser.class).get(0).setColor(Color.ORANGE));
        ModuleFixture.press(chooser, "OK");
        f.waitFor(() -> !chooser.isShowing(), 5000);
        ModuleFixture.press(colors, "OK");
        f.waitFor(() -> !colors.isShowing(), 5000);
        // the colours are kept over a restart
        f.stop();
        // A second start on the same home proves the colour was written out, not just held in
        // memory.
        f = ModuleFixture.start(home, true);
        UserColorsAndSettingsData[] stored = f.host.preferences.colorSettingsByModule.get(1);
        assertEquals(1, stored.length);
        // Folder code 2 is the one the store call below uses for the Private item.
        assertEquals(2, stored[0].getFolderCode());
        assertEquals(Color.ORANGE, stored[0].getColor());
        assertTrue(f.onEdt(() -> f.module.getAllFolders(false).stream()
            .anyMatch(g -> "Private".equals(((GroupFolderData) g).getDescription()) && Color.ORANGE.equals(((GroupFolderData) g).getColor()))));
        // the all-day strip fills a Private item with the folder's colour, as the week grid does
        f.command("ShowAction2");
        f.check("Private");
        // Stored in folder 2 from 00:00 to 23:59, so it lands in the all-day strip.
        f.notifyChange(1, f.store("Offsite", ModuleFixture.at(0, 0, 0), ModuleFixture.at(0, 23, 59), 1, 2));
        DayPlannerPanel week = (DayPlannerPanel) f.module.weekCard;
        // Waits until at least one placed row of the all-day strip is non-empty.
        f.waitFor(() -> week.getEventData().rowPlaced != null && java.util.Arrays.stream(week.getEventData().rowPlaced)
            .anyMatch(l -> l != null && !l.isEmpty()), 5000);
        // Renders the first placed item as cell (0, 0), unselected and unfocused, and compares its
        // background.
        assertEquals(Color.ORANGE, f.onEdt(() -> week.allDayTable.cellRenderer.getTableCellRendererComponent(week.allDayTable,
            java.util.Arrays.stream(week.getEventData().rowPlaced).filter(l -> l != null && !l.isEmpty()).findFirst().get().get(0),
            false, false, 0, 0).getBackground()));

        SwingUtilities.invokeLater(() -> ((AbstractButton) ModuleFixture.menuItem(f.host.frame.getJMenuBar(), "Preferences...")).doClick());
        JDialog prefs = ModuleFixture.dialog("Preferences", 5000);
        f.onEdt(() -> {
            JTabbedPane tabs = ModuleFixture.all(prefs, JTabbedPane.class).get(0);
            // Opens the tab by its title, not by position.
            tabs.setSelectedIndex(tabs.indexOfTab("Task View Options"));
        });
        f.settle();
        // Each press toggles a control, so running this twice would undo the choice.
        ModuleFixture.press(prefs, "Show Tasks Only on Due Date");
        ModuleFixture.press(prefs, "Show Completed Tasks");
        f.settle();
        ModuleFixture.press(prefs, "OK");
        f.waitFor(() -> !prefs.isShowing(), 5000);
        assertEquals(1, f.host.preferences.taskViewMode);
        // Only the low three bits of the flags are compared; any higher bits may hold other
        // settings.
        assertEquals(4, f.host.preferences.taskDisplayFlags & 7);
        // the folder tree's copy of Task View Options shows the stored choice when it opens
        JMenu taskMenu = (JMenu) ModuleFixture.menuItem(f.treePopup("Calendar"), "Task View Options");
        f.onEdt(() -> taskMenu.setSelected(true));
        // Menu components 1 and 7 are the entries expected selected after the choices stored
        // above.
        assertTrue(f.onEdt(() -> ((AbstractButton) taskMenu.getMenuComponent(1)).isSelected()
            && ((AbstractButton) taskMenu.getMenuComponent(7)).isSelected()));
    }

    @Test
    public void aPlainStartShowsTheEditionMessageForColorsAndTheTableList() throws Exception {
        // No paid flag on this start, so the paid-only entries answer with the edition message.
        f = ModuleFixture.start();
        SwingUtilities.invokeLater(() -> ((AbstractButton) ModuleFixture.menuItem(f.host.frame.getJMenuBar(), "Change Colors...")).doClick());
        assertEquals(EDITION, message());
        JDialog print = printTableList();
        // The edition message appears while the print dialog stays open, checked after settle
        // below.
        assertEquals(EDITION, message());
        f.settle();
        assertTrue(print.isShowing());
        // Cancel closes the print dialog; out is still set, so tearDown deletes the file.
        ModuleFixture.press(print, "Cancel");
    }

    // ----- helpers ------------------------------------------------------------------------

    private static ModuleFixture gold() throws Exception {
        // Each paid start gets its own new home folder.
        return ModuleFixture.start(Files.createTempDirectory("calendar-home").toFile(), true);
    }

    /** Presses Print, picks the Calendar Table List page and presses OK; the page prints to out. */
    private JDialog printTableList() throws Exception {
        // Created before Print is pressed so the page has a file to write; tearDown deletes it.
        out = File.createTempFile("calendar-print", ".ps");
        System.setProperty("calendar.print.file", out.getPath());
        ModuleFixture.press(f.host.frame, "Print");
        JDialog dialog = ModuleFixture.dialog("Print", 10000);
        f.onEdt(() -> {
            // Assumes the dialog's content pane holds the tab pane as its first component.
            JTabbedPane tabs = (JTabbedPane) dialog.getContentPane().getComponent(0);
            tabs.setSelectedIndex(tabs.indexOfTab("Calendar Table List"));
        });
        f.settle();
        ModuleFixture.press(dialog, "OK");
        return dialog;
    }

    /** The text of the Info message once it shows; closes it. */
    private static String message() throws Exception {
        JDialog info = ModuleFixture.dialog("Info", 5000);
        // String.valueOf handles a message that is not a String.
        String text = String.valueOf(((JOptionPane) info.getContentPane().getComponent(0)).getMessage());
        ModuleFixture.press(info, "OK");
        return text;
    }

    private static String hex(String text) {
        return "<" + HexFormat.of().formatHex(text.getBytes(StandardCharsets.ISO_8859_1)) + ">";
    }

    /**
     * Returns the editor panel of the first showing StandInDetailWindow, or null when none shows,
     * which the waits rely on.
     */
    private static AppointmentView editor() {
        for (Window w : Window.getWindows()) {
            if (w instanceof StandInDetailWindow && w.isShowing()) {
                return (AppointmentView) ((StandInDetailWindow) w).getDetailPanel();
            }
        }
        return null;
    }

    /** Selects the combo item or table row that shows the text. */
    private static void select(Component c, String text) {
        // Every match is selected in turn, so with duplicates the last matching combo item or
        // table row wins.
        if (c instanceof JComboBox) {
            JComboBox combo = (JComboBox) c;
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (text.equals(String.valueOf(combo.getItemAt(i)))) {
                    combo.setSelectedIndex(i);
                }
            }
        } else {
            JTable table = (JTable) c;
            for (int r = 0; r < table.getRowCount(); r++) {
                // equals against column 0, so a cell that is not a String never matches.
                if (text.equals(table.getValueAt(r, 0))) {
                    table.setRowSelectionInterval(r, r);
                }
            }
        }
    }

    /** The editor's Save and Close button. */
    private static AbstractButton saveButton(Container editor) {
        for (AbstractButton b : ModuleFixture.all(editor, AbstractButton.class)) {
            // Matched by action command rather than label, so the lookup does not depend on the
            // button's text.
            if ("SaveCloseAction".equals(b.getActionCommand())) {
                return b;
            }
        }
        throw new AssertionError("no Save and Close");
    }
}
