// Stand-in for the host framework's ExtendedTableHeader (com.uvc.swing): a table header whose
// hover tracking can be switched off.
package com.uvc.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ExtendedTableHeader extends JTableHeader {

    private boolean rolloverEnabled = true;

    public ExtendedTableHeader(TableColumnModel model) {
        super(model);
    }

    /** Off: mouse moves over the header are ignored, so no column is shown as hovered. */
    public void setRolloverEnabled(boolean enabled) {
        rolloverEnabled = enabled;
    }

    /** The header is shown in its own scroll pane: it is laid out again when that pane resizes. */
    public void attachScrollPane(JScrollPane pane) {
        pane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                resizeAndRepaint();
            }
        });
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (rolloverEnabled || e.getID() != MouseEvent.MOUSE_MOVED) {
            super.processMouseMotionEvent(e);
        }
    }
}
