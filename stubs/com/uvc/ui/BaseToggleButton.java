// Stand-in for the host framework's BaseToggleButton (com.uvc.ui): a JToggleButton with an icon
// set by name and text from a resource bundle.
package com.uvc.ui;

import com.uvc.gui.icons.IconLoader;
import com.uvc.utils.LocaleUtils;

import javax.swing.JToggleButton;

public class BaseToggleButton extends JToggleButton implements IconNamed {

    public void setIconName(String name) {
        setIcon(IconLoader.getIcon(name));
    }

    public void setLocaleText(String bundle, String key) {
        setText(LocaleUtils.getString(bundle, key));
    }
}
