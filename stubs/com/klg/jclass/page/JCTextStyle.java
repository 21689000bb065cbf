// Stand-in for the page-layout library's JCTextStyle (com.klg.jclass.page): font, alignment
// (3 right, 2 centre, otherwise left) and tab stops (type 1 left, 2 right) of printed text.
package com.klg.jclass.page;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class JCTextStyle implements Cloneable {
    public static final JCTextStyle NORMAL = new JCTextStyle(new Font("Serif", Font.PLAIN, 10));
    public static final JCTextStyle BOLD = new JCTextStyle(new Font("Serif", Font.BOLD, 10));
    public static final JCTextStyle HEADING5 = new JCTextStyle(new Font("SansSerif", Font.BOLD, 12));

    final Font font;
    int alignment = 1;
    /** Tab stops as {type, position in points}, in the order added. */
    List<double[]> tabs = new ArrayList<>();

    JCTextStyle(Font font) {
        this.font = font;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void addTab(int type, JCUnit.Measure position) {
        tabs.add(new double[] {type, position.points});
    }

    /** The first tab stop right of x, or null. */
    double[] nextTab(double x) {
        for (double[] tab : tabs) {
            if (tab[1] > x) {
                return tab;
            }
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            JCTextStyle copy = (JCTextStyle) super.clone();
            copy.tabs = new ArrayList<>(tabs);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
