/*
 * Shows one subscription folder in a form, loaded through setFolder, and on OK sends it to the
 * server through the FS_SaveFolder remote procedure. After a nonzero result it updates the folder
 * object, swaps the matching entry in the user's preference folder list, closes the window and
 * asks the main panel to refresh its folders. When the address may not be edited, the address and
 * log-in fields stay read-only, so the values sent are the ones loaded from the folder.
 */
package appointment.ui;

import appointment.UserSelectionPanel;

import com.uvc.UserSession;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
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

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Edits a calendar subscription (a folder of the DEFAULT record type): its description, the
 * iCalendar address and the optional user name and password. OK stores it on the server and
 * reloads the calendars.
 */
public class FolderEditDialog extends BaseDialog {

    private final boolean editAddress;
    private final UserSelectionPanel mainPanel;
    private final UserSession session;
    /**
     * Set by setFolder, which must run before OK because OK reads the folder's codes, record type
     * and permission.
     */
    private GroupFolderData folder;

    private final JTextField nameField = new JTextField(30);
    private final JTextField urlField = new JTextField(30);
    private final JTextField userNameField = new JTextField(15);
    private final JPasswordField passwordField = new JPasswordField(15);

    /** With editAddress the address and the log-in can be changed, otherwise only the description. */
    public FolderEditDialog(Frame owner, boolean modal, boolean editAddress, UserSelectionPanel mainPanel, UserSession session) {
        super(owner, modal);
        this.editAddress = editAddress;
        this.mainPanel = mainPanel;
        this.session = session;
        setTitle(text("Calendar_Subscription"));

        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        addRow(form, 0, "Calendar_Subscription_Description", this.nameField);
        addRow(form, 1, "Calendar_Address_(URL):", this.urlField);
        addRow(form, 2, "User_Name:", this.userNameField);
        addRow(form, 3, "Password:", this.passwordField);
        // The fields stay visible either way; only their editing is switched.
        this.urlField.setEditable(editAddress);
        this.userNameField.setEditable(editAddress);
        this.passwordField.setEditable(editAddress);

        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(new ButtonPanel(this, false), BorderLayout.SOUTH);
        pack();
    }

    public void setFolder(GroupFolderData folder) {
        this.folder = folder;
        this.nameField.setText(folder.getDescription());
        // A null address, user name or password shows as empty text; the description is used as it
        // is.
        this.urlField.setText(folder.getURL() == null ? "" : folder.getURL());
        this.userNameField.setText(folder.getUserName() == null ? "" : folder.getUserName());
        this.passwordField.setText(folder.getUserPassword() == null ? "" : folder.getUserPassword());
    }

    /** OK: stores the subscription and closes. */
    @Override
    public boolean getCurrentUser() {
        String name = this.nameField.getText().trim();
        String url = this.urlField.getText().trim();
        // Both values are checked after trimming, so a field holding only spaces counts as empty.
        if (name.length() == 0 || url.length() == 0) {
            JOptionPane.showMessageDialog(this, text("Please_enter_a_description_and_an_address."), getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Names longer than 50 characters are cut to their first 50 before saving.
        if (name.length() > 50) {
            name = name.substring(0, 50);
        }
        // Thirteen parameters, set by position, with the record type sent as its enum ordinal.
        RemoteProcedureInterface rp = this.session.getGlobalPool().getRemoteProcedure("FS_SaveFolder", 13, null);
        rp.setShowWarningMessage(true);
        rp.setParamValue(0, this.folder.getUserCode());
        rp.setParamValue(1, this.folder.getFolderCode());
        rp.setParamValue(2, name);
        rp.setParamValue(3, this.folder.getRecordType().ordinal());
        rp.setParamValue(4, url);
        rp.setParamValue(5, this.userNameField.getText().trim());
        rp.setParamValue(6, new String(this.passwordField.getPassword()));
        rp.setParamValue(7, "");
        rp.setParamValue(8, 0);
        rp.setParamValue(9, 0);
        rp.setParamValue(10, 0);
        rp.setParamValue(11, this.folder.getPermissionType());
        rp.setParamValue(12, 1);
        // The statement is closed right after it runs, before its result is checked.
        int code = rp.executeSqlWithPKey();
        rp.close();
        // A result of 0 returns false and leaves the folder object and the folder list untouched.
        if (code == 0) {
            return false;
        }
        this.folder.setDescription(name);
        // Without editAddress only the description changes locally, although the server still
        // receives the address and log-in shown in the form.
        if (this.editAddress) {
            this.folder.setPublishSubscribeDetails(0, url, this.userNameField.getText().trim(), new String(this.passwordField.getPassword()), "", 0, false, false);
        }
        // The calendars are rebuilt from the user's folder list, so the stored folder replaces its entry there.
        UserPreferences prefs = (UserPreferences) this.session.getUserPreferenceData();
        // Locks the preferences object while the list changes, so other code that synchronizes on
        // it sees the list either before or after the swap.
        synchronized (prefs) {
            prefs.folders.replaceAll(f -> f.equals(this.folder) ? new GroupFolderData(this.folder) : f);
        }
        // The window closes before the refresh, and the method then reports success.
        closeWindow(true);
        this.mainPanel.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
        return true;
    }

    private static void addRow(JPanel form, int row, String key, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(3, 0, 3, 8);
        form.add(new JLabel(text(key)), c);
        c.gridx = 1;
        c.weightx = 1.0;
        form.add(field, c);
    }

    /**
     * Takes every label and message from the calendar pages' bundle.
     */
    private static String text(String key) {
        return LocaleUtils.getString(CalendarGeneralPanel.BUNDLE, key);
    }
}
