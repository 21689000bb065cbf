// Stand-in for the host framework's LinkStyle (com.uvc.ui.link): looks of an IconLinkButton.
package com.uvc.ui.link;

public enum LinkStyle {
    DEFAULT
}
