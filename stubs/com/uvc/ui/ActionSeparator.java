// Stand-in for the host framework's ActionSeparator (com.uvc.ui): a separator for menus and popups.
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class ActionSeparator extends JPopupMenu.Separator {

    public ActionSeparator() {
    }
}
