// Stand-in for the host framework's GuiUtils (com.uvc.ui): static Swing helpers for colours, keys,
// popups, messages, drag and drop and autoscrolling.
package com.uvc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public final class GuiUtils {

    private GuiUtils() {
    }

    /** Scrolls so that a margin-sized square around p becomes visible. */
    public static void autoscroll(Point p, JComponent c, int margin) {
        c.scrollRectToVisible(new Rectangle(p.x - margin, p.y - margin, 2 * margin, 2 * margin));
    }

    /** Insets of the visible part plus margin: a drag inside them autoscrolls. */
    public static Insets getAutoscrollInsets(JComponent c, int margin) {
        Rectangle r = c.getVisibleRect();
        return new Insets(r.y + margin, r.x + margin,
                c.getHeight() - r.y - r.height + margin, c.getWidth() - r.x - r.width + margin);
    }

    public static void configureGraphics(Graphics g, boolean antialias) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /** [0] panel background, [1] view (table) background of the current look. */
    public static Color[] getThemeColors() {
        Color panel = UIManager.getColor("Panel.background");
        Color view = UIManager.getColor("Table.background");
        return new Color[] {panel != null ? panel : Color.lightGray, view != null ? view : Color.white};
    }

    /** A look and feel other than the platform's own and the cross-platform one is installed. */
    public static boolean isCustomTheme() {
        String name = UIManager.getLookAndFeel().getClass().getName();
        return !name.equals(UIManager.getSystemLookAndFeelClassName())
                && !name.equals(UIManager.getCrossPlatformLookAndFeelClassName());
    }

    public static boolean isOpenKey(int keyCode) {
        return keyCode == KeyEvent.VK_ENTER;
    }

    public static void rejectDrop(DropTargetDropEvent event) {
        event.rejectDrop();
    }

    /** Each channel times factor, capped at 255; alpha is kept (0.85 = 15% darker). */
    public static Color scaleColor(Color color, float factor) {
        return new Color(Math.min(255, Math.round(color.getRed() * factor)),
                Math.min(255, Math.round(color.getGreen() * factor)),
                Math.min(255, Math.round(color.getBlue() * factor)), color.getAlpha());
    }

    /** type is a JOptionPane message type (0 error, 1 information, 2 warning). */
    public static void showMessage(Component parent, String message, String title, int type) {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }

    public static void showPopup(JPopupMenu menu, Component invoker, Point p) {
        menu.show(invoker, p.x, p.y);
    }

    public static void showPopupMenu(JPopupMenu menu, Component invoker, Point p) {
        showPopup(menu, invoker, p);
    }
}
