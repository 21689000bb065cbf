// Stand-in for the host framework's SwingPluggableExtensions (com.uvc.swingext): factory for the
// host-styled buttons, scroll panes and button strips.
package com.uvc.swingext;

import com.uvc.utils.LocaleUtils;
import java.awt.event.ActionListener;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class SwingPluggableExtensions {

    private static final ButtonStripHandlerInterface STRIPS = new ButtonStripHandlerInterface() {
        @Override
        public JComponent getButtonStrip() {
            JPanel strip = new JPanel();
            strip.setOpaque(false);
            strip.setLayout(new BoxLayout(strip, BoxLayout.X_AXIS));
            return strip;
        }

        @Override
        public AbstractButton createButton(String bundle, String key, ImageIcon icon, boolean leftEnd,
                boolean rightEnd, ActionListener listener) {
            JButton button = new JButton(bundle == null ? key : LocaleUtils.getString(bundle, key), icon);
            // Segment position as understood by looks that join strip buttons (e.g. Aqua).
            button.putClientProperty("JButton.buttonType", "segmented");
            button.putClientProperty("JButton.segmentPosition",
                    leftEnd && rightEnd ? "only" : leftEnd ? "first" : rightEnd ? "last" : "middle");
            button.addActionListener(listener);
            return button;
        }
    };

    private SwingPluggableExtensions() {
    }

    public static JButton createButton(Action action) {
        return new JButton(action);
    }

    public static JScrollPane createScrollPane() {
        return new JScrollPane();
    }

    public static ButtonStripHandlerInterface getButtonStripHandler() {
        return STRIPS;
    }
}
