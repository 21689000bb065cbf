// Stand-in for the host framework's UserComboBox (com.uvc.gui): a plain JComboBox of users.
package com.uvc.gui;

import javax.swing.JComboBox;

public class UserComboBox extends JComboBox<Object> {
}
