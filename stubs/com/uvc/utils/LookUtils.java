// Stand-in for the host framework's LookUtils (com.uvc.utils): questions about the current look
// and feel.
package com.uvc.utils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public final class LookUtils {

    private LookUtils() {
    }

    /** The controls use a font smaller than 12 points. */
    public static boolean isCompactLook() {
        Font font = UIManager.getFont("Label.font");
        return font != null && font.getSize() < 12;
    }

    /** A flat look and feel (FlatLaf and the like). */
    public static boolean isFlatLook() {
        return UIManager.getLookAndFeel().getName().toLowerCase().contains("flat");
    }

    /** The panel background is light (channel sum above 600). */
    public static boolean isLightLook() {
        Color bg = UIManager.getColor("Panel.background");
        return bg != null && bg.getRed() + bg.getGreen() + bg.getBlue() > 600;
    }

    /** The native macOS (Aqua) look and feel. */
    public static boolean isMacLook() {
        return "Aqua".equals(UIManager.getLookAndFeel().getID());
    }

    /** The platform's own look and feel is installed. */
    public static boolean isSystemLook() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf.getClass().getName().equals(UIManager.getSystemLookAndFeelClassName());
    }
}
