// Stand-in for the host framework's ActionToolBar (com.uvc.ui): a non-floating JToolBar.
package com.uvc.ui;

import javax.swing.BoxLayout;
import javax.swing.JToolBar;

/** The constructor takes a BoxLayout axis (X_AXIS, Y_AXIS, LINE_AXIS or PAGE_AXIS). */
public class ActionToolBar extends JToolBar {

    public ActionToolBar(int axis) {
        super(axis == BoxLayout.Y_AXIS || axis == BoxLayout.PAGE_AXIS ? VERTICAL : HORIZONTAL);
        setFloatable(false);
    }
}
