// Stand-in for the host framework's ColumnSpec (com.uvc.gui.table): the same column description as
// ColumnInfo.
package com.uvc.gui.table;

import com.uvc.gui.columns.ColumnInfo;

public class ColumnSpec extends ColumnInfo {

    public ColumnSpec(String bundle, String key, int width, int minWidth, boolean visible) {
        super(bundle, key, width, minWidth, visible);
    }
}
