// Stand-in for the host framework's IconStyle (com.uvc.ui.widget): looks of an IconLinkButton.
package com.uvc.ui.widget;

public enum IconStyle {
    PLAIN
}
