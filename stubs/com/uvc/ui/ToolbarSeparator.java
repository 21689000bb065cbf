// Stand-in for the host framework's ToolbarSeparator (com.uvc.ui): a separator for tool bars.
package com.uvc.ui;

import javax.swing.JToolBar;

public class ToolbarSeparator extends JToolBar.Separator {

    public ToolbarSeparator() {
    }
}
