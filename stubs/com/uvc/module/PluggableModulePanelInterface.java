// Stand-in for the host framework's PluggableModulePanelInterface (com.uvc.module): what the host
// needs to show a module in its main window (title, icon, panel and its component listener).
package com.uvc.module;

import java.awt.event.ComponentListener;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public interface PluggableModulePanelInterface {

    enum IconType { TABVIEW, MEDIUM, SPCIALVIEW, DUALVIEW, MINIVIEW, LARGE }

    String getTitle();

    ImageIcon getModuleIcon(IconType iconType);

    JPanel getPanel();

    ComponentListener getPanelListener();
}
