// Stand-in for the host framework's ModuleUILinkInterface (com.uvc.module): menu and toolbar items a
// module adds to another module's windows, and the actions they fire.
package com.uvc.module;

import com.uvc.data.ModuleActionComponentData;
import java.awt.event.ActionEvent;

public interface ModuleUILinkInterface {

    enum ItemType { MENU, POPUPMENU, TOOLBAR }

    ModuleActionComponentData[] getModuleUILinkItems(ItemType type, Object location);

    void updateModuleUILinkItems(ItemType type, Object location, int currentUserCode, Object[] items);

    void releaseModuleUILinkItems(ItemType type, Object location);

    void moduleUILinkActionPerformed(ActionEvent evt, int currentUserCode, Object[] items, Runnable callback);
}
