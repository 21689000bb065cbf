// Stand-in for the host framework's MessagePanelStyle (com.uvc.ui): kinds of message overlay.
package com.uvc.ui;

public enum MessagePanelStyle {
    PROGRESS
}
