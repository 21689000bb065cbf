// Stand-in for the host framework's PluggablePanelInterface (com.uvc.module): a page the host shows
// in its preference, print or detail window (title, icon, component, OK handling).
package com.uvc.module;

import java.awt.Window;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public interface PluggablePanelInterface {

    enum IconType { LARGE, SMALL }

    /** Called by the hosting window before the page is shown: its window and the page's owner. */
    void initialize(Window parent, Object owner);

    String getTitle();

    JComponent getPanel();

    /** Applies the page's input; false keeps the window open. */
    boolean doOk(boolean closing);

    default ImageIcon getIcon(IconType type) {
        return null;
    }

    default boolean isModified(int type) {
        return false;
    }
}
