/*
 * Adds a "new appointment for message" entry to another module's item menus and opens a prefilled
 * appointment editor when it is chosen. getModuleUILinkItems builds a one-element menu array and
 * remembers it under the item, updateModuleUILinkItems finds that array again to enable or disable
 * the entry, and releaseModuleUILinkItems forgets it. moduleUILinkActionPerformed opens an editor
 * for the selected day through the host panel and, when a message is selected, copies the
 * message's subject, body, attachments and category links into it.
 */
package appointment;

import com.uvc.data.MessageBaseData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.module.ModuleActionComponentsInterface.ParentType;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.module.ModuleUILinkInterface.ItemType;
import com.uvc.utils.ArrayMap;

import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

/**
 * Link handler that creates calendar appointments from messages.
 */
class AppointmentLinkHandler implements ModuleUILinkInterface {
	final CalendarPanel2 host;
	/**
	 * Maps each linked item to the array returned for it, so later update calls can reach the same
	 * menu component.
	 */
	private ArrayMap linkedItems;

	AppointmentLinkHandler(CalendarPanel2 panel) {
		host = panel;
		linkedItems = new ArrayMap();
	}

	@Override
	public ModuleActionComponentData[] getModuleUILinkItems(ItemType type, Object item) {
		ModuleActionComponentData[] result;
		result = new ModuleActionComponentData[1];
		ActionMenuItem menuItem = new ActionMenuItem(
				ActionFactory.createAction("Resources/DayPlanner/LocaleInfo", "New_Appointment_for_Message...",
						"NewContactLinkAppointmentAction", null));
		result[0] = new ModuleActionComponentData(ParentType.DEFAULT, -1, menuItem);
		// A repeated call for the same item replaces the stored array, so only the newest menu
		// item is enabled or disabled later.
		linkedItems.put(item, result);
		return result;
	}

	@Override
	public void releaseModuleUILinkItems(ItemType type, Object item) {
		// After release, update calls for this item find nothing and do nothing.
		linkedItems.remove(item);
	}

	@Override
	public void moduleUILinkActionPerformed(ActionEvent actionevent, int recipientType, Object selectedItems[],
			Runnable runnable) {
		if (actionevent.getActionCommand().equals("NewContactLinkAppointmentAction")) {
			UserInfoData recipient = host.getUser(recipientType);
			// The editor opens only when the recipient exists and the low four bits of its access
			// type equal 2; otherwise the action is silently ignored.
			if (recipient != null && (recipient.getAccessType() & 0xf) == 2) {
				GregorianCalendar c = new GregorianCalendar();
				c.setTime(host.getSelectedDate().getTime());
				GregorianCalendar startTime = new GregorianCalendar();
				// c starts at the selected date, and setDayBounds is given both calendars to fill
				// with the start and end passed to the editor.
				host.setDayBounds(c, startTime);
				AppointmentView appointmentPanel = host.createAppointmentView(null, false, false, true, recipientType,
						c, startTime, null, runnable, false);
				// With no selection the editor opens empty; only the first selected item is used,
				// and it must be a MessageBaseData or the cast fails.
				if (selectedItems.length > 0) {
					MessageBaseData message = (MessageBaseData) selectedItems[0];
					appointmentPanel.setTextFields(message.getSubject(), message.getMessageString(2),
							message.getMimeString());
					appointmentPanel.setAttachments((common.attachment.AttachmentInfo[]) message.getFileAttachments());
					appointmentPanel.loadField(3, message.getCategoryLinks());
				}
			}
		}
	}

	@Override
	public void updateModuleUILinkItems(ItemType type, Object item, int recipientType, Object selectedItems[]) {
		UserInfoData recipient = host.getUser(recipientType);
		ModuleActionComponentData result[];
		result = (ModuleActionComponentData[]) (ModuleActionComponentData[]) linkedItems.get(item);
		// Uses the same access test as the action handler, and also requires a selection, so the
		// entry is enabled exactly when the action would open an editor.
		if (result != null)
			result[0].getComponent().setEnabled(
					selectedItems.length > 0 && recipient != null
							&& (recipient.getAccessType() & 0xf) == 2);
	}
}
