// Stand-in for the host framework's UserComboModel (com.uvc.gui): a combo model holding users.
package com.uvc.gui;

import javax.swing.DefaultComboBoxModel;

public class UserComboModel extends DefaultComboBoxModel<Object> {

    /** Holds the users in order; with selectFirst the first one starts selected. */
    public UserComboModel(Object[] users, boolean selectFirst) {
        super(users);
        if (!selectFirst) {
            setSelectedItem(null);
        }
    }
}
