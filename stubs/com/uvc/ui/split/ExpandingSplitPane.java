// Stand-in for the host framework's ExpandingSplitPane (com.uvc.ui.split): a ResizableSplitPane
// whose leading side is a CardLayout panel that shows a collapsed card while the divider is
// below a threshold and the expanded card otherwise.
package com.uvc.ui.split;

import com.uvc.ui.ResizableSplitPane;

import java.awt.CardLayout;

import javax.swing.JPanel;

public class ExpandingSplitPane extends ResizableSplitPane {

    public void setupCollapsible(JPanel cards, String expandedCard, String collapsedCard,
            int threshold) {
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, e -> {
            int location = (Integer) e.getNewValue();
            ((CardLayout) cards.getLayout()).show(cards,
                    location < threshold ? collapsedCard : expandedCard);
        });
    }
}
