// Stand-in for the host framework's UiUtils (com.uvc.ui): static Swing helpers (borders, colours,
// keys, popups, messages).
package com.uvc.ui;

import com.uvc.utils.LookUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Gives c a one-pixel border on the chosen sides: a line in the look's separator colour when
     * line is true, otherwise the same space left empty.
     */
    public static void applyBorder(JComponent c, boolean top, boolean left, boolean bottom, boolean right,
            boolean line) {
        int t = top ? 1 : 0;
        int l = left ? 1 : 0;
        int b = bottom ? 1 : 0;
        int r = right ? 1 : 0;
        if (line) {
            Color color = UIManager.getColor("Separator.foreground");
            c.setBorder(BorderFactory.createMatteBorder(t, l, b, r, color != null ? color : Color.gray));
        } else {
            c.setBorder(BorderFactory.createEmptyBorder(t, l, b, r));
        }
    }

    public static Color[] getColors() {
        return GuiUtils.getThemeColors();
    }

    public static boolean isDeleteKey(int keyCode) {
        return keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE;
    }

    public static boolean isFlatTheme() {
        return LookUtils.isFlatLook();
    }

    public static Color scaleColor(Color color, float factor) {
        return GuiUtils.scaleColor(color, factor);
    }

    public static void showMessage(Component parent, String message, String title, int type) {
        GuiUtils.showMessage(parent, message, title, type);
    }

    public static void showPopup(JPopupMenu menu, Component invoker, Point p) {
        GuiUtils.showPopup(menu, invoker, p);
    }
}
