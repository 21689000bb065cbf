package grid.table.model;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of a fixed grid of cells that carries per-cell colours and fonts (getCellInfo) for
 * its renderers. Subclasses supply the values.
 */
public abstract class CellModel extends DefaultTableModel {

    private final int rows;
    private final int columns;
    private final CellInfo cellInfo;

    /** The flags choose what getCellInfo keeps: cell backgrounds, cell text colours, cell fonts. */
    protected CellModel(int rows, int columns, boolean cellBackgrounds, boolean cellForegrounds, boolean cellFonts) {
        this.rows = rows;
        this.columns = columns;
        this.cellInfo = new CellInfo(cellBackgrounds, cellForegrounds, cellFonts);
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return columns;
    }

    public CellInfo getCellInfo() {
        return cellInfo;
    }
}
