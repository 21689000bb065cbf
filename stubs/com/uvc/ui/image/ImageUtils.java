// Stand-in for the host framework's ImageUtils (com.uvc.ui.image): paints a component into an image
// (used as the drag image).
package com.uvc.ui.image;

import com.uvc.swing.image.ComponentImages;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public final class ImageUtils {

    private ImageUtils() {
    }

    public static BufferedImage createImage(JComponent component, Color background, float alpha) {
        return ComponentImages.createImage(component, background, alpha);
    }
}
