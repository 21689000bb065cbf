// Stand-in for the host framework's EditableListModel (com.uvc.ui): a list model whose item titles
// an EditableList can edit in place.
package com.uvc.ui;

import javax.swing.ListModel;

public interface EditableListModel extends ListModel {

    boolean isCellEditable(int index);

    /** Stores the edited title of the item at index. */
    void setTitleAt(Object value, int index);
}
