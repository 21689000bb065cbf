// Stand-in for the host framework's MessageRecipientData (com.uvc.data): a recipient of a message,
// either a user of the system (type below 5) or a contact.
package com.uvc.data;

public class MessageRecipientData {
    private final int recipientType;
    private final int userCode;
    private final int contactCode;
    private final String label;

    /** label is the display text, for a contact possibly "Name <address>". */
    public MessageRecipientData(int recipientType, int userCode, int contactCode, String label) {
        this.recipientType = recipientType;
        this.userCode = userCode;
        this.contactCode = contactCode;
        this.label = label;
    }

    public int getRecipientType() {
        return recipientType;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getContactCode() {
        return contactCode;
    }

    public boolean isUVCRecipient() {
        return recipientType < 5;
    }

    /** The label; without withAddress, an "<address>" part is left off. */
    public String toString(boolean withAddress) {
        int open = label.indexOf(" <");
        return withAddress || open < 0 ? label : label.substring(0, open);
    }
}
