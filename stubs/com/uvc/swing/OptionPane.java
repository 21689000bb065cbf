// Stand-in for the host framework's OptionPane (com.uvc.swing): getFrameForComponent comes from
// JOptionPane.
package com.uvc.swing;

import javax.swing.JOptionPane;

public class OptionPane extends JOptionPane {
}
