// Stand-in for the host framework's EditorTextArea (com.uvc.ui): the JTextArea used as an in-cell editor.
package com.uvc.ui;

import javax.swing.JTextArea;

public class EditorTextArea extends JTextArea {
}
