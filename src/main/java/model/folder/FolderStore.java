package model.folder;

import com.uvc.data.GroupFolderData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;

/**
 * Writes a folder to the server. The calendar saves a folder only to remove it (Delete Folder):
 * the server drops the folder and soft-deletes the appointments stored in it.
 */
public final class FolderStore {

    private FolderStore() {
    }

    /**
     * Removes the folder of its owner on the server; true when the server confirmed it. With
     * showWarning a failure is reported to the user by the procedure.
     */
    public static boolean saveFolder(GlobalPoolInterface pool, GroupFolderData folder, boolean showWarning) {
        RemoteProcedureInterface rp = pool.getRemoteProcedure("FS_DeleteFolder", 2, null);
        rp.setShowWarningMessage(showWarning);
        rp.setParamValue(0, folder.getUserCode());
        rp.setParamValue(1, folder.getFolderCode());
        int status = rp.executeSql(2);
        rp.close();
        return status == 0;
    }
}
