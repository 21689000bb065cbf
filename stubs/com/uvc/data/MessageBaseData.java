// Stand-in for the host framework's MessageBaseData (com.uvc.data): a mail message of the inbox
// module (subject, body, MIME source, category links and attachments).
package com.uvc.data;

public class MessageBaseData {
    private final String subject;
    private final String body;
    private final String mimeString;
    private final String categoryLinks;
    private final Object fileAttachments;

    public MessageBaseData(String subject, String body, String mimeString, String categoryLinks,
            Object fileAttachments) {
        this.subject = subject;
        this.body = body;
        this.mimeString = mimeString;
        this.categoryLinks = categoryLinks;
        this.fileAttachments = fileAttachments;
    }

    public String getSubject() {
        return subject;
    }

    /** Form 2 is the plain-text body; any other form gives the MIME source. */
    public String getMessageString(int form) {
        return form == 2 ? body : mimeString;
    }

    public String getMimeString() {
        return mimeString;
    }

    public String getCategoryLinks() {
        return categoryLinks;
    }

    /** The attachments as the inbox module holds them (an array of attachment records). */
    public Object getFileAttachments() {
        return fileAttachments;
    }
}
