// Stand-in for the host framework's TimeZoneCombo (com.uvc.ui.widget): the time-zone combo box (its caller sets the model).
package com.uvc.ui.widget;

import com.uvc.ui.StyledComboBox;

public class TimeZoneCombo extends StyledComboBox {
}
