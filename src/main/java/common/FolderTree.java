package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.gui.ViewContext;
import com.uvc.gui.tree.CheckTreeNode;
import com.uvc.ui.ActionMenu;
import com.uvc.ui.tree.TreeNodeItem;
import com.uvc.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree of users and their folders with a check box on each node (CheckTreeNode). Clicking a
 * check box toggles it and fires the property change "CheckActionEvent" (new value: whether the
 * node is now checked). In single mode each check box is toggled by itself; otherwise checking a
 * node clears the other checks. The root (a
 * TreeNodeItem named after the tree) is not shown. Also holds the helpers that save and restore
 * a folder selection in the preferences.
 */
public class FolderTree extends JTree implements DropTargetListener {

    /** Width of the check box at the start of each row, where a click toggles the node. */
    private static final int CHECK_WIDTH = 18;
    private static final Color DROP_COLOR = new Color(200, 220, 255);

    /** The node a drag is over (painted highlighted), or null. */
    protected CheckTreeNode highlightedNode;

    private final ActionMenu popupMenu = new ActionMenu();
    private final String title;
    private JScrollPane scrollPane;
    private JPanel header;
    private boolean showTitle;
    private AbstractApplication application;
    private boolean singleMode = true;

    public FolderTree(String title, ViewContext context) {
        this(title, context instanceof JScrollPane ? (JScrollPane) context : null);
    }

    public FolderTree(String title, JScrollPane scrollPane) {
        super(new DefaultTreeModel(new TreeNodeItem(title)));
        this.title = title;
        this.scrollPane = scrollPane;
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new CheckRenderer());
        setRowHeight(20);
        ToolTipManager.sharedInstance().registerComponent(this);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                handleMouse(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    handleMouse(e);
                }
            }
        });
    }

    /** The root node; every model the tree is given has a TreeNodeItem root. */
    public TreeNodeItem getRootNode() {
        return (TreeNodeItem) getModel().getRoot();
    }

    /** The menu shown on a right click on a node; its owner fills it. */
    public ActionMenu getPopupMenu() {
        return popupMenu;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public void setApplication(AbstractApplication application) {
        this.application = application;
    }

    /** The scroll pane the tree is shown in; the header goes in its column header. */
    public void setScrollPane(JScrollPane scrollPane) {
        this.scrollPane = scrollPane;
        installHeader();
    }

    /** A panel shown above the tree; with showTitle the tree's title is put at its start. */
    public void setHeader(JPanel header, boolean showTitle) {
        this.header = header;
        this.showTitle = showTitle;
        installHeader();
    }

    private void installHeader() {
        if (header == null || scrollPane == null) {
            return;
        }
        if (showTitle && header.getLayout() instanceof BorderLayout) {
            header.add(new JLabel(title), BorderLayout.LINE_START);
        }
        scrollPane.setColumnHeaderView(header);
    }

    /** Tells the model that every node may have changed and repaints. */
    public void refresh() {
        ((DefaultTreeModel) getModel()).reload();
        expandNode(getRootNode(), false);
        repaint();
    }

    /** Outside single mode keeps only the first checked folder (and the nodes above it) checked. */
    public void refreshSelection() {
        CheckTreeNode first = null;
        for (Enumeration e = getRootNode().preorderEnumeration(); !singleMode && first == null && e.hasMoreElements();) {
            Object node = e.nextElement();
            if (node instanceof CheckTreeNode && ((CheckTreeNode) node).isLeaf() && ((CheckTreeNode) node).isChecked()) {
                first = (CheckTreeNode) node;
            }
        }
        if (first != null) {
            setNodeSelected(getRootNode(), false);
            first.setChecked(true);
        }
        repaint();
    }

    /** Checks or clears the node and every node below it. */
    public void setNodeSelected(CheckTreeNode node, boolean checked) {
        for (Enumeration e = node.preorderEnumeration(); e.hasMoreElements();) {
            Object n = e.nextElement();
            if (n instanceof CheckTreeNode) {
                ((CheckTreeNode) n).setChecked(checked);
            }
        }
        repaint();
    }

    /** Expands (or with collapse, collapses) the node and every node below it. */
    public void expandNode(DefaultMutableTreeNode node, boolean collapse) {
        List<DefaultMutableTreeNode> nodes = new ArrayList<>();
        for (Enumeration e = node.preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (!n.isLeaf()) {
                nodes.add(n);
            }
        }
        for (int i = collapse ? nodes.size() - 1 : 0; collapse ? i >= 0 : i < nodes.size(); i += collapse ? -1 : 1) {
            TreePath path = new TreePath(nodes.get(i).getPath());
            if (collapse) {
                if (nodes.get(i) != getModel().getRoot()) {
                    collapsePath(path);
                }
            } else {
                expandPath(path);
            }
        }
    }

    /**
     * Called when a node is clicked: location is the screen point of a right click (the popup
     * menu is then shown there) or null for a plain selection.
     */
    protected void onNodeSelected(Component source, Point location, Object userObject) {
        if (location != null && popupMenu.getComponentCount() > 0) {
            Point p = new Point(location);
            SwingUtilities.convertPointFromScreen(p, source);
            popupMenu.show(source, p.x, p.y);
        }
    }

    private void handleMouse(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        Object node = path.getLastPathComponent();
        Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
        if (e.isPopupTrigger()) {
            setSelectionPath(path);
            onNodeSelected(this, e.getLocationOnScreen(), userObject);
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(e) || e.getID() != MouseEvent.MOUSE_PRESSED) {
            return;
        }
        Rectangle row = getPathBounds(path);
        if (node instanceof CheckTreeNode && row != null && e.getX() < row.x + CHECK_WIDTH) {
            CheckTreeNode checkNode = (CheckTreeNode) node;
            boolean checked = !checkNode.isChecked();
            if (checked && !singleMode) {
                setNodeSelected(getRootNode(), false);
            }
            checkNode.setChecked(checked);
            repaint();
            firePropertyChange("CheckActionEvent", !checked, checked);
        }
        onNodeSelected(this, null, userObject);
    }

    /** Shows the drop target under the given path. */
    protected void highlightPath(TreePath path) {
        if (path != null) {
            scrollPathToVisible(path);
        }
        repaint();
    }

    /** Removes the drop target highlight. */
    protected void clearHighlight() {
        if (highlightedNode != null) {
            highlightedNode = null;
            repaint();
        }
    }

    /** Restores the expanded nodes saved under name by saveState. */
    public void loadPreferences(PreferenceProperties properties, String name) {
        String saved = properties.getProperty(name + "FolderTreeExpanded");
        if (saved == null) {
            expandNode(getRootNode(), false);
            return;
        }
        List<String> expanded = List.of(saved.split("\n"));
        for (Enumeration e = getRootNode().preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (!node.isLeaf() && (node.isRoot() || expanded.contains(pathText(node)))) {
                expandPath(new TreePath(node.getPath()));
            }
        }
    }

    /** Saves which nodes are expanded, under name, for loadPreferences. */
    public void saveState(PreferenceProperties properties, String name) {
        StringBuilder sb = new StringBuilder();
        for (Enumeration e = getRootNode().preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (!node.isRoot() && !node.isLeaf() && isExpanded(new TreePath(node.getPath()))) {
                sb.append(pathText(node)).append('\n');
            }
        }
        properties.setProperty(name + "FolderTreeExpanded", sb.toString());
    }

    private static String pathText(DefaultMutableTreeNode node) {
        StringBuilder sb = new StringBuilder();
        for (TreeNode n : node.getPath()) {
            sb.append('/').append(n);
        }
        return sb.toString();
    }

    /** Saves the folders under key, for loadSelectedFolders. */
    public void saveSelectedFolders(GroupFolderData[] folders, PreferenceProperties properties, String key) {
        StringBuilder sb = new StringBuilder();
        for (GroupFolderData f : folders) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(folderKey(f));
        }
        properties.setProperty(key, sb.toString());
    }

    private static String folderKey(GroupFolderData f) {
        return f.getRecordType() + ":" + f.getUserCode() + ":" + f.getFolderCode();
    }

    /**
     * The folders of allFolders saved under key by saveSelectedFolders; when nothing is saved
     * there, just the default folder.
     */
    public static GroupFolderData[] loadSelectedFolders(GroupFolderData defaultFolder, List allFolders,
            PreferenceProperties properties, String key) {
        String saved = properties == null ? null : properties.getProperty(key);
        if (saved == null) {
            return defaultFolder == null ? new GroupFolderData[0] : new GroupFolderData[] {defaultFolder};
        }
        List<String> keys = List.of(saved.split(";"));
        List<GroupFolderData> result = new ArrayList<>();
        for (Object o : allFolders) {
            GroupFolderData f = (GroupFolderData) o;
            if (keys.contains(folderKey(f)) && !result.contains(f)) {
                result.add(f);
            }
        }
        return result.toArray(new GroupFolderData[0]);
    }

    public static boolean containsFolder(GroupFolderData[] folders, GroupFolderData folder) {
        for (int i = 0; folders != null && i < folders.length; i++) {
            if (folders[i].equals(folder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a sub-folder's node under the node of its parent folder (found among nodes); a folder
     * whose parent is not there goes to the top node of its kind: calendar folders under userNode,
     * task folders under taskNode, project folders under projectNode.
     */
    public static void attachToParent(CheckTreeNode node, List nodes, CheckTreeNode userNode,
            CheckTreeNode taskNode, CheckTreeNode projectNode) {
        GroupFolderData folder = (GroupFolderData) node.getUserObject();
        for (Object o : nodes) {
            CheckTreeNode candidate = (CheckTreeNode) o;
            GroupFolderData parent = (GroupFolderData) candidate.getUserObject();
            if (candidate != node && parent.getFolderCode() == folder.getParentCode()
                    && parent.getUserCode() == folder.getUserCode() && parent.getRecordType() == folder.getRecordType()) {
                candidate.add(node);
                return;
            }
        }
        if (folder.getRecordType() == GroupFolderData.RecordType.TASK) {
            taskNode.add(node);
        } else if (folder.getRecordType() == GroupFolderData.RecordType.PROJECT) {
            projectNode.add(node);
        } else {
            userNode.add(node);
        }
    }

    @Override
    public void dragEnter(DropTargetDragEvent e) {
        dragOver(e);
    }

    /** Takes no drops; subclasses that do override this and drop. */
    @Override
    public void dragOver(DropTargetDragEvent e) {
        e.rejectDrag();
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent e) {
        dragOver(e);
    }

    @Override
    public void dragExit(DropTargetEvent e) {
        clearHighlight();
    }

    @Override
    public void drop(DropTargetDropEvent e) {
        e.rejectDrop();
        clearHighlight();
    }

    /** Draws a node as its check box, colour swatch, icon and text. */
    private final class CheckRenderer extends JPanel implements TreeCellRenderer {
        private final JCheckBox box = new JCheckBox();
        private final JLabel label = new JLabel();
        private Color swatch;

        CheckRenderer() {
            super(new BorderLayout(2, 0));
            setOpaque(false);
            box.setOpaque(false);
            box.setPreferredSize(new Dimension(CHECK_WIDTH, 16));
            add(box, BorderLayout.LINE_START);
            add(label, BorderLayout.CENTER);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            CheckTreeNode node = value instanceof CheckTreeNode ? (CheckTreeNode) value : null;
            box.setVisible(node != null);
            box.setSelected(node != null && node.isChecked());
            label.setText(String.valueOf(value));
            Icon icon = node != null ? node.getIcon() : null;
            label.setIcon(icon);
            swatch = node != null && icon == null ? node.getColor() : null;
            label.setBorder(swatch != null ? BorderFactory.createEmptyBorder(0, 14, 0, 0) : null);
            Color text = node != null ? node.getTextColor() : null;
            label.setForeground(selected ? UIManager.getColor("Tree.selectionForeground")
                : text != null ? text : UIManager.getColor("Tree.textForeground"));
            label.setOpaque(selected || value == highlightedNode);
            label.setBackground(value == highlightedNode ? DROP_COLOR : UIManager.getColor("Tree.selectionBackground"));
            label.setFont(node != null && node.isGroupNode() ? tree.getFont().deriveFont(Font.BOLD) : tree.getFont());
            setComponentOrientation(tree.getComponentOrientation());
            return this;
        }

        @Override
        protected void paintChildren(Graphics g) {
            super.paintChildren(g);
            if (swatch != null) {
                int x = label.getX() + (getComponentOrientation().isLeftToRight() ? 1 : label.getWidth() - 12);
                int y = (getHeight() - 10) / 2;
                g.setColor(swatch);
                g.fillRect(x, y, 10, 10);
                g.setColor(swatch.darker());
                g.drawRect(x, y, 9, 9);
            }
        }
    }
}
