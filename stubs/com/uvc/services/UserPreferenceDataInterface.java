// Stand-in for the host framework's UserPreferenceDataInterface (com.uvc.services): the signed-in
// user's preferences, folders, categories and property stores (implemented by common.UserPreferences).
package com.uvc.services;

import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.utils.PreferenceProperties;
import java.awt.Component;

public interface UserPreferenceDataInterface {

    enum StoreType { LOCALSTORE, REMOTESTORE }

    CategoryData[] getCategoryData(CategoryData.ViewType viewType);

    GroupFolderData getDefaultFolder(GroupFolderData.RecordType type, int userCode, int flags);

    GroupFolderData[] getGroupFolderData(GroupFolderData.RecordType type, boolean flag);

    String getModuleCustomFieldsTemplate(int module, int viewType);

    int getNoteSizeLimit(int module);

    PreferenceProperties getUserProperties(StoreType store);

    boolean isGoldUser(String feature, boolean showMessage, Object owner, Component parent);
}
