// Stand-in for the host framework's ComboItemRenderer (com.uvc.ui.combo): a list renderer that shows a ComboItem's text.
package com.uvc.ui.combo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ComboItemRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean selected, boolean focused) {
        super.getListCellRendererComponent(list, value, index, selected, focused);
        setText(value == null ? "" : value.toString());
        return this;
    }
}
