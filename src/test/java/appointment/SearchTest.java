/*
 * Drives the module's search panel through its UI and checks its results. setUp stores three
 * appointments for today through the query layer. Each test then turns on the Find toggle and
 * works the search field, the advanced filter, the result table or the View menu on the Swing
 * thread. It compares the table's titles and record-count label with the titles in the week view.
 * Searches finish asynchronously, so find and filter note the label's text first and wait until it
 * changes before rows are read.
 */
package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import appointment.db.CalendarQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J12: the search bar (Find toggle), its results table with "N Record(s) found", the views
 * filtered the same way, the advanced field filter, row selection and opening, and the table's
 * Headers and Sort by menus kept over a restart.
 */
public class SearchTest {
    /**
     * Replaced by the restart test, so tearDown always stops the fixture instance that is current
     * at the end.
     */
    private ModuleFixture f;

    @Before
    public void setUp() throws Exception {
        f = ModuleFixture.start();
        // Every test relies on these three: Team lunch at 12, Budget review at 10 and Dentist at
        // 8. Only Dentist has notes mentioning insurance and a card.
        storeThree();
    }

    @After
    public void tearDown() throws Exception {
        f.stop();
    }

    @Test
    public void findFillsTheTableAndFiltersTheWeek() throws Exception {
        f.command("FindToggleButtonAction");
        // The upper-case text should match only the Dentist's notes ("bring insurance card"). So
        // the search is expected to ignore case and to look at notes.
        find("INSURANCE");
        assertEquals("1 Record(s) found", label());
        assertEquals(Arrays.asList("Dentist"), rows());
        // The week view is filtered by the same search, so it also shows only the match.
        assertEquals(Arrays.asList("Dentist"), f.onEdt(() -> f.weekTitles()));

        // A search with no match must leave both the table and the week empty, with a count of 0.
        find("no such text");
        assertEquals("0 Record(s) found", label());
        assertEquals(Arrays.asList(), f.onEdt(() -> f.weekTitles()));
    }

    @Test
    public void advancedFilterMatchesTheChosenField() throws Exception {
        f.command("FindToggleButtonAction");
        CalendarSearchPanel panel = f.module.filterPanel;
        // Switches the panel to its advanced view, whose combo box picks the field and whose text
        // field holds the value.
        f.onEdt(() -> ModuleFixture.button(panel, "AdvancedSearchAction").doClick());
        // Notes (field 1) go through the server's text search; Description (field 0) is matched here.
        filter(1, "CARD");
        // "CARD" occurs only in the Dentist's notes, and the week view is expected to follow the
        // advanced filter too.
        assertEquals(Arrays.asList("Dentist"), rows());
        assertEquals(Arrays.asList("Dentist"), f.onEdt(() -> f.weekTitles()));
        // Matching on Description must also ignore case, since "lunch" finds "Team lunch".
        filter(0, "lunch");
        assertEquals(Arrays.asList("Team lunch"), rows());
    }

    @Test
    public void aSelectedRowIsSelectedInTheWeekAndEnterOpensIt() throws Exception {
        f.command("FindToggleButtonAction");
        // Waits until all three rows and all three week items are present, so that row 2 exists
        // before it is selected.
        await(() -> f.module.filterPanel.tableModel.getRowCount() == 3 && f.weekTitles().size() == 3);
        CalendarSearchPanel panel = f.module.filterPanel;
        f.onEdt(() -> panel.resultTable.setRowSelectionInterval(2, 2));
        f.settle();
        Appointment lunch = f.onEdt(() -> panel.tableModel.getEntry(2).item);
        assertEquals("Team lunch", lunch.getTitle());
        // Selecting a result row must select the same appointment in the week grid.
        assertEquals(lunch, f.onEdt(() -> ((DayPlannerPanel) f.module.weekCard).mainTable.selectedItem.item));

        // A synthetic Enter press is handed straight to the table's key listeners. invokeLater
        // keeps the listeners on the Swing thread without holding the test thread while the window
        // opens.
        KeyEvent enter = new KeyEvent(panel.resultTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
        SwingUtilities.invokeLater(() -> {
            for (KeyListener l : panel.resultTable.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        // Opening the window can take a while, so the test polls before asserting on the Swing
        // thread.
        f.waitFor(() -> f.module.findOpenWindow(lunch) != null, 5000);
        assertNotNull(f.onEdt(() -> f.module.findOpenWindow(lunch)));
    }

    @Test
    public void headersAndSortByAreKeptOverARestart() throws Exception {
        f.command("FindToggleButtonAction");
        // Column names are read from the model, so the menu items are found by their displayed
        // text in any locale.
        String location = f.module.filterPanel.tableModel.getColumnName(4);
        String description = f.module.filterPanel.tableModel.getColumnName(0);
        f.onEdt(() -> menuItem("Headers", location).doClick());
        f.onEdt(() -> menuItem("Sort", description).doClick());
        // Sorting by Description gives alphabetical order. That differs from storing order (Team
        // lunch, Budget review, Dentist) and from time order (Dentist, Budget review, Team lunch),
        // so this order can only come from the chosen sort.
        assertEquals(Arrays.asList("Budget review", "Dentist", "Team lunch"), rows());

        // The store directory is read before stop, so the new fixture starts on the same saved
        // preferences.
        java.io.File home = f.host.preferences.storeDirectory;
        f.stop();
        f = ModuleFixture.start(home);
        storeThree();
        f.command("FindToggleButtonAction");
        await(() -> f.module.filterPanel.tableModel.getRowCount() == 3);
        // The column chosen under Headers must still be in the table after the restart.
        assertTrue(f.onEdt(() -> columns().contains(location)));
        assertEquals(Arrays.asList("Budget review", "Dentist", "Team lunch"), rows());
    }

    /** Three appointments today, stored through the module, with the week shown. */
    private void storeThree() throws Exception {
        f.command("ShowAction2");
        store("Team lunch", "", 12);
        store("Budget review", "quarterly numbers", 10);
        // Only the last store is announced. The tests expect that one notification for user 1
        // brings all three appointments into view.
        f.notifyChange(1, store("Dentist", "bring insurance card", 8));
    }

    /**
     * Saves straight through the query layer, not through the UI. It returns the code found on the
     * object after saving, and the appointment ends one hour after it starts.
     */
    private int store(String title, String notes, int hour) {
        AppointmentBaseObject obj = new AppointmentBaseObject(f.host.session);
        obj.core.userCode = 1;
        obj.core.description = title;
        obj.core.notes = notes;
        obj.core.location = "";
        obj.core.startDate = ModuleFixture.at(0, hour, 0).getTime();
        obj.core.dueDate = ModuleFixture.at(0, hour + 1, 0).getTime();
        obj.core.priority = 1;
        obj.core.category = 7;
        obj.core.createdUserCode = 1;
        CalendarQuery.saveAppointment(f.host.pool, obj, false);
        return obj.core.code;
    }

    /** Types the text in the search field and presses Enter. */
    private void find(String text) throws Exception {
        CalendarSearchPanel panel = f.module.filterPanel;
        JTextField field = f.onEdt(() -> (JTextField) ModuleFixture.first(panel, com.uvc.gui.JSearchField.class));
        // The label's earlier text is the signal that the search finished. If a new search leaves
        // the same text, await runs out its five seconds and carries on.
        String before = label();
        f.onEdt(() -> {
            field.setText(text);
            // Fires the field's action listeners as pressing Enter would.
            field.postActionEvent();
        });
        await(() -> !f.module.filterPanel.recordCountLabel.getText().equals(before));
    }

    /** Sets the advanced view's condition to "field contains value" and presses Enter in the value. */
    private void filter(int field, String value) throws Exception {
        Container view = f.module.filterPanel.getSearchView();
        // The first combo box in the advanced view picks the field by index.
        f.onEdt(() -> ((JComboBox) ModuleFixture.first(view, JComboBox.class)).setSelectedIndex(field));
        JTextField text = f.onEdt(() -> (JTextField) ModuleFixture.first(view, JTextField.class));
        String before = label();
        f.onEdt(() -> {
            text.setText(value);
            text.postActionEvent();
        });
        await(() -> !f.module.filterPanel.recordCountLabel.getText().equals(before));
    }

    /**
     * Swallows the timeout so the assertions that follow report the real state, then lets the
     * Swing queue settle.
     */
    private void await(BooleanSupplier condition) throws Exception {
        try {
            f.waitFor(condition, 5000);
        } catch (AssertionError e) {
            // the assertions that follow tell what is wrong
        }
        f.settle();
    }

    private String label() throws Exception {
        return f.onEdt(() -> f.module.filterPanel.recordCountLabel.getText());
    }

    private List<String> rows() throws Exception {
        return f.onEdt(() -> {
            List<String> titles = new ArrayList<>();
            AppointmentTableModel model = f.module.filterPanel.tableModel;
            for (int i = 0; i < model.getRowCount(); i++) {
                titles.add(model.getEntry(i).item.getTitle());
            }
            return titles;
        });
    }

    private List<String> columns() {
        List<String> names = new ArrayList<>();
        // Reads the table's displayed columns, not the model's, so it reflects which headers are
        // shown. Callers run it on the Swing thread.
        for (int i = 0; i < f.module.filterPanel.resultTable.getColumnCount(); i++) {
            names.add(f.module.filterPanel.resultTable.getColumnName(i));
        }
        return names;
    }

    /** Opens View, then its submenu starting with menu, and returns the item with the text. */
    private AbstractButton menuItem(String menu, String text) {
        // Scans every top-level menu; the last one titled View wins. If there is none, the call to
        // setSelected on null fails.
        JMenu view = null;
        for (int i = 0; i < f.host.frame.getJMenuBar().getMenuCount(); i++) {
            if ("View".equals(f.host.frame.getJMenuBar().getMenu(i).getText())) {
                view = f.host.frame.getJMenuBar().getMenu(i);
            }
        }
        // Selecting View and then the submenu, as a user opening them would, gives Swing menu
        // listeners the chance to fill or enable items before they are read.
        view.setSelected(true);
        for (Component c : view.getMenuComponents()) {
            if (c instanceof JMenu && ((JMenu) c).getText().startsWith(menu)) {
                JMenu sub = (JMenu) c;
                assertTrue(sub.isEnabled());
                sub.setSelected(true);
                view.setSelected(false);
                for (Component item : sub.getMenuComponents()) {
                    // Every component in the submenu is cast to a button when its text is
                    // compared.
                    if (text.equals(((AbstractButton) item).getText())) {
                        return (AbstractButton) item;
                    }
                }
            }
        }
        // Reached when no submenu matches the prefix or none holds an item with exactly that text.
        throw new AssertionError("no menu item " + menu + " > " + text);
    }
}
