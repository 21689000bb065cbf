// Stand-in for the host framework's ActionMenu (com.uvc.ui): a popup menu for action items.
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class ActionMenu extends JPopupMenu {

    public ActionMenu() {
    }
}
