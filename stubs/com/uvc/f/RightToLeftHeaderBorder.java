// Stand-in for the host framework's RightToLeftHeaderBorder (com.uvc.f): the mirror image of
// LeftToRightHeaderBorder, with the shadow line on the left edge, for right-to-left layouts.
package com.uvc.f;

public class RightToLeftHeaderBorder extends LeftToRightHeaderBorder {

    public RightToLeftHeaderBorder() {
        super(true);
    }
}
