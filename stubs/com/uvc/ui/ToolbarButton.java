// Stand-in for the host framework's ToolbarButton (com.uvc.ui): a tool bar button that shows its
// icon and the short text of its action and fires the action's command.
package com.uvc.ui;

import com.uvc.ui.toolbar.ToolbarButtonType;
import com.uvc.utils.LocaleUtils;

import javax.swing.Action;

/**
 * An action made by ActionFactory with two text keys shows its short text here. The constructor's
 * type and int are accepted and have no effect; the module opens a drop-down's menu itself.
 */
public class ToolbarButton extends ActionButton {

    public ToolbarButton() {
        this(null, 0);
    }

    public ToolbarButton(ToolbarButtonType type, int size) {
        setFocusable(false);
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
        super.configurePropertiesFromAction(a);
        if (a != null && a.getValue(ActionFactory.SHORT_TEXT) != null && !getHideActionText()) {
            setText((String) a.getValue(ActionFactory.SHORT_TEXT));
        }
    }

    public void setIconKey(String name) {
        setIconName(name);
    }

    public void setLocalizedText(String bundle, String key) {
        setText(LocaleUtils.getString(bundle, key));
    }
}
