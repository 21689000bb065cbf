/*
 * Cell model for the inline title editor. It never supplies cell values, and writing a cell turns
 * the editor's text into a title change sent to the controller. Editing begins only through the
 * timed second click checked in isCellEditable.
 */
package appointment;

import grid.table.model.CellModel;

class InlineEditorModel extends CellModel {
    final CalendarTable editorTable;
    private ItemView lastClickedItem;
    private long lastClickTime;

    InlineEditorModel(CalendarTable editorTable,
                      int numRows, int numCols) {
        super(numRows, numCols, true, false, false);
        this.editorTable = editorTable;
    }

    public Object getValueAt(int row, int column) {
        // Always null, because the editor text is read from entryEditor, not from the model.
        return null;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // The item being edited takes precedence over the selected one.
        ItemView view = (editorTable.editedItem != null ?
                editorTable.editedItem :
                editorTable.selectedItem);
        // Fire model modification items to controller
        if (view != null) {
            String text = editorTable.entryEditor.getText();
            // Unchanged text does nothing; changed text marks the view dirty and goes to the
            // controller.
            if (!text.equals(view.item.getTitle())) {
                view.dirty = true;
                editorTable.controller.setStatus(view.item, text, 0);
            }
        }
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        // While cursorType is 8, no cell can be edited.
        if (editorTable.cursorType == 8)
            return false;

        if (editorTable.editedItem != null)
            return true;
        else {
            // helps in turning on the editor..
            if (editorTable.hoveredItem != null && !editorTable.hoveredItem.item.isReadOnly()) {
                long nowTime = System.currentTimeMillis();
                // A second click on the same hovered item between 500 and 2000 ms after the first
                // starts editing. A click after 300 ms or after 2500 ms only restarts the timer.
                if (lastClickedItem == editorTable.hoveredItem &&
                    (nowTime - lastClickTime) > 500 &&
                    (nowTime - lastClickTime) < 2000)
                    return true;
                else {
                    lastClickedItem = editorTable.hoveredItem;
                    lastClickTime = nowTime;
                    return false;
                }
            } else {
                // Moving off any item, or onto a read-only one, forgets the last click.
                lastClickedItem = null;
                return false;
            }
        }
    }
}
