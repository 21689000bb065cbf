// Stand-in for the host's status bar (com.uvc.services): a JLabel showing the last message; a click
// on it fires the message's action listener.
package com.uvc.services;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class StandInStatusBar extends JLabel implements StatusBarInterface {
    private ActionListener onClick;

    public StandInStatusBar() {
        super(" ");
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (onClick != null) {
                    onClick.actionPerformed(new ActionEvent(StandInStatusBar.this,
                            ActionEvent.ACTION_PERFORMED, "StatusBarAction"));
                }
            }
        });
    }

    public void updateStatusBar(ActionType type, int iconCode, String text, Status status,
            ActionListener onClick) {
        SwingUtilities.invokeLater(() -> {
            this.onClick = onClick;
            setText(text.isEmpty() ? " " : text);
        });
    }
}
