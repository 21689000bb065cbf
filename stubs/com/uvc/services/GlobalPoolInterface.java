// Stand-in for the host framework's GlobalPoolInterface (com.uvc.services): the signed-in user, the
// connection state and named remote procedures of the server.
package com.uvc.services;

import com.uvc.database.RemoteProcedureInterface;
import java.util.Calendar;
import java.util.Date;

public interface GlobalPoolInterface {

    /** The server time as a local-time calendar (callers take .getTime()). */
    Calendar convertServerTimeToLocalTime(Date serverTime);

    LocalDatabaseManager getLocalDatabaseManager();

    /** A new call of procedure name with paramCount parameters; the module passes null as the last argument. */
    RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object owner);

    int getUserIDCode();

    boolean isDisconnected();

    boolean isLocalCachingEnabled();

    boolean isWorkingOffline();
}
