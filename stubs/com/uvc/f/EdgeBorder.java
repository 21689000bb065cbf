// Stand-in for the host framework's EdgeBorder (com.uvc.f): the same one-pixel side lines as
// SideBorder.
package com.uvc.f;

import com.uvc.borders.SideBorder;

import java.awt.Color;

public class EdgeBorder extends SideBorder {

    public EdgeBorder(boolean top, boolean left, boolean bottom, boolean right, Color color) {
        super(top, left, bottom, right, color);
    }
}
