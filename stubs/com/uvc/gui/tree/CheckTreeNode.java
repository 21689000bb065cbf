// Stand-in for the host framework's CheckTreeNode (com.uvc.gui.tree): a folder tree node with a
// check mark (checking a node checks the nodes below it; a node is checked while a child is), a
// colour swatch, a text colour, an icon, a kind and a group flag (the getters are for the tree's
// renderer).
package com.uvc.gui.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class CheckTreeNode extends DefaultMutableTreeNode {

    private final Color color;
    private Color textColor;
    private final Icon icon;
    private boolean checked;
    private boolean groupNode;
    private int kind;

    public CheckTreeNode(Object userObject, Color color, Color textColor, Icon icon) {
        super(userObject);
        this.color = color;
        this.textColor = textColor;
        this.icon = icon;
    }

    /** Orders the node's children by their text, ignoring case. */
    public static void sortChildren(CheckTreeNode node) {
        List<TreeNode> children = new ArrayList<>(Collections.list(node.children()));
        children.sort((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
        node.removeAllChildren();
        for (TreeNode child : children) {
            node.add((MutableTreeNode) child);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Checks or clears the node and every node below it; each node above it is then checked while
     * any of its children is.
     */
    public void setChecked(boolean checked) {
        checkBelow(checked);
        for (TreeNode p = getParent(); p instanceof CheckTreeNode; p = p.getParent()) {
            CheckTreeNode parent = (CheckTreeNode) p;
            parent.checked = false;
            for (Enumeration e = parent.children(); e.hasMoreElements() && !parent.checked;) {
                Object child = e.nextElement();
                parent.checked = child instanceof CheckTreeNode && ((CheckTreeNode) child).checked;
            }
        }
    }

    private void checkBelow(boolean checked) {
        this.checked = checked;
        for (Enumeration e = children(); e.hasMoreElements();) {
            Object child = e.nextElement();
            if (child instanceof CheckTreeNode) {
                ((CheckTreeNode) child).checkBelow(checked);
            }
        }
    }

    public boolean isGroupNode() {
        return groupNode;
    }

    public void setGroupNode(boolean groupNode) {
        this.groupNode = groupNode;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public Color getColor() {
        return color;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public Icon getIcon() {
        return icon;
    }
}
