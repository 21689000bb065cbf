/*
 * Manages the attendee list of one appointment as a Swing panel and turns it into invitations,
 * approvals and e-mail. Each row is a RequestEntry held by a RequestTableModel, which also keeps a
 * separate pending list. Rows are loaded from the server (loadEntries) or added through the invite
 * dialog (addUsers, addRecipients) and removed or cancelled through the table buttons. The widgets
 * are built lazily on the first componentShown, and the initialized flag tells every other method
 * whether the table and notes area exist yet. sendInvitations pushes everything to the server
 * through remote procedures, the messenger module and the desktop mail client, while the static
 * helpers let callers send responses without showing the panel.
 */
package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.HeaderLabel;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.LinkPanel;
import com.uvc.ui.MessageBox;
import com.uvc.ui.MiniCalendar;
import com.uvc.ui.StyledButton;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.StyledTextArea;
import com.uvc.ui.WindowUtils;
import com.uvc.ui.layout.ButtonLayout;
import com.uvc.ui.table.DateCellRenderer;
import com.uvc.utils.FileUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import client.RecipientSelection;
import common.UserPreferences;
import common.mail.Attachment;
import appointment.db.CalendarQuery;
import locale.DateFormats;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * InvitationDialog - appointment invitation/request dialog.
 *
 */
public class InvitationDialog extends LinkPanel implements ActionListener, ComponentListener, ListSelectionListener {

    /**
     * Holds the visible rows (getEntries), a pending list of removed contact rows, and a columns
     * array that supplies each column's preferred width and optional cell editor.
     */
    RequestTableModel tableModel;
    GlobalPoolInterface globalPool;
    CalendarPanel2 folderManager;
    Appointment appointment;
    /**
     * Copied from the appointment in the constructor and replaced by updateOwner. Rows whose
     * groupId equals it belong to the owner: they cannot be cancelled, and they are skipped by
     * hasRecipients and sendInvitations.
     */
    int ownerCode;
    private int folderCode;
    private UserPreferences userSession;
    AbstractApplication application;
    Frame parentFrame;
    /**
     * Set once in componentShown. Until then table, notesArea, notesPanel and autoApproveBox are
     * null, so every method that touches them checks this flag first.
     */
    private boolean initialized = false;
    JComboBox typeCombo;
    /**
     * The number of rows that processResponses accepted during the last sendInvitations; zero
     * until that has run.
     */
    private int pendingCount = 0;
    ResourceBundle resourceBundle = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
    private JCheckBox autoApproveBox;
    private JButton cancelButton;
    private JPanel notesPanel;
    private JButton inviteButton;
    JTextArea notesArea;
    private JLabel notesLabel;
    private JLabel attendeesLabel;
    private JPanel centerPanel;
    private JPanel headerPanel;
    private JScrollPane tableScroll;
    private JScrollPane notesScroll;
    private JSeparator separator;
    private JTable table;
    private JPanel buttonPanel;

    /** InvitationDialog constructor */
    public InvitationDialog(Frame frame, UserPreferences preferences, Appointment event,
            CalendarPanel2 controller, AbstractApplication app) {
        // Only the data references are stored here. Widgets are not created until the panel is
        // first shown, which is why the component listener is registered at the end.
        userSession = preferences;
        appointment = event;
        folderManager = controller;
        application = app;
        parentFrame = frame;
        globalPool = application.getGlobalPool();
        tableModel = new RequestTableModel(this);
        // A null event leaves ownerCode and folderCode at 0, so no row is treated as the owner's.
        if (event != null) {
            ownerCode = event.getOwnerCode();
            folderCode = event.getFolderCode();
        }
        addComponentListener(this);
    }

    void setAppointment(Appointment event) {
        this.appointment = event;
    }

    /**
     * Moves the owner row to a new owner and folder. Contact rows (requestType 5 and up) are left
     * untouched. A row for the new owner gets the new folder and status 16. Rows of the previous
     * owner are dropped unless they carry flagD, which addUsers sets.
     */
    void updateOwner(int newOwnerCode, int newFolderCode, String comment) {
        // The previous owner must be saved before the field is overwritten; the loop compares
        // against the new code and the old one.
        int originalOwner = ownerCode;
        ownerCode = newOwnerCode;
        folderCode = newFolderCode;

        boolean found = false;
        Iterator itr = tableModel.getEntries().iterator();
        while (itr.hasNext()) {
            RequestEntry entry = (RequestEntry) itr.next();
            if (entry.requestType >= 5) continue;
            if (entry.groupId == ownerCode) {
                entry.folderCode = folderCode;
                entry.status = 16;
                found = true;
            } else if (!entry.flagD && entry.groupId == originalOwner) {
                itr.remove();
            }
        }
        // When no row for the new owner exists, a type-101 row is appended with status 16. Its
        // first and last codes are both the new owner, and the comment text is used as its label.
        if (!found) {
            RequestEntry entry = new RequestEntry(0, 0, 101, Calendar.getInstance().getTime(),
                    0, comment, newOwnerCode, newFolderCode, 16, newOwnerCode);
            entry.defaultFolder = true;
            tableModel.addEntry(entry);
        }
        // An open cell editor is cancelled before the refresh, so it cannot write a stale value
        // into a row that was moved or removed.
        if (initialized) {
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
            tableModel.fireTableDataChanged();
        }
    }

    boolean isInitialized() {
        return initialized;
    }

    /** Returns true if the dialog is read-only. */
    final boolean isReadOnly() {
        // Example: folderId 0 means editable, and folderId equal to the appointment id also means
        // editable (copyAppointment creates that state). Any other nonzero folderId means
        // read-only. A null appointment is editable.
        return appointment != null && appointment.getFolderId() != 0
        && appointment.getFolderId() != appointment.getId();
    }

    /**
     * Builds the widget tree; it is called only from componentShown. The header (label and
     * separator) sits north. The center panel holds the buttons north, the table in the middle and
     * the notes area south.
     */
    private void initComponents() {
        centerPanel = new LinkPanel();
        tableScroll = new JScrollPane();
        table = new RequestTable(this);
        notesPanel = new JPanel();
        notesLabel = new JLabel();
        notesScroll = new JScrollPane();
        notesArea = new StyledTextArea();
        buttonPanel = new LinkPanel();
        autoApproveBox = new StyledCheckBox();
        cancelButton = new StyledButton();
        inviteButton = new StyledButton();
        headerPanel = new LinkPanel();
        attendeesLabel = new HeaderLabel(6);
        separator = new MiniCalendar(5);

        setLayout(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        centerPanel.setLayout(new BorderLayout(0, 5));

        tableScroll.setPreferredSize(new Dimension(550, 250));
        tableScroll.setViewportView(table);
        centerPanel.add(tableScroll, BorderLayout.CENTER);

        notesPanel.setLayout(new BorderLayout());
        notesLabel.setLabelFor(notesArea);
        notesLabel.setText(resourceBundle.getString("Additional_instructions_or_notes_to_send_in_invitation_message"));
        notesPanel.add(notesLabel, BorderLayout.NORTH);

        // 22 is ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS.
        notesScroll.setVerticalScrollBarPolicy(22);
        notesScroll.setPreferredSize(new Dimension(50, 80));
        notesArea.setDocument(new LimitedDocument(1000, false));
        notesArea.setLineWrap(true);
        notesScroll.setViewportView(notesArea);
        notesPanel.add(notesScroll, BorderLayout.CENTER);

        centerPanel.add(notesPanel, BorderLayout.SOUTH);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
        // 2 is FlowLayout.RIGHT. componentShown replaces this layout with a ButtonLayout right
        // after this method returns.
        buttonPanel.setLayout(new FlowLayout(2));

        autoApproveBox.setText(resourceBundle.getString("AutoApproveRecipientsWithFullAccess"));
        buttonPanel.add(autoApproveBox);

        cancelButton.setText(resourceBundle.getString("Cancel_Invitation"));
        buttonPanel.add(cancelButton);

        inviteButton.setText(resourceBundle.getString("Invite_New..."));
        buttonPanel.add(inviteButton);

        centerPanel.add(buttonPanel, BorderLayout.NORTH);

        add(centerPanel, BorderLayout.CENTER);

        headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        headerPanel.setLayout(new BorderLayout(0, 10));

        attendeesLabel.setText(resourceBundle.getString("Attendees"));
        // 3 is SwingConstants.BOTTOM.
        attendeesLabel.setVerticalTextPosition(3);
        headerPanel.add(attendeesLabel, BorderLayout.NORTH);
        headerPanel.add(separator, BorderLayout.CENTER);

        add(headerPanel, BorderLayout.NORTH);
    }

    /**
     * Has two outcomes, and they match the button text set in valueChanged. Rows that exist only
     * locally (defaultFolder or flagB), and contact rows, are removed. Stored user invitations
     * stay in the table, and a type-104 row is added alongside them.
     */
    private void handleDelete(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }

        RequestEntry entry = tableModel.getEntry(row);
        if (entry.defaultFolder || entry.flagB || entry.requestType >= 5) {
            tableModel.removeEntry(entry);
            // A contact row that was loaded rather than added here moves to the pending list, so
            // that sendInvitations still reports it to the server.
            if (!entry.defaultFolder && entry.requestType >= 5) {
                tableModel.getPendingEntries().add(entry);
            }
        } else {
            boolean found = false;
            // The loop does not break, so "found" ends up describing only the last row of the same
            // user. A 104 row is added unless that last row is already type 104; this keeps the
            // table from stacking cancellations.
            for (RequestEntry existing : (ArrayList<RequestEntry>) tableModel.getEntries()) {
                if (existing.groupId != entry.groupId) continue;
                if (existing.messageType == 104) {
                    found = true;
                } else {
                    found = false;
                }
            }
            if (!found) {
                RequestEntry newEntry = new RequestEntry(0, 0, 104, Calendar.getInstance().getTime(),
                        entry.requestType, entry.label, entry.groupId, entry.folderCode, 0,
                        entry.senderCode);
                newEntry.flagB = true;
                // Status bits 4–5 are read with (status >> 4 & 3). For example, 16 >> 4 & 3 = 1.
                // The cancellation row inherits status 16 only when auto-approve is ticked, the
                // original row had that value, and the user owns at least one folder.
                if (autoApproveBox.isSelected() && (entry.status >> 4 & 3) == 1
                        && !folderManager.getFoldersForUser(newEntry.groupId, true, true).isEmpty()) {
                    newEntry.status = 16;
                }
                tableModel.addEntry(newEntry);
            }
        }

        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        tableModel.fireTableDataChanged();
        notesPanel.setVisible(true);
    }

    /**
     * With reloadEntries, the list is replaced by the response rows that buildEntries derives.
     * Before the UI exists, null is passed so that buildEntries loads the rows from the server
     * instead of using the local ones. The result is whatever canApprove reports for that list.
     */
    boolean checkPermissions(boolean reloadEntries) {
        List<RequestEntry> entries = getEntries();
        if (reloadEntries) {
            entries = buildEntries(application, initialized ? entries : null, appointment, false, 0);
        }
        return canApprove(entries, appointment, folderManager, this);
    }

    List<RequestEntry> getEntries() {
        return tableModel.getEntries();
    }

    boolean hasRecipients() {
        // stopCellEditing commits any half-typed cell value before the rows are inspected.
        if (initialized && table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (isReadOnly()) {
            return false;
        }
        // Pending contact removals count as changes even when no row qualifies below.
        if (tableModel.getPendingEntries().size() > 0) {
            return true;
        }
        for (RequestEntry entry : (ArrayList<RequestEntry>) tableModel.getEntries()) {
            // Only non-owner rows count, and only those marked as new or changed (defaultFolder,
            // changed or flagB).
            if (entry.groupId != ownerCode
                    && (entry.defaultFolder || entry.changed || entry.flagB)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops non-owner rows that carry both defaultFolder and flagD, which is the pair addUsers
     * sets on new rows. Rows the owner has are kept.
     */
    void refreshEntries() {
        boolean empty = true;
        Iterator itr = tableModel.getEntries().iterator();
        while (itr.hasNext()) {
            RequestEntry entry = (RequestEntry) itr.next();
            if (entry.defaultFolder && entry.flagD) {
                if (entry.groupId != ownerCode) {
                    itr.remove();
                }
            }
            // The notes panel is shown only while at least one flagB row (a cancellation) was seen
            // in the list.
            if (entry.flagB) {
                empty = false;
            }
        }
        if (initialized) {
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
            tableModel.fireTableDataChanged();
            notesPanel.setVisible(empty ? false : true);
        }
    }
    
    /**
     * For each recipient, the current rows are scanned for one of the same recipient type. Contact
     * types (5 and up) match on case-insensitive label equality with recipient.toString(true).
     * User types match on groupId against the user code.
     */
    void addRecipients(MessageRecipientData[] recipients) {
        for (MessageRecipientData recipient : recipients) {
            boolean duplicate = false;
            for (RequestEntry entry : (ArrayList<RequestEntry>) tableModel.getEntries()) {
                if (entry.requestType != recipient.getRecipientType()) continue;
                if (entry.requestType >= 5) {
                    if (entry.label.equalsIgnoreCase(recipient.toString(true))) {
                        duplicate = true;
                    }
                } else if (entry.groupId != 0 && entry.groupId == recipient.getUserCode()) {
                    // A type-101 row marks a duplicate unless its status is 3 or its bits 4–5
                    // equal 2. A later type-104 row with status 2 or bits 1 clears the mark. With
                    // no break, the last matching row decides.
                    if (entry.messageType == 101 && entry.status != 3 && (entry.status >> 4 & 3) != 2) {
                        duplicate = true;
                    } else if (entry.messageType == 104 && (entry.status == 2 || (entry.status >> 4 & 3) == 1)) {
                        duplicate = false;
                    }
                }
            }
            if (!duplicate) {
                // The groupId is the user code for platform recipients and the contact code
                // otherwise. The last constructor argument is always the user code.
                RequestEntry newEntry = new RequestEntry(0, 0, 101, Calendar.getInstance().getTime(),
                        recipient.getRecipientType(), recipient.toString(true),
                        recipient.isUVCRecipient() ? recipient.getUserCode() : recipient.getContactCode(),
                        0, 0, recipient.getUserCode());
                newEntry.defaultFolder = true;
                // With auto-approve ticked, the row is approved straight into the user's first
                // folder, as returned by getFoldersForUser. Users without folders keep status 0
                // and folder 0.
                if (autoApproveBox.isSelected()) {
                    ArrayList folders = folderManager.getFoldersForUser(newEntry.groupId, true, true);
                    if (!folders.isEmpty()) {
                        newEntry.status = 16;
                        newEntry.folderCode = ((GroupFolderData) folders.get(0)).getFolderCode();
                    }
                }
                tableModel.addEntry(newEntry);
            }
        }
        if (initialized) {
            tableModel.fireTableDataChanged();
            notesPanel.setVisible(true);
        }
    }

    /**
     * Same duplicate rules as addRecipients, but only for user rows. A row already held by the
     * owner also counts as a duplicate and is marked flagD, so refreshEntries and updateOwner keep
     * it.
     */
    void addUsers(UserInfoData[] users, GroupFolderData[] folders, boolean autoApprove) {
        for (UserInfoData user : users) {
            boolean duplicate = false;
            for (RequestEntry entry : (ArrayList<RequestEntry>) tableModel.getEntries()) {
                if (entry.requestType >= 5 || entry.groupId != user.getUserCode()) continue;
                if (entry.groupId == ownerCode) {
                    duplicate = true;
                    entry.flagD = true;
                } else if (entry.messageType == 101 && entry.status != 3 && (entry.status >> 4 & 3) != 2) {
                    duplicate = true;
                } else if (entry.messageType == 104 && (entry.status == 2 || (entry.status >> 4 & 3) == 1)) {
                    duplicate = false;
                }
            }
            if (!duplicate) {
                RequestEntry newEntry = new RequestEntry(0, 0, 101, Calendar.getInstance().getTime(),
                        0, user.toString(), user.getUserCode(), 0, 0, user.getUserCode());
                if (autoApprove) {
                    // Example: an access type of 0x12 gives 0x12 & 0xf = 2, so the row is
                    // approved. The current user is always approved here.
                    if (user.getUserCode() == globalPool.getUserIDCode() || (user.getAccessType() & 0xf) == 2) {
                        newEntry.status = 16;
                    }
                    // The first writable folder of this user in the supplied array sets both the
                    // approval and the target folder. Without such a folder, folderCode stays 0.
                    for (GroupFolderData folder : folders) {
                        if (user.getUserCode() == folder.getUserCode() && !folder.isReadOnly()) {
                            newEntry.status = 16;
                            newEntry.folderCode = folder.getFolderCode();
                            break;
                        }
                    }
                }
                // Both flags are set so that refreshEntries can later remove these not-yet-sent
                // rows.
                newEntry.defaultFolder = true;
                newEntry.flagD = true;
                tableModel.addEntry(newEntry);
            }
        }
        if (initialized) {
            tableModel.fireTableDataChanged();
            notesPanel.setVisible(true);
        }
    }

    /**
     * Opens the shared recipient picker with the contacts tab disabled. The dialog, this panel and
     * the caller's callback are handed to a RecipientLoader, which acts on the selection.
     */
    void openInviteDialog(Runnable callback) {
        RecipientSelection selectionDialog = new RecipientSelection(WindowUtils.getFrameForComponent(this),
                false, 0, globalPool, userSession, application);
        selectionDialog.setContactsEnabled(false);
        selectionDialog.setUserTabEnabled(true, true);
        selectionDialog.initialize();

        RecipientLoader loader = new RecipientLoader(this, selectionDialog, callback);
        selectionDialog.showDialog(
                application.getDesktopExtensions().getGlassPaneParent(this),
                loader, false);
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // Not implemented
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        // Not implemented
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Not implemented
    }

    /**
     * Performs the one-time setup on first display; later show events return at once. The flag is
     * set before the build so a nested show event cannot run it twice.
     */
    @Override
    public void componentShown(ComponentEvent e) {
        if (initialized) {
            return;
        }
        initialized = true;
        initComponents();
        buttonPanel.setLayout(new ButtonLayout(4, 5, 5));

        cancelButton.setAction(ActionFactory.createAction("Resources/DayPlanner/LocaleInfo",
                "Cancel_Invitation", "DeleteAction", this));
        inviteButton.setAction(ActionFactory.createAction("Resources/DayPlanner/LocaleInfo",
                "Invite_New...", "NewAction", this));

        // One combo box backs two separate DefaultCellEditors, for columns 3 and 4. The loop below
        // attaches them through the columns array.
        typeCombo = new StyledComboBox();
        DefaultCellEditor cellEditor = new DefaultCellEditor(typeCombo);
        tableModel.columns[3].editor = cellEditor;
        cellEditor = new DefaultCellEditor(typeCombo);
        tableModel.columns[4].editor = cellEditor;

        // For a stored appointment (id not 0), the notes are hidden, a wait cursor is set on the
        // parent frame, and a UserListUpdater is started on the application thread pool.
        if (appointment != null && appointment.getId() != 0) {
            notesPanel.setVisible(false);
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            application.getThreadPool().invokeInBackground(new UserListUpdater(this));
        }
        // The model must be installed before the column loop, because that loop expects the column
        // model to have one column per entry in tableModel.columns.
        table.setModel(tableModel);
        table.setDefaultRenderer(Date.class, new DateCellRenderer());

        TableColumnModel columnModel = table.getColumnModel();
        for (int col = 0; col < tableModel.columns.length; col++) {
            TableColumn tableColumn = columnModel.getColumn(col);
            tableColumn.setPreferredWidth(tableModel.columns[col].width);
            if (tableModel.columns[col].editor != null) {
                tableColumn.setCellEditor(tableModel.columns[col].editor);
            }
        }

        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        inviteButton.setEnabled(!isReadOnly());
        // Stays disabled until valueChanged sees a selected, non-owner row.
        cancelButton.setEnabled(false);
        autoApproveBox.setVisible(!isReadOnly());
        // Reads AutoApproveRequests from local preferences with a default of 1, so the box starts
        // ticked for new users. saveAutoApprove writes it back.
        autoApproveBox.setSelected(userSession.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE)
                .intProperty(null, "AutoApproveRequests", 1) == 1);

        // The header is hidden when the panel sits inside an AppointmentRequestDialog.
        if (WindowUtils.getWindow(this) instanceof AppointmentRequestDialog) {
            headerPanel.setVisible(false);
        }
        applyComponentOrientation(WindowUtils.getWindow(this).getComponentOrientation());
        validate();
    }

    int getPendingCount() {
        return pendingCount;
    }

    /**
     * Confirms the appointment in the calendar of every auto-approved attendee entry.
     * @return False as soon as one confirmation fails, true otherwise.
     */
    static boolean canApprove(List<RequestEntry> entries, Appointment appointment,
            CalendarPanel2 folderManager, Component parent) {
        // Only rows with defaultFolder set, of user type, not the owner's, with status 16 and
        // whose user owns at least one folder are checked. Each is passed to checkDoubleBooking
        // against the row's target folder. The appointment itself is passed as the last argument
        // only when it already has an id.
        for (RequestEntry entry : entries) {
            if (!entry.defaultFolder || entry.requestType >= 5
                    || entry.groupId == appointment.getOwnerCode()
                    || entry.status != 16 || folderManager.getFoldersForUser(entry.groupId, true, true).isEmpty()) {
                continue;
            }
            if (!folderManager.checkDoubleBooking(parent, appointment, appointment.getStartDate(),
                    appointment.getEndDate(),
                    folderManager.getGroupFolderAt(entry.groupId, entry.folderCode),
                    appointment.getId() != 0 ? appointment : null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both remote procedures are created once, reused for every row, and closed after the loop.
     * The returned list holds the rows the server accepted; sendInvitations counts it, and
     * dispatchInvitations uses it to set each row's status.
     */
    private static ArrayList processResponses(List<RequestEntry> entries,
            Appointment appointment, CalendarPanel2 folderManager, GlobalPoolInterface globalPool) {
        ArrayList approved = new ArrayList();
        RemoteProcedureInterface copyProc = globalPool.getRemoteProcedure("GV_CopyCalendar_550", 11, null);
        RemoteProcedureInterface edit = globalPool.getRemoteProcedure("GV_DeleteUndeleteCalendar_740", 4, null);

        for (RequestEntry entry : entries) {
            // A row must be new or a cancellation (defaultFolder or flagB), of user type, not the
            // owner's, and have status 16. Users with no folders are skipped below.
            if ((!entry.flagB && !entry.defaultFolder) || entry.requestType >= 5
                    || entry.groupId == appointment.getOwnerCode() || entry.status != 16) {
                continue;
            }
            ArrayList folders = folderManager.getFoldersForUser(entry.groupId, true, true);
            if (entry.flagB && !folders.isEmpty()) {
                // Cancellation rows go through the delete/undelete procedure: mode 5 for message
                // type 104, otherwise 6. A return value of 0 counts as success.
                edit.setParamValue(0, entry.messageType == 104 ? (short) 5 : (short) 6);
                edit.setParamValue(1, appointment.getId());
                edit.setParamValue(2, entry.groupId);
                edit.setParamValue(3, null, false);
                if (edit.executeSql(2) == 0) {
                    approved.add(entry);
                    CalendarQuery.invalidate(globalPool, entry.groupId);
                    folderManager.invalidateUserCache(entry.groupId);
                    // After a success, the user's query cache and folder cache are cleared and a
                    // change is broadcast, so open views of that calendar reload.
                    folderManager.broadcastChange(8, 0, entry.groupId, entry.folderCode,
                            entry.folderCode, false);
                }
            } else if (!folders.isEmpty()) {
                // Mode 0 is used for message type 101 and mode 1 for any other type. The
                // appointment is copied from the owner into the row's user and folder.
                copyProc.setParamValue(0, entry.messageType != 101 ? (short) 1 : (short) 0);
                copyProc.setParamValue(1, 0);
                copyProc.setParamValue(2, appointment.getId());
                copyProc.setParamValue(3, appointment.getOwnerCode());
                copyProc.setParamValue(4, entry.groupId);
                copyProc.setParamValue(5, entry.folderCode);
                copyProc.setParamValue(6, null, false);
                copyProc.setParamValue(7, null, false);
                copyProc.setParamValue(8, null, false);
                copyProc.setParamNullValue(9, 3);
                copyProc.setParamValue(10, (short) 0);
                if (entry.messageType == 101) {
                    // Type 101 copies return the new record's key. A nonzero key is saved locally
                    // as a copy whose folderId points back at the source appointment. Other types
                    // go through executeSql and succeed on 0.
                    int newAppointmentCode = copyProc.executeSqlWithPKey();
                    if (newAppointmentCode != 0) {
                        approved.add(entry);
                        Appointment newEvent = new Appointment(appointment);
                        newEvent.id = newAppointmentCode;
                        newEvent.folderId = appointment.getId();
                        newEvent.uriIdentifier = entry.groupId;
                        newEvent.contactId = entry.folderCode;
                        newEvent.priority = globalPool.getUserIDCode();
                        CalendarQuery.invalidate(globalPool, newEvent.getOwnerCode());
                        folderManager.saveItem(newEvent, true, false);
                    }
                } else if (copyProc.executeSql(2) == 0) {
                    approved.add(entry);
                    CalendarQuery.invalidate(globalPool, entry.groupId);
                    folderManager.invalidateUserCache(entry.groupId);
                    folderManager.broadcastChange(8, 0, entry.groupId,
                            entry.folderCode, entry.folderCode, false);
                }
            }
        }
        copyProc.close();
        edit.close();
        return approved;
    }

    /**
     * Skipped before first display, because autoApproveBox does not exist yet.
     */
    void saveAutoApprove() {
        if (initialized) {
            userSession.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE)
                    .setInt(null, "AutoApproveRequests", autoApproveBox.isSelected() ? 1 : 0);
        }
    }

    /**
     * Returns false only when there is no appointment. The steps run in this order: commit the
     * cell edit, apply approvals, report pending contact removals, record each row and message
     * users, e-mail contacts an .ics file, then confirm.
     */
    public boolean sendInvitations() {
        if (appointment == null) {
            return false;
        }
        if (initialized && table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        pendingCount = processResponses(getEntries(), appointment, folderManager, globalPool).size();

        ArrayList contacts = new ArrayList();
        for (RequestEntry entry : (ArrayList<RequestEntry>) tableModel.getPendingEntries()) {
            // Each pending row gets its own procedure instance with mode 2, and its result is not
            // checked.
            RemoteProcedureInterface invitationProc = globalPool.getRemoteProcedure("GV_Invitation_710", 11, null);
            invitationProc.setParamValue(0, (short) 2);
            invitationProc.setParamValue(1, (short) 1);
            invitationProc.setParamValue(2, appointment.getId());
            invitationProc.setParamValue(3, (short) entry.requestType);
            invitationProc.setParamValue(4, entry.groupId);
            invitationProc.setParamValue(5, entry.label);
            invitationProc.setParamValue(6, (short) 0);
            invitationProc.setParamValue(7, null, false);
            invitationProc.setParamValue(8, (short) 0);
            invitationProc.setParamValue(9, 0);
            invitationProc.setParamValue(10, (short) 0);
            invitationProc.executeSql(2);
            invitationProc.close();
        }

        int uvcInvites = 0;
        int exchangeInvites = 0;
        // Only rows that sendInvitation recorded successfully are counted. New contact rows are
        // collected for e-mail. New user rows and user cancellations with a nonzero groupId
        // trigger the confirmation box.
        for (RequestEntry entry : (ArrayList<RequestEntry>) tableModel.getEntries()) {
            if (entry.groupId != appointment.getOwnerCode()
                    && sendInvitation(parentFrame, application, entry, appointment.getId(), 0,
                    null, initialized ? notesArea.getText() : "")) {
                if (entry.defaultFolder && entry.requestType >= 5) {
                    contacts.add(new MessageRecipientData(entry.requestType,
                            entry.senderCode, entry.groupId, entry.label));
                }
                if (entry.defaultFolder && entry.requestType == 0) {
                    uvcInvites++;
                } else if (entry.flagB && entry.requestType == 0 && entry.groupId != 0) {
                    exchangeInvites++;
                }
            }
        }
        // The appointment is exported as VEVENT text into a temp .ics file that is deleted on
        // exit. It is attached to a desktop mail addressed to all collected contacts. The mail
        // body is the title followed directly by the notes.
        if (contacts.size() > 0) {
            String att = AppointmentTransfer.buildVEvent(application, appointment.getOwnerCode(),
                    appointment.getFolderCode(), appointment.getId(), null, null);
            String fileName = FileUtils.getTempDirectory();
            String content = appointment.getTitle();
            if (initialized) {
                content += notesArea.getText();
            }
            FileWriter fileWriter = null;
            try {
                File attFile = File.createTempFile("Planora", ".ics", new File(fileName));
                attFile.deleteOnExit();
                fileWriter = new FileWriter(attFile);
                fileWriter.write(att);
                fileWriter.flush();
                ArrayList emailAtts = new ArrayList();
                emailAtts.add(new Attachment("Planora.ics", attFile.getAbsolutePath(), userSession.mailFormat));
                application.getBrowserInterface().sendMail(contacts,
                        LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "UVC_Appointment:")
                        + ' ' + appointment.getTitle(), content, emailAtts, true, false);
            } catch (Throwable t) {
            } finally {
                try {
                    if (fileWriter != null)
                        fileWriter.close();
                } catch (Throwable t) {
                }
            }
        }
        if (uvcInvites + exchangeInvites > 0) {
            // The first successful user invitation turns the appointment into its own folder
            // record (see copyAppointment). After that, folderId is not 0, so later sends skip
            // this call.
            if (appointment.folderId == 0) {
                copyAppointment();
            }
            MessageBox.show(parentFrame,
                    resourceBundle.getString("Request_Message_Sent"),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"),
                    1);
        }
        return true;
    }

    /**
     * Runs the copy procedure in mode 5 from the owner to the owner, with flag bit 2 added. For
     * example, flags 1 is sent as 3. It then mirrors that state locally: folderId equal to the id
     * keeps isReadOnly false.
     */
    private void copyAppointment() {
        RemoteProcedureInterface copyProc = globalPool.getRemoteProcedure("GV_CopyCalendar_550", 11, null);
        copyProc.setParamValue(0, (short) 5);
        copyProc.setParamValue(1, 0);
        copyProc.setParamValue(2, appointment.getId());
        copyProc.setParamValue(3, appointment.getOwnerCode());
        copyProc.setParamValue(4, appointment.getOwnerCode());
        copyProc.setParamValue(5, 0);
        copyProc.setParamValue(6, null, false);
        copyProc.setParamValue(7, null, false);
        copyProc.setParamValue(8, null, false);
        copyProc.setParamNullValue(9, 3);
        copyProc.setParamValue(10, (short) (appointment.flags | 2));
        copyProc.executeSql(2);
        copyProc.close();
        appointment.folderId = appointment.getId();
        appointment.flags |= 2;
        CalendarQuery.invalidate(globalPool, appointment.getOwnerCode());
    }

    private static boolean sendMessage(Frame frame, AbstractApplication application,
            int messageId, String content, int recipientCode, MessengerModuleInterface.MessageStatus status) {
        // A failed send shows a network-error box before returning false, so callers do not report
        // it again.
        if (!application.getMessengerModule().sendMessageCmd(recipientCode, messageId,
                MessengerModuleInterface.MessageType.SAVEMESSAGE, status, "", content, null, 0, true)) {
            MessageBox.show(frame, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                    "Command_Failed(Network_Error)"),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
            return false;
        }
        return true;
    }


    /**
     * Records one row through the invitation procedure. Mode 1 is used for stored rows (neither
     * defaultFolder nor flagB), 0 for new or cancellation rows. The row's type, date, status and
     * folder are passed through unchanged. The result is true when a nonzero invitation key came
     * back and, for messaged rows, the message was sent.
     */
    private static boolean sendInvitation(Frame frame, AbstractApplication application, RequestEntry entry,
            int appointmentCode, int parentAppointmentCode, Calendar invitationDate, String notes) {
        GlobalPoolInterface globalPool = application.getGlobalPool(); 
        RemoteProcedureInterface procedure = globalPool.getRemoteProcedure("GV_Invitation_710", 11, null);
        procedure.setParamValue(0, !entry.defaultFolder && !entry.flagB ? (short) 1 : (short) 0);
        procedure.setParamValue(1, (short) 1);
        procedure.setParamValue(2, appointmentCode);
        procedure.setParamValue(3, (short) entry.requestType);
        procedure.setParamValue(4, entry.groupId);
        procedure.setParamValue(5, entry.label);
        procedure.setParamValue(6, (short) entry.messageType);
        procedure.setParamValue(7, entry.messageDate, false);
        procedure.setParamValue(8, (short) entry.status);
        procedure.setParamValue(9, entry.folderCode);
        procedure.setParamValue(10, (short) 0);
        int invitationCode = procedure.executeSqlWithPKey();
        procedure.close();
        // Only new or cancellation rows of user type get a messenger message, and the row's
        // messageType is used as its message id.
        if ((entry.defaultFolder || entry.flagB) && entry.requestType == 0 && invitationCode != 0) {
            // Message body: version header, appointment code, date, optional codes, then the notes
            StringBuilder buffer = new StringBuilder("V2.00 0\n");
            buffer.append(appointmentCode);
            // A null date means the current time.
            if (invitationDate == null) {
                invitationDate = new GregorianCalendar();
            }
            buffer.append('\n').append(StringUtils.formatDate(invitationDate));
            if (parentAppointmentCode != 0) {
                buffer.append("\nParentCode:").append(parentAppointmentCode);
            }
            if (invitationCode != 0) {
                buffer.append("\nInvitationCodes:").append(invitationCode);
            }
            buffer.append('\n').append(notes);
            // Example: status 16 has bit 0x10 set, so the message goes out as APPROVED; status 0
            // is sent as DEFAULT.
            if (!sendMessage(frame, application, entry.messageType,
                    buffer.toString(), entry.groupId,
                    (entry.status & 0x10) > 0 ? MessengerModuleInterface.MessageStatus.APPROVED
                    : MessengerModuleInterface.MessageStatus.DEFAULT)) {
                return false;
            }
        }
        return invitationCode != 0;
    }

    /**
     * Turns stored type-101 invitation rows into response rows. When entries is null they are
     * loaded from the server. A later qualifying type-104 row for the same user removes the first
     * response already built for that user; rows not built yet are not affected, so input order
     * matters.
     */
    static ArrayList buildEntries(AbstractApplication application, List<RequestEntry> entries,
            Appointment appointment, boolean isGroupFolder, int responseType) {
        if (entries == null) {
            entries = loadEntries(application.getGlobalPool(), false, appointment.getId(),
                    appointment.getOwnerCode(), null);
        }
        ArrayList processed = new ArrayList();
        for (RequestEntry entry : entries) {
            if (entry.messageType == 101) {
                // A 101 row is kept when its bits 4–5 equal 1, when its status is 2, or when
                // responseType is 1 and its status is 0.
                if ((entry.status >> 4 & 3) != 1 && (responseType != 1 || entry.status != 0)
                        && entry.status != 2) {
                    continue;
                }
                // The type table is: neither flag set gives 102; responseType 1 gives 105; group
                // folder gives 104; both give 103. Example: status 16, responseType 0, not a group
                // folder gives a type-102 row with status 16 (16 >> 4 & 3 = 1) and defaultFolder
                // set.
                int messageType = 102;
                if (!isGroupFolder && responseType == 1) {
                    messageType = 105;
                } else if (isGroupFolder && responseType != 1) {
                    messageType = 104;
                } else if (isGroupFolder && responseType == 1) {
                    messageType = 103;
                }
                RequestEntry newEntry = new RequestEntry(0, 0, messageType, Calendar.getInstance().getTime(),
                        0, entry.label, entry.groupId, entry.folderCode,
                        responseType != 1 && (entry.status >> 4 & 3) == 1 ? 16 : 0,
                        entry.senderCode);
                // The flag chosen here decides how processResponses and sendInvitation treat the
                // row: defaultFolder rows are copied, flagB rows go through delete/undelete.
                if (!isGroupFolder) {
                    newEntry.defaultFolder = true;
                } else {
                    newEntry.flagB = true;
                }
                processed.add(newEntry);
            } else if (entry.messageType == 104 && entry.status != 3 && (entry.status >> 4 & 3) != 2) {
                Iterator itr = processed.iterator();
                while (itr.hasNext()) {
                    RequestEntry existing = (RequestEntry) itr.next();
                    if (existing.groupId == entry.groupId) {
                        itr.remove();
                        break;
                    }
                }
            }
        }
        return processed;
    }
    
    /**
     * Builds responses from the server rows and applies approvals. It then records and messages
     * each row with its status overwritten to 16 (accepted) or 0. The isObsolete argument is what
     * buildEntries receives as its group-folder switch. Returns true when any row was built,
     * whatever the send results.
     */
    static boolean dispatchInvitations(Frame frame, CalendarPanel2 folderManager, AbstractApplication application,
            Appointment appointment, Appointment parentAppointment, boolean isGroupFolder, boolean isObsolete,
            int responseType, Calendar responseDate) {
        ArrayList<RequestEntry> processed = buildEntries(application, null, appointment, isObsolete, responseType);
        ArrayList approved = processResponses(processed, appointment, folderManager, application.getGlobalPool());
        for (RequestEntry entry : processed) {
            int parentCode = 0;
            int appointmentCode = appointment.getId();
            // With a parent, the message carries the parent's id as the appointment code and this
            // appointment's id as ParentCode.
            if (parentAppointment != null) {
                appointmentCode = parentAppointment.getId();
                parentCode = appointment.getId();
            }
            entry.status = approved.contains(entry) ? 16 : 0;
            sendInvitation(frame, application, entry, appointmentCode, parentCode, responseDate, "");
        }
        return !processed.isEmpty();
    }

    /**
     * Reads eleven columns per result row in fixed order; the ninth is read and discarded. When
     * knownUsers is given, names are replaced by the full name of the matching user code. A row
     * that fails to read is logged and skipped, and the rest continue.
     */
    static ArrayList loadEntries(GlobalPoolInterface globalPool, boolean isUvcRequests,
            int appointmentCode, int ownerCode, UserInfoData[] knownUsers) {
        ArrayList entries = new ArrayList();
        RemoteProcedureInterface procedure = globalPool.getRemoteProcedure("GV_SelectMessageRequestDetails_710", 5, null);
        procedure.setParamValue(0, isUvcRequests ? (short) 1 : (short) 0);
        procedure.setParamValue(1, (short) 1);
        procedure.setParamValue(2, appointmentCode);
        procedure.setParamValue(3, ownerCode);
        // The fifth parameter is always -1 here.
        procedure.setParamValue(4, -1);
        procedure.executeQuery(false);
        while (procedure.moveNext()) {
            try {
                int col = 0;
                int messageCode = (int) procedure.getLong(col++);
                int requestCode = (int) procedure.getLong(col++);
                int requestType = (int) procedure.getLong(col++);
                Date messageDate = procedure.getDate(col++);
                short messageStatus = procedure.getShort(col++);
                String name = procedure.getString(col++);
                int userCode = (int) procedure.getLong(col++);
                int responseStatus = (int) procedure.getLong(col++);
                procedure.getString(col++);
                int senderCode = (int) procedure.getLong(col++);
                int folderCode = (int) procedure.getLong(col++);
                if (knownUsers != null) {
                    for (int i = 0; i < knownUsers.length; i++) {
                        if (knownUsers[i].getUserCode() == userCode) {
                            name = knownUsers[i].getFullName();
                            break;
                        }
                    }
                }
                RequestEntry entry;
                // A message code of -1 yields a type-101 row with status 16 and zero codes,
                // keeping only the date, name, user, folder and sender.
                if (messageCode == -1) {
                    entry = new RequestEntry(0, 0, 101, messageDate, 0, name, userCode, folderCode, 16, senderCode);
                } else {
                    entry = new RequestEntry(messageCode, requestCode, requestType, messageDate,
                            messageStatus, name, userCode, folderCode, responseStatus, senderCode);
                }
                entries.add(entry);
            } catch (Throwable t) {
                UVCLogger.logError(t, "GV_SelectMessageRequestDetails_380: " + t, false);
            }
        }
        procedure.close();
        return entries;
    }

    /**
     * Waits for the final selection event. The button text and enabled state then mirror the two
     * branches of handleDelete for the selected row.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0) {
            cancelButton.setEnabled(false);
            return;
        }
        RequestEntry entry = tableModel.getEntry(selectedRow);
        cancelButton.setEnabled(!isReadOnly() && entry.groupId != ownerCode);
        // Stored user invitations read "Cancel Invitation", because handleDelete adds a
        // cancellation row for them. Local and contact rows read "Delete", because they are simply
        // removed.
        if (!entry.defaultFolder && !entry.flagB && entry.requestType < 5) {
            cancelButton.setText(resourceBundle.getString("Cancel_Invitation"));
        } else {
            cancelButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
        }
    }

    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // The command strings are the ones passed to ActionFactory in componentShown.
        if (actionCommand == "NewAction") {
            openInviteDialog(null);
        } else if (actionCommand == "DeleteAction") {
            handleDelete(e);
        }
    }

    /**
     * Returns the same folder list that the auto-approve checks use (getFoldersForUser called with
     * both flags true).
     */
    ArrayList getFolders(int userCode) {
        return folderManager.getFoldersForUser(userCode, true, true);
    }
}
