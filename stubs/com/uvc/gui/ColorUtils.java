// Stand-in for the host framework's ColorUtils (com.uvc.gui): colour helpers.
package com.uvc.gui;

import com.uvc.ui.GuiUtils;

import java.awt.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /** Each channel times factor, capped at 255. */
    public static Color brighter(Color color, float factor) {
        return GuiUtils.scaleColor(color, factor);
    }

    /** The same colour with the given alpha (0 transparent .. 255 opaque). */
    public static Color withAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }
}
