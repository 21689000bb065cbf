// Stand-in for the host framework's desktop extensions (com.uvc.core; unnamed in the module): the
// active frame and the root pane that holds a component (where glass panes and default buttons go).
package com.uvc.core;

import java.awt.Component;
import java.awt.Frame;
import javax.swing.JRootPane;

public interface DesktopExtensionsInterface {

    Frame getActiveFrame();

    JRootPane getGlassPaneParent(Component c);
}
