// Stand-in for the host framework's ModuleItemInterface (com.uvc.module): a module that can open,
// delete and print its items for other modules.
package com.uvc.module;

import com.uvc.data.ModuleItemData;

public interface ModuleItemInterface {

    boolean openItem(ModuleItemData item, Runnable callback);

    boolean deleteItems(ModuleItemData[] items, Runnable callback);

    PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items);
}
