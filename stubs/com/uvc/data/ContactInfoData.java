// Stand-in for the host framework's ContactInfoData (com.uvc.data): a contact of an address book,
// as linked to an appointment.
package com.uvc.data;

public class ContactInfoData {
    private final int contactCode;
    private final int userCode;
    private final String name;

    /** userCode owns the address book; type and index are address-book columns the module never reads. */
    public ContactInfoData(int contactCode, int userCode, int type, int index, String name) {
        this.contactCode = contactCode;
        this.userCode = userCode;
        this.name = name;
    }

    public int getContactCode() {
        return contactCode;
    }

    public int getUserCode() {
        return userCode;
    }

    @Override
    public String toString() {
        return name;
    }
}
