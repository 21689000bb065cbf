// Stand-in for the host framework's RendererLabel (com.uvc.ui.render): a JLabel used in cell renderers.
package com.uvc.ui.render;

import javax.swing.JLabel;

public class RendererLabel extends JLabel {

    /** Sets the horizontal alignment (a SwingConstants value, 0 = centre). */
    public void setAlignmentMode(int mode) {
        setHorizontalAlignment(mode);
    }
}
