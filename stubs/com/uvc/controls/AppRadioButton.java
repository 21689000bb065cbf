// Stand-in for the host framework's AppRadioButton (com.uvc.controls): a plain JRadioButton.
package com.uvc.controls;

import javax.swing.JRadioButton;

public class AppRadioButton extends JRadioButton {
}
