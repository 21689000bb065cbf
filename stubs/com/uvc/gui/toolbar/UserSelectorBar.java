// Stand-in for the host framework's UserSelectorBar (com.uvc.gui.toolbar): a bar (BorderLayout)
// that owns the combo box for choosing a user.
package com.uvc.gui.toolbar;

import com.uvc.gui.UserComboBox;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class UserSelectorBar extends JPanel {

    private final UserComboBox combo = new UserComboBox();

    public UserSelectorBar() {
        super(new BorderLayout());
    }

    public UserComboBox getCombo() {
        return combo;
    }
}
