// Stand-in for the host framework's GraphicsUtils (com.uvc.swing): colour and rendering helpers.
package com.uvc.swing;

import com.uvc.ui.GuiUtils;

import java.awt.Color;
import java.awt.Graphics;

public final class GraphicsUtils {

    private GraphicsUtils() {
    }

    /** Each channel times factor, capped at 255 (1.2 = 20% brighter). */
    public static Color brighten(Color color, float factor) {
        return GuiUtils.scaleColor(color, factor);
    }

    /** The same colour with the given alpha (0 transparent .. 255 opaque). */
    public static Color fade(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public static void setAntialiasing(Graphics g, boolean on) {
        GuiUtils.configureGraphics(g, on);
    }
}
