package grid.table.model;

import java.awt.Color;

/** Per-cell colours of a table model, read by the cell renderers. */
public interface CellColorSource {

    /** The text colour of the cell, or null for the renderer's own. */
    Color getForegroundAt(int row, int column);

    /** The background colour of the cell, or null for the renderer's own. */
    Color getBackgroundAt(int row, int column);

    /** Sets the background colour of the cell; null clears it. */
    void setCellColor(Color color, int row, int column);
}
