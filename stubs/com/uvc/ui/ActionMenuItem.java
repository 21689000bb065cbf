// Stand-in for the host framework's ActionMenuItem (com.uvc.ui): a JMenuItem driven by an Action
// whose icon can be set by name.
package com.uvc.ui;

import com.uvc.gui.icons.IconLoader;

import javax.swing.Action;
import javax.swing.JMenuItem;

/** The flag of the two-argument constructor is accepted and has no effect here. */
public class ActionMenuItem extends JMenuItem implements IconNamed {

    public ActionMenuItem() {
    }

    public ActionMenuItem(Action action) {
        super(action);
    }

    public ActionMenuItem(Action action, boolean flag) {
        super(action);
    }

    public void setIconName(String name) {
        setIcon(IconLoader.getIcon(name));
    }
}
