// Stand-in for the host framework's StyledTextEditorKit (com.uvc.swing): a StyledEditorKit with fixed tab stops
// and optional no-wrap paragraphs.
package com.uvc.swing;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class StyledTextEditorKit extends StyledEditorKit {

    private final int tabWidth;
    private final boolean noWrap;

    /** Tab stops every tabWidth pixels; with noWrap, lines are not wrapped. */
    public StyledTextEditorKit(int tabWidth, boolean noWrap) {
        this.tabWidth = tabWidth;
        this.noWrap = noWrap;
    }

    @Override
    public ViewFactory getViewFactory() {
        ViewFactory base = super.getViewFactory();
        return elem -> {
            if (AbstractDocument.ParagraphElementName.equals(elem.getName())) {
                return new Paragraph(elem);
            }
            return base.create(elem);
        };
    }

    private class Paragraph extends ParagraphView {

        Paragraph(Element elem) {
            super(elem);
        }

        @Override
        public float nextTabStop(float x, int tabOffset) {
            float base = getTabBase();
            return base + ((int) (x - base) / tabWidth + 1) * tabWidth;
        }

        @Override
        protected void layout(int width, int height) {
            super.layout(noWrap ? Short.MAX_VALUE : width, height);
        }

        @Override
        public float getMinimumSpan(int axis) {
            return noWrap && axis == View.X_AXIS ? getPreferredSpan(axis) : super.getMinimumSpan(axis);
        }
    }
}
