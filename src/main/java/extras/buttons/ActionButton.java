package extras.buttons;

import com.uvc.gui.icons.IconLoader;
import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionListener;

/**
 * A header button of a fixed type that sends its type's action command to its owner. Type 3 is the
 * Share button of the calendar header ("ShareAction").
 */
public class ActionButton extends com.uvc.ui.ActionButton {

    public ActionButton(int type, ActionListener owner) {
        if (type == 3) {
            setActionCommand("ShareAction");
            setText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Share"));
            setToolTipText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Share_Calendar"));
            setIcon(IconLoader.getIcon("Calendar/Share"));
        }
        setFocusable(false);
        addActionListener(owner);
    }
}
