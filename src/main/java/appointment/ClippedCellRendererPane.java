/*
 * Cell renderer pane that paints a component as CellRendererPane does, but lays it out 6 pixels
 * narrower than the cell while the graphics area stays at full width.
 */
package appointment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

class ClippedCellRendererPane extends CellRendererPane {
    // paints like the superclass, but narrows the component's bounds by 6 pixels
    @Override
    public void paintComponent(Graphics g, Component c, Container p, int x, int y, int w, int h,
                               boolean shouldValidate) {
        // With no component, the cell is filled with the parent's background, and the caller's
        // colour is restored afterwards.
        if (c == null) {
            if (p != null) {
                Color oldColor = g.getColor();
                g.setColor(p.getBackground());
                g.fillRect(x, y, w, h);
                g.setColor(oldColor);
            }
            return;
        }
        if (c.getParent() != this)
            this.add(c);

        c.setBounds(x, y, w - 6, h);

        if (shouldValidate)
            c.validate();

        // Double buffering is switched off for the paint, so the component draws straight into the
        // given graphics, and it is switched back on afterwards.
        boolean wasDoubleBuffered = false;
        if (c instanceof JComponent && ((JComponent) c).isDoubleBuffered()) {
            wasDoubleBuffered = true;
            ((JComponent) c).setDoubleBuffered(false);
        }

        Graphics cg = g.create(x, y, w, h);
        try {
            c.paint(cg);
        } finally {
            cg.dispose();
        }

        if (wasDoubleBuffered && (c instanceof JComponent))
            ((JComponent) c).setDoubleBuffered(true);

        // Parks the component off the visible area at zero size until the next cell is painted.
        c.setBounds(-w, -h, 0, 0);
    }
}
