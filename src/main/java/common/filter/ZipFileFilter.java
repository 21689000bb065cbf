package common.filter;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for a list of extensions such as ".ics;.vcs"; folders always pass so the
 * user can move through them.
 */
public class ZipFileFilter extends FileFilter {

    private final String[] extensions;
    private final String description;

    public ZipFileFilter(String extensions, String description) {
        this.extensions = extensions.toLowerCase(Locale.ROOT).split(";");
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String ext : this.extensions) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return this.description;
    }
}
