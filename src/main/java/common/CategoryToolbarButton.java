package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.ui.ToolbarButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A tool bar button that drops down a menu of the user's categories. Choosing a category sends the
 * command prefix followed by the category's name to the owner (e.g. "CategoryTypeActionBusiness");
 * the last entry runs the button's own action (the categories dialog).
 */
public class CategoryToolbarButton extends ToolbarButton {

    private final String commandPrefix;
    private final ActionListener owner;
    private final AbstractApplication application;
    private final CategoryData.ViewType viewType;

    public CategoryToolbarButton(Action action, String commandPrefix, ActionListener owner, AbstractApplication application, CategoryData.ViewType viewType) {
        this.commandPrefix = commandPrefix;
        this.owner = owner;
        this.application = application;
        this.viewType = viewType;
        setAction(action);
        setIconName("Calendar/Categories");
    }

    /** A click opens the menu below the button instead of running the action at once. */
    @Override
    protected void fireActionPerformed(ActionEvent event) {
        JPopupMenu menu = new JPopupMenu();
        for (CategoryData c : this.application.getUserPreferenceData().getCategoryData(this.viewType)) {
            JMenuItem item = new JMenuItem(c.getName(), CategoryData.getIcon(new CategoryData[] {c}, 12, 12));
            item.setActionCommand(this.commandPrefix + c.getName());
            item.addActionListener(this.owner);
            menu.add(item);
        }
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
        JMenuItem dialogItem = new JMenuItem(getAction());
        dialogItem.setIcon(null);
        menu.add(dialogItem);
        menu.show(this, 0, getHeight());
    }
}
