// Stand-in for the host framework's SpacingBorder (com.uvc.borders): empty space of the given
// horizontal and vertical width around a component.
package com.uvc.borders;

import javax.swing.border.EmptyBorder;

public class SpacingBorder extends EmptyBorder {

    public SpacingBorder(int horizontal, int vertical) {
        super(vertical, horizontal, vertical, horizontal);
    }
}
