// Stand-in for the host framework's DialogPane (com.uvc.dialogs): getFrameForComponent comes from
// JOptionPane.
package com.uvc.dialogs;

import javax.swing.JOptionPane;

public class DialogPane extends JOptionPane {
}
