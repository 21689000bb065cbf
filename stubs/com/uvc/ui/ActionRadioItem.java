// Stand-in for the host framework's ActionRadioItem (com.uvc.ui): a radio button menu item driven
// by an Action.
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class ActionRadioItem extends JRadioButtonMenuItem {

    public ActionRadioItem(Action action) {
        super(action);
    }
}
