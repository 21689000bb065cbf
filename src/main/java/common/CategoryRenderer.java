package common;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the entries of a category list or combo box: CategoryItems with their colour chip (when
 * showIcons is set), other entries such as "All" as text.
 */
public class CategoryRenderer extends DefaultListCellRenderer {

    private final boolean showIcons;

    public CategoryRenderer(boolean showIcons) {
        this.showIcons = showIcons;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (this.showIcons && value instanceof CategoryItem) {
            setIcon(((CategoryItem) value).icon);
        }
        return this;
    }
}
