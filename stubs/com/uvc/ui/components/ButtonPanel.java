// Stand-in for the host framework's ButtonPanel (com.uvc.ui.components): the OK / Cancel strip of
// a BaseDialog. OK calls the dialog's getCurrentUser(), Cancel its closeDialog().
package com.uvc.ui.components;

import com.uvc.ui.BaseDialog;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ButtonPanel extends JPanel {

    /** With okOnly there is no Cancel button. */
    public ButtonPanel(BaseDialog owner, boolean okOnly) {
        super(new FlowLayout(FlowLayout.TRAILING));
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> owner.getCurrentUser());
        add(ok);
        owner.getRootPane().setDefaultButton(ok);
        if (!okOnly) {
            JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
            cancel.addActionListener(e -> owner.closeDialog());
            add(cancel);
        }
    }
}
