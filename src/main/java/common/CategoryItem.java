package common;

import com.uvc.data.CategoryData;

import javax.swing.Icon;

/**
 * A category as an entry of a combo box: its name, with its colour chip of the given size.
 */
public class CategoryItem {

    final CategoryData category;
    final Icon icon;

    public CategoryItem(CategoryData category, int iconSize) {
        this.category = category;
        this.icon = CategoryData.getIcon(new CategoryData[] {category}, iconSize, iconSize);
    }

    @Override
    public String toString() {
        return this.category.getName();
    }
}
