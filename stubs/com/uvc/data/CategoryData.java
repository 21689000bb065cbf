// Stand-in for the host framework's CategoryData (com.uvc.data): a named category with the colour of
// its index, and helpers that look categories up from a comma-separated list and draw colour chips.
package com.uvc.data;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class CategoryData {

    public enum ViewType { CALENDAR }

    private static final int GAP = 2;
    private static final Color[] PALETTE = {
        new Color(0xE06666), new Color(0x6FA8DC), new Color(0x93C47D), new Color(0xFFD966),
        new Color(0x8E7CC3), new Color(0xF6B26B), new Color(0x76A5AF), new Color(0xC27BA0)
    };

    private final String name;
    private final Color color;

    /** index is the category's type index; a negative index gives a category without colour. */
    public CategoryData(int index, String name) {
        this.name = name;
        this.color = index < 0 ? null : PALETTE[index % PALETTE.length];
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The categories of all named in the comma-separated names, in the order named; with
     * includeUnknown, names not in all become categories without a colour.
     */
    public static CategoryData[] getCagoriesFromString(CategoryData[] all, String names, boolean includeUnknown) {
        List<CategoryData> found = new ArrayList<>();
        if (names != null) {
            for (String n : names.split(",")) {
                String wanted = n.trim();
                if (wanted.isEmpty()) {
                    continue;
                }
                CategoryData match = null;
                for (int i = 0; all != null && i < all.length && match == null; i++) {
                    if (all[i].name.equalsIgnoreCase(wanted)) {
                        match = all[i];
                    }
                }
                if (match == null && includeUnknown) {
                    match = new CategoryData(-1, wanted);
                }
                if (match != null) {
                    found.add(match);
                }
            }
        }
        return found.toArray(new CategoryData[0]);
    }

    /** A row of square colour chips, one per coloured category, at most maxWidth wide; null if none. */
    public static Icon getIcon(CategoryData[] categories, int maxWidth, int height) {
        List<Color> colors = new ArrayList<>();
        for (CategoryData c : categories) {
            if (c.color != null && (colors.size() + 1) * (height + GAP) - GAP <= maxWidth) {
                colors.add(c.color);
            }
        }
        if (colors.isEmpty()) {
            return null;
        }
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                for (int i = 0; i < colors.size(); i++) {
                    int left = x + i * (height + GAP);
                    g.setColor(colors.get(i));
                    g.fillRect(left, y, height, height);
                    g.setColor(colors.get(i).darker());
                    g.drawRect(left, y, height - 1, height - 1);
                }
            }

            @Override
            public int getIconWidth() {
                return colors.size() * (height + GAP) - GAP;
            }

            @Override
            public int getIconHeight() {
                return height;
            }
        };
    }
}
