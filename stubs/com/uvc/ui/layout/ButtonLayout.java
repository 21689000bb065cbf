// Stand-in for the host framework's ButtonLayout (com.uvc.ui.layout): lays buttons out in one row,
// all as large as the largest, aligned like FlowLayout (LEFT, CENTER, RIGHT, LEADING, TRAILING).
package com.uvc.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

public class ButtonLayout implements LayoutManager {

    private final int align;
    private final int hgap;
    private final int vgap;

    public ButtonLayout(int align, int hgap, int vgap) {
        this.align = align;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private static List<Component> visible(Container parent) {
        List<Component> list = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                list.add(c);
            }
        }
        return list;
    }

    private static Dimension cell(List<Component> buttons) {
        Dimension cell = new Dimension();
        for (Component c : buttons) {
            Dimension d = c.getPreferredSize();
            cell.width = Math.max(cell.width, d.width);
            cell.height = Math.max(cell.height, d.height);
        }
        return cell;
    }

    private int rowWidth(List<Component> buttons, Dimension cell) {
        return buttons.size() * (cell.width + hgap) + hgap;
    }

    public Dimension preferredLayoutSize(Container parent) {
        List<Component> buttons = visible(parent);
        Dimension cell = cell(buttons);
        Insets in = parent.getInsets();
        return new Dimension(in.left + in.right + rowWidth(buttons, cell),
                in.top + in.bottom + cell.height + 2 * vgap);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        List<Component> buttons = visible(parent);
        Dimension cell = cell(buttons);
        Insets in = parent.getInsets();
        int free = parent.getWidth() - in.left - in.right - rowWidth(buttons, cell);
        boolean ltr = parent.getComponentOrientation().isLeftToRight();
        int a = align;
        if (a == FlowLayout.LEADING) {
            a = ltr ? FlowLayout.LEFT : FlowLayout.RIGHT;
        } else if (a == FlowLayout.TRAILING) {
            a = ltr ? FlowLayout.RIGHT : FlowLayout.LEFT;
        }
        int x = in.left + hgap;
        if (a == FlowLayout.RIGHT) {
            x += free;
        } else if (a == FlowLayout.CENTER) {
            x += free / 2;
        }
        for (Component c : buttons) {
            c.setBounds(x, in.top + vgap, cell.width, cell.height);
            x += cell.width + hgap;
        }
    }
}
