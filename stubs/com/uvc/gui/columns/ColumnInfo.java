// Stand-in for the host framework's ColumnInfo (com.uvc.gui.columns): describes one table column:
// its title (a resource key, or the text itself when the bundle is null), widths, whether it is
// shown, and an optional renderer and editor.
package com.uvc.gui.columns;

import com.uvc.utils.LocaleUtils;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ColumnInfo {

    private final String bundle;
    private final String key;
    public int width;
    public int minWidth;
    public boolean visible;
    public TableCellRenderer renderer;
    public TableCellEditor editor;

    public ColumnInfo(String bundle, String key, int width, int minWidth, boolean visible) {
        this.bundle = bundle;
        this.key = key;
        this.width = width;
        this.minWidth = minWidth;
        this.visible = visible;
    }

    /** The column title. */
    @Override
    public String toString() {
        return bundle == null ? key : LocaleUtils.getString(bundle, key);
    }
}
