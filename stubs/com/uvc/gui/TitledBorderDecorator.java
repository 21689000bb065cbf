// Stand-in for the host framework's TitledBorderDecorator (com.uvc.gui): puts a title from a
// resource bundle on a scroll pane's border.
package com.uvc.gui;

import com.uvc.utils.LocaleUtils;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/** The constructor's flag is accepted and has no effect here. */
public class TitledBorderDecorator {

    private final String title;

    public TitledBorderDecorator(boolean flag, String bundle, String key) {
        title = LocaleUtils.getString(bundle, key);
    }

    public void apply(JScrollPane scrollPane) {
        scrollPane.setBorder(BorderFactory.createTitledBorder(scrollPane.getBorder(), title));
    }
}
