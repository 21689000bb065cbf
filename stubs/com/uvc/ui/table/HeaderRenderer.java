// Stand-in for the host framework's HeaderRenderer (com.uvc.ui.table): a column header cell painted
// with a top-to-bottom gradient; state 0 is normal, any other state (pressed, highlighted) darker.
package com.uvc.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class HeaderRenderer extends JLabel implements TableCellRenderer {

    protected Color topColor;
    protected Color bottomColor;
    private int state;

    public HeaderRenderer() {
        setHorizontalAlignment(CENTER);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 1, Color.gray),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    }

    public void setState(int state) {
        this.state = state;
        repaint();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
            boolean focused, int row, int column) {
        if (table != null && table.getTableHeader() != null) {
            setFont(table.getTableHeader().getFont());
        }
        setText(value == null ? "" : value.toString());
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color base = UIManager.getColor("TableHeader.background");
        Color bottom = bottomColor != null ? bottomColor : base != null ? base : Color.lightGray;
        Color top = topColor != null ? topColor : bottom;
        if (state != 0) {
            top = top.darker();
            bottom = bottom.darker();
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(new GradientPaint(0, 0, top, 0, getHeight(), bottom));
        g2.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
