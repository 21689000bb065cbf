/*
 * Toolbar drop-down button for choosing how the calendar groups users. Clicking the button opens a
 * popup of three radio items (none, groups, workgroups) that share one ButtonGroup, so only one
 * stays selected. Picking an item writes its number to the frame's userGroupMode and refreshes the
 * main panel, and both the button and its items send their commands to this same listener.
 */
package appointment;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenu;
import com.uvc.ui.ActionRadioItem;
import com.uvc.ui.UIHelper;
import com.uvc.ui.icons.ArrowIcon;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.toolbar.ToolbarButtonType;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

class GroupByMenuItem
extends ToolbarButton
implements ActionListener {
    private ActionMenu groupButtons;
    final CalendarPanel2 frame;

    public GroupByMenuItem(CalendarPanel2 frame) {
        super(ToolbarButtonType.DROPDOWN, 0);
        this.frame = frame;
        // The value 10 is SwingConstants.LEADING, which places the text before the arrow icon.
        setHorizontalTextPosition(10);
        setIcon(new ArrowIcon());
        setLocalizedText("Resources/MainPackage/LocaleInfo", "Group_By");
        setActionCommand("GroupByAction");
        addActionListener(this);
        ButtonGroup group = new ButtonGroup();
        groupButtons = new ActionMenu();
        // Each command suffix is the mode number: 0 none, 1 groups, 2 workgroups; "None" starts
        // out selected.
        ActionRadioItem noneItem = new ActionRadioItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "None", "GroupByAction0", this));
        noneItem.setSelected(true);
        groupButtons.add(noneItem);
        group.add(noneItem);
        ActionRadioItem groupsItem = new ActionRadioItem(ActionFactory.createAction(null, "Groups", "GroupByAction1", this));
        groupButtons.add(groupsItem);
        group.add(groupsItem);
        ActionRadioItem workgroupsItem = new ActionRadioItem(ActionFactory.createAction(null, "Workgroups", "GroupByAction2", this));
        groupButtons.add(workgroupsItem);
        group.add(workgroupsItem);
    }

    void updateGroupVisibility() {
        // Component 2 is the workgroups item, which is hidden when the user preferences hold no
        // user groups.
        groupButtons.getComponent(2).setVisible(frame.userPrefs.getUserGroups() != null);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The popup is not part of the button's component tree, so a look-and-feel change must be
        // applied to it separately; the null check covers calls made before the constructor has
        // assigned the field.
        if (groupButtons != null) {
            SwingUtilities.updateComponentTreeUI(groupButtons);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the bare "GroupByAction" command opens the popup, because every item command
        // carries a digit suffix.
        if (event.getActionCommand() == "GroupByAction") {
            UIHelper.showPopup(groupButtons, this, new Point(0, getHeight()));
        } else {
            // the digit after the command prefix selects the grouping
            frame.userGroupMode = event.getActionCommand().charAt("GroupByAction".length()) - 48;
            // Once the mode is set (for example, "GroupByAction2" gives '2' minus 48, which is 2),
            // a normal refresh redraws the view with the new grouping.
            frame.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
    }
}
