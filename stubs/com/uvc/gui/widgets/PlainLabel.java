// Stand-in for the host framework's PlainLabel (com.uvc.gui.widgets): a plain JLabel for renderers.
package com.uvc.gui.widgets;

import javax.swing.JLabel;

public class PlainLabel extends JLabel {
}
