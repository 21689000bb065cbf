package appointment;

import com.uvc.gui.ExtendedTable;

import java.awt.event.MouseEvent;

// Result table handling mouse interactions: context menu and double-click
class TableMouseAdapter extends ExtendedTable {
    final CalendarSearchPanel owner;
    
    public TableMouseAdapter(CalendarSearchPanel panel) {
        super();
        this.owner = panel;
    }
    
    // Handle mouse press - show context menu
    @Override
    public void mousePressed(MouseEvent e) {
        // Both press and release forward to showPopupMenu, which acts only on the popup trigger,
        // so the menu shows once per platform.
        super.mousePressed(e);
        this.owner.showPopupMenu(e);
    }
    
    // Handle mouse release - show context menu
    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        this.owner.showPopupMenu(e);
    }
    
    // Handle mouse click - double-click opens details
    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // Only an exact double-click opens details; a triple-click does not.
        if (e.getClickCount() == 2) {
            this.owner.openDetails(false);
        }
    }
}
