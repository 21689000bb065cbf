package grid.table.model;

import java.awt.Font;

/** Per-cell fonts of a table model, read by the cell renderers. */
public interface CellFontSource {

    /** The font of the cell, or null for the renderer's own. */
    Font getFontAt(int row, int column);
}
