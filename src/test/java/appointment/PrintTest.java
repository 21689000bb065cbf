package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J20: Print opens the print dialog with the module's pages; with no printer here, OK on a page
 * writes PostScript to the file named by calendar.print.file.
 */
public class PrintTest {
    /** A string the JDK's PostScript output shows: hex text, x, y, width, S. */
    private static final Pattern SHOWN = Pattern.compile("<([0-9a-fA-F]+)> \\S+ \\S+ \\S+ S");

    private ModuleFixture f;
    private File out;

    @Before
    public void setUp() throws Exception {
        f = ModuleFixture.start();
        out = File.createTempFile("calendar-print", ".ps");
        System.setProperty("calendar.print.file", out.getPath());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("calendar.print.file");
        out.delete();
        f.stop();
    }

    @Test
    public void dayPageAndDetailReportPrintTheStoredAppointments() throws Exception {
        int code = f.store("Planning meeting", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        f.notifyChange(1, code);

        // The day page prints the day view laid out for printing (it goes out as a page image).
        List<Window> before = Arrays.asList(Window.getWindows());
        print("Day View", null);
        assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1).contains("%%Page: 1 1"));
        assertTrue(printedViewTexts(before).contains("Planning meeting"));

        assertTrue(print("Calendar Detail", null).contains("Planning meeting"));
    }

    @Test
    public void detailReportPrintsTheSelectedAppointmentOrTheWholeRange() throws Exception {
        f.command("ShowAction");
        int code = f.store("Planning meeting", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        f.store("Lunch", ModuleFixture.at(0, 12, 0), ModuleFixture.at(0, 13, 0), 1, 0);
        f.notifyChange(1, code);
        f.waitFor(() -> f.weekTitles().contains("Lunch") && f.weekTitles().contains("Planning meeting"), 10000);
        f.click("Planning meeting", 0, false);

        String selected = print("Calendar Detail", null);
        assertTrue(selected.contains("Planning meeting"));
        assertFalse(selected.contains("Lunch"));

        String range = print("Calendar Detail", "Print Range");
        assertTrue(range.contains("Planning meeting") && range.contains("Lunch"));
    }

    /** December 2026 begins on a Tuesday and fills five weeks, so its month page has five week rows. */
    @Test
    public void monthPagePrintsTheWeeksOfItsMonth() throws Exception {
        List<Window> before = Arrays.asList(Window.getWindows());
        print("Month View", null, new GregorianCalendar(2026, Calendar.DECEMBER, 15).getTime());
        assertEquals(5, (int) f.onEdt(() -> printed(before, ScheduleTable.class).get(0).getRowCount()));
    }

    private String print(String page, String radio) throws Exception {
        return print(page, radio, null);
    }

    /**
     * Presses Print on the toolbar, picks the page (and its date if given), presses the radio button if
     * given, then OK; returns the strings shown in the PostScript written.
     */
    private String print(String page, String radio, Date date) throws Exception {
        out.delete();
        ModuleFixture.press(f.host.frame, "Print");
        JDialog dialog = ModuleFixture.dialog("Print", 10000);
        f.onEdt(() -> {
            JTabbedPane tabs = (JTabbedPane) dialog.getContentPane().getComponent(0);
            tabs.setSelectedIndex(tabs.indexOfTab(page));
            if (date != null) {
                ModuleFixture.first((Container) tabs.getSelectedComponent(), JSpinner.class).setValue(date);
            }
        });
        f.settle();
        if (radio != null) {
            ModuleFixture.press(dialog, radio);
            f.settle();
        }
        ModuleFixture.press(dialog, "OK");
        f.waitFor(() -> !dialog.isShowing(), 20000);
        StringBuilder text = new StringBuilder();
        Matcher m = SHOWN.matcher(new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1));
        while (m.find()) {
            text.append(new String(HexFormat.of().parseHex(m.group(1)), StandardCharsets.ISO_8859_1)).append('\n');
        }
        return text.toString();
    }

    /** The texts the items show in the views laid out for printing since the windows before. */
    private String printedViewTexts(List<Window> before) throws Exception {
        return f.onEdt(() -> {
            StringBuilder texts = new StringBuilder();
            for (CalendarTable table : printed(before, CalendarTable.class)) {
                for (ArrayList column : table.getItemLayout().rowAppointments) {
                    for (Object o : column) {
                        texts.append(o).append('\n');
                    }
                }
            }
            return texts.toString();
        });
    }

    /** The grids of the type in the views laid out for printing since the windows before; call on the Swing thread. */
    private static <T> List<T> printed(List<Window> before, Class<T> type) {
        List<T> tables = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (!before.contains(w)) {
                tables.addAll(ModuleFixture.all(w, type));
            }
        }
        return tables;
    }
}
