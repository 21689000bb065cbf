// Stand-in for the host framework's StyledButton (com.uvc.ui): a plain JButton.
package com.uvc.ui;

import javax.swing.JButton;

public class StyledButton extends JButton {

    public StyledButton() {
    }
}
