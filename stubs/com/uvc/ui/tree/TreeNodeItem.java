// Stand-in for the host framework's TreeNodeItem (com.uvc.ui.tree): the calendar folder tree's
// node. It is a CheckTreeNode, because the same tree's nodes are also handled as CheckTreeNode;
// level, user node and foreground colour are the CheckTreeNode kind, group flag and text colour.
package com.uvc.ui.tree;

import com.uvc.gui.tree.CheckTreeNode;

import java.awt.Color;
import java.util.Collections;

import javax.swing.Icon;

public class TreeNodeItem extends CheckTreeNode {

    public TreeNodeItem(Object userObject) {
        super(userObject, null, null, null);
    }

    public TreeNodeItem(Object userObject, Color color, Color textColor, Icon icon) {
        super(userObject, color, textColor, icon);
    }

    public Object[] getChildNodes() {
        return Collections.list(children()).toArray();
    }

    public void setForegroundColor(Color color) {
        setTextColor(color);
    }

    public void setLevel(int level) {
        setKind(level);
    }

    public void setUserNode(boolean userNode) {
        setGroupNode(userNode);
    }
}
