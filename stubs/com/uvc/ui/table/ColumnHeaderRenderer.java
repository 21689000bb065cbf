// Stand-in for the host framework's ColumnHeaderRenderer (com.uvc.ui.table): a day column header
// that shows its long label when it fits the column and its short one otherwise (the column's own
// value until labels are set), on a gradient from the gradient colour (top) to the background
// colour (bottom).
package com.uvc.ui.table;

import java.awt.Component;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.JTable;

public class ColumnHeaderRenderer extends HeaderRenderer {

    private String longLabel;
    private String shortLabel;

    public ColumnHeaderRenderer() {
    }

    public void setLabels(String longLabel, String shortLabel) {
        this.longLabel = longLabel;
        this.shortLabel = shortLabel;
    }

    public void setBackgroundColor(Color color) {
        bottomColor = color;
    }

    public void setGradientColor(Color color) {
        topColor = color;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
            boolean focused, int row, int column) {
        super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        if (longLabel == null) {
            return this;
        }
        int width = table == null ? Integer.MAX_VALUE : table.getColumnModel().getColumn(column).getWidth();
        Insets insets = getInsets();
        boolean fits = getFontMetrics(getFont()).stringWidth(longLabel) + insets.left + insets.right <= width;
        setText(fits ? longLabel : shortLabel);
        return this;
    }
}
