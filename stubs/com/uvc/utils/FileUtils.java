// Stand-in for the host framework's FileUtils (com.uvc.utils): temp directory, safe file names and
// non-clashing files.
package com.uvc.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static String getTempDirectory() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String getTempPath() {
        return getTempDirectory();
    }

    /** The text with characters that file systems reject replaced by '_'; null stays null. */
    public static String toFileName(String text) {
        return text == null ? null : text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /** The file name in dir; with unique, " (2)", " (3)"... is put before the extension until it does not exist. */
    public static File getFile(String dir, String name, boolean unique) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 2; unique && file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }
}
