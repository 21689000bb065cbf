// Stand-in for the host framework's MessageDialog (com.uvc.dialogs): a modal message box.
package com.uvc.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class MessageDialog {

    private MessageDialog() {
    }

    /** type is a JOptionPane message type (0 error, 1 information, 2 warning). */
    public static void show(Component parent, String message, String title, int type) {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }
}
