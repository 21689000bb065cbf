// Stand-in for the host framework's SectionHeader (com.uvc.gui): a bold section title followed by
// a horizontal rule.
package com.uvc.gui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class SectionHeader extends JPanel {

    private final JLabel titleLabel = new JLabel();

    public SectionHeader() {
        super(new GridBagLayout());
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        add(titleLabel, new GridBagConstraints());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 6, 0, 0);
        add(new JSeparator(), c);
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }
}
