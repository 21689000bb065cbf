// Stand-in for the host framework's CustomOptionPane (com.uvc.ui): getFrameForComponent comes from
// JOptionPane.
package com.uvc.ui;

import javax.swing.JOptionPane;

public class CustomOptionPane extends JOptionPane {
}
