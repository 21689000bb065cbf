package common;

import com.uvc.data.ContactInfoData;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Shows the contacts linked to an item, as a list inside a scroll pane. With horizontal set the
 * names run in rows across the pane; with selectable unset the list only shows them.
 */
public class AddressBookList extends JScrollPane {

    private final DefaultListModel<ContactInfoData> model = new DefaultListModel<>();
    private final JList<ContactInfoData> list = new JList<>(this.model);

    public AddressBookList(boolean horizontal, boolean selectable) {
        if (horizontal) {
            this.list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            this.list.setVisibleRowCount(-1);
        }
        if (!selectable) {
            this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.list.setFocusable(false);
            this.list.setSelectionModel(new javax.swing.DefaultListSelectionModel() {
                @Override
                public void setSelectionInterval(int a, int b) {
                }

                @Override
                public void addSelectionInterval(int a, int b) {
                }
            });
        }
        this.list.setOpaque(false);
        setViewportView(this.list);
        getViewport().setOpaque(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }

    /** Shows the given contacts; null shows none. */
    void setContacts(ContactInfoData[] contacts) {
        this.model.clear();
        if (contacts != null) {
            for (ContactInfoData c : contacts) {
                this.model.addElement(c);
            }
        }
    }

    /** The contacts shown. */
    public ContactInfoData[] getContacts() {
        ContactInfoData[] contacts = new ContactInfoData[this.model.size()];
        this.model.copyInto(contacts);
        return contacts;
    }
}
