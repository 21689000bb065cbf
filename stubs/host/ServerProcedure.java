// Stand-in for the host's remote procedure object (a com.uvc.database.RemoteProcedureInterface):
// collects the parameters of one named procedure, runs it on the in-memory GroupwareServer and
// walks the snapshot of rows it returned.
package host;

import com.uvc.database.RemoteProcedureInterface;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ServerProcedure implements RemoteProcedureInterface {

    private final GroupwareServer server;
    private final String name;
    private final Object[] params;
    private List<Object[]> rows = Collections.emptyList();
    private Object[] row;
    private int next;

    ServerProcedure(GroupwareServer server, String name, int paramCount) {
        this.server = server;
        this.name = name;
        this.params = new Object[paramCount];
    }

    @Override
    public void setParamValue(int index, int value) {
        params[index] = value;
    }

    @Override
    public void setParamValue(int index, short value) {
        params[index] = value;
    }

    @Override
    public void setParamValue(int index, String value) {
        params[index] = value;
    }

    @Override
    public void setParamValue(int index, Date value, boolean utc) {
        params[index] = value == null ? null : new Date(value.getTime());
    }

    @Override
    public void setParamNullValue(int index, int typeCode) {
        params[index] = null;
    }

    @Override
    public void setShowWarningMessage(boolean show) {
        // The stand-in server shows no warning dialogs.
    }

    @Override
    public int executeQuery(boolean singleResult) {
        return run().status;
    }

    @Override
    public int executeSql(int mode) {
        return run().status;
    }

    @Override
    public int executeSqlWithPKey() {
        GroupwareServer.Reply reply = run();
        return reply.status == 0 ? reply.key : 0;
    }

    private GroupwareServer.Reply run() {
        GroupwareServer.Reply reply = server.call(name, params.clone());
        rows = reply.rows;
        row = null;
        next = 0;
        return reply;
    }

    @Override
    public boolean moveNext() {
        if (next >= rows.size()) {
            row = null;
            return false;
        }
        row = rows.get(next++);
        return true;
    }

    @Override
    public int getLong(int column) {
        Object v = row[column];
        return v == null ? 0 : ((Number) v).intValue();
    }

    @Override
    public short getShort(int column) {
        Object v = row[column];
        return v == null ? 0 : ((Number) v).shortValue();
    }

    @Override
    public boolean getBoolean(int column) {
        Object v = row[column];
        return v != null && (Boolean) v;
    }

    @Override
    public Date getDate(int column) {
        Date d = (Date) row[column];
        return d == null ? null : new Date(d.getTime());
    }

    @Override
    public Date getUTCDate(int column) {
        return getDate(column);
    }

    @Override
    public String getString(int column) {
        return (String) row[column];
    }

    @Override
    public String getStringNoNull(int column) {
        String s = getString(column);
        return s == null ? "" : s;
    }

    @Override
    public void close() {
        rows = Collections.emptyList();
        row = null;
    }
}
