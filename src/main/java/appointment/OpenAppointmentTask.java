/*
 * Builds the detail editor for an appointment once the sync state is ready and shows it in the
 * host's detail window group. Users, folders, contacts, times and the removable and report flags
 * go straight to the editor, together with the host's pool, user list and preferences.
 */
package appointment;

import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.WindowUtils;

import java.util.Calendar;

/**
 * Asynchronous part of opening an appointment in a detail panel.
 */
class OpenAppointmentTask implements Runnable {
	final CalendarPanel2 host;
	final SyncState state;
	final Appointment appointment;
	final UserInfoData users[];
	final GroupFolderData folders[];
	final int publicType;
	final boolean removeable;
	final boolean reportItem;
	final Calendar start;
	final Calendar end;
	final ContactInfoData contacts[];
	final Runnable callback;

	OpenAppointmentTask(CalendarPanel2 panel, SyncState syncState,
			Appointment appointment, UserInfoData users[], GroupFolderData folders[], int publicType,
			boolean removeable, boolean reportItem, Calendar start, Calendar end, ContactInfoData contacts[],
			Runnable finished) {
		host = panel;
		state = syncState;
		this.appointment = appointment;
		this.users = users;
		this.folders = folders;
		this.publicType = publicType;
		this.removeable = removeable;
		this.reportItem = reportItem;
		this.start = start;
		this.end = end;
		this.contacts = contacts;
		callback = finished;
	}

	@Override
	public void run() {
		// When the state is not ready, no editor is built and the callback is never handed on.
		if (state.isReady()) {
			// The editor gets the folder code from the appointment itself, an empty string
			// argument, and true for its flag when the state's mode is 1.
			AppointmentView panel = new AppointmentView(host.globalPool, appointment,
					host.getUserList(), users, folders, publicType,
					appointment.getFolderCode(), removeable, reportItem,
					host.userPrefs, host, start, end, "",
					contacts, state.mode == 1, host.application);
			// The callback is attached before the panel is shown.
			panel.setCallback(callback);
			// The window opens over the frame that contains the host panel.
			host.application.showWindowDetailPanel(WindowUtils.getFrameForComponent(host), panel,
					host.getDetailWindowGroup());
		}
	}
}
