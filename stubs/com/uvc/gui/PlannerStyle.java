// Stand-in for the host framework's PlannerStyle (com.uvc.gui): despite its name a combo model filled from a resource bundle.
package com.uvc.gui;

import com.uvc.ui.ItemComboBoxModel;

import java.util.ResourceBundle;

public class PlannerStyle extends ItemComboBoxModel {

    public PlannerStyle(ResourceBundle bundle, boolean selectFirst) {
        super(bundle, selectFirst);
    }
}
