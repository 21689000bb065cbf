package appointment;

import javax.swing.JPanel;

/**
 * Base of the calendar cards (day/week, month and day-by-user views): a plain Swing panel that the
 * cards lay out and fill themselves.
 */
public abstract class ComponentBase extends JPanel {
}
