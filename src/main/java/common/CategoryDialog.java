/*
 * Edits the categories of one or more items as check boxes, one per category of the user for the
 * view type, plus one checked box per item name that matches none of them. The constructor
 * collects every name from the items' comma-separated lists as checked, and the Add button or
 * Enter in the field adds or checks a further name. closeWindow records whether the dialog was
 * accepted, and getSelection joins the checked names in box order. The static helpers split,
 * de-duplicate ignoring case and join such lists, so callers can edit them the same way.
 */
package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.ui.BaseDialog;
import com.uvc.ui.components.ButtonPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Picks the categories of an item: one check box per category of the user (and per name of the
 * item that is not one of them), and a field to add a new name. The result is the comma-separated
 * list of the checked names. When the dialog closes it runs the task it was shown with.
 */
public class CategoryDialog extends BaseDialog {

    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";

    private final List<JCheckBox> boxes = new ArrayList<>();
    private final JPanel listPanel = new JPanel();
    private final JTextField newName = new JTextField(15);
    /**
     * Stays false until closeWindow is called, so getSelection gives null for a dialog that is
     * still open or was cancelled.
     */
    private boolean accepted = false;

    /**
     * names holds the category lists of the items being edited; every name in them starts checked.
     */
    public CategoryDialog(Frame owner, boolean modal, CategoryData.ViewType viewType, String[] names, AbstractApplication application) {
        super(owner, modal);
        setTitle(LocaleUtils.getString(BUNDLE, "Categories"));

        // May hold the same name more than once when several items share it; boxes are still made
        // only once per name.
        List<String> checked = new ArrayList<>();
        for (String list : names) {
            for (String name : split(list)) {
                checked.add(name);
            }
        }

        this.listPanel.setLayout(new BoxLayout(this.listPanel, BoxLayout.Y_AXIS));
        CategoryData[] categories = application.getUserPreferenceData().getCategoryData(viewType);
        for (CategoryData c : categories) {
            addBox(c.getName(), containsName(checked, c.getName()));
        }
        // Because findBox ignores case and addBox registers each box at once, item lists {"Work,
        // Home", "home, Trip"} with categories Work and Family give Work checked, Family
        // unchecked, then one checked box each for Home and Trip.
        for (String name : checked) {
            if (findBox(name) == null) {
                addBox(name, true);
            }
        }

        JScrollPane scroll = new JScrollPane(this.listPanel);
        scroll.setPreferredSize(new Dimension(260, 220));

        JButton addButton = new JButton(LocaleUtils.getString(BUNDLE, "Add"));
        addButton.addActionListener(e -> addNewName());
        this.newName.addActionListener(e -> addNewName());
        JPanel addPanel = new JPanel();
        addPanel.setLayout(new BoxLayout(addPanel, BoxLayout.X_AXIS));
        addPanel.add(new JLabel(LocaleUtils.getString(BUNDLE, "New_Category:")));
        addPanel.add(Box.createHorizontalStrut(5));
        addPanel.add(this.newName);
        addPanel.add(Box.createHorizontalStrut(5));
        addPanel.add(addButton);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        content.add(scroll, BorderLayout.CENTER);
        content.add(addPanel, BorderLayout.SOUTH);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(new ButtonPanel(this, false), BorderLayout.SOUTH);
        pack();
    }

    @Override
    public void closeWindow(boolean accepted) {
        this.accepted = accepted;
        super.closeWindow(accepted);
    }

    public boolean isAccepted() {
        return this.accepted;
    }

    /** The checked names as a comma-separated list, or null when the dialog was cancelled. */
    public String getSelection() {
        // A cancelled dialog gives null, while an accepted dialog with nothing checked gives "".
        if (!this.accepted) {
            return null;
        }
        String list = "";
        for (JCheckBox box : this.boxes) {
            if (box.isSelected()) {
                // addToList drops boxes whose names differ only in case, so the result lists each
                // name once.
                list = addToList(list, box.getText());
            }
        }
        return list;
    }

    /** The list with name appended, unless it already holds it (names compare ignoring case). */
    public static String addToList(String list, String name) {
        // Normalises the whole list as well: addToList("Work,Home", "home ") gives "Work, Home",
        // and a null list plus "Trip" gives "Trip".
        List<String> names = split(list);
        if (containsName(names, name.trim())) {
            return join(names);
        }
        names.add(name.trim());
        return join(names);
    }

    /** The list without name. */
    public static String removeFromList(String list, String name) {
        List<String> names = split(list);
        // Removes every entry equal to the trimmed name ignoring case, so duplicates go too.
        names.removeIf(n -> n.equalsIgnoreCase(name.trim()));
        return join(names);
    }

    private void addNewName() {
        String name = this.newName.getText().trim();
        // A comma would split into two names when the list is read again, so such names are
        // rejected, as are empty ones.
        if (name.length() == 0 || name.indexOf(',') >= 0) {
            return;
        }
        JCheckBox box = findBox(name);
        if (box == null) {
            addBox(name, true);
            // Lays out again so a box added after the dialog was packed appears in the scroll
            // pane.
            this.listPanel.revalidate();
        } else {
            // A name already present ignoring case only checks the existing box, which keeps its
            // original spelling.
            box.setSelected(true);
        }
        this.newName.setText("");
    }

    private void addBox(String name, boolean selected) {
        JCheckBox box = new JCheckBox(name, selected);
        this.boxes.add(box);
        this.listPanel.add(box);
    }

    private JCheckBox findBox(String name) {
        for (JCheckBox box : this.boxes) {
            if (box.getText().equalsIgnoreCase(name)) {
                return box;
            }
        }
        return null;
    }

    private static List<String> split(String list) {
        List<String> names = new ArrayList<>();
        if (list != null) {
            // Empty entries are dropped, so "Work,,Home" or a trailing comma yields just Work and
            // Home; a null list yields an empty list.
            for (String n : list.split(",")) {
                if (n.trim().length() > 0) {
                    names.add(n.trim());
                }
            }
        }
        return names;
    }

    private static boolean containsName(List<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static String join(List<String> names) {
        // Every list built here uses ", " as the separator, whatever spacing the input had.
        return String.join(", ", names);
    }
}
