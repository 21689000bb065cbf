// Stand-in for the host framework's UIHelper (com.uvc.ui): message boxes and popups.
package com.uvc.ui;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

public final class UIHelper {

    private UIHelper() {
    }

    public static void showMessage(Component parent, String message, String title, int type) {
        GuiUtils.showMessage(parent, message, title, type);
    }

    public static void showPopup(JPopupMenu menu, Component invoker, Point p) {
        GuiUtils.showPopup(menu, invoker, p);
    }
}
