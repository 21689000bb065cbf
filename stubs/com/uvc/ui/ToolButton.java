// Stand-in for the host framework's ToolButton (com.uvc.ui): a plain small JButton.
package com.uvc.ui;

import javax.swing.JButton;

public class ToolButton extends JButton {

    public ToolButton() {
    }
}
