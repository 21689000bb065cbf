// Stand-in for the host framework's MessageAlert (com.uvc.ui): creating one shows a non-modal alert
// box on the event thread.
package com.uvc.ui;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class MessageAlert {

    /** type is a JOptionPane message type; detail is shown under the message. */
    public MessageAlert(Component parent, String message, String detail, String title, int type) {
        String text = detail == null ? message : message + "\n" + detail;
        SwingUtilities.invokeLater(() -> MessageBox.show(parent, text, title, type, false));
    }
}
