// Stand-in for the host framework's ComponentImages (com.uvc.swing.image): paints a sized component
// into a translucent image, over a background colour when one is given.
package com.uvc.swing.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public final class ComponentImages {

    private ComponentImages() {
    }

    /** The component must already have its size; alpha 0.5 gives a half transparent image. */
    public static BufferedImage createImage(JComponent component, Color background, float alpha) {
        int w = Math.max(1, component.getWidth());
        int h = Math.max(1, component.getHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, w, h);
        }
        component.paint(g);
        g.dispose();
        return image;
    }
}
