// Stand-in for the host framework's TitleSetter (com.uvc.ui): puts a title from a resource bundle
// on a scroll pane's border (the same as TitledBorderDecorator).
package com.uvc.ui;

import com.uvc.gui.TitledBorderDecorator;

import javax.swing.JScrollPane;

public class TitleSetter extends TitledBorderDecorator {

    public TitleSetter(boolean flag, String bundle, String key) {
        super(flag, bundle, key);
    }

    public void install(JScrollPane scrollPane) {
        apply(scrollPane);
    }
}
