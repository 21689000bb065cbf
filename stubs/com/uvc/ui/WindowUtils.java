// Stand-in for the host framework's WindowUtils (com.uvc.ui): window lookup and set-up;
// getFrameForComponent comes from JOptionPane.
package com.uvc.ui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WindowUtils extends JOptionPane {

    /** The window that holds c, or null while c is in none. */
    public static Window getWindow(Component c) {
        return SwingUtilities.getWindowAncestor(c);
    }

    /** Sizes the window to its contents and/or centres it on its owner. */
    public static void initWindow(Window window, boolean pack, boolean center) {
        if (pack) {
            window.pack();
        }
        if (center) {
            window.setLocationRelativeTo(window.getOwner());
        }
    }

    public static void setupWindow(Window window, boolean pack, boolean center) {
        initWindow(window, pack, center);
    }
}
