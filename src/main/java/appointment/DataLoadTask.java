package appointment;

import com.uvc.gui.BackgroundTask;
import com.uvc.utils.LocaleUtils;

import java.util.List;

// Background data loading and record filtering
class DataLoadTask implements BackgroundTask {
    /**
     * Filled by run() and handed to runSwingUpdate().
     */
    List loadedRecords;
    final CalendarSearchPanel owner;
    
    DataLoadTask(CalendarSearchPanel panelOwner) {
        this.owner = panelOwner;
    }
    
    public void run() {
        // Collect and filter records by date range and search text
        this.loadedRecords = this.owner.tableModel.collectEntries(this.owner.fromDate, this.owner.toDate, this.owner.searchText);
    }
    
    public void runSwingUpdate() {
        // Cancel any active cell editing
        if (this.owner.resultTable.isEditing()) {
            this.owner.resultTable.getCellEditor().cancelCellEditing();
        }
        
        // Update table model with loaded data
        this.owner.tableModel.setEntries(this.loadedRecords);
        this.owner.tableModel.fireTableDataChanged();
        
        // Update record count display
        this.owner.recordCountLabel.setText(Integer.toString(this.owner.resultTable.getRowCount()) + ' ' + 
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Record(s)_found"));
        
        // Reset mouse cursor
        this.owner.resultTable.setCursor(null);
    }
}
