// Stand-in for the page-layout library's JCDrawStyle (com.klg.jclass.page): a line style (width in
// points).
package com.klg.jclass.page;

public class JCDrawStyle {
    public static final JCDrawStyle LINE_2POINT = new JCDrawStyle(2f);

    final float width;

    JCDrawStyle(float width) {
        this.width = width;
    }
}
