// Stand-in for the host framework's FindButton (com.uvc.gui.search): a "Find" button that sends
// the command "FindAction" to its owner.
package com.uvc.gui.search;

import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public class FindButton extends JButton {

    public FindButton(ActionListener owner) {
        super(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Find"));
        setActionCommand("FindAction");
        addActionListener(owner);
    }
}
