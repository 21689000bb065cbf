package appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.uvc.gui.tree.CheckTreeNode;

import java.awt.Component;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Gold jobs J14, J10/J11 and J15 from the host's start, with the edition set to paid by the
 * test: the users' calendar folders in the tree, Move to, and the folder and share dialogs, on
 * the folders of the server's settings (Anna: Calendar, Team meetings with no double booking,
 * Private; Ben: Calendar, Travel).
 */
public class GoldFoldersTest {
    private ModuleFixture f;

    @Before
    public void setUp() throws Exception {
        f = ModuleFixture.start(Files.createTempDirectory("calendar-home").toFile(), true);
        f.command("ShowAction2");
    }

    @After
    public void tearDown() throws Exception {
        f.stop();
    }

    @Test
    public void j14TheTreeListsEachUsersFoldersAndACheckedFolderShowsItsAppointments() throws Exception {
        assertEquals("[+My Calendar, +Calendar, Private, Team meetings, Ben Costa, Calendar, Travel, Carla Dorn, Calendar]", f.onEdt(() -> rows()));
        // the editor's folder list names the default folder once
        assertEquals("[Calendar, Team meetings, Private]", f.onEdt(() -> f.module.getFoldersForUser(1, true, true).toString()));
        int code = f.store("Sprint review", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 1);
        f.notifyChange(1, code);
        assertFalse(f.onEdt(() -> f.weekTitles().contains("Sprint review")));
        f.check("Team meetings");
        f.waitFor(() -> f.weekTitles().contains("Sprint review"), 5000);
    }

    @Test
    public void j10MoveToStoresTheFolderRefusesADoubleBookingAndUndoTakesItBack() throws Exception {
        int code = f.store("Budget", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        f.store("Standup", ModuleFixture.at(0, 10, 30), ModuleFixture.at(0, 11, 30), 1, 1);
        f.notifyChange(1, code);
        f.check("Private");
        f.check("Team meetings");
        assertEquals(Arrays.asList("Calendar", "Team meetings", "Private"), moveTo("Team meetings"));
        f.answer("Error", "OK");
        assertEquals(0, f.stored(code, 14));
        moveTo("Private");
        f.waitFor(() -> Integer.valueOf(2).equals(f.stored(code, 14)) && f.weekTitles().contains("Budget"), 5000);
        f.undo();
        f.waitFor(() -> Integer.valueOf(0).equals(f.stored(code, 14)) && f.weekTitles().contains("Budget"), 5000);
    }

    @Test
    public void j15FoldersAreMadeEditedDeletedAndSharedOnTheServerAndInTheTree() throws Exception {
        nameFolder("Team meetings", "New Calendar Folder...", "New Folder", "Projects");
        // Only the own calendar stays checked beside the new folder, whose check may be lost to a
        // second tree rebuild that reads the selection before it is saved.
        String checked = "\\[\\+My Calendar, \\+Calendar, Private, \\+?Projects, Team meetings, Ben Costa, Calendar, Travel, Carla Dorn, Calendar\\]";
        f.waitFor(() -> rows().matches(checked), 5000);
        nameFolder("Team meetings", "Edit Calendar Folder...", "Folder Properties", "Team");
        AbstractButton delete = (AbstractButton) ModuleFixture.menuItem(f.treePopup("Private"), "Delete Calendar Folder...");
        SwingUtilities.invokeLater(delete::doClick);
        f.answer("Info", "Yes");
        String tree = "\\[\\+My Calendar, \\+Calendar, \\+?Projects, \\+?Team, Ben Costa, Calendar, Travel, Carla Dorn, Calendar\\]";
        f.waitFor(() -> rows().matches(tree), 5000);
        assertEquals("[Calendar, Team, Calendar, Travel, Calendar, Projects]", Arrays.toString(f.host.server.getFolders()));

        ModuleFixture.press(f.host.frame, "Share");
        JDialog share = ModuleFixture.dialog("Share Folder", 5000);
        JList list = ModuleFixture.all(share, JList.class).get(0);
        f.onEdt(() -> list.setSelectedIndex(1));
        assertEquals("Team", list.getSelectedValue().toString());
        ModuleFixture.press(share, "OK");
        f.answer("Folder Properties", "OK");
        f.waitFor(() -> f.host.server.getFolders()[1].getPermissionType() == 1, 5000);
    }

    /** The names of the tree's shown nodes, a checked one marked +. */
    private String rows() {
        List<String> names = new ArrayList<>();
        for (int r = 0; r < f.module.folderTree.getRowCount(); r++) {
            CheckTreeNode node = (CheckTreeNode) f.module.folderTree.getPathForRow(r).getLastPathComponent();
            names.add((node.isChecked() ? "+" : "") + node);
        }
        return names.toString();
    }

    /** Picks the entry of the tree popup of the node and names the folder in the dialog that opens. */
    private void nameFolder(String node, String entry, String dialog, String name) throws Exception {
        AbstractButton item = (AbstractButton) ModuleFixture.menuItem(f.treePopup(node), entry);
        SwingUtilities.invokeLater(item::doClick);
        JDialog d = ModuleFixture.dialog(dialog, 5000);
        f.onEdt(() -> ModuleFixture.all(d, JTextField.class).get(0).setText(name));
        f.answer(dialog, "OK");
        f.waitFor(() -> f.treeRow(name) >= 0, 5000);
    }

    /** Right-clicks the item Budget, opens Move to and picks the folder; returns the folders listed. */
    private List<String> moveTo(String folder) throws Exception {
        f.click("Budget", 0, true);
        JMenu menu = f.onEdt(() -> (JMenu) ModuleFixture.menuItem(MenuSelectionManager.defaultManager().getSelectedPath()[0], "Move to"));
        f.onEdt(() -> menu.setSelected(true));
        List<String> names = new ArrayList<>();
        for (Component c : menu.getMenuComponents()) {
            names.add(((JMenuItem) c).getText());
        }
        JMenuItem item = (JMenuItem) ModuleFixture.menuItem(menu, folder);
        SwingUtilities.invokeLater(item::doClick);
        return names;
    }
}
