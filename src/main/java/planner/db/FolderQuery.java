package planner.db;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;

/**
 * A folder query on the server. Mode 4 lists the calendars a user has subscribed to, one row per
 * folder: code, owner, type, name, URL, enabled, shared, publish mode, colour, icon, sort order,
 * two unused columns, access, user name, password, comment.
 */
public class FolderQuery {

    private final int mode;
    private final int userCode;
    private final AbstractApplication application;

    public FolderQuery(int mode, int userCode, AbstractApplication application) {
        this.mode = mode;
        this.userCode = userCode;
        this.application = application;
    }

    /** The rows, or null on failure. */
    public ResultSetInterface execute() {
        if (mode != 4) {
            return null;
        }
        RemoteProcedureInterface rp = application.getGlobalPool().getRemoteProcedure("FQ_SelectSubscriptions", 1, null);
        rp.setParamValue(0, userCode);
        if (rp.executeQuery(false) != 0) {
            rp.close();
            return null;
        }
        return rp;
    }
}
