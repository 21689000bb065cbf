// Stand-in for the page-layout library's JCTableStyle (com.klg.jclass.page): grid line width and
// cell padding (points) of a printed table.
package com.klg.jclass.page;

public class JCTableStyle {
    /** Thin grid lines around every cell. */
    public static final JCTableStyle STYLE_1 = new JCTableStyle(0.5f, 3);

    final float lineWidth;
    final double padding;

    JCTableStyle(float lineWidth, double padding) {
        this.lineWidth = lineWidth;
        this.padding = padding;
    }
}
