/*
 * Collects one Entry per user and per folder with a non-zero code, then overlays the colours
 * stored for this tableRef, matched by user code and folder code. The table shows each entry's
 * stored colour or, when none is stored, the colour in use when the panel was built. The buttons
 * change the entries of the selected rows and set changed. doOk stores only the entries that still
 * have a chosen colour under tableRef, pushes each entry's colours onto its user or folder object,
 * then saves and refreshes.
 */
package folders;

import appointment.CalendarPanel2;

import com.uvc.UserSession;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserColorsAndSettingsData;
import com.uvc.data.UserInfoData;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.utils.LocaleUtils;

import common.UserPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The "Colors" preference page: the background and text colour of each calendar shown (the
 * users' calendars and their other folders). A colour can be chosen or reset to the default; OK
 * stores the chosen colours for the module tableRef and recolours the calendar.
 */
public class SubscriptionPanel extends AbstractPreferencePanel {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";

    private final int tableRef;
    private final UserSession session;
    private final CalendarPanel2 controller;
    private final List<Entry> entries = new ArrayList<>();
    private JTable table;
    /**
     * Set by the colour and default buttons; doOk does nothing while it is false.
     */
    private boolean changed = false;

    /** One row: a user's calendar (folder code 0) or a folder, with its stored colours (null: default). */
    private static final class Entry {
        final Object data;
        final int userCode;
        final int folderCode;
        final String name;
        /**
         * The colours in use when the panel was built, shown while no colour is stored.
         */
        final Color shownColor;
        final Color shownTextColor;
        /**
         * Null means the default; these are the values doOk writes.
         */
        Color color;
        Color textColor;

        Entry(Object data, int userCode, int folderCode, String name, Color shownColor, Color shownTextColor) {
            this.data = data;
            this.userCode = userCode;
            this.folderCode = folderCode;
            this.name = name;
            this.shownColor = shownColor;
            this.shownTextColor = shownTextColor;
        }
    }

    public SubscriptionPanel(int tableRef, List users, List folders, int userCode, CalendarPanel2 controller, UserSession session) {
        this.tableRef = tableRef;
        this.session = session;
        this.controller = controller;
        // Users are added first, so the rows list users and then folders; a user row uses folder
        // code 0.
        for (Object o : users) {
            UserInfoData u = (UserInfoData) o;
            this.entries.add(new Entry(u, u.getUserCode(), 0, u.getFullName(), u.getColor(), u.getTextColor()));
        }
        for (Object o : folders) {
            GroupFolderData f = (GroupFolderData) o;
            // A folder with code 0 is skipped, as its key could match a user row.
            if (f.getFolderCode() != 0) {
                this.entries.add(new Entry(f, f.getUserCode(), f.getFolderCode(), f.getDescription(), f.getColor(), f.getTextColor()));
            }
        }
        UserColorsAndSettingsData[] stored = ((UserPreferences) session.getUserPreferenceData()).getUserColorsAndSettingsData(tableRef);
        if (stored != null) {
            for (UserColorsAndSettingsData s : stored) {
                for (Entry e : this.entries) {
                    // Each stored setting fills every entry with the same user and folder codes.
                    // If two stored settings share that pair, the later one wins.
                    if (e.userCode == s.getUserCode() && e.folderCode == s.getFolderCode()) {
                        e.color = s.getColor();
                        e.textColor = s.getTextColor();
                    }
                }
            }
        }
    }

    protected void initializeComponents() {
        setLayout(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        ColorModel model = new ColorModel();
        this.table = new JTable(model);
        this.table.setDefaultRenderer(Color.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
                // Passing empty text keeps the cell free of text, so it shows only its colour, or
                // the table background when the value is null.
                super.getTableCellRendererComponent(t, "", selected, focus, row, column);
                setBackground(value == null ? t.getBackground() : (Color) value);
                return this;
            }
        });
        add(new JScrollPane(this.table), BorderLayout.CENTER);

        JButton colorButton = new JButton(LocaleUtils.getString(BUNDLE, "Color..."));
        colorButton.addActionListener(e -> choose(false));
        JButton textButton = new JButton(LocaleUtils.getString(BUNDLE, "Text_Color..."));
        textButton.addActionListener(e -> choose(true));
        JButton resetButton = new JButton(LocaleUtils.getString(BUNDLE, "Default"));
        resetButton.addActionListener(e -> {
            // No row sorter is set, so the selected view rows are direct indices into entries.
            for (int row : this.table.getSelectedRows()) {
                Entry entry = this.entries.get(row);
                // Clearing both colours returns the row to default; doOk then leaves it out of the
                // stored list and passes null colours on.
                entry.color = null;
                entry.textColor = null;
            }
            this.changed = true;
            model.fireTableDataChanged();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        buttons.add(colorButton);
        buttons.add(textButton);
        buttons.add(resetButton);
        add(buttons, BorderLayout.SOUTH);
    }

    public String getTitle() {
        return LocaleUtils.getString(BUNDLE, "Calendar_Colors");
    }

    /** Stores the chosen colours, gives them to the calendars shown and recolours the calendar. */
    public boolean doOk(boolean closing) {
        // Nothing is saved or refreshed unless a colour was chosen or reset since the last OK.
        if (!this.changed) {
            return true;
        }
        List<UserColorsAndSettingsData> list = new ArrayList<>();
        for (Entry e : this.entries) {
            // Built for every entry, so a reset entry carries null colours to its folder or user
            // as well.
            UserColorsAndSettingsData s = new UserColorsAndSettingsData(e.userCode, e.folderCode, e.color, e.textColor);
            // Only rows with at least one chosen colour are stored; for example, five rows with
            // two coloured store two settings.
            if (e.color != null || e.textColor != null) {
                list.add(s);
            }
            if (e.data instanceof GroupFolderData) {
                ((GroupFolderData) e.data).applyColorSettingsToFolder(new UserColorsAndSettingsData[] {s});
            } else {
                ((UserInfoData) e.data).setColor(e.color);
                ((UserInfoData) e.data).setTextColor(e.textColor);
            }
        }
        UserPreferences prefs = (UserPreferences) this.session.getUserPreferenceData();
        synchronized (prefs) {
            // Replaces the whole array for this module under the preference lock, which
            // GroupFolderDialog also takes when adding folders.
            prefs.colorSettingsByModule.put(this.tableRef, list.toArray(new UserColorsAndSettingsData[0]));
        }
        this.session.savePreferences();
        // Cleared so that a second OK without new changes saves nothing.
        this.changed = false;
        this.controller.refreshScreen(RefreshType.UPDATEPREFUSERCOLORS, null);
        return true;
    }

    private void choose(boolean text) {
        int[] rows = this.table.getSelectedRows();
        // With no selection, the chooser is not opened.
        if (rows.length == 0) {
            return;
        }
        Entry first = this.entries.get(rows[0]);
        // The chooser starts from the first selected row's shown colour, whether stored or
        // current.
        Color start = text ? shown(first.textColor, first.shownTextColor) : shown(first.color, first.shownColor);
        Color chosen = JColorChooser.showDialog(this, LocaleUtils.getString(BUNDLE, text ? "Text_Color" : "Color"), start);
        // Cancel returns null and leaves every row unchanged.
        if (chosen == null) {
            return;
        }
        // The chosen colour goes to every selected row, not only the first.
        for (int row : rows) {
            if (text) {
                this.entries.get(row).textColor = chosen;
            } else {
                this.entries.get(row).color = chosen;
            }
        }
        this.changed = true;
        ((AbstractTableModel) this.table.getModel()).fireTableDataChanged();
    }

    private static Color shown(Color stored, Color current) {
        // A stored colour wins over the one in use.
        return stored != null ? stored : current;
    }

    /** Calendar name, colour and text colour (the stored ones, or the colours in use). */
    private final class ColorModel extends AbstractTableModel {
        private final String[] names = {LocaleUtils.getString(BUNDLE, "Calendar"), LocaleUtils.getString(BUNDLE, "Color"),
            LocaleUtils.getString(BUNDLE, "Text_Color")};

        public int getRowCount() {
            return entries.size();
        }

        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return this.names[column];
        }

        @Override
        public Class getColumnClass(int column) {
            return column == 0 ? String.class : Color.class;
        }

        public Object getValueAt(int row, int column) {
            Entry e = entries.get(row);
            // Column 0 is the name; columns 1 and 2 hold the effective colour, which the Color
            // renderer paints as the cell background.
            return column == 0 ? e.name : column == 1 ? shown(e.color, e.shownColor) : shown(e.textColor, e.shownTextColor);
        }
    }
}
