// Stand-in for the host framework's BasePanel (com.uvc.gui.widgets): a JPanel built with its
// opaque and double-buffered flags.
package com.uvc.gui.widgets;

import javax.swing.JPanel;

public class BasePanel extends JPanel {

    public BasePanel(boolean opaque, boolean doubleBuffered) {
        super(doubleBuffered);
        setOpaque(opaque);
    }
}
