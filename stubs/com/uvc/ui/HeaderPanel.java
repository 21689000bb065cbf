// Stand-in for the host framework's HeaderPanel (com.uvc.ui): a transparent LinkPanel for a
// module's header controls.
package com.uvc.ui;

public class HeaderPanel extends LinkPanel {

    public HeaderPanel() {
    }
}
