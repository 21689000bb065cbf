package extras.scroll;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * Scroll pane whose viewport paints a colour, an optional image and an optional title behind a
 * see-through table.
 */
public class BackgroundScrollPane extends JScrollPane {

    /** Image anchors, as read by ColorParser.parsePosition. */
    public static final int CENTER = 0;
    public static final int TILE = 1;
    public static final int TOP_LEFT = 2;
    public static final int STRETCH = 3;

    private Image image;
    private int position;
    private String title;

    public BackgroundScrollPane() {
    }

    @Override
    protected JViewport createViewport() {
        return new BackgroundViewport();
    }

    /**
     * Shows the image behind the table at the given anchor; the table is made see-through while an
     * image is set. A null image removes it.
     */
    public void setBackgroundImage(Image image, int position, JTable table) {
        this.image = image;
        this.position = position;
        if (table != null) {
            table.setOpaque(image == null);
        }
        getViewport().repaint();
    }

    /** The colour painted under the image and wherever the view does not reach. */
    public void setBackgroundColor(Color color) {
        getViewport().setBackground(color);
        getViewport().repaint();
    }

    /**
     * A title painted faintly over the lower corner of the view, e.g. the owner of the folder
     * shown; null removes it.
     */
    public void setTitle(String title, boolean repaint) {
        this.title = title;
        if (repaint) {
            getViewport().repaint();
        }
    }

    private final class BackgroundViewport extends JViewport {

        BackgroundViewport() {
            // Blitting would move the fixed image and title along with the view.
            setScrollMode(SIMPLE_SCROLL_MODE);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (image != null) {
                paintImage(g);
            }
        }

        /** The title goes over the view, so it shows on an opaque table too. */
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            if (title != null && !title.isEmpty()) {
                paintTitle(g);
            }
        }

        private void paintImage(Graphics g) {
            int iw = image.getWidth(this);
            int ih = image.getHeight(this);
            if (iw <= 0 || ih <= 0) {
                return;
            }
            int w = getWidth();
            int h = getHeight();
            if (position == TILE) {
                for (int y = 0; y < h; y += ih) {
                    for (int x = 0; x < w; x += iw) {
                        g.drawImage(image, x, y, this);
                    }
                }
            } else if (position == TOP_LEFT) {
                g.drawImage(image, 0, 0, this);
            } else if (position == STRETCH) {
                g.drawImage(image, 0, 0, w, h, this);
            } else {
                g.drawImage(image, (w - iw) / 2, (h - ih) / 2, this);
            }
        }

        private void paintTitle(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(getFont().deriveFont(Font.BOLD, 18f));
            g2.setColor(new Color(128, 128, 128, 96));
            FontMetrics fm = g2.getFontMetrics();
            Insets in = getInsets();
            int x = getComponentOrientation().isLeftToRight()
                    ? getWidth() - in.right - fm.stringWidth(title) - 8 : in.left + 8;
            g2.drawString(title, x, getHeight() - in.bottom - fm.getDescent() - 6);
            g2.dispose();
        }
    }
}
