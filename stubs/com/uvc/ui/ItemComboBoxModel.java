// Stand-in for the host framework's ItemComboBoxModel (com.uvc.ui): a combo model filled from a list or a resource bundle.
package com.uvc.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;

public class ItemComboBoxModel extends DefaultComboBoxModel<Object> {

    /** Holds the bundle's texts in key order (shorter keys first, so "2" comes before "10"). */
    public ItemComboBoxModel(ResourceBundle bundle, boolean selectFirst) {
        super(texts(bundle));
        if (!selectFirst) {
            setSelectedItem(null);
        }
    }

    /** Holds the list's items in order, the first one selected. */
    public ItemComboBoxModel(List<?> items) {
        super(items.toArray());
    }

    private static Object[] texts(ResourceBundle bundle) {
        List<String> keys = new ArrayList<>(Collections.list(bundle.getKeys()));
        keys.sort(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        Object[] texts = new Object[keys.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = bundle.getString(keys.get(i));
        }
        return texts;
    }
}
