/*
 * Keeps optional colours and fonts for table cells in hash maps keyed by each cell's row and
 * column packed into one long. A kind the constructor did not ask for has no map, so its reads
 * return null and its writes are dropped.
 */
package grid.table.model;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * The per-cell colours and fonts of a CellModel. Only the kinds the model asked for are kept;
 * the others always read as null.
 */
public class CellInfo implements CellColorSource, CellFontSource {

    /**
     * A null map marks a kind that is not kept, so every accessor checks for null first.
     */
    private final Map<Long, Color> backgrounds;
    private final Map<Long, Color> foregrounds;
    private final Map<Long, Font> fonts;

    public CellInfo(boolean keepBackgrounds, boolean keepForegrounds, boolean keepFonts) {
        backgrounds = keepBackgrounds ? new HashMap<>() : null;
        foregrounds = keepForegrounds ? new HashMap<>() : null;
        fonts = keepFonts ? new HashMap<>() : null;
    }

    /**
     * The row goes in the high 32 bits and the column in the low 32. The mask stops a negative
     * column from sign-extending over the row. For example, row 1 and column 2 give 0x100000002.
     */
    private static Long key(int row, int column) {
        return ((long) row << 32) | (column & 0xffffffffL);
    }

    @Override
    public Color getForegroundAt(int row, int column) {
        return foregrounds == null ? null : foregrounds.get(key(row, column));
    }

    @Override
    public Color getBackgroundAt(int row, int column) {
        return backgrounds == null ? null : backgrounds.get(key(row, column));
    }

    @Override
    public void setCellColor(Color color, int row, int column) {
        if (backgrounds == null) {
            return;
        }
        // Removing the entry instead of storing null makes getBackgroundAt return null, so the
        // renderer uses its own colour again.
        if (color == null) {
            backgrounds.remove(key(row, column));
        } else {
            backgrounds.put(key(row, column), color);
        }
    }

    @Override
    public Font getFontAt(int row, int column) {
        return fonts == null ? null : fonts.get(key(row, column));
    }

    /** Forgets every cell's colours and fonts. */
    public void reset() {
        // Kinds that are not kept have no map to clear.
        if (backgrounds != null) {
            backgrounds.clear();
        }
        if (foregrounds != null) {
            foregrounds.clear();
        }
        if (fonts != null) {
            fonts.clear();
        }
    }
}
