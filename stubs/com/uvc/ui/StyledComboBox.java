// Stand-in for the host framework's StyledComboBox (com.uvc.ui): a combo box with a settable popup width
// and row count (callers also cast it to WideComboBox).
package com.uvc.ui;

import com.uvc.gui.WideComboBox;

public class StyledComboBox extends WideComboBox {

    /** The popup shows at most this many rows before it scrolls. */
    public void setVisibleRows(int rows) {
        setMaximumRowCount(rows);
    }
}
