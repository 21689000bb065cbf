// Stand-in for the host framework's StyledTextArea (com.uvc.ui): a plain JTextArea.
package com.uvc.ui;

import javax.swing.JTextArea;

public class StyledTextArea extends JTextArea {
}
