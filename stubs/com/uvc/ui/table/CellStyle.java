// Stand-in for the host framework's CellStyle (com.uvc.ui.table): colours of a styled table cell
// (null keeps the table's own colour).
package com.uvc.ui.table;

import java.awt.Color;

public class CellStyle {

    public final Color background;
    public final Color foreground;

    public CellStyle(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }
}
