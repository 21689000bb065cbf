// Stand-in for the host framework's ToolbarToggleButton (com.uvc.ui): a toggle button for tool
// bars.
package com.uvc.ui;

public class ToolbarToggleButton extends BaseToggleButton {

    public ToolbarToggleButton() {
        setFocusable(false);
    }
}
