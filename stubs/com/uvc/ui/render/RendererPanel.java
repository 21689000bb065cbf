// Stand-in for the host framework's RendererPanel (com.uvc.ui.render): a JPanel for cell renderers
// built with its opaque and double-buffered flags; a forced panel always reports itself opaque.
package com.uvc.ui.render;

import javax.swing.JPanel;

public class RendererPanel extends JPanel {

    private boolean forceOpaque;

    public RendererPanel(boolean opaque, boolean doubleBuffered) {
        super(doubleBuffered);
        setOpaque(opaque);
    }

    public void setForceOpaque(boolean forceOpaque) {
        this.forceOpaque = forceOpaque;
    }

    @Override
    public boolean isOpaque() {
        return forceOpaque || super.isOpaque();
    }
}
