// Stand-in for the host framework's MessagePanelFactory (com.uvc.ui): makes the progress overlay
// shown while a view loads.
package com.uvc.ui;

import javax.swing.JComponent;

public final class MessagePanelFactory {

    private MessagePanelFactory() {
    }

    public static JComponent createMessagePanel(MessagePanelStyle style, boolean dim) {
        return BusyIndicatorFactory.create(BusyIndicatorType.DEFAULT, dim);
    }
}
