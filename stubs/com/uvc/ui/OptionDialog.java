// Stand-in for the host framework's OptionDialog (com.uvc.ui): getFrameForComponent comes from
// JOptionPane.
package com.uvc.ui;

import javax.swing.JOptionPane;

public class OptionDialog extends JOptionPane {
}
