// Stand-in for the host framework's LinkPanel (com.uvc.ui): a JPanel that is transparent unless
// asked to be opaque.
package com.uvc.ui;

import javax.swing.JPanel;

public class LinkPanel extends JPanel {

    public LinkPanel() {
        this(false);
    }

    public LinkPanel(boolean opaque) {
        setOpaque(opaque);
    }
}
