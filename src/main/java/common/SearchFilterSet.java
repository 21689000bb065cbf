/*
 * Holds a saved search view's conditions together with the Swing rows that edit them.
 * setDescriptor must run before any row exists, because each Row fills its field choice from the
 * FieldDescriptor and the SearchOptions custom fields; it then builds one Row per condition, or a
 * single blank one. While the user edits, the rows are separate from the filters list; commit
 * reads every row back into new SearchFilter objects and stores the all/any choice in matchAll.
 * Enter in a text or date editor is re-sent as a key event from the panel itself.
 */
package common;

import com.uvc.utils.LocaleUtils;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import model.FieldEntry;
import model.FieldType;
import model.data.FieldDescriptor;

/**
 * A search view: the list of conditions of an advanced search and whether all or any of them must
 * hold. It is also the editor of the conditions, one row each (field, comparison, value, remove),
 * with "Add condition" below; Enter in a value sends a key event from the view itself.
 */
public class SearchFilterSet extends JPanel {

    private static final String BUNDLE = "Resources/LocaleInfo";
    /**
     * Indexed by SearchFilter.matchMode, so mode 6 is shown as is_before; the order must follow
     * the mode numbers there.
     */
    private static final String[] MODE_KEYS = {"contains", "does_not_contain", "is", "is_not", "starts_with", "ends_with", "is_before", "is_after"};
    /**
     * The comparisons each kind of field offers, in the order the mode combo lists them.
     */
    private static final int[] TEXT_MODES = {0, 1, 2, 3, 4, 5};
    private static final int[] DATE_MODES = {2, 3, 6, 7};
    private static final int[] CHOICE_MODES = {2, 3};

    public final int id;
    public final String name;
    public final SearchViewKind kind;
    /** The conditions (SearchFilter). */
    public ArrayList filters = new ArrayList();

    /**
     * A read-only view disables every editor, the remove buttons, all/any and Add condition.
     */
    private final boolean editable;
    private boolean matchAll;
    private FieldDescriptor descriptor;
    private SearchOptions options;
    /**
     * The editor rows on screen, in the order they are laid out and later committed.
     */
    private final List<Row> rows = new ArrayList<>();
    private final JPanel rowPanel = new JPanel(new GridBagLayout());
    private final JRadioButton allButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "all"));
    private final JRadioButton anyButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "any"));

    /**
     * A view with the given conditions (null: none). matchType 1 requires all conditions, 0 any.
     */
    public SearchFilterSet(int id, String name, SearchViewKind kind, List filters, int ownerCode, int matchType, boolean editable) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.editable = editable;
        // Any matchType other than 1 means any.
        this.matchAll = matchType == 1;
        if (filters != null) {
            // The elements are added to this view's own list, which commit later clears; the
            // caller's list itself is not modified.
            this.filters.addAll(filters);
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.rowPanel.setOpaque(false);
        this.rowPanel.setAlignmentX(LEFT_ALIGNMENT);
        add(this.rowPanel);

        ButtonGroup group = new ButtonGroup();
        group.add(this.allButton);
        group.add(this.anyButton);
        this.allButton.setSelected(this.matchAll);
        this.anyButton.setSelected(!this.matchAll);
        this.allButton.setOpaque(false);
        this.anyButton.setOpaque(false);
        JButton addButton = new JButton(LocaleUtils.getString(BUNDLE, "Add_Condition"));
        // A new condition starts as field 0 with mode 0, contains; this needs setDescriptor to
        // have run, since Row reads the descriptor and options.
        addButton.addActionListener(e -> addRow(new SearchFilter(0, 0)));
        addButton.setEnabled(editable);
        this.allButton.setEnabled(editable);
        this.anyButton.setEnabled(editable);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 2));
        bottom.setOpaque(false);
        bottom.setAlignmentX(LEFT_ALIGNMENT);
        bottom.add(new JLabel(LocaleUtils.getString(BUNDLE, "Match")));
        bottom.add(this.allButton);
        bottom.add(this.anyButton);
        bottom.add(addButton);
        add(bottom);
    }

    /** True when every condition must hold, false when one is enough. */
    public boolean isMatchAll() {
        return this.matchAll;
    }

    /** The fields and custom fields the rows offer; builds the rows of the conditions. */
    void setDescriptor(FieldDescriptor descriptor, SearchOptions options) {
        this.descriptor = descriptor;
        this.options = options;
        // The list is copied so the blank condition added for an empty view does not enter filters
        // before commit.
        List current = new ArrayList(this.filters);
        if (current.isEmpty()) {
            current.add(new SearchFilter(0, 0));
        }
        for (Object f : current) {
            addRow((SearchFilter) f);
        }
    }

    /**
     * Copies the editors into the conditions; with dropEmpty, text conditions without a value are
     * left out.
     */
    void commit(boolean dropEmpty) {
        // filters is rebuilt from the rows, so a removed row's condition is gone and every kept
        // condition is a new object.
        this.matchAll = this.allButton.isSelected();
        this.filters.clear();
        for (Row row : this.rows) {
            SearchFilter f = row.read();
            // Only text rows can be dropped; date and choice rows are always kept. A value of
            // spaces counts as empty, though a kept value is stored untrimmed.
            if (dropEmpty && row.valueField != null && f.value.trim().length() == 0) {
                continue;
            }
            this.filters.add(f);
        }
    }

    private void addRow(SearchFilter filter) {
        Row row = new Row(filter);
        this.rows.add(row);
        layoutRows();
    }

    /**
     * Clears and re-adds every row so grid rows stay numbered 0 to n-1 after a removal and a
     * replaced editor takes the old one's place.
     */
    private void layoutRows() {
        this.rowPanel.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 2, 1, 2);
        c.anchor = GridBagConstraints.LINE_START;
        for (int i = 0; i < this.rows.size(); i++) {
            Row row = this.rows.get(i);
            c.gridy = i;
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            this.rowPanel.add(row.fieldCombo, c);
            c.gridx = 1;
            this.rowPanel.add(row.modeCombo, c);
            c.gridx = 2;
            // Only the value editor takes spare width.
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            this.rowPanel.add(row.editor, c);
            c.gridx = 3;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            this.rowPanel.add(row.removeButton, c);
        }
        revalidate();
        repaint();
    }

    /** Lets Enter in a value reach the key listeners of the view. */
    private void fireEnter() {
        // The event's source is this panel and it has no modifiers, so key listeners on the view
        // see Enter in a value as if it had been typed on the view.
        dispatchEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
    }

    /** A field as offered in a row: a field of the descriptor or a custom field. */
    private static final class FieldChoice {
        final FieldEntry entry;
        final String customName;

        FieldChoice(FieldEntry entry, String customName) {
            this.entry = entry;
            this.customName = customName;
        }

        @Override
        public String toString() {
            return this.entry.label;
        }
    }

    /** A comparison as offered in a row. */
    private static final class ModeChoice {
        final int mode;

        ModeChoice(int mode) {
            this.mode = mode;
        }

        @Override
        public String toString() {
            // Looked up on each call, as the combo shows each entry through toString.
            return LocaleUtils.getString(BUNDLE, MODE_KEYS[this.mode]);
        }
    }

    /** The editors of one condition. */
    private final class Row {
        final JComboBox<FieldChoice> fieldCombo = new JComboBox<>();
        final JComboBox<ModeChoice> modeCombo = new JComboBox<>();
        final JButton removeButton = new JButton("\u2212");
        JComponent editor;
        JTextField valueField;
        JSpinner dateSpinner;
        JComboBox<String> choiceCombo;

        Row(SearchFilter filter) {
            // Fields of type NONE are not offered; custom fields follow, all as text with id 6,
            // and are told apart by customName.
            for (FieldEntry e : SearchFilterSet.this.descriptor.getFieldDescriptors()) {
                if (e.type != FieldType.NONE) {
                    this.fieldCombo.addItem(new FieldChoice(e, null));
                }
            }
            for (CustomField cf : SearchFilterSet.this.options.getFields()) {
                this.fieldCombo.addItem(new FieldChoice(new FieldEntry(cf.label, 6, FieldType.TEXT), cf.name));
            }
            for (int i = 0; i < this.fieldCombo.getItemCount(); i++) {
                FieldChoice fc = this.fieldCombo.getItemAt(i);
                // Field 6 also needs the custom name to match. With no break the last match wins;
                // with none, the first entry, which JComboBox selected when it was added, stays
                // selected.
                if (fc.entry.id == filter.field && (filter.field != 6 || filter.customName.equals(fc.customName))) {
                    this.fieldCombo.setSelectedIndex(i);
                }
            }
            // The editor is built before the listener is attached, so selecting the stored field
            // above does not rebuild it and lose the stored mode and value.
            buildEditor(filter);
            this.fieldCombo.addActionListener(e -> {
                // A new field starts from a blank condition with mode 0; a date or choice field
                // has no mode 0, so its combo keeps the first mode added, is.
                buildEditor(new SearchFilter(selectedField().entry.id, 0));
                // The layout must be redone because buildEditor replaced the editor component.
                layoutRows();
            });
            this.removeButton.addActionListener(e -> {
                // Removes only the editor row; filters changes at the next commit.
                SearchFilterSet.this.rows.remove(this);
                layoutRows();
            });
            this.fieldCombo.setEnabled(SearchFilterSet.this.editable);
            this.modeCombo.setEnabled(SearchFilterSet.this.editable);
            this.removeButton.setEnabled(SearchFilterSet.this.editable);
        }

        FieldChoice selectedField() {
            return (FieldChoice) this.fieldCombo.getSelectedItem();
        }

        void buildEditor(SearchFilter filter) {
            FieldEntry entry = selectedField().entry;
            // Any field type other than DATE and CHOICE gets the text comparisons and a text
            // field.
            int[] modes = entry.type == FieldType.DATE ? DATE_MODES : entry.type == FieldType.CHOICE ? CHOICE_MODES : TEXT_MODES;
            this.modeCombo.removeAllItems();
            for (int m : modes) {
                this.modeCombo.addItem(new ModeChoice(m));
                // The stored mode is selected if this type offers it; otherwise the first mode
                // stays selected.
                if (m == filter.matchMode) {
                    this.modeCombo.setSelectedIndex(this.modeCombo.getItemCount() - 1);
                }
            }
            // Clearing all three first leaves exactly one set, and read relies on that to tell
            // which kind of editor the row has.
            this.valueField = null;
            this.dateSpinner = null;
            this.choiceCombo = null;
            if (entry.type == FieldType.DATE) {
                // The spinner steps by day and has no lower or upper bound.
                this.dateSpinner = new JSpinner(new SpinnerDateModel(filter.date.getTime(), null, null, Calendar.DAY_OF_MONTH));
                JSpinner.DateEditor de = new JSpinner.DateEditor(this.dateSpinner, ((java.text.SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT)).toPattern());
                this.dateSpinner.setEditor(de);
                de.getTextField().addActionListener(e -> fireEnter());
                this.editor = this.dateSpinner;
            } else if (entry.type == FieldType.CHOICE) {
                this.choiceCombo = new JComboBox<>(SearchFilterSet.this.descriptor.getChoices(entry));
                // A stored choice beyond the list leaves the first value selected.
                if (filter.choice < this.choiceCombo.getItemCount()) {
                    this.choiceCombo.setSelectedIndex(filter.choice);
                }
                this.editor = this.choiceCombo;
            } else {
                this.valueField = new JTextField(filter.value, 12);
                this.valueField.addActionListener(e -> fireEnter());
                this.editor = this.valueField;
            }
            this.editor.setEnabled(SearchFilterSet.this.editable);
        }

        SearchFilter read() {
            FieldChoice fc = selectedField();
            ModeChoice mc = (ModeChoice) this.modeCombo.getSelectedItem();
            // A new condition is built on each call; fields the editor does not set keep the
            // SearchFilter defaults of empty text, the current date and choice 0.
            SearchFilter f = new SearchFilter(fc.entry.id, mc.mode);
            if (fc.customName != null) {
                f.customName = fc.customName;
            }
            if (this.valueField != null) {
                f.value = this.valueField.getText();
            } else if (this.dateSpinner != null) {
                f.date = new GregorianCalendar();
                f.date.setTime((Date) this.dateSpinner.getValue());
                // The date is also kept as text in the short date format.
                f.value = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(f.date.getTime());
            } else if (this.choiceCombo.getSelectedIndex() >= 0) {
                f.choice = this.choiceCombo.getSelectedIndex();
                f.value = (String) this.choiceCombo.getSelectedItem();
            }
            return f;
        }
    }
}
