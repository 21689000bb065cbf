// Stand-in for the host framework's WizardHeaderPanel (com.uvc.ui.wizard): the white banner at the
// top of a wizard with a bold title, a description and an icon (each may be null).
package com.uvc.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardHeaderPanel extends JPanel {

    public WizardHeaderPanel(String title, String description, Icon icon) {
        super(new BorderLayout(10, 4));
        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        if (title != null) {
            JLabel titleLabel = new JLabel(title);
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
            add(titleLabel, BorderLayout.NORTH);
        }
        add(new JLabel(description), BorderLayout.CENTER);
        if (icon != null) {
            add(new JLabel(icon), BorderLayout.EAST);
        }
    }
}
