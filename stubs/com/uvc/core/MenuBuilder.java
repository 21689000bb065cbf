// Stand-in for the host framework's menu builder (com.uvc.core; unnamed in the module): gives the
// host's Help menu for detail windows.
package com.uvc.core;

import javax.swing.JMenu;

public class MenuBuilder {

    public JMenu getHelpMenu() {
        return new JMenu("Help");
    }
}
