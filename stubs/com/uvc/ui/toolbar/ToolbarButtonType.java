// Stand-in for the host framework's ToolbarButtonType (com.uvc.ui.toolbar): kinds of tool bar
// button.
package com.uvc.ui.toolbar;

public enum ToolbarButtonType {
    DROPDOWN
}
