// Stand-in for the host framework's ComboListModel (com.uvc.ui): a combo model holding a fixed list of items.
package com.uvc.ui;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class ComboListModel extends DefaultComboBoxModel<Object> {

    /** Holds the list's items in order, the first one selected. */
    public ComboListModel(List<?> items) {
        super(items.toArray());
    }
}
