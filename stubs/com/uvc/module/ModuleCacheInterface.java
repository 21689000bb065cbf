// Stand-in for the host framework's ModuleCacheInterface (com.uvc.module): a module whose item cache
// other modules can select users for, search, query per day, and tell about server-side changes.
package com.uvc.module;

import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import java.util.List;

public interface ModuleCacheInterface {

    boolean isDataFound(ApplicationInterface.ModuleType moduleType, Object value);

    void setModuleSearchCriteria(ApplicationInterface.ModuleType moduleType, Object searchParams);

    void setModuleSelectedUsers(ApplicationInterface.ModuleType moduleType, UserInfoData[] users,
            GroupFolderData[] folders);

    /** Items for the requesting module (value is usually a day); the listener is told of later changes. */
    List getModuleDataVector(ApplicationInterface.ModuleType moduleType, Object value,
            RefreshScreenInterface refreshListener);

    /** A change notice from the server: module code, action code (often a user code) and values. */
    void refreshCache(int moduleCode, int actionCode, String[] values);
}
