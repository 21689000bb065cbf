// Stand-in for the host's print and preference dialogs (com.uvc.core): a modal JDialog with a tab per
// page the module hands over and OK/Cancel. OK asks the pages to save (preferences: every page) or
// to print (print: the selected page) through doOk; a page that refuses keeps the dialog open.
package com.uvc.core;

import com.uvc.module.PluggablePanelInterface;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Objects;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class StandInPanelDialog extends JDialog {
    private final PluggablePanelInterface[] panels;
    private final JTabbedPane tabs = new JTabbedPane();
    private final boolean printSelected;
    private final Runnable onOk;

    public StandInPanelDialog(Frame owner, String title, PluggablePanelInterface[] panels,
            boolean printSelected, Runnable onOk) {
        super(owner, title, true);
        // The module leaves empty slots (null) in the page array: they get no tab.
        this.panels = Arrays.stream(panels).filter(Objects::nonNull).toArray(PluggablePanelInterface[]::new);
        this.printSelected = printSelected;
        this.onOk = onOk;
        for (PluggablePanelInterface p : this.panels) {
            p.initialize(this, null);
            tabs.addTab(p.getTitle(), p.getPanel());
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> onOk());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(tabs, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        // Preference pages build their components when first shown, so the size is fixed.
        setSize(700, 520);
        setLocationRelativeTo(owner);
    }

    private void onOk() {
        if (printSelected) {
            // doOk(false) checks the page's choices, doOk(true) prints it.
            PluggablePanelInterface p = panels[tabs.getSelectedIndex()];
            if (!p.doOk(false) || !p.doOk(true)) {
                return;
            }
        } else {
            for (int i = 0; i < panels.length; i++) {
                if (!panels[i].doOk(true)) {
                    tabs.setSelectedIndex(i);
                    return;
                }
            }
        }
        dispose();
        if (onOk != null) {
            onOk.run();
        }
    }
}
