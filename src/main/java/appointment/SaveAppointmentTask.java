package appointment;

import appointment.db.CalendarQuery;
import com.uvc.data.GroupFolderData;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.MessagePane;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Saves the appointment in run() and reports in runSwingUpdate(). Outcomes: saved shows follow-up,
 * succeeded false returns silently, otherwise an error message is shown.
 */
class SaveAppointmentTask implements BackgroundTask
{
	final DialogResultHandler owner;
	final JComponent busyComponent;
	final int closeMode;

	private boolean succeeded;
	private String errorMessage;
	private boolean saved;

	SaveAppointmentTask(DialogResultHandler owner, JComponent busyComponent, int closeMode)
	{
		this.owner = owner;
		this.busyComponent = busyComponent;
		this.closeMode = closeMode;
		// Starts optimistic; only the early unavailability check and a failed save or confirm
		// clear it.
		succeeded = true;
		errorMessage = null;
		saved = false;
	}

	public void run()
	{
		// Clearing succeeded here suppresses any error dialog in runSwingUpdate.
		if (!owner.owner.attachmentsPanel.isAvailable(false))
		{
			succeeded = false;
			return;
		}

		Appointment appointment = owner.owner.appointmentModel.toTransfer(owner.owner.calendarController);
		owner.owner.attendeesPanel.setAppointment(appointment);
		// For a new appointment the last argument is null; otherwise the edited appointment is
		// passed.
		if (owner.owner.calendarController.checkDoubleBooking(owner.owner, appointment,
			owner.owner.appointmentData.startDate, owner.owner.appointmentData.dueDate,
			(GroupFolderData)owner.owner.folderCombo.getSelectedItem(), owner.owner.newAppointment ? null : owner.owner.appointment)
			&& owner.owner.attendeesPanel.checkPermissions(!owner.owner.newAppointment && appointment.belongsToFolder()))
		{
			// check that enough resources are available
			if (owner.owner.newAppointment && !owner.owner.userPrefs.checkAvailableSpace(
				8, owner.owner.appointmentData.userCode, true, false))
			{
				if (!owner.owner.globalPool.isDisconnected())
				{
					errorMessage = owner.owner.mainResources.getString("AccountMaintenaceAvailableResourceWarning");
				}
				// Leaves saved false and succeeded true, so runSwingUpdate still shows an error,
				// falling back to the generic text when the pool is disconnected.
				return;
			}

			owner.owner.appointmentData.createdUserCode = owner.owner.globalPool.getUserIDCode();
			// When the save fails, saved stays false and the generic save error is shown.
			if (CalendarQuery.saveAppointment(owner.owner.globalPool, owner.owner.appointmentModel, owner.owner.newAppointment))
			{
				// A single occurrence saved on its own is taken out of its series.
				if (owner.owner.readOnly && CalendarQuery.deleteAppointment(owner.owner.globalPool,
					1, owner.owner.appointment.getId(), owner.owner.appointment.isGroupItem(),
					owner.owner.startDate.getTime(), false))
				{
					owner.owner.calendarController.moveItem(owner.owner.appointment, owner.owner.startDate, 1);
				}

				// flag 0x1000 is set while the attachments panel holds entries
				owner.owner.appointmentData.status &= ~0x1000;
				if (owner.owner.attachmentsPanel.getCount() > 0)
				{
					owner.owner.appointmentData.status |= 0x1000;
				}
				// Replaces the edited appointment with the saved one only after the save has gone
				// through.
				owner.owner.appointment = owner.owner.appointmentModel.toTransfer(owner.owner.calendarController);
				owner.owner.appointment.sourceType = 2;
				if (!owner.owner.newAppointment && !owner.owner.readOnly && (owner.owner.appointment.flags & 0x10) > 0)
				{
					owner.owner.calendarController.notifyItemChange(1, 0, owner.owner.appointment);
				}
				owner.owner.attendeesPanel.setAppointment(owner.owner.appointment);

				// Sends the invitations only after the saved appointment has been handed over.
				owner.owner.attendeesPanel.sendInvitations();

				// inform sub-panels
				for (int i = 0; i < owner.owner.pluggablePanels.length; ++i)
				{
					// Empty plug-in slots are skipped.
					if (owner.owner.pluggablePanels[i] != null)
					{
						owner.owner.pluggablePanels[i].doOk(true);
					}
				}
				owner.owner.attachmentsPanel.setSelectedCode(owner.owner.appointmentData.code);
				owner.owner.attachmentsPanel.isAvailable(true);

				saved = true;
			}
		}
		else
		{
			// A failed save or a declined confirmation ends quietly, without an error dialog.
			succeeded = false;
		}
	}

	public void runSwingUpdate()
	{
		// The busy pane is hidden on every outcome, including failures.
		busyComponent.setVisible(false);
		if (!saved)
		{
			if (succeeded)
			{
				// true save error
				if (errorMessage == null)
				{
					errorMessage = owner.owner.mainResources.getString("Add/Update_Failed");
				}
				MessagePane.showMessage(owner.owner, errorMessage,
					owner.owner.mainResources.getString("Error"), JOptionPane.ERROR_MESSAGE, true);
			}
			return;
		}

		if (closeMode == 1)
		{
			owner.owner.parentInterface.doClose(false);
		}

		// A recurrence or alert row that was new when the editor opened has no code here, so the
		// editor closes once such a row was saved.
		if ((owner.owner.recurrenceChanged && owner.owner.recurrence.type > 0)
			|| (owner.owner.reminderChanged && owner.owner.reminder.enabled > 0))
		{
			// call the parent frame to close this window
			owner.owner.parentInterface.doClose(false);
		}

		if (owner.owner.onCloseCallback != null)
		{
			owner.owner.onCloseCallback.run();
		}
		owner.owner.calendarController.saveItem(owner.owner.appointment, owner.owner.newAppointment, true);

		// check for hidden entry
		if (owner.owner.newAppointment && !owner.owner.calendarController.isCalendarFolderSelected(
			owner.owner.appointment.getOwnerCode(), owner.owner.appointment.getFolderCode()))
		{
			// The folder name fills %2 and the owner's name fills %1.
			String warning = StringUtils.replace(StringUtils.replace(LocaleUtils.getString("Resources/LocaleInfo",
				"NewEntryAddedToNonSelectedFolderWarning"), "%2",
				owner.owner.folderCombo.getSelectedItem().toString()), "%1",
				owner.owner.ownerCombo.getSelectedItem().toString());
			MessagePane.showMessage(MessagePane.getFrameForComponent(owner.owner.calendarController), warning,
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE, false);
		}
	}
}
