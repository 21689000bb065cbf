// Stand-in for the host framework's AbstractPreferencePanel (com.uvc.module): a preference page
// (JPanel) that builds its components the first time it is shown.
package com.uvc.module;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class AbstractPreferencePanel extends JPanel implements PluggablePanelInterface {

    /** True once initializeComponents() has run; before that the page has no components. */
    protected boolean bInitialized;

    /** The preference window holding the page. */
    protected Window parentDialog;

    protected AbstractPreferencePanel() {
        addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !bInitialized) {
                if (parentDialog == null) {
                    parentDialog = SwingUtilities.getWindowAncestor(this);
                }
                bInitialized = true;
                initializeComponents();
            }
        });
    }

    /** Builds the page's components; runs once, when the page is first shown. */
    protected abstract void initializeComponents();

    @Override
    public void initialize(Window parent, Object owner) {
        parentDialog = parent;
    }

    @Override
    public JComponent getPanel() {
        return this;
    }
}
