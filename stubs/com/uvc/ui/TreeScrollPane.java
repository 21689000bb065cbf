// Stand-in for the host framework's TreeScrollPane (com.uvc.ui): the scroll pane that shows a
// folder tree; it is the tree's ViewContext.
package com.uvc.ui;

import com.uvc.gui.ViewContext;

import javax.swing.JScrollPane;

public class TreeScrollPane extends JScrollPane implements ViewContext {

    public TreeScrollPane() {
    }
}
