/*
 * Builds the preference page, then fills its table from the server on a background thread. The
 * table model keeps the subscription list (rows) and the removed ones (removedRows). On OK, doOk
 * locks the model, deletes the removed subscriptions and saves new or edited ones, and asks the
 * main panel to reload folders if anything changed. save and remove keep the user's cached folder
 * list in step with each server change, under that list's lock.
 */
package app.calendar.ui;

import appointment.UserSelectionPanel;

import com.uvc.UserSession;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.module.AbstractPreferencePanel;

import common.UserPreferences;

import locale.DateFormats;

import model.folder.FolderStore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The "Calendar Subscriptions" preference page: the iCalendar addresses (http: or webcal:) the
 * signed-in user subscribes to, with their descriptions, which can be edited in the table. Add
 * asks for the address, an optional user name and password and a description; Remove drops the
 * selected subscription. OK stores the changes on the server and reloads the calendars.
 */
public class CalendarSubscriptionContext extends AbstractPreferencePanel {

    final ResourceBundle bundle = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
    /** The session, through which the subscriptions are read and stored. */
    final UserSession user;

    private final UserSelectionPanel mainPanel;
    /**
     * Built in the constructor, but it is filled only when initializeComponents starts the
     * background load. doOk synchronizes on this object while it walks the rows.
     */
    private final CalendarSubscriptionTableModel model;
    private JTable table;

    public CalendarSubscriptionContext(UserSelectionPanel mainPanel, UserSession session) {
        this.mainPanel = mainPanel;
        this.user = session;
        this.model = new CalendarSubscriptionTableModel(this);
    }

    /**
     * Builds the widgets and starts the load. doOk relies on the table created here, but it
     * returns early while bInitialized is false.
     */
    protected void initializeComponents() {
        setLayout(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new JLabel(this.bundle.getString("Calendars_you_subscribe_to:")), BorderLayout.NORTH);
        this.table = new JTable(this.model);
        add(new JScrollPane(this.table), BorderLayout.CENTER);

        JButton addButton = new JButton(this.bundle.getString("Add..."));
        addButton.addActionListener(e -> addSubscription());
        JButton removeButton = new JButton(this.bundle.getString("Remove"));
        removeButton.addActionListener(e -> {
            int row = this.table.getSelectedRow();
            if (row >= 0) {
                // Maps the selected view row to its model row, so the right subscription is
                // removed even if the view is sorted.
                this.model.removeRow(this.table.convertRowIndexToModel(row));
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        buttons.add(addButton);
        buttons.add(removeButton);
        add(buttons, BorderLayout.SOUTH);

        // Reads the user code on the calling thread, so the background task only gets a plain int.
        int userCode = this.user.getGlobalPool().getUserIDCode();
        this.user.getThreadPool().invokeInBackground(() -> {
            this.model.loadSubscriptions(userCode);
            // Queues the change notice on the event thread, because Swing table listeners must run
            // there.
            SwingUtilities.invokeLater(this.model::fireTableDataChanged);
        });
    }

    public String getTitle() {
        return this.bundle.getString("Calendar_Subscriptions");
    }

    /**
     * Stores the changes: removed subscriptions are deleted, new and edited ones saved. The
     * calendars are reloaded when anything changed; false (the page stays open) if the server
     * refused a change.
     */
    public boolean doOk(boolean closing) {
        if (!this.bInitialized) {
            return true;
        }
        if (this.table.isEditing()) {
            // Commits an open cell edit into the model, so the description being typed is saved.
            this.table.getCellEditor().stopCellEditing();
        }
        boolean changed = false;
        synchronized (this.model) {
            for (Object o : this.model.removedRows) {
                GroupFolderData f = (GroupFolderData) o;
                // A removed row with folder code 0 was never stored, so nothing is deleted on the
                // server. It still counts as a change.
                if (f.getFolderCode() != 0 && !remove(f)) {
                    // Stops at the first failure without clearing removedRows, so the page stays
                    // open with the pending work.
                    return false;
                }
                changed = true;
            }
            this.model.removedRows.clear();
            for (Object o : this.model.rows) {
                GroupFolderData f = (GroupFolderData) o;
                // Folder code 0 marks a row added on this page; bModified marks a row edited in
                // the table.
                if (f.getFolderCode() == 0 || f.bModified) {
                    if (!save(f)) {
                        return false;
                    }
                    // Clears the flag so a later OK does not save the same row again.
                    f.bModified = false;
                    changed = true;
                }
            }
        }
        if (changed) {
            this.mainPanel.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
        }
        return true;
    }

    /** Asks for a new subscription and adds it to the table. */
    private void addSubscription() {
        JTextField url = new JTextField(30);
        JTextField userName = new JTextField(15);
        JPasswordField password = new JPasswordField(15);
        JTextField description = new JTextField(30);
        JPanel form = new JPanel(new GridBagLayout());
        addField(form, 0, "Calendar_Address_(URL):", url);
        addField(form, 1, "User_Name:", userName);
        addField(form, 2, "Password:", password);
        addField(form, 3, "Calendar_Subscription_Description", description);
        int answer = JOptionPane.showConfirmDialog(this, form, this.bundle.getString("New_Calendar_Subscription"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        String address = url.getText().trim();
        // Cancel, or OK with an empty address, adds nothing.
        if (answer != JOptionPane.OK_OPTION || address.length() == 0) {
            return;
        }
        String text = description.getText().trim();
        // An empty description falls back to the address, and the result is cut to 50 characters.
        // For example, a 70-character address with no description keeps its first 50 characters.
        if (text.length() == 0) {
            text = address;
        }
        if (text.length() > 50) {
            text = text.substring(0, 50);
        }
        // Folder code 0 keeps the subscription local until OK calls save.
        GroupFolderData f = new GroupFolderData(0, this.user.getGlobalPool().getUserIDCode(), 0, text, true, false, 0, 0, 0, 4,
            RecordType.DEFAULT, 0, false, 0, 0);
        f.setPublishSubscribeDetails(0, address, userName.getText().trim(), new String(password.getPassword()), "", 0, false, false);
        this.model.addRow(f);
    }

    /** Stores one subscription (folder code 0: a new one) for the signed-in user. */
    private boolean save(GroupFolderData f) {
        RemoteProcedureInterface rp = this.user.getGlobalPool().getRemoteProcedure("FS_SaveFolder", 13, null);
        rp.setShowWarningMessage(true);
        rp.setParamValue(0, f.getUserCode());
        rp.setParamValue(1, f.getFolderCode());
        rp.setParamValue(2, f.getDescription());
        rp.setParamValue(3, RecordType.DEFAULT.ordinal());
        rp.setParamValue(4, f.getURL());
        rp.setParamValue(5, f.getUserName());
        rp.setParamValue(6, f.getUserPassword());
        rp.setParamValue(7, "");
        rp.setParamValue(8, 0);
        rp.setParamValue(9, 0);
        rp.setParamValue(10, 0);
        rp.setParamValue(11, 0);
        rp.setParamValue(12, 1);
        // The server returns the stored folder's key; 0 counts as failure, and nothing is changed
        // locally.
        int code = rp.executeSqlWithPKey();
        rp.close();
        if (code == 0) {
            return false;
        }
        // A new row takes the stored folder's code, so a later OK updates or removes it.
        int index = f.getFolderCode() == 0 ? this.model.rows.indexOf(f) : -1;
        UserPreferences prefs = (UserPreferences) this.user.getUserPreferenceData();
        synchronized (prefs) {
            // Looks for the cached entry with the returned code. When there is none, one is
            // created so the cached list matches the server.
            GroupFolderData stored = find(prefs, f.getUserCode(), code);
            if (stored == null) {
                stored = new GroupFolderData(code, f.getUserCode(), 0, f.getDescription(), true, false, 0, 0, 0, f.getUserAccess(),
                    RecordType.DEFAULT, 0, false, 0, 0);
                prefs.folders.add(stored);
            }
            stored.setDescription(f.getDescription());
            stored.setPublishSubscribeDetails(0, f.getURL(), f.getUserName(), f.getUserPassword(), "", 0, false, false);
            if (index >= 0) {
                // The table row is replaced by a new object built from the cached entry, carrying
                // the new folder code.
                this.model.rows.set(index, new GroupFolderData(stored));
            }
        }
        return true;
    }

    /** Removes a subscription on the server and from the user's folder list. */
    private boolean remove(GroupFolderData f) {
        // If the server call fails, the cached list is left as it is and doOk keeps the page open.
        if (!FolderStore.saveFolder(this.user.getGlobalPool(), f, true)) {
            return false;
        }
        UserPreferences prefs = (UserPreferences) this.user.getUserPreferenceData();
        synchronized (prefs) {
            prefs.folders.remove(find(prefs, f.getUserCode(), f.getFolderCode()));
        }
        return true;
    }

    /**
     * Returns the first cached folder with this owner, this folder code and record type DEFAULT,
     * or null.
     */
    private static GroupFolderData find(UserPreferences prefs, int userCode, int folderCode) {
        for (GroupFolderData g : prefs.folders) {
            if (g.getUserCode() == userCode && g.getFolderCode() == folderCode && g.getRecordType() == RecordType.DEFAULT) {
                return g;
            }
        }
        return null;
    }

    /**
     * Puts the label at the start of the given grid row and the field in column 1, each with
     * 3-pixel top and bottom spacing.
     */
    private void addField(JPanel form, int row, String key, java.awt.Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(3, 0, 3, 8);
        form.add(new JLabel(this.bundle.getString(key)), c);
        c.gridx = 1;
        form.add(field, c);
    }
}
