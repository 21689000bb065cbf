// Stand-in for the host framework's TableCornerPanel (com.uvc.h): a scroll pane corner panel as
// tall as the table header it sits beside, with a width set by the caller.
package com.uvc.h;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.table.JTableHeader;

public class TableCornerPanel extends JPanel {

    private final JTableHeader header;
    private int width;

    public TableCornerPanel(JTableHeader header) {
        this.header = header;
    }

    public void setWidth(int width) {
        this.width = width;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(width, header.getPreferredSize().height);
    }
}
