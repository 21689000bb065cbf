// Stand-in for the host framework's IconScaler (com.uvc.swing.icons): returns an icon redrawn at
// another size.
package com.uvc.swing.icons;

import java.awt.Image;

import javax.swing.ImageIcon;

public final class IconScaler {

    private IconScaler() {
    }

    /** smooth picks area-averaging scaling over the fast one. */
    public static ImageIcon scale(ImageIcon icon, int width, int height, boolean smooth) {
        Image image = icon.getImage().getScaledInstance(width, height,
                smooth ? Image.SCALE_SMOOTH : Image.SCALE_FAST);
        return new ImageIcon(image);
    }
}
