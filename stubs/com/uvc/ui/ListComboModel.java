// Stand-in for the host framework's ListComboModel (com.uvc.ui): a combo model holding a fixed list of items.
package com.uvc.ui;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class ListComboModel extends DefaultComboBoxModel<Object> {

    /** Holds the list's items in order, the first one selected. */
    public ListComboModel(List<?> items) {
        super(items.toArray());
    }

    /** Holds the items in order; with selectFirst the first one starts selected. */
    public ListComboModel(Object[] items, boolean selectFirst) {
        super(items);
        if (!selectFirst) {
            setSelectedItem(null);
        }
    }
}
