package common;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A slot on an editor page where extensions put their own controls; close() releases them when
 * the editor closes.
 */
public class ExtraPanel extends JPanel {

    public ExtraPanel() {
        super(new BorderLayout());
        setOpaque(false);
    }

    public void close() {
        removeAll();
    }
}
