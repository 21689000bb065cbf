// Stand-in for the host framework's CustomToolTip (com.uvc.ui): the tool tip the schedule table creates.
package com.uvc.ui;

import javax.swing.JToolTip;

public class CustomToolTip extends JToolTip {
}
