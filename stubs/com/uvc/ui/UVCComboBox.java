// Stand-in for the host framework's UVCComboBox (com.uvc.ui): a plain JComboBox.
package com.uvc.ui;

import javax.swing.JComboBox;

public class UVCComboBox extends JComboBox<Object> {
}
