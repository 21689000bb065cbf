// Stand-in for the host framework's ItemComboModel (com.uvc.ui): a combo model holding a fixed list of items.
package com.uvc.ui;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class ItemComboModel extends DefaultComboBoxModel<Object> {

    /** Holds the items in order; with selectFirst the first one starts selected. */
    public ItemComboModel(Object[] items, boolean selectFirst) {
        super(items);
        if (!selectFirst) {
            setSelectedItem(null);
        }
    }

    /** Holds the list's items in order, the first one selected. */
    public ItemComboModel(List<?> items) {
        super(items.toArray());
    }
}
