package common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Switches a search area between its modes (0 basic, 1 advanced). Each mode has a card and a
 * button; the button of the other mode is shown beside the cards, and pressing it
 * ("BasicSearchAction" / "AdvancedSearchAction") shows its card and gives its field the focus.
 */
public class SearchModePanel extends JPanel implements ActionListener {

    private JPanel[] cards = new JPanel[0];
    private JComponent[] focusComponents = new JComponent[0];
    private AbstractButton[] buttons = new AbstractButton[0];
    private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
    private int mode = 0;

    public SearchModePanel() {
        this.buttonPanel.setOpaque(false);
    }

    /**
     * The cards of the modes (already in cardPanel), the component of each mode that takes the
     * focus (or null) and the button that switches to each mode.
     */
    public void setup(JPanel cardPanel, JPanel[] cards, JComponent[] focusComponents, AbstractButton[] buttons) {
        this.cards = cards;
        this.focusComponents = focusComponents;
        this.buttons = buttons;
        for (AbstractButton b : buttons) {
            this.buttonPanel.add(b);
        }
        add(this.buttonPanel, BorderLayout.LINE_END);
        showMode(0);
    }

    /** 0 basic, 1 advanced. */
    public int getMode() {
        return this.mode;
    }

    /** When the area becomes active the current mode's field gets the focus, with selectText its text selected. */
    public void setActive(boolean active, boolean selectText) {
        if (!active) {
            return;
        }
        JComponent c = this.mode < this.focusComponents.length ? this.focusComponents[this.mode] : null;
        if (c != null) {
            c.requestFocusInWindow();
            if (selectText && c instanceof javax.swing.text.JTextComponent) {
                ((javax.swing.text.JTextComponent) c).selectAll();
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if ("BasicSearchAction".equals(e.getActionCommand())) {
            showMode(0);
        } else if ("AdvancedSearchAction".equals(e.getActionCommand())) {
            showMode(1);
        }
        setActive(true, false);
    }

    private void showMode(int mode) {
        this.mode = mode;
        for (int i = 0; i < this.cards.length; i++) {
            this.cards[i].setVisible(i == mode);
        }
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].setVisible(i != mode);
        }
        revalidate();
        repaint();
    }
}
