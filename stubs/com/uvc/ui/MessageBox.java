// Stand-in for the host framework's MessageBox (com.uvc.ui): a JOptionPane message box, modal or
// not.
package com.uvc.ui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class MessageBox {

    private MessageBox() {
    }

    /** type is a JOptionPane message type (0 error, 1 information, 2 warning). */
    public static void show(Component parent, String message, String title, int type) {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }

    /** With modal false the box is shown and the call returns at once; it is disposed when closed. */
    public static void show(Component parent, Object message, String title, int type, boolean modal) {
        if (modal) {
            JOptionPane.showMessageDialog(parent, message, title, type);
            return;
        }
        JDialog dialog = new JOptionPane(message, type).createDialog(parent, title);
        dialog.setModal(false);
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                dialog.dispose();
            }
        });
        dialog.setVisible(true);
    }
}
