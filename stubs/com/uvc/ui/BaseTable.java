// Stand-in for the host framework's BaseTable (com.uvc.ui): a JTable that renders StyledCell values
// with their colours and tooltip.
package com.uvc.ui;

import com.uvc.ui.table.StyledCell;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BaseTable extends JTable {

    public BaseTable() {
        setDefaultRenderer(StyledCell.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                    boolean focused, int row, int column) {
                super.getTableCellRendererComponent(table, value, selected, focused, row, column);
                StyledCell cell = (StyledCell) value;
                setToolTipText(cell.toolTip);
                if (!selected) {
                    // Both colours are set on every call: the renderer is shared by all rows.
                    boolean styled = cell.style != null;
                    setBackground(styled && cell.style.background != null ? cell.style.background
                            : table.getBackground());
                    setForeground(styled && cell.style.foreground != null ? cell.style.foreground
                            : table.getForeground());
                }
                return this;
            }
        });
    }
}
