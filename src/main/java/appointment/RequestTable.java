/*
 * Prepares cell editors for the invitation dialog's request table. Every editor component passes
 * focus back to the table, and when the editor is a combo box, the dialog's shared typeCombo gets
 * a model and selection fitting the row before editing starts. RequestTableModel.setValueAt later
 * reads the choice back from that same combo, so the index order here must match the model's
 * mapping.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.ui.BaseTable;
import com.uvc.ui.ListComboModel;
import locale.DateFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

class RequestTable extends BaseTable {
  final InvitationDialog owner;

  RequestTable(InvitationDialog owner0) {
    owner = owner0;
  }

  @Override
  public Component prepareEditor(TableCellEditor editor, int row, int column) {
    Component component = editor.getTableCellEditorComponent(this, getValueAt(row, column), isCellSelected(row, column), row, column);
    if (component instanceof JComponent) {
      JComponent jc = (JComponent) component;
      if (jc.getNextFocusableComponent() == null) {
        jc.setNextFocusableComponent(this);
      }
    }
    if (component instanceof JComboBox) {
      RequestEntry entry = (RequestEntry) owner.tableModel.getEntries().get(row);
      // Folder column: lists the group's folders and preselects the entry's folder, staying on the
      // first folder when none matches.
      if (column == 4) {
        ArrayList folders = owner.getFolders(entry.groupId);
        ListComboModel model = new ListComboModel(folders);
        owner.typeCombo.setModel(model);
        owner.typeCombo.setSelectedIndex(0);
        Iterator iterator = folders.iterator();
        while (true) {
          if (!iterator.hasNext()) {
            break;
          }
          GroupFolderData folder = (GroupFolderData) iterator.next();
          if (folder.getFolderCode() == entry.folderCode) {
            owner.typeCombo.setSelectedItem(folder);
            break;
          }
        }
      } else if (entry.requestType >= 5) {
        ListComboModel model = new ListComboModel(DateFormats.getStringArray("InvitationStatusText"), true);
        owner.typeCombo.setModel(model);
        if (entry.status == 16)
          owner.typeCombo.setSelectedIndex(2);
        else
          owner.typeCombo.setSelectedIndex(entry.status);
      } else {
        // Two-choice list built from status texts 0 and 2. Status 16 maps to index 1 and anything
        // else maps to 0, the same mapping setValueAt turns back into a status.
        ListComboModel model = new ListComboModel(new String[]{
            DateFormats.getStringArray("InvitationStatusText")[0],
            DateFormats.getStringArray("InvitationStatusText")[2] }, true);
        owner.typeCombo.setModel(model);
        if (entry.status == 16)
          owner.typeCombo.setSelectedIndex(1);
        else
          owner.typeCombo.setSelectedIndex(0);
      }
    }
    return component;
  }
}
