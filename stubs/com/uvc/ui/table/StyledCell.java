// Stand-in for the host framework's StyledCell (com.uvc.ui.table): a table cell value with a text,
// an optional CellStyle and a tooltip; BaseTable renders it.
package com.uvc.ui.table;

public class StyledCell {

    public final String text;
    public final CellStyle style;
    public final String toolTip;

    public StyledCell(String text, CellStyle style, String toolTip) {
        this.text = text;
        this.style = style;
        this.toolTip = toolTip;
    }

    @Override
    public String toString() {
        return text;
    }
}
