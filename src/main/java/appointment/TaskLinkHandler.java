/*
 * Adds a "new appointment for task" entry to task item menus and opens a prefilled appointment
 * editor when it is chosen. getModuleUILinkItems builds a one-element menu array and remembers it
 * under the item, updateModuleUILinkItems finds that array again to enable or disable the entry,
 * and releaseModuleUILinkItems forgets it. moduleUILinkActionPerformed opens an editor for the
 * selected day through the host panel, filled with the first selected task's linked contacts,
 * title, field 1 text and categories.
 */
package appointment;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.module.ModuleActionComponentsInterface.ParentType;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.module.ModuleUILinkInterface.ItemType;
import com.uvc.utils.ArrayMap;
import model.data.FieldValue;
import appointment.Appointment;

import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

/**
 * Link handler for Calendar module to Task module
 */
class TaskLinkHandler implements ModuleUILinkInterface {
	final CalendarPanel2 host;
	/**
	 * Maps each linked item to the array returned for it, so later update calls can reach the same
	 * menu component.
	 */
	private ArrayMap linkedItems;
	
	TaskLinkHandler(CalendarPanel2 panel) {
		host = panel;
		linkedItems = new ArrayMap();
	}
	
	@Override
	public ModuleActionComponentData[] getModuleUILinkItems(ItemType type, Object item) {
		ModuleActionComponentData[] result;
		result = new ModuleActionComponentData[1];
		ActionMenuItem menuItem = new ActionMenuItem(
				ActionFactory.createAction("Resources/DayPlanner/LocaleInfo", "New_Appointment_for_Task...",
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
	public void moduleUILinkActionPerformed(ActionEvent actionEvent, int recipientType, 
			Object selectedItems[], Runnable runnable) {
		// The action command is the same string the message link handler uses.
		if (actionEvent.getActionCommand().equals("NewContactLinkAppointmentAction")) {
			UserInfoData recipient = host.getUser(recipientType);
			// The editor opens only when the recipient exists and the low four bits of its access
			// type equal 2; otherwise the action is silently ignored.
			if (recipient != null && (recipient.getAccessType() & 0xf) == 2) {
				GregorianCalendar c = new GregorianCalendar();
				c.setTime(host.getSelectedDate().getTime());
				GregorianCalendar startTime = new GregorianCalendar();
				host.setDayBounds(c, startTime);
				// The task's linked contacts are converted and passed to the editor only when
				// something is selected; otherwise null is passed.
				AppointmentView appointmentPanel = host.createAppointmentView(
						null, false, false, true, recipientType, c, startTime, 
						selectedItems.length>0 ? Appointment.toContacts(((Appointment)selectedItems[0]).getLinkedContacts()): null, 
						runnable, false);
				if (selectedItems.length > 0) {
					Appointment task = (Appointment) selectedItems[0];
					// Field 1 supplies the body text; a missing value becomes an empty string, and
					// null is passed as the third text argument.
					FieldValue value = task.getField(1);
					appointmentPanel.setTextFields(task.getTitle(),value==null? "" : value.toString(),null);
					// The task's categories are loaded into editor field 3.
					appointmentPanel.loadField(3, task.getCategories());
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
