// Stand-in for the host framework's StyledCheckBox (com.uvc.ui): a plain JCheckBox.
package com.uvc.ui;

import javax.swing.JCheckBox;

public class StyledCheckBox extends JCheckBox {
}
