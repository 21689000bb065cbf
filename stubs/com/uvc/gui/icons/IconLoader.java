// Stand-in for the host framework's IconLoader (com.uvc.gui.icons): loads named icons from the class
// path under /Icons/, giving a blank placeholder of the implied size when an image is missing.
package com.uvc.gui.icons;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

public final class IconLoader {

    private static final Map<String, ImageIcon> CACHE = new ConcurrentHashMap<>();

    private IconLoader() {
    }

    /** "Calendar/Business" is read from /Icons/Calendar/Business.png (or .gif). */
    public static ImageIcon getIcon(String name) {
        return CACHE.computeIfAbsent(name, IconLoader::read);
    }

    public static ImageIcon load(String name) {
        return getIcon(name);
    }

    private static ImageIcon read(String name) {
        for (String ext : new String[] {".png", ".gif"}) {
            URL url = IconLoader.class.getResource("/Icons/" + name + ext);
            if (url != null) {
                return new ImageIcon(url);
            }
        }
        int size = placeholderSize(name);
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }

    /** A trailing number gives the size ("Calendar16"), ".LARGE" means 32, otherwise 16. */
    private static int placeholderSize(String name) {
        if (name.endsWith(".LARGE")) {
            return 32;
        }
        int i = name.length();
        while (i > 0 && Character.isDigit(name.charAt(i - 1))) {
            i--;
        }
        return i < name.length() ? Integer.parseInt(name.substring(i)) : 16;
    }
}
