// Stand-in for the host framework's NetworkUtils (com.uvc.utils): bounded line reading and image
// loading from a file, a class-path resource or a URL.
package com.uvc.utils;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** The next line (CR, LF or CRLF ended) of at most max characters; null at the end or on a read error. */
    public static String readLine(BufferedReader reader, int max) {
        StringBuilder sb = new StringBuilder();
        try {
            int c = reader.read();
            if (c < 0) {
                return null;
            }
            while (c >= 0 && c != '\n' && sb.length() < max) {
                if (c == '\r') {
                    reader.mark(1);
                    if (reader.read() != '\n') {
                        reader.reset();
                    }
                    break;
                }
                sb.append((char) c);
                c = sb.length() < max ? reader.read() : -1;
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the image at location: a local file, else a resource next to base or a URL; null if none. */
    public static Image loadImage(boolean local, String location, Class<?> base) {
        if (location == null || location.isEmpty()) {
            return null;
        }
        try {
            if (local) {
                return ImageIO.read(new File(location));
            }
            URL url = base.getResource(location);
            return ImageIO.read(url != null ? url : new URL(location));
        } catch (IOException e) {
            UVCLogger.log(e, "loadImage " + location, false);
            return null;
        }
    }
}
