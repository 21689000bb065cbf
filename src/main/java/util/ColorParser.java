package util;

import java.awt.Color;

/**
 * Reads the colour and background-position values of the look properties
 * (DayPlannerBackgroundColor, DayPlannerBackgroundPos).
 */
public final class ColorParser {

    private ColorParser() {
    }

    /**
     * "#RRGGBB", "0xRRGGBB", a decimal RGB number or "r,g,b". Null, blank or unreadable text gives
     * null, so callers can fall back to another colour.
     */
    public static Color parseColor(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String s = text.trim();
        try {
            if (s.indexOf(',') >= 0) {
                String[] parts = s.split(",");
                if (parts.length != 3) {
                    return null;
                }
                return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            return Color.decode(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The anchor of a background image, see BackgroundScrollPane (0 centred, 1 tiled, 2 top left,
     * 3 stretched). Missing or unreadable text gives 0.
     */
    public static int parsePosition(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
