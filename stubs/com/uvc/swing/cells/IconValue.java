// Stand-in for the host framework's IconValue (com.uvc.swing.cells): a cell value that carries an icon.
package com.uvc.swing.cells;

import javax.swing.Icon;

public interface IconValue {

    Icon getIcon();
}
