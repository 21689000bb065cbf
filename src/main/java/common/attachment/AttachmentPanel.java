package common.attachment;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.NotesEditor;
import com.uvc.ui.html.NotesEditorKit;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * The files attached to an item in an editor: a list with Attach, Remove and Open (the editor's
 * "AttachAction" comes here, and getMenu gives the Attachments menu). The files are kept with the
 * item's notes: embedAttachments adds a link to each file to the notes before they are stored, and
 * a change of the files marks the attached notes editor as modified so that the notes are stored.
 */
public class AttachmentPanel extends JPanel implements ActionListener {

    private static final String BUNDLE = "Resources/LocaleInfo";

    private final DefaultListModel<AttachmentInfo> model = new DefaultListModel<>();
    private final JList<AttachmentInfo> list = new JList<>(this.model);
    private final JScrollPane scroll = new JScrollPane(this.list);
    private final JMenuItem attachItem;
    private final JMenuItem removeItem;
    private Component owner;
    private NotesEditor editor;
    private boolean markEditor;
    private boolean visibleWhenEmpty = true;
    private boolean readOnly = false;
    private boolean changed = false;
    private int selectedCode;

    /** tableRef is the kind of item the files belong to (1 = calendar). */
    public AttachmentPanel(int tableRef, AbstractApplication application) {
        super(new BorderLayout());
        this.list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        this.list.setVisibleRowCount(-1);
        add(this.scroll, BorderLayout.CENTER);
        this.attachItem = menuItem("Attach...", "AttachAction");
        this.removeItem = menuItem("Remove", "RemoveAttachmentAction");
    }

    /** The window part the file chooser belongs to; with visibleWhenEmpty unset the panel hides while there are no files. */
    public void attachTo(Component owner, boolean visibleWhenEmpty) {
        this.owner = owner;
        this.visibleWhenEmpty = visibleWhenEmpty;
        updateVisibility();
    }

    /** The notes editor whose notes carry the files; with markChanges a change of the files marks it modified. */
    public void attachEditor(NotesEditor editor, boolean markChanges) {
        this.editor = editor;
        this.markEditor = markChanges;
    }

    /**
     * Starts the list for stored item code: its files are already linked in its notes, so the list
     * starts empty and unchanged.
     */
    public void loadAttachments(int code, int ownerCode, int flags) {
        this.selectedCode = code;
        this.model.clear();
        this.changed = false;
        updateVisibility();
    }

    /** Starts the list with files handed over (e.g. from a mail message); they count as a change. */
    public void loadAttachments(int code, int ownerCode, AttachmentInfo[] files) {
        this.selectedCode = code;
        this.model.clear();
        if (files != null) {
            for (AttachmentInfo f : files) {
                this.model.addElement(f);
            }
        }
        if (this.model.size() > 0) {
            setChanged();
        }
        updateVisibility();
    }

    public boolean hasChanges() {
        return this.changed;
    }

    /** The number of files listed. */
    public int getCount() {
        return this.model.size();
    }

    /** The stored item the files belong to from now on. */
    public void setSelectedCode(int code) {
        this.selectedCode = code;
    }

    /**
     * True when every listed file can still be read; otherwise the user is told which are
     * missing. With saved the item has just been stored with its files, which then count as
     * unchanged.
     */
    public boolean isAvailable(boolean saved) {
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < this.model.size(); i++) {
            AttachmentInfo a = this.model.get(i);
            if (!a.file.canRead()) {
                missing.append('\n').append(a.file.getPath());
            }
        }
        if (missing.length() > 0) {
            String text = LocaleUtils.getString(BUNDLE, "These_attached_files_cannot_be_read:") + missing;
            Component parent = this.owner;
            javax.swing.SwingUtilities.invokeLater(() -> javax.swing.JOptionPane.showMessageDialog(parent, text,
                LocaleUtils.getString(BUNDLE, "Attachments"), javax.swing.JOptionPane.WARNING_MESSAGE));
            return false;
        }
        if (saved) {
            this.changed = false;
        }
        return true;
    }

    /** The notes with a link to every listed file that they do not link yet. */
    public String embedAttachments(String html) {
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < this.model.size(); i++) {
            AttachmentInfo a = this.model.get(i);
            String href = a.file.toURI().toString();
            if (html == null || html.indexOf(href) < 0) {
                links.append("<p><a href=\"").append(href).append("\">").append(escape(a.fileName)).append("</a></p>");
            }
        }
        if (links.length() == 0) {
            return html;
        }
        if (html == null || html.length() == 0) {
            return "<html><body>" + links + "</body></html>";
        }
        int end = html.toLowerCase().lastIndexOf("</body>");
        return end < 0 ? html + links : html.substring(0, end) + links + html.substring(end);
    }

    /** The Attachments menu of the editor window. */
    public JMenu getMenu() {
        JMenu menu = new JMenu(LocaleUtils.getString(BUNDLE, "Attachments"));
        menu.add(this.attachItem);
        menu.add(this.removeItem);
        menu.add(menuItem("Open", "OpenAttachmentAction"));
        return menu;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        this.attachItem.setEnabled(!readOnly);
        this.removeItem.setEnabled(!readOnly);
    }

    public void setPanelBorder(Border border) {
        this.scroll.setBorder(border);
    }

    /** Forgets the files and the editor when the editor window closes. */
    public void release() {
        this.model.clear();
        this.editor = null;
        this.owner = null;
        this.changed = false;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("AttachAction".equals(command) && !this.readOnly) {
            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(true);
            if (chooser.showOpenDialog(this.owner) == JFileChooser.APPROVE_OPTION) {
                for (File f : chooser.getSelectedFiles()) {
                    this.model.addElement(new AttachmentInfo(f.getName(), f));
                }
                setChanged();
                updateVisibility();
            }
        } else if ("RemoveAttachmentAction".equals(command) && !this.readOnly) {
            for (AttachmentInfo a : this.list.getSelectedValuesList()) {
                this.model.removeElement(a);
                setChanged();
            }
            updateVisibility();
        } else if ("OpenAttachmentAction".equals(command)) {
            for (AttachmentInfo a : this.list.getSelectedValuesList()) {
                try {
                    Desktop.getDesktop().open(a.file);
                } catch (IOException | UnsupportedOperationException ex) {
                    getToolkit().beep();
                }
            }
        }
    }

    private JMenuItem menuItem(String key, String command) {
        JMenuItem item = new JMenuItem(LocaleUtils.getString(BUNDLE, key));
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }

    private void setChanged() {
        this.changed = true;
        if (this.editor != null && this.markEditor) {
            JEditorPane pane = findEditorPane(this.editor);
            if (pane != null && pane.getEditorKit() instanceof NotesEditorKit) {
                ((NotesEditorKit) pane.getEditorKit()).attachmentsChanged = true;
            }
        }
    }

    private void updateVisibility() {
        setVisible(this.visibleWhenEmpty || this.model.size() > 0);
    }

    private static JEditorPane findEditorPane(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JEditorPane) {
                return (JEditorPane) child;
            }
            if (child instanceof Container) {
                JEditorPane found = findEditorPane((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
