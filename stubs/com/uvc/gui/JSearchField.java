// Stand-in for the host framework's JSearchField (com.uvc.gui): the search text field (fires its action on Enter).
package com.uvc.gui;

import javax.swing.JTextField;

public class JSearchField extends JTextField {
}
