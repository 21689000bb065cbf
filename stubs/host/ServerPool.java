// Stand-in for the host's global pool (a com.uvc.services.GlobalPoolInterface): the session of the
// signed-in user, always online to the in-memory GroupwareServer. Server time is local time. Its
// local-database view answers from the server's store.
package host;

import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.LocalDatabaseManager;
import com.uvc.services.TableManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ServerPool implements GlobalPoolInterface, LocalDatabaseManager, TableManager {

    private final GroupwareServer server;

    public ServerPool(GroupwareServer server) {
        this.server = server;
    }

    @Override
    public Calendar convertServerTimeToLocalTime(Date serverTime) {
        Calendar local = new GregorianCalendar();
        local.setTime(serverTime);
        return local;
    }

    @Override
    public LocalDatabaseManager getLocalDatabaseManager() {
        return this;
    }

    @Override
    public TableManager getTableManager() {
        return this;
    }

    @Override
    public void initializeTables(String[] tableNames) {
        // The server's tables always exist.
    }

    /** Whether the user has appointments in the store; the server keeps no tasks. */
    @Override
    public boolean isUserCodeInTable(int userCode, String tableName) {
        return "Appointment".equals(tableName) && server.hasAppointments(userCode);
    }

    @Override
    public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object owner) {
        return server.getRemoteProcedure(name, paramCount);
    }

    @Override
    public int getUserIDCode() {
        return server.getSignedInUser();
    }

    @Override
    public boolean isDisconnected() {
        return false;
    }

    @Override
    public boolean isLocalCachingEnabled() {
        return false;
    }

    @Override
    public boolean isWorkingOffline() {
        return false;
    }
}
