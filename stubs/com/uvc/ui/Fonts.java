// Stand-in for the host framework's Fonts (com.uvc.ui): the user's font sizes small, medium, large.
package com.uvc.ui;

import java.awt.Font;

import javax.swing.UIManager;

public final class Fonts {

    private static final int[] SIZES = {10, 12, 14};

    private Fonts() {
    }

    /** index 0..2 picks the size; the face is the look and feel's label font. */
    public static Font getFont(int index) {
        Font base = UIManager.getFont("Label.font");
        if (base == null) {
            base = new Font("Dialog", Font.PLAIN, 12);
        }
        return base.deriveFont(Font.PLAIN, (float) SIZES[index]);
    }
}
