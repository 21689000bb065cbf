package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.BaseDialog;
import com.uvc.ui.components.ButtonPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Edits the contacts linked to an item of a user: the linked contacts are listed, can be removed,
 * and new ones added by name. When the dialog closes it runs the task it was shown with.
 *
 * The links are stored with the item as text, one contact per line: contact code, owner code and
 * name separated by tabs (see encodeLinks); the codes alone are stored comma-separated
 * (encodeLinkCodes).
 */
public class ContactLinkDialog extends BaseDialog {

    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";

    private final int userCode;
    private final DefaultListModel<ContactInfoData> model = new DefaultListModel<>();
    private final JList<ContactInfoData> list = new JList<>(this.model);
    private final JTextField nameField = new JTextField(15);
    private boolean accepted = false;

    public ContactLinkDialog(Frame owner, boolean modal, GlobalPoolInterface pool, int userCode, AbstractApplication application) {
        super(owner, modal);
        this.userCode = userCode;
        setTitle(LocaleUtils.getString(BUNDLE, "Linked_Contacts"));

        JScrollPane scroll = new JScrollPane(this.list);
        scroll.setPreferredSize(new Dimension(280, 180));

        JButton addButton = new JButton(LocaleUtils.getString(BUNDLE, "Add"));
        addButton.addActionListener(e -> addContact());
        this.nameField.addActionListener(e -> addContact());
        JButton removeButton = new JButton(LocaleUtils.getString(BUNDLE, "Remove"));
        removeButton.addActionListener(e -> {
            for (ContactInfoData c : this.list.getSelectedValuesList()) {
                this.model.removeElement(c);
            }
        });

        JPanel addPanel = new JPanel();
        addPanel.setLayout(new BoxLayout(addPanel, BoxLayout.X_AXIS));
        addPanel.add(new JLabel(LocaleUtils.getString(BUNDLE, "Name:")));
        addPanel.add(Box.createHorizontalStrut(5));
        addPanel.add(this.nameField);
        addPanel.add(Box.createHorizontalStrut(5));
        addPanel.add(addButton);
        addPanel.add(Box.createHorizontalStrut(5));
        addPanel.add(removeButton);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        content.add(scroll, BorderLayout.CENTER);
        content.add(addPanel, BorderLayout.SOUTH);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(new ButtonPanel(this, false), BorderLayout.SOUTH);
        pack();
    }

    /**
     * The contacts linked now to item code of table tableRef (1 = calendar); null means none.
     */
    public void setContacts(int tableRef, int code, ContactInfoData[] contacts) {
        this.model.clear();
        if (contacts != null) {
            for (ContactInfoData c : contacts) {
                this.model.addElement(c);
            }
        }
    }

    @Override
    public void closeWindow(boolean accepted) {
        this.accepted = accepted;
        super.closeWindow(accepted);
    }

    public boolean isAccepted() {
        return this.accepted;
    }

    /** The linked contacts as the dialog ends. */
    public ContactInfoData[] getSelection() {
        ContactInfoData[] contacts = new ContactInfoData[this.model.size()];
        this.model.copyInto(contacts);
        return contacts;
    }

    /** The stored form of the links; no contacts give "". */
    public static String encodeLinks(ContactInfoData[] contacts) {
        StringBuilder sb = new StringBuilder();
        if (contacts != null) {
            for (ContactInfoData c : contacts) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(c.getContactCode()).append('\t').append(c.getUserCode()).append('\t').append(c.toString().replace('\n', ' ').replace('\t', ' '));
            }
        }
        return sb.toString();
    }

    /**
     * The codes of the contacts, comma-separated. Null when no links were loaded or chosen
     * (contacts null), so the item's links are left as they are and a new item without contacts
     * counts no change.
     */
    public static String encodeLinkCodes(ContactInfoData[] contacts, boolean newItem) {
        if (contacts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ContactInfoData c : contacts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(c.getContactCode());
        }
        return sb.toString();
    }

    /** Shows the stored links in the list. */
    public static void loadLinks(AddressBookList target, String links, Object addressBookModule) {
        List<ContactInfoData> contacts = new ArrayList<>();
        if (links != null) {
            for (String line : links.split("\n")) {
                String[] parts = line.split("\t", 3);
                if (parts.length == 3) {
                    contacts.add(new ContactInfoData(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 0, 0, parts[2]));
                }
            }
        }
        target.setContacts(contacts.toArray(new ContactInfoData[0]));
    }

    /** Shows the given contacts in the list. */
    public static void loadLinks(AddressBookList target, ContactInfoData[] contacts, Object addressBookModule) {
        target.setContacts(contacts);
    }

    /** Adds the typed name as a contact of the user; a name already linked is not added twice. */
    private void addContact() {
        String name = this.nameField.getText().trim();
        if (name.length() == 0) {
            return;
        }
        for (int i = 0; i < this.model.size(); i++) {
            if (this.model.get(i).toString().equalsIgnoreCase(name)) {
                this.nameField.setText("");
                return;
            }
        }
        this.model.addElement(new ContactInfoData(0, this.userCode, 0, 0, name));
        this.nameField.setText("");
    }
}
