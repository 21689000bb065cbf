package common;

import com.uvc.UserSession;
import com.uvc.data.UserInfoData;
import com.uvc.gui.columns.ColumnInfo;
import com.uvc.gui.table.ListTableModel;
import com.uvc.ui.ActionSubMenu;
import com.uvc.utils.LocaleUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.w3c.dom.Document;

/**
 * The header of a result table whose columns the user can show, hide, move and size: the fixed
 * columns described by ColumnInfo, then one column per custom field of the shown users (model
 * index = number of fixed columns + field position). The header and the corner button of the
 * scroll pane offer the column list; the layout is stored as a property.
 */
public class ColumnTableHeader extends JTableHeader {

    private final ColumnInfo[] infos;
    private final UserSession session;
    private final int moduleCode;
    private final List<TableColumn> allColumns = new ArrayList<>();
    private final List<Boolean> shown = new ArrayList<>();
    private final List<CustomField> customFields = new ArrayList<>();
    private Properties layoutProperties;
    private String layoutKey;
    /** Stored entries ("index:width:shown") of custom-field columns not offered yet. */
    private final List<String> pending = new ArrayList<>();
    /** The model column the rows were last sorted by, -1 before. */
    private int sortColumn = -1;

    public ColumnTableHeader(ColumnInfo[] infos, UserSession session, int moduleCode) {
        super(new DefaultTableColumnModel());
        this.infos = infos;
        this.session = session;
        this.moduleCode = moduleCode;
        for (int i = 0; i < infos.length; i++) {
            TableColumn c = new TableColumn(i, infos[i].width, infos[i].renderer, infos[i].editor);
            c.setMinWidth(infos[i].minWidth);
            c.setHeaderValue(infos[i].toString());
            this.allColumns.add(c);
            this.shown.add(infos[i].visible);
        }
        rebuildModel();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }

            private void showMenu(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    createColumnMenu().show(ColumnTableHeader.this, e.getX(), e.getY());
                }
            }
        });
    }

    /** The table uses the header's columns. */
    @Override
    public void setTable(JTable table) {
        super.setTable(table);
        if (table != null && table.getColumnModel() != getColumnModel()) {
            table.setColumnModel(getColumnModel());
        }
    }

    /** Puts a button in the scroll pane's upper corner that opens the column list. */
    public void attachTo(JScrollPane scroll) {
        JButton corner = new JButton("\u22ee");
        corner.setFocusable(false);
        corner.setMargin(new java.awt.Insets(0, 0, 0, 0));
        corner.setToolTipText(LocaleUtils.getString("Resources/LocaleInfo", "Columns"));
        corner.addActionListener(e -> createColumnMenu().show(corner, 0, corner.getHeight()));
        scroll.setCorner(ScrollPaneConstants.UPPER_TRAILING_CORNER, corner);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    }

    /**
     * Restores order, widths and shown columns stored under key ("index:width:shown" per column,
     * comma-separated, in the order shown) and the sort column stored under key + "Sort"; later
     * changes are stored there by saveLayout.
     */
    public void loadLayout(Properties properties, String key) {
        this.layoutProperties = properties;
        this.layoutKey = key;
        String layout = properties.getProperty(key);
        this.pending.clear();
        String sort = properties.getProperty(key + "Sort");
        if (sort != null && sort.length() > 0) {
            sortBy(Integer.parseInt(sort));
        }
        if (layout == null || layout.length() == 0) {
            return;
        }
        List<TableColumn> order = new ArrayList<>();
        List<Boolean> flags = new ArrayList<>();
        for (String part : layout.split(",")) {
            String[] f = part.split(":");
            if (f.length != 3) {
                continue;
            }
            TableColumn c = columnForIndex(Integer.parseInt(f[0]));
            if (c == null) {
                this.pending.add(part);
                continue;
            }
            if (order.contains(c)) {
                continue;
            }
            c.setPreferredWidth(Integer.parseInt(f[1]));
            order.add(c);
            flags.add(Boolean.valueOf(f[2]));
        }
        for (int i = 0; i < this.allColumns.size(); i++) {
            if (!order.contains(this.allColumns.get(i))) {
                order.add(this.allColumns.get(i));
                flags.add(this.shown.get(i));
            }
        }
        this.allColumns.clear();
        this.allColumns.addAll(order);
        this.shown.clear();
        this.shown.addAll(flags);
        rebuildModel();
    }

    /** Stores the current layout and sort column where loadLayout read them. */
    public void saveLayout() {
        if (this.layoutProperties == null) {
            return;
        }
        syncOrder();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.allColumns.size(); i++) {
            TableColumn c = this.allColumns.get(i);
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(c.getModelIndex()).append(':').append(c.getWidth() > 0 ? c.getWidth() : c.getPreferredWidth()).append(':').append(this.shown.get(i));
        }
        for (String part : this.pending) {
            sb.append(sb.length() > 0 ? "," : "").append(part);
        }
        this.layoutProperties.setProperty(this.layoutKey, sb.toString());
        if (this.sortColumn >= 0) {
            this.layoutProperties.setProperty(this.layoutKey + "Sort", String.valueOf(this.sortColumn));
        }
    }

    /** Offers a column for every custom field the given users' templates have. */
    public void setUsers(UserInfoData[] users) {
        syncOrder();
        for (UserInfoData u : users) {
            List fields = CustomFieldXml.parseTemplate(this.session.getUserPreferenceData().getModuleCustomFieldsTemplate(this.moduleCode, u.getUserCode()));
            if (fields == null) {
                continue;
            }
            for (Object o : fields) {
                CustomField f = (CustomField) o;
                if (indexOfField(f.name) < 0) {
                    this.customFields.add(f);
                    TableColumn c = new TableColumn(this.infos.length + this.customFields.size() - 1, 100);
                    c.setHeaderValue(f.label);
                    boolean show = false;
                    for (String part : new ArrayList<>(this.pending)) {
                        String[] p = part.split(":");
                        if (Integer.parseInt(p[0]) == c.getModelIndex()) {
                            c.setPreferredWidth(Integer.parseInt(p[1]));
                            show = Boolean.parseBoolean(p[2]);
                            this.pending.remove(part);
                        }
                    }
                    this.allColumns.add(c);
                    this.shown.add(show);
                }
            }
        }
        rebuildModel();
    }

    /** The text of custom-field column column for an item's custom-field values (XML). */
    public String formatValue(int column, Object customValues) {
        int i = column - this.infos.length;
        if (i < 0 || i >= this.customFields.size()) {
            return "";
        }
        Document doc = CustomFieldXml.parseXml((String) customValues);
        if (doc == null) {
            return "";
        }
        List<CustomField> one = new ArrayList<>();
        one.add(new CustomField(this.customFields.get(i).name, this.customFields.get(i).label, false));
        CustomFieldXml.applyValues(one, doc);
        return one.get(0).getValue() == null ? "" : one.get(0).getValue();
    }

    /** Fills View › Headers: a check item per column, which shows or hides it. */
    public void updateHeadersMenu(ActionSubMenu menu) {
        menu.removeAll();
        addColumnItems(menu);
    }

    /** Fills View › Sort by: a radio item per shown column, which sorts the rows by it. */
    public void updateSortByMenu(ActionSubMenu menu) {
        menu.removeAll();
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn c = getColumnModel().getColumn(i);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(String.valueOf(c.getHeaderValue()), c.getModelIndex() == this.sortColumn);
            item.addActionListener(e -> sortBy(c.getModelIndex()));
            group.add(item);
            menu.add(item);
        }
    }

    /** Sorts the rows of the table's list model by the column with modelIndex. */
    private void sortBy(int modelIndex) {
        this.sortColumn = modelIndex;
        if (getTable() != null && getTable().getModel() instanceof ListTableModel) {
            ListTableModel model = (ListTableModel) getTable().getModel();
            model.setSortColumn(modelIndex);
            model.setEntries(new ArrayList(model.getEntries()));
            model.fireTableDataChanged();
        }
    }

    private JPopupMenu createColumnMenu() {
        JPopupMenu menu = new JPopupMenu();
        addColumnItems(menu);
        return menu;
    }

    private void addColumnItems(java.awt.Container menu) {
        syncOrder();
        for (int i = 0; i < this.allColumns.size(); i++) {
            final int index = i;
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(this.allColumns.get(i).getHeaderValue()), this.shown.get(i));
            item.addActionListener(e -> {
                this.shown.set(index, item.isSelected());
                rebuildModel();
                saveLayout();
            });
            menu.add(item);
        }
    }

    /** Takes the order the user dragged the shown columns into. */
    private void syncOrder() {
        List<TableColumn> visible = new ArrayList<>();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            visible.add(getColumnModel().getColumn(i));
        }
        int v = 0;
        for (int i = 0; i < this.allColumns.size(); i++) {
            if (this.shown.get(i) && v < visible.size()) {
                this.allColumns.set(i, visible.get(v++));
            }
        }
    }

    private void rebuildModel() {
        DefaultTableColumnModel model = (DefaultTableColumnModel) getColumnModel();
        while (model.getColumnCount() > 0) {
            model.removeColumn(model.getColumn(0));
        }
        for (int i = 0; i < this.allColumns.size(); i++) {
            if (this.shown.get(i)) {
                model.addColumn(this.allColumns.get(i));
            }
        }
    }

    private TableColumn columnForIndex(int modelIndex) {
        for (TableColumn c : this.allColumns) {
            if (c.getModelIndex() == modelIndex) {
                return c;
            }
        }
        return null;
    }

    private int indexOfField(String name) {
        for (int i = 0; i < this.customFields.size(); i++) {
            if (this.customFields.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
