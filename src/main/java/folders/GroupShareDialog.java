/*
 * Lists the default folder first, then each folder in folders that belongs to the signed-in user
 * and has the given record type, skipping one equal to the default. OK, double-click, Cancel and
 * the window's close box all go through close. close records whether a folder was confirmed,
 * disposes the dialog and runs the callback given to showDialog. Callers then read isConfirmed and
 * getSelectedFolder.
 */
package folders;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Asks which of the user's own folders of one kind to share: the default folder first, then the
 * user's other folders of that kind.
 */
public class GroupShareDialog extends JDialog {

    private final JList<GroupFolderData> list;
    private Runnable onClose;
    private boolean confirmed;

    /**
     * folders: all known folders of the kind (the user's own are offered); defaultFolder: the
     * user's default folder of the kind; selected: the folder chosen at the start (may be null).
     */
    public GroupShareDialog(Frame owner, boolean modal, GroupFolderData.RecordType type, GroupFolderData[] folders,
            GroupFolderData defaultFolder, GroupFolderData selected, AbstractApplication application) {
        super(owner, LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Share_Folder"), modal);
        int ownUser = application.getGlobalPool().getUserIDCode();
        DefaultListModel<GroupFolderData> model = new DefaultListModel<>();
        if (defaultFolder != null) {
            model.addElement(defaultFolder);
        }
        // A null folders array adds nothing beyond the default folder.
        for (int i = 0; folders != null && i < folders.length; i++) {
            if (folders[i].getUserCode() == ownUser && folders[i].getRecordType() == type
                    && !folders[i].equals(defaultFolder)) {
                model.addElement(folders[i]);
            }
        }
        list = new JList<>(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Falls back to the default folder when the starting choice is null or not in the list; a
        // null default leaves nothing selected.
        list.setSelectedValue(selected != null && model.contains(selected) ? selected : defaultFolder, true);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click with nothing selected is ignored.
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    close(true);
                }
            }
        });

        JButton ok = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "OK"));
        ok.addActionListener(e -> close(true));
        JButton cancel = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
        cancel.addActionListener(e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Select_the_folder_to_share:")),
            BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        // The close box is routed through close(false) so that onClose still runs.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close(false);
            }
        });
        setSize(320, 300);
    }

    /**
     * Shows the dialog over parent (or in the middle of the screen); onClose runs once it has been
     * closed either way.
     */
    public void showDialog(Component parent, Runnable onClose, boolean centerOnScreen) {
        // Stored before setVisible because, for a modal dialog, setVisible blocks until close has
        // already run.
        this.onClose = onClose;
        setLocationRelativeTo(centerOnScreen ? null : parent);
        setVisible(true);
    }

    private void close(boolean ok) {
        // OK with no row selected counts as not confirmed.
        confirmed = ok && list.getSelectedValue() != null;
        setVisible(false);
        dispose();
        if (onClose != null) {
            onClose.run();
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public GroupFolderData getSelectedFolder() {
        // May return a folder even after Cancel, so check isConfirmed first.
        return list.getSelectedValue();
    }
}
