// Stand-in for the host framework's ExtendedTextArea (com.uvc.swing): the JTextArea used as an in-cell editor.
package com.uvc.swing;

import javax.swing.JTextArea;

public class ExtendedTextArea extends JTextArea {
}
