// Stand-in for the host framework's ActionSubMenu (com.uvc.ui): a JMenu titled from a resource
// bundle that asks its update listener to refresh its items each time it opens.
package com.uvc.ui;

import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.utils.LocaleUtils;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The text is LocaleUtils.getString(bundle, key), or the key itself with a null bundle. The last
 * constructor flag is accepted and has no effect here.
 */
public class ActionSubMenu extends JMenu {

    public ActionSubMenu() {
    }

    public ActionSubMenu(String bundle, String key, String command, boolean flag) {
        super(bundle == null || key == null ? key : LocaleUtils.getString(bundle, key));
        setActionCommand(command);
    }

    /** On every opening the listener's updateUIMainMenu(this, DEFAULT) runs first. */
    public void setUpdateListener(ModuleActionComponentsInterface listener) {
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                listener.updateUIMainMenu(ActionSubMenu.this,
                        ModuleActionComponentsInterface.ParentType.DEFAULT);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }
}
