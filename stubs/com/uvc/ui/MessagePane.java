// Stand-in for the host framework's MessagePane (com.uvc.ui): frame lookup (from JOptionPane) and
// message boxes.
package com.uvc.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessagePane extends JOptionPane {

    public static void showMessage(Component parent, String message, String title, int type, boolean modal) {
        MessageBox.show(parent, message, title, type, modal);
    }
}
