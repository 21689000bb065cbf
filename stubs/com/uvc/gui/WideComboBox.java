// Stand-in for the host framework's WideComboBox (com.uvc.gui): a JComboBox whose popup can be wider than the box.
package com.uvc.gui;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class WideComboBox extends JComboBox<Object> {

    private int popupWidth;
    private boolean layingOut;

    /** The popup list is at least this many pixels wide. */
    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    @Override
    public void doLayout() {
        layingOut = true;
        try {
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    /** The popup takes its width from getSize(), so outside layout the wider popup width is reported. */
    @Override
    public Dimension getSize() {
        Dimension d = super.getSize();
        if (!layingOut && popupWidth > d.width) {
            d.width = popupWidth;
        }
        return d;
    }
}
