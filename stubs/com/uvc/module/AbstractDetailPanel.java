// Stand-in for the host framework's AbstractDetailPanel (com.uvc.module): the content of a host
// detail window (JPanel), which knows its frame and the window that holds it.
package com.uvc.module;

import com.uvc.services.WindowInterface;
import java.awt.Frame;
import java.awt.Window;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractDetailPanel extends JPanel implements PluggablePanelInterface {

    /** The frame of the detail window (owner for the panel's dialogs). */
    public Frame parentFrame;

    /** The detail window: title, menus, toolbar and closing. */
    public WindowInterface parentInterface;

    /** parent is the detail window, owner the WindowInterface that holds this panel. */
    @Override
    public void initialize(Window parent, Object owner) {
        parentFrame = JOptionPane.getFrameForComponent(parent);
        parentInterface = (WindowInterface) owner;
    }

    @Override
    public JComponent getPanel() {
        return this;
    }

    /** Called by the window after it has been shown. */
    public abstract void componentShown();

    /** Called when the window is about to close; false keeps it open. */
    public abstract boolean componentClosing(boolean closing);
}
