package common.attachment;

import java.io.File;

/**
 * A file attached to an item: the name shown and the file itself.
 */
public class AttachmentInfo {

    public final String fileName;
    public final File file;

    public AttachmentInfo(String fileName, File file) {
        this.fileName = fileName;
        this.file = file;
    }

    @Override
    public String toString() {
        return this.fileName;
    }
}
