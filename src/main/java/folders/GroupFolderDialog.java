/*
 * Builds a tabbed form, fills it from a folder through setFolder and, on OK, checks the name and
 * server address, saves through store, and asks the controller and its user panel to reload their
 * folders. store sends the values to the server through a 13-parameter remote procedure, except
 * for a default folder, and then copies them onto the matching GroupFolderData in the user
 * preferences. When creating, it adds the new folder to prefs.folders. The static currentFolder is
 * shared by all dialogs and is written at the end of store. Tab order is fixed as General,
 * Sharing, then Publishing when allowed, and selectSharingTab and the URL check rely on it.
 */
package folders;

import appointment.CalendarPanel2;
import appointment.UserSelectionPanel;

import com.uvc.UserSession;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.ui.BaseDialog;
import com.uvc.ui.components.ButtonPanel;
import com.uvc.utils.LocaleUtils;

import common.UserPreferences;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Creates or edits a folder of the signed-in user: its name (General), whether it is shared with
 * the users who have access to the user's items (Sharing), and whether and where it is published
 * as an iCalendar file on a WebDAV server (Publishing). OK stores the folder on the server and in
 * the user's folder list and reloads the calendars; a new folder is left in currentFolder so the
 * reloaded tree can select it.
 */
public class GroupFolderDialog extends BaseDialog {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";
    private static final String[] SHARING_KEYS = {"Not_shared", "Shared", "Shared_with_full_access"};

    /** The folder last stored by a dialog, until the calendar has selected it. */
    public static GroupFolderData currentFolder;

    /**
     * A default folder keeps its name and is never sent to the server.
     */
    private final boolean defaultFolder;
    private final int userCode;
    private final RecordType recordType;
    /**
     * A raw list of GroupFolderData, checked for clashing names; it may be null.
     */
    private final ArrayList ownFolders;
    private final UserSession session;
    private final RefreshScreenInterface[] refreshTargets;
    /**
     * The folder being edited, or null while one is being created.
     */
    private GroupFolderData folder;

    private final JTabbedPane tabs = new JTabbedPane();
    private final JTextField nameField = new JTextField(30);
    private final JComboBox<String> sharingCombo = new JComboBox<>();
    private final JCheckBox publishBox = new JCheckBox();
    private final JTextField urlField = new JTextField(30);
    private final JTextField pathField = new JTextField(30);
    private final JTextField userNameField = new JTextField(15);
    private final JPasswordField passwordField = new JPasswordField(15);
    private final JCheckBox detailsBox = new JCheckBox();
    private final JCheckBox autoBox = new JCheckBox();

    /**
     * folder null creates a folder of recordType; ownFolders are the user's folders (names must
     * differ); with allowPublishing the Publishing tab is offered.
     */
    public GroupFolderDialog(Frame owner, boolean modal, GroupFolderData folder, boolean defaultFolder, int userCode, RecordType recordType,
            Object parentFolder, ArrayList ownFolders, boolean allowPublishing, int tableRef, CalendarPanel2 controller, UserSession session) {
        super(owner, modal);
        this.defaultFolder = defaultFolder;
        this.userCode = userCode;
        this.recordType = recordType;
        this.ownFolders = ownFolders;
        this.session = session;
        // Both targets get the folder refresh after a successful OK; the controller's panel must
        // be a UserSelectionPanel for this cast.
        this.refreshTargets = new RefreshScreenInterface[] {controller, (UserSelectionPanel) controller.getPanel()};

        // The combo's index is the folder's permission type, in the order of SHARING_KEYS.
        for (String key : SHARING_KEYS) {
            this.sharingCombo.addItem(text(key));
        }
        this.publishBox.setText(text("Publish_this_calendar_on_a_WebDAV_server"));
        this.detailsBox.setText(text("Publish_appointment_details"));
        this.autoBox.setText(text("Publish_changes_automatically"));
        // Only user clicks fire this listener. setFolder calls updatePublishing itself because
        // setSelected fires no action event.
        this.publishBox.addActionListener(e -> updatePublishing());

        JPanel general = form();
        addRow(general, 0, "Name:", this.nameField);
        // A default folder's name is shown but cannot be changed.
        this.nameField.setEditable(!defaultFolder);
        this.tabs.addTab(text("General"), general);

        JPanel sharing = form();
        addRow(sharing, 0, "Sharing:", this.sharingCombo);
        this.tabs.addTab(text("Sharing"), sharing);

        // Without this tab the publish fields still exist, are still filled by setFolder and are
        // still sent by store, just not shown.
        if (allowPublishing) {
            JPanel publishing = form();
            addRow(publishing, 0, null, this.publishBox);
            addRow(publishing, 1, "Server_Address_(URL):", this.urlField);
            addRow(publishing, 2, "File_Path:", this.pathField);
            addRow(publishing, 3, "User_Name:", this.userNameField);
            addRow(publishing, 4, "Password:", this.passwordField);
            addRow(publishing, 5, null, this.detailsBox);
            addRow(publishing, 6, null, this.autoBox);
            this.tabs.addTab(text("Publishing"), publishing);
        }

        getContentPane().add(this.tabs, BorderLayout.CENTER);
        getContentPane().add(new ButtonPanel(this, false), BorderLayout.SOUTH);
        // Runs once every field exists, since it writes to all of them and to the title.
        setFolder(folder);
        pack();
    }

    /** Shows folder (null: a new folder) in the dialog. */
    public void setFolder(GroupFolderData folder) {
        this.folder = folder;
        setTitle(text(folder == null ? "New_Folder" : "Folder_Properties"));
        this.nameField.setText(folder == null ? "" : folder.getDescription());
        // A permission type above 2 is shown as the last choice; for example, 5 selects index 2.
        this.sharingCombo.setSelectedIndex(folder == null ? 0 : Math.min(folder.getPermissionType(), SHARING_KEYS.length - 1));
        this.publishBox.setSelected(folder != null && folder.isPublishToPublic());
        // Null strings become empty text, so the trimmed values sent on OK are never null.
        this.urlField.setText(folder == null || folder.getURL() == null ? "" : folder.getURL());
        this.pathField.setText(folder == null || folder.getRelativePath() == null ? "" : folder.getRelativePath());
        this.userNameField.setText(folder == null || folder.getUserName() == null ? "" : folder.getUserName());
        this.passwordField.setText(folder == null || folder.getUserPassword() == null ? "" : folder.getUserPassword());
        this.detailsBox.setSelected(folder != null && folder.isPublishDetails());
        this.autoBox.setSelected(folder != null && folder.isPublishChangesAutomatically());
        // Enables or disables the publish fields to match the box just set.
        updatePublishing();
    }

    /** Opens the dialog on its Sharing tab. */
    public void selectSharingTab() {
        // Index 1 is Sharing because General and Sharing are always added first, in that order.
        this.tabs.setSelectedIndex(1);
    }

    /** OK: checks the input, stores the folder and closes. */
    @Override
    public boolean getCurrentUser() {
        String name = this.nameField.getText().trim();
        // The name is trimmed, so a name of spaces counts as empty. Each failed check returns
        // false, and the dialog stays open.
        if (name.length() == 0 || isNameTaken(name)) {
            JOptionPane.showMessageDialog(this, text(name.length() == 0 ? "Please_enter_a_folder_name." : "A_folder_with_this_name_already_exists."),
                getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (this.publishBox.isSelected() && this.urlField.getText().trim().length() == 0) {
            // Shows the last tab, which is Publishing whenever that tab was added, before warning
            // about the missing address.
            this.tabs.setSelectedIndex(this.tabs.getTabCount() - 1);
            JOptionPane.showMessageDialog(this, text("Please_enter_the_server_address."), getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // A false result, as when the server returns no key, keeps the dialog open with the input
        // intact.
        if (!store(name)) {
            return false;
        }
        closeWindow(true);
        // Runs after store has set currentFolder, so the reloaded folder tree can find the saved
        // folder.
        for (RefreshScreenInterface target : this.refreshTargets) {
            target.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
        }
        return true;
    }

    /** Stores the dialog's values on the server and in the user's folder list. */
    private boolean store(String name) {
        UserPreferences prefs = (UserPreferences) this.session.getUserPreferenceData();
        // A folder code of 0 asks the server for a new folder; an existing folder keeps its own
        // code and record type.
        int folderCode = this.folder == null ? 0 : this.folder.getFolderCode();
        RecordType type = this.folder == null ? this.recordType : this.folder.getRecordType();
        int code = folderCode;
        if (!this.defaultFolder) {
            // A default folder is kept with the user's preferences only.
            RemoteProcedureInterface rp = this.session.getGlobalPool().getRemoteProcedure("FS_SaveFolder", 13, null);
            rp.setShowWarningMessage(true);
            rp.setParamValue(0, this.userCode);
            rp.setParamValue(1, folderCode);
            rp.setParamValue(2, name);
            rp.setParamValue(3, type.ordinal());
            rp.setParamValue(4, this.urlField.getText().trim());
            rp.setParamValue(5, this.userNameField.getText().trim());
            rp.setParamValue(6, new String(this.passwordField.getPassword()));
            rp.setParamValue(7, this.pathField.getText().trim());
            rp.setParamValue(8, this.publishBox.isSelected() ? 1 : 0);
            rp.setParamValue(9, this.detailsBox.isSelected() ? 1 : 0);
            rp.setParamValue(10, this.autoBox.isSelected() ? 1 : 0);
            rp.setParamValue(11, this.sharingCombo.getSelectedIndex());
            rp.setParamValue(12, 0);
            // The returned key becomes the folder's code, new or existing. A result of 0 is
            // treated as failure, and nothing is changed locally.
            code = rp.executeSqlWithPKey();
            rp.close();
            if (code == 0) {
                return false;
            }
        }

        GroupFolderData target;
        if (this.defaultFolder) {
            // The default folder is looked up in the preferences through this.folder, so a default
            // folder can only be edited here, not created.
            target = prefs.getDefaultFolder(type, this.userCode, this.folder.getUserAccess());
        } else if (this.folder == null) {
            // The new folder is built with the code the server returned and added under the prefs
            // lock, the same lock SubscriptionPanel takes when writing preferences.
            target = new GroupFolderData(code, this.userCode, 0, name, true, false, 0, 0, 0, 2, type, 0, true, 0, 0);
            synchronized (prefs) {
                prefs.folders.add(target);
            }
        } else {
            target = this.folder;
        }
        // From here on, the same updates apply to a new, an existing or a default folder.
        target.setDescription(name);
        target.setPermissionType(this.sharingCombo.getSelectedIndex());
        // Read before setPublishSubscribeDetails overwrites the publish settings, so a switch from
        // off to on can be detected.
        boolean wasPublished = target.isPublishToPublic();
        target.setPublishSubscribeDetails(0, this.urlField.getText().trim(), this.userNameField.getText().trim(),
            new String(this.passwordField.getPassword()), this.pathField.getText().trim(), this.publishBox.isSelected() ? 1 : 0,
            this.detailsBox.isSelected(), this.autoBox.isSelected());
        if (this.publishBox.isSelected() && !wasPublished) {
            // The last publish date is cleared only when publishing has just been turned on.
            target.setLastPublishDate(null);
        }
        prefs.setFolderState(1, target.getFolderCode());
        // Set only after a successful store; a cancelled or failed dialog leaves the previous
        // value.
        currentFolder = target;
        return true;
    }

    private boolean isNameTaken(String name) {
        // With no list there is no clash check, so any non-empty name passes.
        if (this.ownFolders == null) {
            return false;
        }
        for (Object o : this.ownFolders) {
            GroupFolderData f = (GroupFolderData) o;
            // The folder being edited is skipped both by identity and by code, so keeping or
            // re-casing its own name passes. Only folders of the same record type are compared,
            // and names match ignoring case: a new folder "home" clashes with an existing "Home".
            if (f != this.folder && (this.folder == null || f.getFolderCode() != this.folder.getFolderCode())
                    && f.getRecordType() == (this.folder == null ? this.recordType : this.folder.getRecordType())
                    && name.equalsIgnoreCase(f.getDescription())) {
                return true;
            }
        }
        return false;
    }

    private void updatePublishing() {
        boolean on = this.publishBox.isSelected();
        // Every publish field follows the check box, while the box itself stays enabled.
        for (JComponent c : new JComponent[] {this.urlField, this.pathField, this.userNameField, this.passwordField, this.detailsBox, this.autoBox}) {
            c.setEnabled(on);
        }
    }

    private static JPanel form() {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return p;
    }

    /**
     * A null key leaves column 0 empty, so a check box lines up with the fields. The field in
     * column 1 takes all the spare width through weightx.
     */
    private static void addRow(JPanel form, int row, String key, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(3, 0, 3, 8);
        if (key != null) {
            form.add(new JLabel(text(key)), c);
        }
        c.gridx = 1;
        c.weightx = 1.0;
        form.add(field, c);
    }

    /**
     * Every key, including the label keys passed to addRow, is looked up in the same resource
     * bundle.
     */
    private static String text(String key) {
        return LocaleUtils.getString(BUNDLE, key);
    }
}
