// Stand-in for the host framework's LinkLabel (com.uvc.ui): a label that can look and act like a hyperlink.
package com.uvc.ui;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LinkLabel extends BaseLabel {

    /** Link styles: no underline, always underlined, underlined while the mouse is over it. */
    public static final int PLAIN = 0;
    public static final int UNDERLINE = 1;
    public static final int HOVER_UNDERLINE = 2;

    private boolean linkEnabled;
    private int linkStyle = UNDERLINE;
    private boolean hover;

    public LinkLabel(boolean linkEnabled, boolean centered) {
        if (centered) {
            setHorizontalAlignment(CENTER);
        }
        setLinkEnabled(linkEnabled);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                hover = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hover = false;
                repaint();
            }
        });
    }

    public void setLinkEnabled(boolean enabled) {
        linkEnabled = enabled;
        setCursor(enabled ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
        repaint();
    }

    public void setLinkStyle(int style) {
        linkStyle = style;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        boolean underline = linkStyle == UNDERLINE || (linkStyle == HOVER_UNDERLINE && hover);
        if (linkEnabled && underline && getText() != null && getText().length() > 0) {
            int w = g.getFontMetrics().stringWidth(getText());
            int x = getInsets().left;
            if (getHorizontalAlignment() == CENTER) {
                x = (getWidth() - w) / 2;
            }
            int y = (getHeight() + g.getFontMetrics().getAscent()) / 2 + 1;
            g.setColor(getForeground());
            g.drawLine(x, y, x + w, y);
        }
    }
}
