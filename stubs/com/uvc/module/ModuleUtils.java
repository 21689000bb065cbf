// Stand-in for the host framework's ModuleUtils (com.uvc.module): table-reference codes and the
// gathering of other modules' items.
package com.uvc.module;

import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import java.util.List;

public final class ModuleUtils {

    private ModuleUtils() {
    }

    /** Table reference 2 is tasks, 5 projects, anything else calendar. */
    public static GroupFolderData.RecordType getRecordTypeFromTableRef(int tableRef) {
        switch (tableRef) {
            case 2:
                return GroupFolderData.RecordType.TASK;
            case 5:
                return GroupFolderData.RecordType.PROJECT;
            default:
                return GroupFolderData.RecordType.CALENDAR;
        }
    }

    /** Folder-change notices: 31 calendar folders (table 1), 30 task folders (2), 33 project folders (5). */
    public static int getTableRefFromAccountManagementFolderTableRef(int moduleCode) {
        switch (moduleCode) {
            case 30:
                return 2;
            case 33:
                return 5;
            default:
                return 1;
        }
    }

    /** Adds to out the items every caching handler holds for the requesting module and value. */
    public static void populateModuleDataVector(List out, ApplicationInterface.ModuleType moduleType,
            ModuleItemInterface[] handlers, Object value, RefreshScreenInterface refreshListener) {
        for (ModuleItemInterface handler : handlers) {
            if (handler instanceof ModuleCacheInterface) {
                out.addAll(((ModuleCacheInterface) handler).getModuleDataVector(moduleType, value, refreshListener));
            }
        }
    }
}
