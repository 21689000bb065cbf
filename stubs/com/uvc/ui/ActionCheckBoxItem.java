// Stand-in for the host framework's ActionCheckBoxItem (com.uvc.ui): a check box menu item driven
// by an Action.
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class ActionCheckBoxItem extends JCheckBoxMenuItem {

    public ActionCheckBoxItem(Action action) {
        super(action);
    }
}
