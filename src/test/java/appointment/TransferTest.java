/*
 * Drives importing, exporting, forwarding, subscribing and publishing through the module's own
 * dialogs and transfer classes, backed by the fixture's host server. Each test starts a fresh
 * fixture and a temporary directory, then shows the week. Imports enter by a synthetic file drop
 * on a calendar grid, which opens the import dialog; its message boxes are found by title and
 * dismissed with OK. Exports call exportCsvXml directly and read the written files. Subscribe and
 * publish tests start a loopback HTTP server with a per-test handler, and tearDown stops it before
 * the fixture.
 */
package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.uvc.data.GroupFolderData;
import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Import (J18), export and forward (J19), subscribe (J16) and publish (J17), from the program's start. */
public class TransferTest {
    /**
     * Resource bundle paths handed to LocaleUtils.getString, so button and message texts are
     * looked up in the running locale.
     */
    private static final String MAIN = "Resources/MainPackage/LocaleInfo";
    private static final String DAY = "Resources/DayPlanner/LocaleInfo";
    private ModuleFixture f;
    /**
     * Null until serve runs; tearDown stops it only when set.
     */
    private HttpServer http;
    private File dir;

    @Before
    public void setUp() throws Exception {
        f = ModuleFixture.start();
        dir = Files.createTempDirectory("transfer").toFile();
        // The week must be shown because several tests read weekTitles and the week card's grid.
        f.command("ShowAction2");
    }

    @After
    public void tearDown() throws Exception {
        if (http != null) {
            http.stop(0);
        }
        f.stop();
    }

    @Test
    public void importOfDroppedFileSkipsDuplicateAndStoresInChosenFolder() throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // An event from 14:00 to 15:00 today, in basic iCalendar date-time form.
        String event = "BEGIN:VEVENT\r\nSUMMARY:Dentist\r\nDTSTART:" + day + "T140000\r\nDTEND:" + day + "T150000\r\nEND:VEVENT\r\n";
        // The same event appears twice, so the import meets a duplicate within one file.
        File ics = file("dentist.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\n" + event + event + "END:VCALENDAR\r\n");
        CalendarImportDialog d = drop(((DayPlannerPanel) f.module.weekCard).mainTable, ics);
        f.onEdt(() -> select(d, "Team meetings"));
        ModuleFixture.press(d, LocaleUtils.getString(MAIN, "Start_Import"));
        String summary = message("Info", "Imported", 10000);
        // Both the first line and a later line of the summary must begin with a count of 1: one
        // event imported and one skipped as a duplicate.
        assertTrue(summary, summary.startsWith("1 ") && summary.contains("\n1 "));
        // Asks the server directly, so the check proves the event landed in the folder chosen in
        // the dialog, and only once.
        assertEquals(Arrays.asList("Dentist"), titles(1, 1));

        // Importing the same file by the direct call must open a detail window showing the event.
        f.onEdt(() -> f.module.importIcsFile(ics));
        f.waitFor(() -> texts(Arrays.stream(Window.getWindows()).filter(w -> w instanceof com.uvc.core.StandInDetailWindow)
            .collect(java.util.stream.Collectors.toList())).contains("Dentist"), 10000);
    }

    @Test
    public void csvImportReadsTheChosenDateFormatAndRefusesABadHeader() throws Exception {
        String today = new SimpleDateFormat("d.M.yyyy").format(new Date());
        // The date has no leading zeros and matches the d.M.yyyy format picked in the dialog. The
        // header names the columns the import maps.
        File csv = file("review.csv", "Subject,Start Date,Start Time,End Date,End Time\r\nReview," + today + ",14:30," + today + ",15:00\r\n");
        CalendarImportDialog d = drop(((DayPlannerPanel) f.module.weekCard).mainTable, csv);
        f.onEdt(() -> select(d, "d.M.yyyy"));
        ModuleFixture.press(d, LocaleUtils.getString(MAIN, "Start_Import"));
        // A confirmation box titled Info must be answered Yes before the import runs.
        ModuleFixture.press(ModuleFixture.dialog("Info", 5000), "Yes");
        message("Info", "Imported", 10000);
        f.waitFor(() -> f.weekTitles().contains("Review"), 10000);
        // The first dialog is closed, so the next drop's dialog is the only one with the import
        // title.
        ModuleFixture.press(d, LocaleUtils.getString(MAIN, "Close"));
        f.waitFor(() -> !d.isShowing(), 5000);

        // The file starts with an empty line where the header belongs, so the import must stop
        // with the invalid-header message in its log.
        CalendarImportDialog bad = drop(((DayPlannerPanel2) f.module.monthCard).table, file("bad.csv", "\r\nLate,1.1.2030,9:00\r\n"));
        ModuleFixture.press(bad, LocaleUtils.getString(MAIN, "Start_Import"));
        ModuleFixture.press(ModuleFixture.dialog("Info", 5000), "Yes");
        String failed = LocaleUtils.getString(MAIN, "Invalid_Header._Import_failed.");
        f.waitFor(() -> bad.logArea.getText().contains(LocaleUtils.getString(MAIN, "Import_stopped_at")), 10000);
        assertTrue(bad.logArea.getText(), f.onEdt(() -> bad.logArea.getText().contains(failed)));
    }

    @Test
    public void forwardWritesTheIcsFileAndMailsItAsAttachment() throws Exception {
        int code = f.store("Budget talk", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        f.notifyChange(1, code);
        f.waitFor(() -> f.weekTitles().contains("Budget talk"), 10000);
        click("Budget talk");
        // Any earlier file is deleted, so reading it afterwards proves this forward wrote it.
        File ics = new File(f.module.userPrefs.exportDirectory, "Budget talk.ics");
        ics.delete();
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // Standard output is swapped to capture the sent mail and restored in finally even if the
        // command throws. The assertion expects the subject and the attachment list in that
        // capture.
        System.setOut(new PrintStream(mail, true));
        try {
            f.command("ForwardICSAction");
        } finally {
            System.setOut(out);
        }
        assertTrue(Files.readString(ics.toPath()).contains("SUMMARY:Budget talk"));
        assertTrue(mail.toString(), mail.toString().contains("Budget talk, attachments: [UVC.ics]"));
    }

    @Test
    public void csvExportWritesEachOccurrenceOfTheChosenFoldersInTheRange() throws Exception {
        // A repeating series for user 1 starting five days ago. The other two items sit in another
        // folder or outside the range, so only Standup occurrences should be exported.
        storeSeries(1, 1, "Standup", ModuleFixture.at(-5, 9, 0), ModuleFixture.at(-5, 9, 15), 5, null);
        f.store("Other folder", ModuleFixture.at(1, 10, 0), ModuleFixture.at(1, 11, 0), 1, 2);
        f.store("Later", ModuleFixture.at(9, 10, 0), ModuleFixture.at(9, 11, 0), 1, 1);
        // User 1's folders with codes 0 and 1. Folder 2, which holds "Other folder", is left out.
        GroupFolderData[] chosen = Arrays.stream(f.host.server.getFolders())
            .filter(g -> g.getUserCode() == 1 && g.getFolderCode() < 2).toArray(GroupFolderData[]::new);
        File out = new File(dir, "out.csv");
        assertTrue(new AppointmentTransfer().exportCsvXml(f.host.pool, 0, 0, 1, chosen, 1, true, out,
            ModuleFixture.at(0, 0, 0).getTime(), ModuleFixture.at(2, 0, 0).getTime(), new Object[] {"Subject", "Start Date"},
            true, false, "UTF-8", f.host.session));
        List<String> lines = Files.readAllLines(out.toPath());
        // One header line plus three Standup occurrences between today and two days ahead.
        assertEquals(lines.toString(), 4, lines.size());
        assertTrue(lines.toString(), lines.subList(1, 4).stream().allMatch(l -> l.startsWith("\"Standup\"")));
    }

    /** A custom field whose name holds a space is written under a name that XML allows. */
    @Test
    public void xmlExportWritesTheCustomFields() throws Exception {
        // XML element names cannot hold a space, so the field "Room no" must come out as the
        // element Room_no.
        f.host.preferences.customFieldTemplates.put("2:0", "<fields><field name=\"Room no\"/></fields>");
        storeSeries(1, 0, "Budget talk", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 0,
            "<values><value name=\"Room no\">12</value></values>");
        File out = new File(dir, "out.xml");
        assertTrue(new AppointmentTransfer().exportCsvXml(f.host.pool, 0, 0, 1, folder(1, 0), 2, false, out,
            ModuleFixture.at(0, 0, 0).getTime(), ModuleFixture.at(1, 0, 0).getTime(), new Object[0], true, true, "UTF-8", f.host.session));
        // The first Room_no element in the parsed file must hold the stored value.
        assertEquals("12", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out).getElementsByTagName("Room_no").item(0).getTextContent());
    }

    /** Another user's items, exported as UTF-8 CSV (with its byte-order mark), import as the same items: all-day ends, yearly intervals, dotted day halves. */
    @Test
    public void csvExportImportsBackUnchanged() throws Exception {
        // Start and end are both at midnight today, giving the all-day item of the round trip.
        // Review adds a timed one with half-hour minutes.
        storeSeries(2, 0, "Anniversary", ModuleFixture.at(0, 0, 0), ModuleFixture.at(0, 0, 0), 4, null);
        f.store("Review", ModuleFixture.at(0, 14, 30), ModuleFixture.at(0, 15, 0), 2, 0);
        // exportCsv and the import both change the default locale, so the original is put back in
        // finally.
        Locale locale = Locale.getDefault();
        try {
            // written where times read "2:30:00 p.m." and dates "2026-12-18", read back where they read "PM"
            File out = exportCsv(2, 0, "exported.csv");
            // The file is read back in another locale, so the import cannot rely on the exporting
            // locale's time text.
            Locale.setDefault(Locale.US);
            CalendarImportDialog d = drop(((DayPlannerPanel) f.module.weekCard).mainTable, out);
            f.onEdt(() -> {
                // Both picks run in one Swing call. select sets any combo box that lists the text,
                // so the folder and the date format land in different boxes.
                select(d, "Private");
                select(d, "yyyy-M-d");
            });
            ModuleFixture.press(d, LocaleUtils.getString(MAIN, "Start_Import"));
            ModuleFixture.press(ModuleFixture.dialog("Info", 5000), "Yes");
            message("Info", "Imported", 10000);
            List<String> rows = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
            // Header plus the two exported items.
            assertEquals(3, rows.size());
            // Exporting user 1's folder 2 must reproduce the same data rows. The header line is
            // skipped, and the test expects that folder to receive the import.
            assertEquals(rows.subList(1, 3), Files.readAllLines(exportCsv(1, 2, "again.csv").toPath(), StandardCharsets.UTF_8).subList(1, 3));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void subscribedCalendarShowsItsEventsReadOnly() throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        serve(ex -> {
            // Every request without exactly this Authorization value gets a 401 with a Basic
            // challenge. The events arrive only if the subscription answers the challenge with the
            // given user and password.
            if (!"Basic YW5uYTpzZWNyZXQ=".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cal\"");
                reply(ex, 401, "");
                return;
            }
            reply(ex, 200, "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:fair-1\r\nSUMMARY:Town fair\r\nDTSTART:"
                + day + "T140000\r\nDTEND:" + day + "T150000\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        });
        // The webcal scheme points at the loopback server, so the module has to fetch it over HTTP
        // for the event to appear.
        subscribe("webcal://127.0.0.1:" + http.getAddress().getPort() + "/town.ics", "anna", "secret");
        f.waitFor(() -> f.weekTitles().contains("Town fair"), 10000);
        // Items from a subscription must be marked read-only.
        assertTrue(f.onEdt(() -> item("Town fair").item.isReadOnly()));
    }

    @Test
    public void subscriptionThatCannotBeFetchedWarns() throws Exception {
        // Every request fails with 404, so the fetch must fail.
        serve(ex -> reply(ex, 404, ""));
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/missing.ics";
        subscribe(url, "", "");
        // The warning is found by its localized title and by containing the URL, then dismissed.
        String warning = message(LocaleUtils.getString(MAIN, "Warning"), url, 10000);
        assertTrue(warning, warning.contains(LocaleUtils.getString(DAY, "Subscrition_file_could_not_be_opened.")));
    }

    @Test
    public void changedCalendarIsPublishedOnceToItsUrl() throws Exception {
        // The handler runs on the server's threads, so the bodies by path and the request count
        // use concurrent types.
        Map<String, String> puts = new ConcurrentHashMap<>();
        AtomicInteger count = new AtomicInteger();
        serve(ex -> {
            puts.put(ex.getRequestURI().getPath(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            count.incrementAndGet();
            reply(ex, 201, "");
        });
        GroupFolderData folder = publish("/cal.ics");
        storeSeries(1, 0, "Standup", ModuleFixture.at(0, 9, 0), ModuleFixture.at(0, 9, 15), 1, null);
        changeAppointment("Board meeting");
        // The task is run directly on the test thread instead of waiting for a schedule.
        new AutoPublishTask(f.module).run();
        // Publishing is done once the folder has a publish date and the reset flag is cleared.
        f.waitFor(() -> folder.getLastPublishDate() != null && !folder.bResetLastPublishDate, 10000);
        // The published file must hold the appointment that was changed.
        assertTrue(puts.toString(), puts.get("/cal.ics").contains("SUMMARY:Board meeting"));
        // the weekly rule is written in the short form of the version the file declares
        assertTrue(puts.toString(), puts.get("/cal.ics").contains("VERSION:1.0") && puts.get("/cal.ics").contains("RRULE:W1"));
        // A second run with nothing changed must send no request, so the count stays at 1.
        new AutoPublishTask(f.module).run();
        f.settle();
        assertEquals(1, count.get());
    }

    @Test
    public void failedPublishShowsTheStatusBarNotice() throws Exception {
        serve(ex -> {
            // The request body is read fully before the 500 reply, so the client's upload is not
            // cut short.
            ex.getRequestBody().readAllBytes();
            reply(ex, 500, "");
        });
        publish("cal.ics");
        changeAppointment("Board meeting");
        new AutoPublishTask(f.module).run();
        JLabel status = (JLabel) f.host.session.getStatusBar();
        String notice = LocaleUtils.getString(DAY, "PublishCalendarFailed");
        // The failure must show as a status bar text starting with the localized notice, and the
        // bar must be showing.
        f.waitFor(() -> status.getText().startsWith(notice) && status.isShowing(), 10000);
    }

    // ----- helpers ------------------------------------------------------------------------

    /** Stores a series of the recurrence type with interval 1, and the custom field values, in the user's folder. */
    private void storeSeries(int user, int folder, String title, java.util.Calendar start, java.util.Calendar end, int type,
            String customValues) {
        // The interval is always 1, and the creator is the same user as the owner.
        AppointmentBaseObject series = new AppointmentBaseObject(f.host.session);
        series.core.userCode = user;
        series.core.createdUserCode = user;
        series.core.description = title;
        series.core.location = "";
        series.core.startDate = start.getTime();
        series.core.dueDate = end.getTime();
        series.core.appointmentGroupCode = folder;
        series.status.type = type;
        series.status.interval = 1;
        series.core.customFieldValues = customValues;
        appointment.db.CalendarQuery.saveAppointment(f.host.pool, series, false);
    }

    /** Exports the user's folder, today and tomorrow, as UTF-8 CSV in a locale that writes "a.m." and four-digit years. */
    private File exportCsv(int user, int folder, String name) throws Exception {
        // Sets the default locale and leaves it set; the caller restores it. The range runs from
        // today's midnight to tomorrow's.
        Locale.setDefault(Locale.CANADA);
        File out = new File(dir, name);
        assertTrue(new AppointmentTransfer().exportCsvXml(f.host.pool, 0, 0, user, folder(user, folder), 1, false, out,
            ModuleFixture.at(0, 0, 0).getTime(), ModuleFixture.at(1, 0, 0).getTime(), new Object[] {"Subject", "All day event",
            "Start Date", "Start Time", "End Date", "End Time", "IsRecurring", "RecurrenceType", "Interval"},
            true, false, "UTF-8", f.host.session));
        return out;
    }

    /** The user's folder with the code, as the export takes the chosen folders. */
    private GroupFolderData[] folder(int user, int folder) {
        // Returns an empty array when the user has no folder with that code.
        return Arrays.stream(f.host.server.getFolders())
            .filter(g -> g.getUserCode() == user && g.getFolderCode() == folder).toArray(GroupFolderData[]::new);
    }

    private File file(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    /** Drops the files on the table as a file manager does and returns the import dialog it opens. */
    private CalendarImportDialog drop(java.awt.dnd.DropTargetListener table, File... files) throws Exception {
        // Offers only the file-list flavor, with the given files as its data, as a file manager's
        // drag does.
        Transferable list = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(files);
            }
        };
        Component target = (Component) table;
        // The drop listener is called directly with an event whose transferable is overridden, so
        // no real drag is needed. The copy action is both offered and chosen.
        f.onEdt(() -> table.drop(new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(), new Point(5, 5),
            DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override
            public Transferable getTransferable() {
                return list;
            }
        }));
        // The drop is expected to open the import dialog, found by its localized title within five
        // seconds.
        return (CalendarImportDialog) ModuleFixture.dialog(LocaleUtils.getString(MAIN, "Import"), 5000);
    }

    /** Selects the item in the dialog's combo box that lists it. */
    private static void select(Container c, String item) {
        // Walks the whole component tree and selects the item in every combo box that lists it,
        // comparing each item's text form.
        for (Component x : c.getComponents()) {
            if (x instanceof JComboBox) {
                for (int i = 0; i < ((JComboBox) x).getItemCount(); i++) {
                    if (item.equals(String.valueOf(((JComboBox) x).getItemAt(i)))) {
                        ((JComboBox) x).setSelectedIndex(i);
                    }
                }
            } else if (x instanceof Container) {
                select((Container) x, item);
            }
        }
    }

    /** The text of every text field and label in the showing windows. */
    private static String texts(List<? extends Component> components) {
        StringBuilder sb = new StringBuilder();
        for (Component c : components) {
            // Hidden components and everything inside them are skipped.
            if (!c.isShowing()) {
                continue;
            }
            // Only text components add text here; containers are searched recursively.
            if (c instanceof JTextComponent) {
                sb.append(((JTextComponent) c).getText()).append('\n');
            }
            if (c instanceof Container) {
                sb.append(texts(Arrays.asList(((Container) c).getComponents())));
            }
        }
        return sb.toString();
    }

    /** The message of a showing option pane with the title whose text contains part, once it shows. */
    private static String message(String title, String part, long millis) throws Exception {
        // Polls every 50 ms. Boxes with the title but without the text are left open. The first
        // match is closed with OK and its message returned, and the call fails after the timeout.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    String text = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                    if (text.contains(part)) {
                        ModuleFixture.press(w, "OK");
                        return text;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message " + part);
    }

    /** The titles the server holds in the user's folder. */
    private List<String> titles(int user, int folder) {
        // Reads column 2 of each row the procedure returns as a title and closes the procedure
        // afterwards.
        com.uvc.database.RemoteProcedureInterface rp = f.host.pool.getRemoteProcedure("GV_SelectCalendar_550", 4, null);
        rp.setParamValue(0, (short) 0);
        rp.setParamValue(1, folder);
        rp.setParamValue(2, user);
        rp.setParamValue(3, 0);
        rp.executeQuery(true);
        List<String> titles = new ArrayList<>();
        while (rp.moveNext()) {
            titles.add(rp.getString(2));
        }
        rp.close();
        return titles;
    }

    /** The week grid's item with the title; call on the Swing thread. */
    private ItemView item(String title) {
        // Searches every column of the week layout and returns null when no item has the title.
        AppointmentLayout layout = ((DayPlannerPanel) f.module.weekCard).mainTable.getItemLayout();
        for (ArrayList column : layout.rowAppointments) {
            for (Object o : column) {
                if (((ItemView) o).item.getTitle().equals(title)) {
                    return (ItemView) o;
                }
            }
        }
        return null;
    }

    /** Clicks the item in the week grid, which makes it the active appointment. */
    private void click(String title) throws Exception {
        CalendarTable grid = ((DayPlannerPanel) f.module.weekCard).mainTable;
        f.onEdt(() -> {
            try {
                // getItemBounds is reached by reflection because the test cannot call it directly.
                Method bounds = CalendarTable.class.getDeclaredMethod("getItemBounds", ItemView.class);
                bounds.setAccessible(true);
                Rectangle r = (Rectangle) bounds.invoke(grid, item(title));
                // Presses and releases at the centre of the item's bounds. dispatchEvent delivers
                // both at once on the Swing thread.
                int x = r.x + r.width / 2;
                int y = r.y + r.height / 2;
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, 1));
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, 1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        f.settle();
        // The click counts only if it made the item the module's active appointment.
        assertEquals(title, f.module.getActiveAppointment().getTitle());
    }

    /** An HTTP server on the loopback for this test only; tearDown stops it. */
    private void serve(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back from the server's
        // address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", handler);
        http.start();
    }

    private static void reply(HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Adds the subscription on the Calendar Subscriptions page, then checks it in the folder tree. */
    private void subscribe(String url, String user, String password) throws Exception {
        // Posted with invokeLater rather than onEdt, so the test thread is free to find and fill
        // the Preferences dialog while it is open.
        SwingUtilities.invokeLater(() -> f.module.actionPerformed(new java.awt.event.ActionEvent(f.module, 0, "SubscriptionAction")));
        JDialog prefs = ModuleFixture.dialog("Preferences", 5000);
        f.settle();
        ModuleFixture.press(prefs, "Add...");
        JDialog form = ModuleFixture.dialog("New Calendar Subscription", 5000);
        f.onEdt(() -> {
            // The fields are taken in component order as URL, user and password.
            List<JTextField> fields = fields(form.getContentPane(), new ArrayList<>());
            fields.get(0).setText(url);
            fields.get(1).setText(user);
            fields.get(2).setText(password);
        });
        ModuleFixture.press(form, "OK");
        f.settle();
        ModuleFixture.press(prefs, "OK");
        // Waits for exactly one subscription under the tree's subscriptions node.
        f.waitFor(() -> f.module.subscriptionsNode != null && f.module.subscriptionsNode.getChildCount() == 1, 10000);
        f.onEdt(() -> {
            CalendarTree tree = f.module.folderTree;
            TreePath path = new TreePath(((DefaultMutableTreeNode) f.module.subscriptionsNode.getChildAt(0)).getPath());
            tree.expandPath(path.getParentPath());
            Rectangle r = tree.getPathBounds(path);
            // The press lands just inside the node's left edge, halfway down its row, which checks
            // the subscription as the comment above describes.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, false, 1));
        });
    }

    private static List<JTextField> fields(Container c, List<JTextField> out) {
        // Collects text fields depth-first in component order, which fixes the indexes that
        // callers use.
        for (Component x : c.getComponents()) {
            if (x instanceof JTextField) {
                out.add((JTextField) x);
            } else if (x instanceof Container) {
                fields((Container) x, out);
            }
        }
        return out;
    }

    /** Sets My Calendar to publish with details after each change to this test's server, in its folder dialog (Share). */
    private GroupFolderData publish(String path) throws Exception {
        f.command("ShareAction");
        // The Share command is expected to open the Folder Properties dialog, found by its
        // localized title.
        JDialog dialog = ModuleFixture.dialog(LocaleUtils.getString(DAY, "Folder_Properties"), 5000);
        f.onEdt(() -> {
            List<JTextField> fields = fields(dialog.getContentPane(), new ArrayList<>());
            // Index 0 is left as it is; indexes 1 to 4 take the server address, path, user and
            // password.
            fields.get(1).setText("http://127.0.0.1:" + http.getAddress().getPort() + "/");
            fields.get(2).setText(path);
            fields.get(3).setText("anna");
            fields.get(4).setText("secret");
        });
        // Presses the three options by their localized labels, in this order.
        ModuleFixture.press(dialog, LocaleUtils.getString(DAY, "Publish_this_calendar_on_a_WebDAV_server"));
        ModuleFixture.press(dialog, LocaleUtils.getString(DAY, "Publish_changes_automatically"));
        ModuleFixture.press(dialog, LocaleUtils.getString(DAY, "Publish_appointment_details"));
        ModuleFixture.press(dialog, "OK");
        f.waitFor(() -> !dialog.isShowing(), 5000);
        // Returns the folder object that the tests then watch for publish dates and change marks.
        return f.module.userPrefs.getDefaultFolder(GroupFolderData.RecordType.CALENDAR, 1, 130);
    }

    /** Stores a new appointment in My Calendar and hands it to the module as its save does. */
    private void changeAppointment(String title) throws Exception {
        int code = f.store(title, ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        f.notifyChange(1, code);
        f.waitFor(() -> f.weekTitles().contains(title), 10000);
        // Saving through the module must set the folder's last-modified date. The publish task
        // needs that date to find a change.
        f.onEdt(() -> f.module.saveItem(item(title).item, true, false));
        assertNotNull(f.module.userPrefs.getDefaultFolder(GroupFolderData.RecordType.CALENDAR, 1, 130).appointmentLastModifiedDate);
    }
}
