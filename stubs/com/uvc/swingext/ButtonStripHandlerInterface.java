// Stand-in for the host framework's ButtonStripHandlerInterface (com.uvc.swingext): makes a row of
// joined buttons (e.g. previous / today / next).
package com.uvc.swingext;

import java.awt.event.ActionListener;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public interface ButtonStripHandlerInterface {

    /** A container for the strip's buttons, laid out left to right in insertion order. */
    JComponent getButtonStrip();

    /**
     * A strip button with the text of key in bundle (key itself without a bundle) and the icon;
     * leftEnd/rightEnd say whether it is the strip's left or right end.
     */
    AbstractButton createButton(String bundle, String key, ImageIcon icon, boolean leftEnd, boolean rightEnd,
            ActionListener listener);
}
