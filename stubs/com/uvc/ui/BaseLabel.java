// Stand-in for the host framework's BaseLabel (com.uvc.ui): a JLabel with a small set of text styles.
package com.uvc.ui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class BaseLabel extends JLabel {

    /** Style flags for setTextStyle; they combine, e.g. 6 = large bold. */
    public static final int SMALL = 1;
    public static final int BOLD = 2;
    public static final int LARGE = 4;

    /** Derives the font from the look's label font: SMALL is 1pt smaller, LARGE 2pt bigger. */
    public void setTextStyle(int style) {
        Font base = UIManager.getFont("Label.font");
        if (base == null) {
            base = getFont();
        }
        float size = base.getSize2D();
        if ((style & SMALL) != 0) {
            size -= 1f;
        }
        if ((style & LARGE) != 0) {
            size += 2f;
        }
        setFont(base.deriveFont((style & BOLD) != 0 ? Font.BOLD : Font.PLAIN, size));
    }
}
