package common.mail;

/** A file attached to a mail handed to the host's mail window. */
public class Attachment {

    /** The name the recipient sees. */
    public final String fileName;
    /** Where the file is on disk. */
    public final String path;
    /** The user's mail format setting the attachment is sent with. */
    public final int mailFormat;

    public Attachment(String fileName, String path, int mailFormat) {
        this.fileName = fileName;
        this.path = path;
        this.mailFormat = mailFormat;
    }

    @Override
    public String toString() {
        return fileName;
    }
}
