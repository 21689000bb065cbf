/*
 * Table model holding subscribed calendar folders as GroupFolderData rows with one editable
 * description column. loadSubscriptions replaces the whole row list with folders read through a
 * FolderQuery for the owner's user, while addRow and removeRow change it one row at a time and
 * fire the matching table events; removed rows are kept in removedRows. Most row operations
 * synchronize on the model.
 */
package app.calendar.ui;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.database.ResultSetInterface;
import com.uvc.gui.table.ColumnSpec;
import com.uvc.utils.UVCLogger;

import planner.db.FolderQuery;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class CalendarSubscriptionTableModel extends AbstractTableModel {

    final ColumnSpec[] columns;
    ArrayList rows;
    ArrayList removedRows;
    private boolean loaded;
    final CalendarSubscriptionContext owner;

    CalendarSubscriptionTableModel(CalendarSubscriptionContext owner) {
        this.owner = owner;
        // A single column, titled from the owner's bundle, whose values come from each folder's
        // description.
        columns = (new ColumnSpec[]{new ColumnSpec(null, owner.bundle.getString("Calendar_Subscription_Description"), 100, 10, true)});
        loaded = false;
        rows = new ArrayList();
        removedRows = new ArrayList();
    }

    synchronized GroupFolderData getRow(int i) {
        return (GroupFolderData) rows.get(i);
    }

    /**
     * The folder is remembered in removedRows before it leaves rows, so it stays reachable after
     * the delete event fires.
     */
    synchronized void removeRow(int i) {
        removedRows.add(rows.get(i));
        rows.remove(i);
        fireTableRowsDeleted(i, i);
    }

    synchronized void addRow(GroupFolderData groupfolderdata) {
        rows.add(groupfolderdata);
        // The new row's index is the size after adding minus one: with 3 rows the add makes 4, and
        // the event covers index 3.
        int i = rows.size();
        fireTableRowsInserted(i - 1, i - 1);
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int i) {
        return columns[i].toString();
    }

    public Class getColumnClass(int i) {
        return getValueAt(0, i).getClass();
    }

    public boolean isCellEditable(int i, int j) {
        return true;
    }

    /**
     * A row outside 0 to getRowCount()-1, or any column other than 0, yields an empty string
     * instead of throwing.
     */
    public synchronized Object getValueAt(int i, int j) {
        int k = getRowCount();
        if (i >= 0 && i < k) {
            GroupFolderData groupfolderdata = (GroupFolderData) rows.get(i);
            switch (j) {
                case 0:
                    return groupfolderdata.getDescription();

            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * An edit marks the folder with bModified and caps its description at 50 characters: a
     * 60-character entry keeps only its first 50.
     */
    public void setValueAt(Object obj, int i, int j) {
        GroupFolderData groupfolderdata = (GroupFolderData) rows.get(i);
        groupfolderdata.bModified = true;
        switch (j) {
            case 0:
                groupfolderdata.setDescription(obj.toString());
                if (groupfolderdata.getDescription().length() > 50) {
                    groupfolderdata.setDescription(groupfolderdata.getDescription().substring(0, 50));
                }
                break;

        }
    }

    String getTableTitle() {
        return "Calendar Subscription Table";
    }

    /**
     * Each result row is read by column index 0 through 16; indices 11 and 12 are read but their
     * values are not kept. A row that throws is logged and skipped while the loop goes on. Folders
     * are built with RecordType.DEFAULT and then given their publish details. A null result set
     * leaves the model with an empty list, and the return value is always 1.
     */
    synchronized int loadSubscriptions(int i) {
        ArrayList folders = new ArrayList();
        FolderQuery query = new FolderQuery(4, i, owner.user);
        ResultSetInterface resultsetinterface = query.execute();
        if (resultsetinterface != null) {
            while (resultsetinterface.moveNext()) {
                try {
                    int folderCode = resultsetinterface.getLong(0);
                    int parentCode = resultsetinterface.getLong(1);
                    short folderType = resultsetinterface.getShort(2);
                    String folderName = resultsetinterface.getString(3);
                    String publishAddress = resultsetinterface.getString(4);
                    boolean enabled = resultsetinterface.getBoolean(5);
                    boolean shared = resultsetinterface.getBoolean(6);
                    short publishMode = resultsetinterface.getShort(7);
                    short colorCode = resultsetinterface.getShort(8);
                    short iconCode = resultsetinterface.getShort(9);
                    short sortOrder = resultsetinterface.getShort(10);
                    resultsetinterface.getShort(11);
                    resultsetinterface.getLong(12);
                    short accessLevel = resultsetinterface.getShort(13);
                    String publishName = resultsetinterface.getStringNoNull(14);
                    String publishLocation = resultsetinterface.getStringNoNull(15);
                    String publishComment = resultsetinterface.getStringNoNull(16);
                    // rows without a folder code are skipped
                    if (folderCode == 0) {
                        continue;
                    }
                    GroupFolderData groupfolderdata = new GroupFolderData(folderCode, parentCode, folderType, folderName, enabled, shared, colorCode, iconCode, sortOrder, accessLevel, RecordType.DEFAULT, 0, false, 0, 0);
                    groupfolderdata.setPublishSubscribeDetails(folderType, publishAddress, publishName, publishLocation, publishComment, publishMode, false, false);
                    folders.add(groupfolderdata);
                } catch (Throwable throwable) {
                    UVCLogger.log(throwable, "SelectGroups: " + throwable, false);
                }
            }
            resultsetinterface.close();
        }
        // rows is replaced in one assignment, so the new list is swapped in whole, not filled row
        // by row.
        synchronized (this) {
            rows = folders;
        }
        return 1;
    }
}
