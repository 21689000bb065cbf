// Stand-in for the host's detail window (com.uvc.core): a JFrame holding one module detail panel with
// the menus and toolbar the panel sets; it is registered in the module's WindowRegistry while open.
package com.uvc.core;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.services.WindowInterface;
import com.uvc.ui.resources.WindowRegistry;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class StandInDetailWindow extends JFrame implements WindowInterface {
    private final JComponent panel;
    private final WindowRegistry registry;
    private final JToolBar toolBar = new JToolBar();
    private boolean opened;
    private boolean toolbarSet;

    public StandInDetailWindow(Frame owner, JComponent panel, WindowRegistry registry) {
        this.panel = panel;
        this.registry = registry;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                opened = true;
                panelShown();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                doClose(true);
            }
        });
        toolBar.setFloatable(false);
        add(toolBar, BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
        setSize(800, 600);
        setLocationRelativeTo(owner);
        registry.add(this);
        if (panel instanceof AbstractDetailPanel) {
            ((AbstractDetailPanel) panel).initialize(this, this);
        }
    }

    public void activate() {
        setVisible(true);
        toFront();
    }

    public void doClose(boolean askPanel) {
        if (panel instanceof AbstractDetailPanel
                && !((AbstractDetailPanel) panel).componentClosing(askPanel)) {
            return;
        }
        registry.remove(this);
        dispose();
    }

    public JComponent getDetailPanel() {
        return panel;
    }

    public void setMenuItems(ModuleActionComponentData[] items) {
        JMenuBar bar = new JMenuBar();
        for (ModuleActionComponentData item : items) {
            bar.add(item.getComponent());
        }
        setJMenuBar(bar);
        validate();
    }

    /** The window was placed when it opened (saved bounds or centred); this lays the built panel out. */
    public void setupWindowLocation(boolean flag, int index) {
        validate();
    }

    public void setToolbarItems(ModuleActionComponentData[] items) {
        toolBar.removeAll();
        for (ModuleActionComponentData item : items) {
            toolBar.add(item.getComponent());
        }
        toolBar.revalidate();
        toolbarSet = true;
        panelShown();
    }

    /** Tells the panel it is shown once the window is open and the panel has built its controls
     * (the panel sets its toolbar last, possibly after a background load). */
    private void panelShown() {
        if (opened && toolbarSet && panel instanceof AbstractDetailPanel) {
            ((AbstractDetailPanel) panel).componentShown();
        }
    }
}
