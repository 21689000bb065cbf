// Stand-in for the host framework's AppCheckBox (com.uvc.controls): a plain JCheckBox.
package com.uvc.controls;

import javax.swing.JCheckBox;

public class AppCheckBox extends JCheckBox {
}
