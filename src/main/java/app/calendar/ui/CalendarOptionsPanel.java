/*
 * Lets the user pick which calendar folders appear on the dashboard, shown as a check tree grouped
 * by user. initializeComponents builds the layout and calls populateTree, which fills the tree
 * from the CalendarPanel2's users and folders and checks the folders stored under the
 * SelectedDashboardCalendarFolders property. doOk collects the checked folders, writes them back
 * under that same key, saves the preferences and asks the DashboardPanel to refresh with
 * UPDATEPREFFOLDERS. Both methods must use the same key string, or saved choices would not come
 * back.
 */
package app.calendar.ui;

import common.FolderTree;
import common.UserPreferences;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.ui.LinkPanel;
import com.uvc.gui.TitledBorderDecorator;
import com.uvc.gui.tree.CheckTreeNode;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.LocaleUtils;

import appointment.CalendarPanel2;
import appointment.DashboardPanel;

import locale.DateFormats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

public class CalendarOptionsPanel extends AbstractPreferencePanel implements ActionListener {

    /**
     * Only stores its collaborators and loads the bundle; no components exist until
     * initializeComponents runs, so populateTree and the tree-reading part of doOk depend on that
     * call having happened.
     */
    public CalendarOptionsPanel(CalendarPanel2 calendarpanel2, DashboardPanel dashboardpanel, UserPreferences userpreferences, AbstractApplication application) {
        modified = false;
        bundle = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
        registry = calendarpanel2;
        screenRefresher = dashboardpanel;
        preferences = userpreferences;
        this.application = application;
        userIdCode = this.application.getGlobalPool().getUserIDCode();
    }

    /**
     * The tree's scroll pane sits in grid row 8 with fill BOTH and weights of 1, so it takes all
     * spare space; the content panel goes in row 1 above it, spans the remaining columns
     * (gridwidth 0 is REMAINDER) and only stretches horizontally.
     */
    private void buildLayout() {
        treeScrollPane = new JScrollPane();
        contentPanel = new LinkPanel();
        setLayout(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 8;
        gridbagconstraints.fill = 1;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.insets = new Insets(10, 10, 10, 10);
        add(treeScrollPane, gridbagconstraints);
        contentPanel.setLayout(new BorderLayout());
        GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
        gridbagconstraints1.gridx = 0;
        gridbagconstraints1.gridy = 1;
        gridbagconstraints1.gridwidth = 0;
        gridbagconstraints1.fill = 2;
        gridbagconstraints1.weightx = 1.0D;
        gridbagconstraints1.insets = new Insets(10, 10, 0, 10);
        add(contentPanel, gridbagconstraints1);
    }

    /**
     * buildLayout must run first because both the decorator and the FolderTree need
     * treeScrollPane. Orientation is applied after populateTree so it also reaches the filled
     * tree, since applyComponentOrientation recurses into child components.
     */
    protected void initializeComponents() {
        buildLayout();
        TitledBorderDecorator decorator = new TitledBorderDecorator(false, "Resources/DayPlanner/LocaleInfo", "Show_Live_Calendars_for");
        decorator.apply(treeScrollPane);
        calendarTree = new FolderTree("Calendar", treeScrollPane);
        treeScrollPane.setViewportView(calendarTree);
        calendarTree.setApplication(application);

        populateTree();

        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    /**
     * Rebuilds the tree from scratch: the root is emptied, then each user gets a group node
     * holding their calendar folders. The folder list must not be empty, because its first entry
     * is passed to FolderTree.loadSelectedFolders along with the stored property; the returned
     * array is the set of folders to check.
     */
    void populateTree() {
        UserInfoData userinfodata[] = new UserInfoData[registry.getUserList().size()];
        registry.getUserList().toArray(userinfodata);
        List folders = registry.getAllFolders(false);
        GroupFolderData groupfolderdata[] = FolderTree.loadSelectedFolders((GroupFolderData) folders.get(0), folders, preferences.getUserProperties(StoreType.REMOTESTORE), "SelectedDashboardCalendarFolders");
        CheckTreeNode treenode = calendarTree.getRootNode();
        // treenode, treenode1 and treenode2 all refer to the same root node.
        CheckTreeNode treenode1 = treenode;
        treenode1.removeAllChildren();
        CheckTreeNode treenode2 = treenode1;
        for (int i = 0; i < userinfodata.length; i++) {
            // one node per user, holding that user's calendar folders
            CheckTreeNode groupnode = new CheckTreeNode(userinfodata[i], userinfodata[i].getColor(), userinfodata[i].getTextColor(), userinfodata[i].getIcon());
            groupnode.setGroupNode(true);
            groupnode.setTextColor(((Color) (null)));
            Color textColor = null;
            // A Project_Tasks group (kind 12) is made for this user and handed to attachToParent;
            // it is only added under the user node if it gained children.
            CheckTreeNode groupnode1 = new CheckTreeNode(LocaleUtils.getString("Resources/LocaleInfo", "Project_Tasks"), null, textColor, new ImageIcon(getClass().getResource("/Icons/Project16.png")));
            groupnode1.setKind(12);
            ArrayList childNodes = new ArrayList();
            ArrayList calendarNodes = new ArrayList();
            for (int j = 0, count = folders.size(); j < count; j++) {
                GroupFolderData groupfolderdata1 = (GroupFolderData) folders.get(j);
                // Folders whose user code differs from this user's are skipped, so a folder is
                // placed only under the matching user.
                if (groupfolderdata1.getUserCode() != userinfodata[i].getUserCode()) {
                    continue;
                }
                // A DefaultGroupFolderData becomes a node only when its record type is CALENDAR,
                // and then it hangs directly under the user node whatever its parent code; any
                // other default folder is dropped.
                if (groupfolderdata1 instanceof GroupFolderData.DefaultGroupFolderData) {
                    GroupFolderData.DefaultGroupFolderData defaultgroupfolderdata = (GroupFolderData.DefaultGroupFolderData) groupfolderdata1;
                    CheckTreeNode treenode5 = null;
                    if (defaultgroupfolderdata.getRecordType() == RecordType.CALENDAR) {
                        treenode5 = new CheckTreeNode(defaultgroupfolderdata, defaultgroupfolderdata.getColor(), textColor, defaultgroupfolderdata.getIcon());
                        groupnode.add(treenode5);
                    }
                    if (treenode5 != null) {
                        treenode5.setKind(0);
                        calendarNodes.add(treenode5);
                    }
                    continue;
                }
                if (groupfolderdata1.getRecordType() != RecordType.CALENDAR) {
                    continue;
                }
                CheckTreeNode treenode3 = new CheckTreeNode(groupfolderdata1, groupfolderdata1.getColor(), textColor, groupfolderdata1.getIcon());
                treenode3.setKind(0);
                calendarNodes.add(treenode3);
                // Top-level calendars (parent code 0) attach to the user node at once; nested ones
                // wait in childNodes until every folder of this user has a node, so a parent
                // listed after its child can still be found in calendarNodes.
                if (groupfolderdata1.getParentCode() == 0) {
                    groupnode.add(treenode3);
                } else {
                    childNodes.add(treenode3);
                }
            }

            // nested folders are attached beneath their parent nodes
            Iterator childIterator = childNodes.iterator();
            do {
                if (!childIterator.hasNext()) {
                    break;
                }
                CheckTreeNode treenode6 = (CheckTreeNode) childIterator.next();
                FolderTree.attachToParent(treenode6, calendarNodes, groupnode, groupnode, groupnode1);
            } while (true);
            // Folders are matched against the saved selection with FolderTree.containsFolder, not
            // by position in either list.
            for (Iterator nodeIterator = calendarNodes.iterator(); nodeIterator.hasNext();) {
                CheckTreeNode treenode7 = (CheckTreeNode) nodeIterator.next();
                GroupFolderData groupfolderdata2 = (GroupFolderData) treenode7.getUserObject();
                if (FolderTree.containsFolder(groupfolderdata, groupfolderdata2)) {
                    treenode7.setChecked(true);
                }
            }

            // Sorting happens after all children are attached. The Project_Tasks node is added
            // after the user node's sort, so it stays last; a user node with no children is left
            // out of the tree.
            CheckTreeNode.sortChildren(groupnode);
            if (!groupnode1.isLeaf()) {
                CheckTreeNode.sortChildren(groupnode1);
                groupnode.add(groupnode1);
            }
            if (!groupnode.isLeaf()) {
                treenode2.add(groupnode);
            }
        }

        calendarTree.setModel(new DefaultTreeModel(treenode2));
        calendarTree.refresh();
    }

    /**
     * When bInitialized is false it returns true without reading the tree or touching the
     * preferences. Otherwise a depth-first walk collects every checked node whose user object is
     * GroupFolderData, which leaves out the Project_Tasks node holding a String. The array is
     * stored under the key populateTree reads, the preferences are saved, and only then is the
     * dashboard refreshed.
     */
    public boolean doOk(boolean flag) {
        if (!bInitialized) {
            return true;
        }
        ArrayList selectedFolders = new ArrayList();
        CheckTreeNode treenode = calendarTree.getRootNode();
        for (Enumeration nodes = treenode.depthFirstEnumeration(); nodes.hasMoreElements();) {
            CheckTreeNode treenode1 = (CheckTreeNode) nodes.nextElement();
            if (treenode1.isChecked() && (treenode1.getUserObject() instanceof GroupFolderData)) {
                selectedFolders.add((GroupFolderData) treenode1.getUserObject());
            }
        }

        GroupFolderData groupfolderdata[] = new GroupFolderData[selectedFolders.size()];
        groupfolderdata = (GroupFolderData[]) selectedFolders.toArray(groupfolderdata);
        calendarTree.saveSelectedFolders(groupfolderdata, preferences.getUserProperties(StoreType.REMOTESTORE), "SelectedDashboardCalendarFolders");
        preferences.save();
        screenRefresher.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
        return true;
    }

    public String getTitle() {
        return bundle.getString("Dashboard\\Calendar_Options");
    }

    /**
     * Reports the modified flag only for an argument of 1; any other value yields false.
     */
    public boolean isModified(int i) {
        if (i == 1) {
            return modified;
        } else {
            return false;
        }
    }

    public void actionPerformed(ActionEvent actionevent) {
        actionevent.getActionCommand();
    }

    /**
     * Supplies an icon only for the LARGE type; any other type gets null.
     */
    public ImageIcon getIcon(PluggablePanelInterface.IconType icontype) {
        return icontype != PluggablePanelInterface.IconType.LARGE ? null : new ImageIcon(getClass().getResource("/Icons/Preferences32.png"));
    }

    /**
     * Source of the user list and folders read by populateTree.
     */
    private CalendarPanel2 registry;
    private FolderTree calendarTree;
    /**
     * Dashboard told to refresh after doOk saves the selection.
     */
    private DashboardPanel screenRefresher;
    private UserPreferences preferences;
    private AbstractApplication application;
    private boolean modified;
    private JScrollPane treeScrollPane;
    private JPanel contentPanel;
    private int userIdCode;
    private ResourceBundle bundle;
}
