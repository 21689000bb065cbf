// Stand-in for the host framework's ActionButton (com.uvc.ui): a JButton driven by an Action whose
// icon can be set by name.
package com.uvc.ui;

import com.uvc.gui.icons.IconLoader;

import javax.swing.JButton;

public class ActionButton extends JButton implements IconNamed {

    public ActionButton() {
    }

    public void setIconName(String name) {
        setIcon(IconLoader.getIcon(name));
    }
}
