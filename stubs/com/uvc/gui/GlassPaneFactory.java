// Stand-in for the host framework's GlassPaneFactory (com.uvc.gui): the busy glass pane.
package com.uvc.gui;

import com.uvc.ui.GlassPanes;

import javax.swing.JComponent;

public final class GlassPaneFactory {

    private GlassPaneFactory() {
    }

    public static JComponent create(Object owner, boolean dim) {
        return GlassPanes.createBusyPane(owner, dim);
    }
}
