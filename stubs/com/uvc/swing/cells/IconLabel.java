// Stand-in for the host framework's IconLabel (com.uvc.swing.cells): a JLabel that paints icon cells.
package com.uvc.swing.cells;

import javax.swing.JLabel;

public class IconLabel extends JLabel {
}
