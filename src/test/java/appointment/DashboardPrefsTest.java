/*
 * Tests that drive the calendar module through its Swing interface on a fresh fixture per case.
 * They cover the dashboard list, its popup and tool tip, the Preferences pages and View menu
 * options, folder subscription, rename, deletion and sharing from the folder tree, and links sent
 * in from the inbox, task and contact modules. Each test changes state with clicks or synthetic
 * events on the event dispatch thread. It then polls with waitFor until stored rows, preference
 * fields, the folder tree or the open windows show the result. Lookup helpers find menu items,
 * buttons and windows by their visible text, and the item and button lookups fail with an
 * AssertionError when nothing matches.
 */
package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.StandInDetailWindow;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.MessageBaseData;
import com.uvc.gui.tree.CheckTreeNode;
import com.uvc.module.ModuleUILinkInterface;

import common.UserPreferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dashboard (J23), the preference pages (J24), folders and sharing (J15) and the links from
 * other modules (J25), driven from the host's start.
 */
public class DashboardPrefsTest {
    /**
     * Replaced in preferencesLastOverARestart by a second fixture, so tearDown stops whichever
     * instance is current.
     */
    private ModuleFixture f;

    @Before
    public void setUp() throws Exception {
        // A new fixture for each test keeps appointments and preferences stored by one test from
        // reaching the next.
        f = ModuleFixture.start();
    }

    @After
    public void tearDown() throws Exception {
        f.stop();
    }

    @Test
    public void dashboardListsTheChosenFoldersDayAndStoresATitleEdit() throws Exception {
        // The fourth argument is the owner. At first only user 1's appointment is listed, and user
        // 2's appears once that user's folders are checked in Options.
        int mine = f.store("Planning", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        int bens = f.store("Ben's review", ModuleFixture.at(0, 14, 0), ModuleFixture.at(0, 15, 0), 2, 0);
        // Day offset 1 puts this on the next day, so it only shows after the second date button is
        // picked.
        f.store("Tomorrow's call", ModuleFixture.at(1, 9, 0), ModuleFixture.at(1, 10, 0), 1, 0);
        // Each row is announced with its owner and code before the dashboard opens.
        f.notifyChange(1, mine);
        f.notifyChange(2, bens);
        DashboardPanel p = openDashboard();
        waitTitles(p, "[Planning]");

        // The Options button sits in the dashboard's own window, found through the panel's window
        // ancestor.
        ModuleFixture.press(SwingUtilities.getWindowAncestor(p), "Options...");
        JDialog options = ModuleFixture.dialog("Preferences", 5000);
        // The folder tree is waited for before use, so the check clicks below do not run on a
        // dialog that is still being filled.
        f.waitFor(() -> ModuleFixture.first(options, common.FolderTree.class) != null, 5000);
        // Clicking the check box of every folder under the second user adds that user's
        // appointments to the day list.
        f.onEdt(() -> check((common.FolderTree) ModuleFixture.first(options, common.FolderTree.class), "Ben Costa"));
        ModuleFixture.press(options, "OK");
        waitTitles(p, "[Planning, Ben's review]");

        // The date picker's buttons are taken in component order. Index 1 shows today and index 2
        // the next day, as the titles after each click show.
        List<AbstractButton> days = f.onEdt(() -> ModuleFixture.all(p.datePicker, AbstractButton.class));
        f.onEdt(() -> days.get(2).doClick());
        waitTitles(p, "[Tomorrow's call]");
        f.onEdt(() -> days.get(1).doClick());
        waitTitles(p, "[Planning, Ben's review]");

        // The edit is started through the list's "startEditing" action. Text is then typed into
        // the editor field, and posting the field's action event commits it as Enter would.
        f.onEdt(() -> {
            p.eventList.setSelectedIndex(0);
            p.eventList.getActionMap().get("startEditing").actionPerformed(null);
            JTextField editor = ModuleFixture.first(p.eventList, JTextField.class);
            editor.setText("Planning (moved)");
            editor.postActionEvent();
        });
        // Column 2 of the stored row holds the title, which is compared with the typed text.
        f.waitFor(() -> "Planning (moved)".equals(f.stored(mine, 2)), 5000);
    }

    @Test
    public void dashboardPopupStatusIsTheMenuPositionAndDoubleClickOpens() throws Exception {
        int code = f.store("Planning", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        f.notifyChange(1, code);
        DashboardPanel p = openDashboard();
        waitTitles(p, "[Planning]");
        JPopupMenu popup = popup(p);
        // Item 2 of the Status submenu stores 2 << 8 = 512 in column 7, so the menu position lands
        // in the upper byte of the stored status.
        f.onEdt(() -> ((AbstractButton) ((JMenu) item(popup, "Status")).getMenuComponent(2)).doClick());
        f.waitFor(() -> Integer.valueOf(2 << 8).equals(f.stored(code, 7)), 5000);
        // The list is let settle after the store, so the tip read next reflects the new status.
        f.settle();
        // A synthetic move at (5, 5) over the first row asks the list for that row's tool tip.
        String tip = f.onEdt(() -> p.eventList.getToolTipText(new MouseEvent(p.eventList, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)));
        // The expected start uses the default locale's short time format, which the tip must
        // contain just before " To ".
        String start = DateFormat.getTimeInstance(DateFormat.SHORT).format(ModuleFixture.at(0, 10, 0).getTime());
        assertTrue(tip, tip.contains("Status:") && tip.contains(start + " To "));

        f.onEdt(() -> {
            p.eventList.setSelectedIndex(0);
            // mouseClicked is called directly with a click count of 2 to open the selected
            // appointment.
            p.mouseClicked(new MouseEvent(p.eventList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        // The editor frame's title is the subject followed by " - Appointment".
        assertEquals("Planning - Appointment", editorTitle());
        closeEditor();

        JPopupMenu again = popup(p);
        // Delete shows a modal confirm, so the click is queued rather than run through onEdt, and
        // the test answers Yes from its own thread.
        SwingUtilities.invokeLater(() -> ((AbstractButton) item(again, "Delete...")).doClick());
        ModuleFixture.press(ModuleFixture.dialog("Info", 5000), "Yes");
        // The stored title reads null once the row is gone.
        f.waitFor(() -> f.stored(code, 2) == null, 5000);
        waitTitles(p, "[]");
        // the empty list shows its grey message over its background
        assertTrue(f.onEdt(() -> {
            // The empty list is painted into an image, and the check passes if any pixel has RGB
            // (192, 192, 192).
            BufferedImage image = new BufferedImage(p.eventList.getWidth(), p.eventList.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.createGraphics();
            p.eventList.paint(g);
            g.dispose();
            return Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
                .anyMatch(rgb -> rgb == new Color(192, 192, 192).getRGB());
        }));
    }

    @Test
    public void preferencePagesStoreTheValuesAndRelayTheViews() throws Exception {
        // Sends the same module command that EditorTest's setUp sends before its week-grid checks.
        f.command("ShowAction2");
        JDialog d = openPreferences();
        JTabbedPane tabs = ModuleFixture.first(d, JTabbedPane.class);
        // The page indexes used below depend on this order: 0 Calendar Display, 1 Calendar, 2 Time
        // Zones.
        assertEquals("[Calendar Display, Calendar, Time Zones, Calendar Subscriptions]", f.onEdt(() -> tabTitles(tabs)).toString());
        f.onEdt(() -> tabs.setSelectedIndex(2));
        f.onEdt(() -> {
            // On Time Zones, the first check box and index 5 of the second combo are asserted
            // later as showAdditionalTimeZone and additionalTimeZoneIndex 5.
            ModuleFixture.first((Container) tabs.getComponentAt(2), JCheckBox.class).doClick();
            ModuleFixture.all((Container) tabs.getComponentAt(2), JComboBox.class).get(1).setSelectedIndex(5);
            tabs.setSelectedIndex(1);
        });
        f.onEdt(() -> {
            // On Calendar, index 1 of the first combo becomes weekStartDay 1, and index 2 of the
            // second combo is waited on as 15 minutes per slot.
            ModuleFixture.all((Container) tabs.getComponentAt(1), JComboBox.class).get(0).setSelectedIndex(1);
            ModuleFixture.all((Container) tabs.getComponentAt(1), JComboBox.class).get(1).setSelectedIndex(2);
            button((Container) tabs.getComponentAt(0), "Show week numbers").doClick();
        });
        ModuleFixture.press(d, "OK");
        DayPlannerPanel week = (DayPlannerPanel) f.module.weekCard;
        // Applying the pages reaches the week grid after OK returns, so the slot size is polled.
        f.waitFor(() -> week.mainTable.minutesPerSlot == 15, 5000);
        UserPreferences prefs = f.host.preferences;
        assertTrue(prefs.showAdditionalTimeZone && prefs.showWeekNumbers);
        assertEquals(5, prefs.additionalTimeZoneIndex);
        assertEquals(1, prefs.weekStartDay);
        // With the extra time zone on, the week's row header view holds two components.
        assertEquals(2, (int) f.onEdt(() -> ((Container) week.mainScrollPane.getRowHeader().getView()).getComponentCount()));

        JDialog again = openPreferences();
        JTabbedPane tabs2 = ModuleFixture.first(again, JTabbedPane.class);
        f.onEdt(() -> tabs2.setSelectedIndex(2));
        // The reopened dialog shows the check box still selected, read back from the stored
        // preference.
        assertTrue(f.onEdt(() -> ModuleFixture.first((Container) tabs2.getComponentAt(2), JCheckBox.class).isSelected()));
        ModuleFixture.press(again, "Cancel");

        f.onEdt(() -> {
            // Menu 1 of the host's menu bar holds Task View Options. Its items 2 and 7 are
            // asserted as taskViewMode 2 and as 4 in the low three bits of taskDisplayFlags.
            JMenu taskMenu = (JMenu) item(f.host.frame.getJMenuBar().getMenu(1).getPopupMenu(), "Task View Options");
            ((AbstractButton) taskMenu.getMenuComponent(2)).doClick();
            ((AbstractButton) taskMenu.getMenuComponent(7)).doClick();
        });
        assertEquals(2, prefs.taskViewMode);
        assertEquals(4, prefs.taskDisplayFlags & 7);
    }

    /** Options set from the Preferences dialog and the Time Division menu are in force after File › Exit and a new start. */
    @Test
    public void preferencesLastOverARestart() throws Exception {
        JDialog d = openPreferences();
        JTabbedPane tabs = ModuleFixture.first(d, JTabbedPane.class);
        f.onEdt(() -> tabs.setSelectedIndex(1));
        // Index 3 of the first combo on the Calendar page is waited on as weekStartDay 3.
        f.onEdt(() -> ModuleFixture.all((Container) tabs.getComponentAt(1), JComboBox.class).get(0).setSelectedIndex(3));
        ModuleFixture.press(d, "OK");
        f.waitFor(() -> f.host.preferences.weekStartDay == 3, 5000);
        f.onEdt(() -> {
            JMenu division = (JMenu) item(f.host.frame.getJMenuBar().getMenu(1).getPopupMenu(), "Time Division");
            ((AbstractButton) item(division.getPopupMenu(), "10 Minutes")).doClick();
        });
        // Exit from menu 0 ends this fixture before the next one starts.
        f.onEdt(() -> ((AbstractButton) item(f.host.frame.getJMenuBar().getMenu(0).getPopupMenu(), "Exit")).doClick());
        // The second fixture reads the same store directory, so it starts from the preferences the
        // first one saved, and f now refers to it.
        f = ModuleFixture.start(f.host.preferences.storeDirectory);
        f.command("ShowAction2");
        // After the restart the first visible date falls on a Wednesday, and the week grid uses 10
        // minutes per slot.
        assertEquals(Calendar.WEDNESDAY, (int) f.onEdt(() -> f.module.getVisibleDates()[0].get(Calendar.DAY_OF_WEEK)));
        assertEquals(10, (int) f.onEdt(() -> ((DayPlannerPanel) f.module.weekCard).mainTable.minutesPerSlot));
    }

    @Test
    public void workingHoursEndingBeforeTheyStartKeepThePreferencesOpen() throws Exception {
        JDialog d = openPreferences();
        JTabbedPane tabs = ModuleFixture.first(d, JTabbedPane.class);
        f.onEdt(() -> tabs.setSelectedIndex(1));
        f.onEdt(() -> {
            List<JSpinner> spinners = ModuleFixture.all((Container) tabs.getComponentAt(1), JSpinner.class);
            // Spinner 0 is the working start and spinner 2 the end, so 18 to 9 ends before it
            // starts.
            spinners.get(0).setValue(18);
            spinners.get(2).setValue(9);
        });
        ModuleFixture.press(d, "OK");
        f.settle();
        // OK is refused and the dialog stays open, while firstRow still holds 8, so nothing from
        // the page was applied.
        assertTrue(d.isShowing());
        assertEquals(8, f.host.preferences.firstRow);
        ModuleFixture.press(d, "Cancel");
    }

    @Test
    public void foldersAreEditedAndDeletedFromTheTreeAndTheDefaultFolderShared() throws Exception {
        // The empty temporary .ics file supplies a local file URI for the subscription address and
        // is removed when the JVM exits.
        java.io.File ics = java.io.File.createTempFile("holidays", ".ics");
        ics.deleteOnExit();
        // The action opens a modal dialog, so it is queued and the test waits for the dialog from
        // its own thread.
        SwingUtilities.invokeLater(() -> f.module.actionPerformed(new ActionEvent(f.module, 0, "SubscriptionAction")));
        JDialog prefs = ModuleFixture.dialog("Preferences", 5000);
        ModuleFixture.press(prefs, "Add...");
        JDialog add = ModuleFixture.dialog("New Calendar Subscription", 5000);
        f.onEdt(() -> {
            // Text field 0 is the address and field 3 the folder name shown in the tree.
            ModuleFixture.all(add, JTextField.class).get(0).setText(ics.toURI().toString());
            ModuleFixture.all(add, JTextField.class).get(3).setText("Holidays");
        });
        ModuleFixture.press(add, "OK");
        f.settle();
        ModuleFixture.press(prefs, "OK");
        waitTreeHas("Holidays", true);

        JPopupMenu holidays = f.treePopup("Holidays");
        SwingUtilities.invokeLater(() -> ((AbstractButton) item(holidays, "Edit Calendar Folder...")).doClick());
        JDialog edit = ModuleFixture.dialog("Calendar Subscription", 5000);
        f.onEdt(() -> ModuleFixture.all(edit, JTextField.class).get(0).setText("Public holidays"));
        ModuleFixture.press(edit, "OK");
        // A rename must reach three places: the preference folder list, the tree and the server's
        // folder descriptions.
        f.waitFor(() -> f.host.preferences.folders.toString().contains("Public holidays"), 5000);
        waitTreeHas("Public holidays", true);
        assertTrue(serverHas("Public holidays"));

        JPopupMenu renamed = f.treePopup("Public holidays");
        // Deletion asks for confirmation in an Info dialog before the folder leaves the tree, the
        // server and the preferences.
        SwingUtilities.invokeLater(() -> ((AbstractButton) item(renamed, "Delete Calendar Folder...")).doClick());
        ModuleFixture.press(ModuleFixture.dialog("Info", 5000), "Yes");
        waitTreeHas("Public holidays", false);
        assertFalse(serverHas("Public holidays"));
        assertFalse(f.host.preferences.folders.toString().contains("Public holidays"));

        SwingUtilities.invokeLater(() -> f.module.actionPerformed(new ActionEvent(f.module, 0, "ShareAction")));
        JDialog share = ModuleFixture.dialog("Folder Properties", 5000);
        // Index 1 of the sharing combo is waited on as permission type 1 on the default calendar
        // folder.
        f.onEdt(() -> ModuleFixture.first(share, JComboBox.class).setSelectedIndex(1));
        ModuleFixture.press(share, "OK");
        f.waitFor(() -> f.host.preferences.getDefaultFolder(GroupFolderData.RecordType.CALENDAR, 1, 130).getPermissionType() == 1, 5000);
    }

    @Test
    public void folderMenuKeepsDefaultAndOthersFoldersAndNewFoldersBehindTheirRules() throws Exception {
        JPopupMenu own = f.treePopup("My Calendar, Calendar");
        // The user's own default folder can be edited but not deleted.
        assertTrue(f.onEdt(() -> item(own, "Edit Calendar Folder...").isEnabled()));
        assertFalse(f.onEdt(() -> item(own, "Delete Calendar Folder...").isEnabled()));
        // Closing the open popup before the next treePopup keeps one menu on the selection path.
        f.onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        JPopupMenu bens = f.treePopup("Ben Costa, Calendar");
        // Another user's folder cannot be edited.
        assertFalse(f.onEdt(() -> item(bens, "Edit Calendar Folder...").isEnabled()));
        f.onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());

        // New Calendar Folder stays behind the edition check: a notice, no folder dialog.
        SwingUtilities.invokeLater(() -> f.module.actionPerformed(new ActionEvent(f.module, 0, "NewFolderAction")));
        ModuleFixture.press(ModuleFixture.dialog("Info", 5000), "OK");
        f.settle();
        // No dialog titled "New Folder" is showing after the notice is dismissed.
        assertEquals(0, count("New Folder"));
    }

    @Test
    public void linksOpenThePrefilledEditorAndContactAppointmentsAreStored() throws Exception {
        // The same link event is sent to the inbox, task and contact listeners in turn.
        ActionEvent link = new ActionEvent(this, 0, "NewContactLinkAppointmentAction");
        ModuleUILinkInterface inbox = f.host.session.getModuleUILinkListener(ModuleType.INBOX);
        MessageBaseData message = new MessageBaseData("Lunch with Ben", "Noon at the corner", "", "Business", null);
        // The message's subject becomes the editor title and its body the appointment notes.
        f.onEdt(() -> inbox.moduleUILinkActionPerformed(link, 1, new Object[] {message}, null));
        assertEquals("Lunch with Ben - Appointment", editorTitle());
        assertEquals("Noon at the corner", f.onEdt(() -> openEditor().appointmentData.notes));
        closeEditor();

        Appointment task = new Appointment(0, 1, 2, 2, 0);
        task.subject = "Write report";
        f.onEdt(() -> f.host.session.getModuleUILinkListener(ModuleType.TASK).moduleUILinkActionPerformed(link, 1, new Object[] {task}, null));
        assertEquals("Write report - Appointment", editorTitle());
        closeEditor();

        ContactInfoData dora = new ContactInfoData(7, 1, 0, 0, "Dora Example");
        // The contact's name has to appear in the new appointment's contact links.
        f.onEdt(() -> f.host.session.getModuleUILinkListener(ModuleType.CONTACT).moduleUILinkActionPerformed(link, 1, new ContactInfoData[] {dora}, null));
        editorTitle();
        assertTrue(f.onEdt(() -> openEditor().appointmentData.contactLinks).contains("Dora Example"));
        closeEditor();

        f.command("ShowAction2");
        f.onEdt(() -> f.module.createContactAppointment(1, 1, 7, "Dora Example", "Visit Dora", 3, ModuleFixture.at(0, 15, 0),
            ModuleFixture.at(0, 16, 0), new common.Reminder(), new common.Recurrence(), false));
        f.waitFor(() -> f.weekTitles().contains("Visit Dora"), 5000);
        // Code 1 is read back as the first row stored in this fresh fixture.
        assertEquals("Visit Dora", f.stored(1, 2));
        assertEquals(16, f.stored(1, 7));
    }

    @Test
    public void linksNeedFullAccessToTheUsersCalendar() throws Exception {
        ModuleUILinkInterface inbox = f.host.session.getModuleUILinkListener(ModuleType.INBOX);
        Object[] items = new Object[] {new MessageBaseData("Lunch", "", "", "", null)};
        AbstractButton menu = f.onEdt(() -> (AbstractButton) inbox.getModuleUILinkItems(ModuleUILinkInterface.ItemType.MENU, this)[0].getComponent());
        // With access level 3 the menu item stays disabled even with items selected.
        f.onEdt(() -> inbox.updateModuleUILinkItems(ModuleUILinkInterface.ItemType.MENU, this, 3, items));
        assertFalse(menu.isEnabled());
        // Access 1 with no selected items also leaves it disabled.
        f.onEdt(() -> inbox.updateModuleUILinkItems(ModuleUILinkInterface.ItemType.MENU, this, 1, new Object[0]));
        assertFalse(menu.isEnabled());
        // Only access 1 together with at least one item enables it.
        f.onEdt(() -> inbox.updateModuleUILinkItems(ModuleUILinkInterface.ItemType.MENU, this, 1, items));
        assertTrue(menu.isEnabled());
        // Performing the link with access 3 opens no editor.
        f.onEdt(() -> inbox.moduleUILinkActionPerformed(new ActionEvent(menu, 0, menu.getActionCommand()), 3, items, null));
        f.settle();
        assertEquals(null, f.onEdt(() -> openEditor()));
    }

    // ----- helpers -----------------------------------------------------------------------------

    private DashboardPanel openDashboard() throws Exception {
        f.onEdt(() -> f.host.showDashboard());
        // The first panel returned by getDashboardPanels(false) is taken as the dashboard just
        // shown.
        return (DashboardPanel) f.module.getDashboardPanels(false)[0];
    }

    /**
     * Titles are joined as List.toString, for example "[Planning, Ben's review]", so order and
     * exact spacing matter. The wait allows up to 10 seconds.
     */
    private void waitTitles(DashboardPanel p, String titles) throws Exception {
        f.waitFor(() -> {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < p.eventList.getModel().getSize(); i++) {
                list.add(((ItemView) p.eventList.getModel().getElementAt(i)).item.getTitle());
            }
            return list.toString().equals(titles);
        }, 10000);
    }

    /**
     * Row 0 is selected and a press flagged as a popup trigger is sent, and the shown popup is
     * read as the first element of the menu selection path.
     */
    private JPopupMenu popup(DashboardPanel p) throws Exception {
        return f.onEdt(() -> {
            p.eventList.setSelectedIndex(0);
            p.mousePressed(new MouseEvent(p.eventList, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
            return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        });
    }

    /**
     * The menu item opens a modal dialog, so the click is queued, and the dialog is awaited for up
     * to 5 seconds.
     */
    private JDialog openPreferences() throws Exception {
        SwingUtilities.invokeLater(() -> ((AbstractButton) item(f.host.frame.getJMenuBar().getMenu(0).getPopupMenu(), "Preferences...")).doClick());
        return ModuleFixture.dialog("Preferences", 5000);
    }

    /**
     * Walks the tree in preorder. A name match returns present, so when waiting for removal a
     * match keeps the wait going, and finishing the walk without a match returns !present.
     */
    private void waitTreeHas(String name, boolean present) throws Exception {
        f.waitFor(() -> {
            for (Enumeration e = f.module.folderTree.getRootNode().preorderEnumeration(); e.hasMoreElements();) {
                if (name.equals(String.valueOf(((DefaultMutableTreeNode) e.nextElement()).getUserObject()))) {
                    return present;
                }
            }
            return !present;
        }, 10000);
    }

    /**
     * Compares the wanted name with each server folder's description, and stops at the first equal
     * one.
     */
    private boolean serverHas(String folder) {
        for (GroupFolderData g : f.host.server.getFolders()) {
            if (folder.equals(g.getDescription())) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the check boxes of the folders below the user's node in a folder check tree, as the user does. */
    private static void check(common.FolderTree tree, String user) {
        for (int r = 0; r < tree.getRowCount(); r++) {
            TreePath path = tree.getPathForRow(r);
            CheckTreeNode n = (CheckTreeNode) path.getLastPathComponent();
            if (n.getParent() != null && user.equals(String.valueOf(((CheckTreeNode) n.getParent()).getUserObject()))) {
                Rectangle b = tree.getPathBounds(path);
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, b.x + 5, b.y + 5, 1, false, MouseEvent.BUTTON1));
            }
        }
    }

    /**
     * Waits up to 5 seconds for a showing editor, then reads the title of the frame that holds it.
     */
    private String editorTitle() throws Exception {
        f.waitFor(() -> openEditor() != null, 5000);
        return f.onEdt(() -> ((Frame) SwingUtilities.getWindowAncestor(openEditor())).getTitle());
    }

    /**
     * Returns the AppointmentView in the first showing detail window, or null when none shows.
     */
    private AppointmentView openEditor() {
        for (Window w : Window.getWindows()) {
            if (w instanceof StandInDetailWindow && w.isShowing()) {
                return ModuleFixture.first(w, AppointmentView.class);
            }
        }
        return null;
    }

    private void closeEditor() throws Exception {
        // Closes the detail window holding the current editor through doClose(false).
        f.onEdt(() -> ((StandInDetailWindow) SwingUtilities.getWindowAncestor(openEditor())).doClose(false));
    }

    /**
     * Counts only dialogs that are showing and whose title matches exactly.
     */
    private int count(String title) {
        int n = 0;
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Searches only the popup's direct children, so items inside submenus are reached through
     * their JMenu.
     */
    private static Component item(JPopupMenu menu, String text) {
        for (Component c : menu.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return c;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Searches all nested buttons of the container and returns the first whose text matches.
     */
    private static AbstractButton button(Container c, String text) {
        for (AbstractButton b : ModuleFixture.all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Titles are collected in tab index order.
     */
    private static List<String> tabTitles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }
}
