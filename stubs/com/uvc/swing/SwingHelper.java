// Stand-in for the host framework's SwingHelper (com.uvc.swing): static Swing helpers for drag and
// drop, autoscrolling, keys, colours and popups.
package com.uvc.swing;

import com.uvc.ui.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class SwingHelper {

    private SwingHelper() {
    }

    public static void autoscroll(Point p, JComponent c, int margin) {
        GuiUtils.autoscroll(p, c, margin);
    }

    public static Insets getAutoscrollInsets(JComponent c, int margin) {
        return GuiUtils.getAutoscrollInsets(c, margin);
    }

    public static boolean isCustomLook() {
        return GuiUtils.isCustomTheme();
    }

    /** The delete shortcut: Delete or Backspace. */
    public static boolean isShortcutKey(int keyCode) {
        return keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE;
    }

    public static void rejectDrop(DropTargetDropEvent event) {
        GuiUtils.rejectDrop(event);
    }

    public static Color scaleColor(Color color, float factor) {
        return GuiUtils.scaleColor(color, factor);
    }

    public static void showPopup(JPopupMenu menu, Component invoker, Point p) {
        GuiUtils.showPopup(menu, invoker, p);
    }

    /** Starts the drag with the image where the platform supports drag images, else without. */
    public static void startDrag(DragGestureEvent event, Cursor cursor, Image image, Point offset,
            Transferable data, DragSourceListener listener) {
        if (image != null && DragSource.isDragImageSupported()) {
            event.startDrag(cursor, image, offset, data, listener);
        } else {
            event.startDrag(cursor, data, listener);
        }
    }
}
