/*
 * Backs the invitation dialog's request table with RequestEntry rows in five columns: user,
 * message date, request type, status and folder. Only status and folder cells can be edited. An
 * edit reads the choice from the dialog's typeCombo, which RequestTable.prepareEditor set up,
 * rather than the passed value. reloadEntries replaces the rows with those
 * InvitationDialog.loadEntries returns for the dialog's appointment.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.table.CellStyle;
import com.uvc.gui.columns.ColumnInfo;
import com.uvc.ui.table.StyledCell;
import locale.DateFormats;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class RequestTableModel extends AbstractTableModel {
  final ColumnInfo columns[];
  /**
   * Live row list; getEntries hands out the list itself, and the synchronized methods lock on this
   * model.
   */
  private ArrayList entries;
  CellStyle highlight;
  private ArrayList pendingEntries;
  final InvitationDialog owner;

  RequestTableModel(InvitationDialog owner0) {
    owner = owner0;
    columns = (new ColumnInfo[]{
        new ColumnInfo(null, owner.resourceBundle.getString("User"), 100, 10, true),
        new ColumnInfo(null, owner.resourceBundle.getString("Message_Date"), 75, 10, true),
        new ColumnInfo(null, owner.resourceBundle.getString("Request_Type"), 50, 10, true),
        new ColumnInfo("Resources/MainPackage/LocaleInfo", "Status", 50, 10, true),
        new ColumnInfo("Resources/LocaleInfo", "Folder", 100, 10, true) });
    // Pink style used for the user cell of rows whose requestType is 5 or more.
    highlight = new CellStyle(new Color(255, 204, 204), null);
    entries = new ArrayList();
    pendingEntries = new ArrayList();
  }

  ArrayList getEntries() {
    return entries;
  }

  ArrayList getPendingEntries() {
    return pendingEntries;
  }

  synchronized RequestEntry getEntry(int row) {
    return (RequestEntry) entries.get(row);
  }

  synchronized void addEntry(RequestEntry entry) {
    entries.add(entry);
  }

  synchronized void removeEntry(RequestEntry requestEntry) {
    entries.remove(requestEntry);
  }

  public int getRowCount() {
    return entries == null ? 0 : entries.size();
  }

  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].toString();
  }

  @Override
  public Class getColumnClass(int column) {
    // Uses the class of row 0's value; with no rows getValueAt returns an empty string, so the
    // class is String.
    return getValueAt(0, column).getClass();
  }

  /**
   * Columns 0 to 2 never edit, and no cell edits in a read-only dialog. A status edit needs
   * requestType 5 or more, or a default-folder entry from another sender whose group has folders.
   * A folder edit needs a default-folder entry from another sender with status 16.
   */
  @Override
  public boolean isCellEditable(int row, int column) {
    if (column < 3 || owner.isReadOnly()) {
      return false;
    }
    int count = getRowCount();
    if (row < 0 || row >= count) {
      return false;
    }
    RequestEntry entry = (RequestEntry) entries.get(row);
    if (column == 3) {
      if (entry.requestType >= 5) {
        return true;
      }
      if (entry.defaultFolder && entry.senderCode != owner.ownerCode) {
        ArrayList folders = owner.getFolders(entry.groupId);
        return !folders.isEmpty();
      }
      return false;
    } else if (column == 4) {
      return entry.defaultFolder && entry.status == 16 && entry.senderCode != owner.ownerCode;
    } else {
      return false;
    }
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    int count = getRowCount();
    if (row < 0 || row >= count) {
      return;
    }
    GroupFolderData folderObj = null;
    RequestEntry entry = (RequestEntry) entries.get(row);
    switch (column) {
    case 3: {
      int selectedIndex = owner.typeCombo.getSelectedIndex();
      if (entry.requestType >= 5) {
        if (selectedIndex != entry.status) {
          entry.status = selectedIndex;
          entry.changed = true;
        }
      } else if (selectedIndex != 0 || entry.status != 0) {
        if (selectedIndex != 1 || entry.status != 16) {
          if (selectedIndex == 0) {
            entry.status = 0;
            entry.folderCode = 0;
          } else {
            entry.status = 16;
            folderObj = ((GroupFolderData) owner.getFolders(entry.groupId).get(0));
            entry.folderCode = folderObj.getFolderCode();
          }
          entry.changed = true;
        }
      }
      break;
    }
    case 4: {
      Object selectedItem = owner.typeCombo.getSelectedItem();
      // A null selection or an unchanged folder code leaves the entry as it is.
      if (selectedItem != null && ((GroupFolderData) selectedItem).getFolderCode() != entry.folderCode) {
        entry.changed = true;
        entry.folderCode = ((GroupFolderData) selectedItem).getFolderCode();
      }
      break;
    }
    }
  }

  public synchronized Object getValueAt(int row, int column) {
    int count = getRowCount();
    if (row < 0 || row >= count) {
      return "";
    }
    RequestEntry entry = (RequestEntry) entries.get(row);
    switch (column) {
    case 0: {
      if (entry.requestType >= 5) {
        return new StyledCell(entry.label, highlight, entry.label);
      }
      return new StyledCell(entry.label, null, entry.label);
    }
    case 1:
      return entry.messageDate;
    case 2:
      // Type texts start at message type 101, so 101 is index 0 and 103 is index 2.
      return DateFormats.getStringArray("InvitationMessageTypeText")[(entry.messageType - 101)];
    case 3:
      if (entry.status <= 4) {
        return DateFormats.getStringArray("InvitationStatusText")[entry.status];
      }
      // Addition binds tighter than &, so this is (1 + (status >> 4)) & 3: status 16 gives 2, 32
      // gives 3 and 48 wraps to 0.
      return DateFormats.getStringArray("InvitationStatusText")[(1 + (entry.status >> 4) & 3)];
    case 4: {
      // A folder is shown only for status 16: the matching folder's description, else the first
      // folder for default-folder entries, else blank.
      if (entry.status == 16) {
        ArrayList folders = owner.getFolders(entry.groupId);
        if (!folders.isEmpty()) {
          for (GroupFolderData folder : (ArrayList<GroupFolderData>) folders) {
            if (folder.getFolderCode() == entry.folderCode) {
              return folder.getDescription();
            }
          }
          if (entry.defaultFolder) {
            return ((GroupFolderData) folders.get(0)).getDescription();
          }
        }
      }
      return "";
    }
    }
    return "";
  }

  String getTableName() {
    return "Request Detail Table";
  }

  /**
   * Without an appointment it returns 0 and leaves the rows as they were; otherwise it clears and
   * refills them and returns 1.
   */
  synchronized int reloadEntries(boolean flag, UserInfoData[] users) {
    if (owner.appointment == null) {
      return 0;
    }
    entries.clear();
    entries.addAll(InvitationDialog.loadEntries(owner.globalPool, true, owner.appointment.getId(), owner.appointment.getFolderId(), users));
    return 1;
  }
}
