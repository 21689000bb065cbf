// Stand-in for the host framework's IconLinkButton (com.uvc.ui.link): a flat, borderless button
// with a hand cursor that looks like a link, with an icon set by name.
package com.uvc.ui.link;

import com.uvc.gui.icons.IconLoader;
import com.uvc.ui.IconNamed;
import com.uvc.ui.widget.IconStyle;

import java.awt.Cursor;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/** The int of the constructors is the icon size in pixels (0: the icon's own size). */
public class IconLinkButton extends JButton implements IconNamed {

    private final int iconSize;

    public IconLinkButton() {
        this(0);
    }

    public IconLinkButton(LinkStyle style, int iconSize) {
        this(iconSize);
    }

    public IconLinkButton(IconStyle style, int iconSize) {
        this(iconSize);
    }

    private IconLinkButton(int iconSize) {
        this.iconSize = iconSize;
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void setIconName(String name) {
        ImageIcon icon = IconLoader.getIcon(name);
        if (iconSize > 0 && icon.getIconWidth() != iconSize) {
            icon = new ImageIcon(
                    icon.getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH));
        }
        setIcon(icon);
    }
}
