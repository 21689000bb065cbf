/*
 * Loads the icons that calendar views draw for appointment categories, priorities and the private,
 * repeat, alert and attachment flags. Each "Alt" field holds the same icon as its plain twin.
 */
package appointment;

import com.uvc.gui.icons.IconLoader;

import javax.swing.ImageIcon;

/**
 * Holds the icons for appointment categories, priorities and flags.
 */
class IconSet {
	ImageIcon[] priorityIcons;
	/**
	 * The last category slot holds an empty placeholder icon.
	 */
	ImageIcon[] categoryIcons = { 
			IconLoader.getIcon("Calendar/Business"),
			IconLoader.getIcon("Calendar/Personal"), 
			IconLoader.getIcon("Calendar/Call"),
			IconLoader.getIcon("Calendar/Birthday"),
			IconLoader.getIcon("Calendar/Holiday"), 
			IconLoader.getIcon("Calendar/Ring"),
			IconLoader.getIcon("Calendar/Martini"), 
			IconLoader.getIcon("empty16")
	};
	ImageIcon privateIcon, privateIconAlt;
	ImageIcon repeatIcon, repeatIconAlt;
	ImageIcon alertIcon, alertIconAlt;
	ImageIcon attachedIcon, attachedIconAlt;
	
	IconSet() {
		// Only priority index 2 has an icon; indexes 0 and 1 draw nothing.
		priorityIcons = new ImageIcon[] { null, null, IconLoader.getIcon("Attention") };
		privateIcon = IconLoader.getIcon("Private");
		privateIconAlt = privateIcon;
		repeatIcon = IconLoader.getIcon("Repeat");
		repeatIconAlt = repeatIcon;
		alertIcon = IconLoader.getIcon("Alert");
		alertIconAlt = alertIcon;
		attachedIcon = IconLoader.getIcon("Attached");
		attachedIconAlt = attachedIcon;
	}
}
