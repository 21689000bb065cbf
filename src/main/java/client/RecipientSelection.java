/*
 * Lets the user build the "To" line of a message from directory users or typed text. The caller
 * sets the tab options, then calls initialize, which reads them once to build the tabs and load
 * the directory without the user's own entry, and then showDialog. Double-clicking or Add appends
 * the selected users' full names to the field and records those users in picked. After OK or
 * Cancel, close stores the outcome and runs the callback, which can read getText and
 * getSelectedUsers; getSelectedUsers matches picked users against the names still left in the
 * field.
 */
package client;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.utils.LocaleUtils;

import common.UserPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Dialog to choose recipients: users of the directory (the "Users" tab) or typed names and
 * addresses. The names chosen go into the "To" line, separated by ';'.
 */
public class RecipientSelection extends JDialog {

    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";

    private final GlobalPoolInterface globalPool;
    private final AbstractApplication application;
    private final JTabbedPane tabs = new JTabbedPane();
    private final DefaultListModel<UserInfoData> userModel = new DefaultListModel<>();
    private final JList<UserInfoData> userList = new JList<>(userModel);
    private final JPanel contactPanel = new JPanel(new BorderLayout());
    private final JTextField toField = new JTextField(30);
    /**
     * Every directory user ever added through the Users tab; it is never cleared, so names removed
     * from the field by hand are filtered out later by getSelectedUsers rather than here.
     */
    private final List<UserInfoData> picked = new ArrayList<>();
    private boolean contactsEnabled = true;
    private boolean userTabEnabled = true;
    private boolean userTabSelected;
    private Runnable onClose;
    private boolean confirmed;

    /** mode 0 picks the recipients of an invitation. */
    public RecipientSelection(Frame owner, boolean modal, int mode, GlobalPoolInterface globalPool,
            UserPreferences preferences, AbstractApplication application) {
        super(owner, LocaleUtils.getString(BUNDLE, "Select_Recipients"), modal);
        this.globalPool = globalPool;
        this.application = application;
    }

    /** Whether names may be taken from the address book (the "Contacts" tab). */
    public void setContactsEnabled(boolean enabled) {
        // Read only by initialize, so it must be called before it; unset, the Contacts tab is
        // still added but greyed out.
        contactsEnabled = enabled;
    }

    /** Whether the "Users" tab is offered, and whether it is the tab shown first. */
    public void setUserTabEnabled(boolean enabled, boolean selected) {
        // Also read only by initialize; both flags default to a shown but not preselected Users
        // tab.
        userTabEnabled = enabled;
        userTabSelected = selected;
    }

    /** Builds the dialog from the settings made so far and loads the directory. */
    public void initialize() {
        // The user's own code, used to keep the user out of the list of possible recipients.
        int ownUser = globalPool.getUserIDCode();
        UserInfoData[] users = application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST);
        // A null array from the messenger module leaves the list empty instead of failing.
        for (int i = 0; users != null && i < users.length; i++) {
            if (users[i].getUserCode() != ownUser) {
                userModel.addElement(users[i]);
            }
        }
        userList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    addSelectedUsers();
                }
            }
        });
        JButton add = new JButton(LocaleUtils.getString(BUNDLE, "Add"));
        add.addActionListener(e -> addSelectedUsers());
        JPanel userPanel = new JPanel(new BorderLayout(0, 4));
        userPanel.add(new JScrollPane(userList), BorderLayout.CENTER);
        JPanel addRow = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        addRow.add(add);
        userPanel.add(addRow, BorderLayout.SOUTH);
        contactPanel.add(new JLabel(LocaleUtils.getString(BUNDLE, "Type_names_or_e-mail_addresses_in_the_To_line.")),
            BorderLayout.NORTH);

        // The Contacts tab is always present, so the pane never ends up with no tabs even when the
        // Users tab is left out.
        if (userTabEnabled) {
            tabs.addTab(LocaleUtils.getString(BUNDLE, "Users"), userPanel);
        }
        tabs.addTab(LocaleUtils.getString(BUNDLE, "Contacts"), contactPanel);
        tabs.setEnabledAt(tabs.indexOfComponent(contactPanel), contactsEnabled);
        // With Contacts disabled the Users tab is chosen even if not asked for, so the first
        // enabled tab is the one shown.
        if (userTabEnabled && (userTabSelected || !contactsEnabled)) {
            tabs.setSelectedComponent(userPanel);
        }

        JPanel toRow = new JPanel(new BorderLayout(4, 0));
        toRow.add(new JLabel(LocaleUtils.getString(BUNDLE, "To:")), BorderLayout.WEST);
        toRow.add(toField, BorderLayout.CENTER);
        JButton ok = new JButton(LocaleUtils.getString(BUNDLE, "OK"));
        ok.addActionListener(e -> close(true));
        JButton cancel = new JButton(LocaleUtils.getString(BUNDLE, "Cancel"));
        cancel.addActionListener(e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout(0, 6));
        south.add(toRow, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(tabs, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
        // Enter in the "To" field confirms the dialog.
        getRootPane().setDefaultButton(ok);
        // The window's close box is routed through close(false), so closing it counts as Cancel
        // and still runs the onClose callback.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close(false);
            }
        });
        setSize(420, 420);
    }

    private void addSelectedUsers() {
        // Starts from the current, trimmed text, so names typed or edited by hand are kept and new
        // names are appended after them.
        StringBuilder to = new StringBuilder(toField.getText().trim());
        for (UserInfoData user : userList.getSelectedValuesList()) {
            // A user is skipped only if already picked and the name is still in the line; if the
            // name was deleted from the field, it is appended again.
            if (picked.contains(user) && hasName(to.toString(), user.getFullName())) {
                continue;
            }
            if (!picked.contains(user)) {
                picked.add(user);
            }
            // Adds a separator only when the text does not already end in one, e.g. "Ann" plus Bob
            // gives "Ann;Bob", and "Ann;" plus Bob also gives "Ann;Bob".
            if (to.length() > 0 && to.charAt(to.length() - 1) != ';') {
                to.append(';');
            }
            to.append(user.getFullName());
        }
        toField.setText(to.toString());
        // Clearing the selection lets a later double-click or Add start from a new choice instead
        // of adding the same users again.
        userList.clearSelection();
    }

    /**
     * Compares each ';'-separated part after trimming and ignoring case, so " ann " in the line
     * matches the name "Ann".
     */
    private static boolean hasName(String line, String name) {
        for (String part : line.split(";")) {
            if (part.trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the dialog over parent (or in the middle of the screen); onClose runs once it has been
     * closed either way.
     */
    public void showDialog(Component parent, Runnable onClose, boolean centerOnScreen) {
        this.onClose = onClose;
        // A null location component centres the dialog on the screen.
        setLocationRelativeTo(centerOnScreen ? null : parent);
        setVisible(true);
    }

    private void close(boolean ok) {
        // Set before the callback runs, so onClose can read isConfirmed; hiding the dialog also
        // ends the wait of a modal setVisible call in showDialog.
        confirmed = ok;
        setVisible(false);
        dispose();
        if (onClose != null) {
            onClose.run();
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** The text of a recipient line; line 0 is "To". */
    public String getText(int line) {
        return line == 0 ? toField.getText() : "";
    }

    /** The directory users picked whose names are still in the "To" line. */
    public List getSelectedUsers() {
        List<UserInfoData> result = new ArrayList<>();
        // The result follows the order of the names in the field, each user at most once; typed
        // names that match no picked user are not returned.
        for (String name : toField.getText().split(";")) {
            for (UserInfoData user : picked) {
                if (name.trim().equalsIgnoreCase(user.getFullName()) && !result.contains(user)) {
                    result.add(user);
                }
            }
        }
        return result;
    }
}
