package ui.table.cell;

import javax.swing.JTable;

/**
 * Base of the day planner's grid table (CalendarTable): a plain JTable whose model is set later
 * (a grid.table.model.CellModel).
 */
public class CellTable extends JTable {

    public CellTable() {
    }
}
