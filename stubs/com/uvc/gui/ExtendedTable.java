// Stand-in for the host framework's ExtendedTable (com.uvc.gui): a JTable that is its own mouse
// listener (subclasses override the mouse methods) and sizes its rows from its font.
package com.uvc.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;

public class ExtendedTable extends JTable implements MouseListener {

    public ExtendedTable() {
        addMouseListener(this);
    }

    /** Fills the viewport and ends an edit when the table loses focus. */
    public void setupTable() {
        setFillsViewportHeight(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    /** Row height = font height + padding, but not below minHeight. */
    public void updateRowHeights(int minHeight, int padding) {
        setRowHeight(Math.max(minHeight, getFontMetrics(getFont()).getHeight() + padding));
    }

    /** True while a cell editor has the keys, so the owner's key handling stays out. */
    public boolean isKeyHandled() {
        return isEditing();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /** A press gives the table the keyboard focus. */
    @Override
    public void mousePressed(MouseEvent e) {
        requestFocusInWindow();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
