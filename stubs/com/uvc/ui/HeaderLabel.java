// Stand-in for the host framework's HeaderLabel (com.uvc.ui): a section-header label, optionally word-wrapped.
package com.uvc.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class HeaderLabel extends BaseLabel {

    private boolean wrapped;
    private String plainText;

    /** A header in the given text style (see BaseLabel). */
    public HeaderLabel(int textStyle) {
        setTextStyle(textStyle);
    }

    /** A bold header with icon, text and tool tip (each may be null). */
    public HeaderLabel(Icon icon, String text, String toolTip) {
        setTextStyle(BOLD);
        setIcon(icon);
        setText(text);
        setToolTipText(toolTip);
    }

    /** Wrapped text breaks at word boundaries to fit the label's width. */
    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
        setText(plainText);
    }

    @Override
    public void setText(String text) {
        plainText = text;
        if (wrapped && text != null) {
            String esc = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            super.setText("<html>" + esc.replace("\n", "<br>") + "</html>");
        } else {
            super.setText(text);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        View view = (View) getClientProperty(BasicHTML.propertyKey);
        if (wrapped && view != null && getWidth() > 0 && !isPreferredSizeSet()) {
            Insets in = getInsets();
            view.setSize(getWidth() - in.left - in.right, 0);
            return new Dimension(getWidth(), (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS)) + in.top + in.bottom);
        }
        return super.getPreferredSize();
    }
}
