// Stand-in for the host framework's IndicatorFactory (com.uvc.h): makes the busy indicator.
package com.uvc.h;

import com.uvc.ui.BusyIndicatorFactory;
import com.uvc.ui.BusyIndicatorType;

import javax.swing.JComponent;

public final class IndicatorFactory {

    private IndicatorFactory() {
    }

    public static JComponent create(IndicatorStyle style, boolean dim) {
        return BusyIndicatorFactory.create(BusyIndicatorType.DEFAULT, dim);
    }
}
