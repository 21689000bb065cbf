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
		if (!owner.owner.toolBar.isAvailable(false))
		{
			succeeded = false;
			return;
		}

		Appointment appointment = owner.owner.application.createAppointment(owner.owner.userPrefs);
		owner.owner.currentUser.prepare(appointment);
		// On the main panel the last argument is null; otherwise the current "today" appointment
		// is passed.
		if (owner.owner.userPrefs.saveAppointment(owner.owner, appointment,
			owner.owner.dashboardPanel.startDate, owner.owner.dashboardPanel.dueDate,
			(GroupFolderData)owner.owner.folderSplitPane.getSelectedItem(), owner.owner.mainPanel ? null : owner.owner.today)
			&& owner.owner.currentUser.confirm(!owner.owner.mainPanel && appointment.belongsToFolder()))
		{
			// check that enough resources are available
			if (owner.owner.mainPanel && !owner.owner.parentFrame.checkAvailableSpace(
				8, owner.owner.dashboardPanel.userCode, true, false))
			{
				if (!owner.owner.weekCard.isDisconnected())
				{
					errorMessage = owner.owner.DEFAULT_ORANGE.getString("AccountMaintenaceAvailableResourceWarning");
				}
				// Leaves saved false and succeeded true, so runSwingUpdate still shows an error,
				// falling back to the generic text when weekCard is disconnected.
				return;
			}

			owner.owner.dashboardPanel.createdUserCode = owner.owner.weekCard.getUserIDCode();
			// When not allowed, saved stays false and the generic save error is shown.
			if (CalendarQuery.isAllowed(owner.owner.weekCard, owner.owner.application, owner.owner.mainPanel))
			{
				if (owner.owner.selectedFolders && CalendarQuery.hasConflict(owner.owner.weekCard,
					1, owner.owner.today.getKind(), owner.owner.today.getUserCode(),
					owner.owner.viewMode.getTime(), false))
				{
					owner.owner.userPrefs.updateFolder(owner.owner.today, owner.owner.viewMode, 1);
				}

				// create the next appointment; flag 0x1000 is set while the tool bar holds entries
				owner.owner.application.flags &= ~0x1000;
				if (owner.owner.toolBar.getCount() > 0)
				{
					owner.owner.application.flags |= 0x1000;
				}
				// Replaces "today" with a fresh appointment only after the save has gone through.
				owner.owner.today = owner.owner.application.createAppointment(owner.owner.userPrefs);
				owner.owner.today.state = 2;
				if (!owner.owner.mainPanel && !owner.owner.selectedFolders && (owner.owner.today.flags & 0x10) > 0)
				{
					owner.owner.userPrefs.updateView(1, 0, owner.owner.today);
				}
				owner.owner.currentUser.prepare(owner.owner.today);

				// Commits only after the next appointment has been prepared.
				owner.owner.currentUser.commit();

				// inform sub-panels
				for (int i = 0; i < owner.owner.categories.length; ++i)
				{
					// Empty category slots are skipped.
					if (owner.owner.categories[i] != null)
					{
						owner.owner.categories[i].doOk(true);
					}
				}
				owner.owner.toolBar.setSelectedCode(owner.owner.dashboardPanel.code);
				owner.owner.toolBar.isAvailable(true);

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
					errorMessage = owner.owner.DEFAULT_ORANGE.getString("Add/Update_Failed");
				}
				MessagePane.showMessage(owner.owner, errorMessage,
					owner.owner.DEFAULT_ORANGE.getString("Error"), JOptionPane.ERROR_MESSAGE, true);
			}
			return;
		}

		if (closeMode == 1)
		{
			owner.owner.parentInterface.doClose(false);
		}

		if ((owner.owner.autoClose && owner.owner.contactPanel.itemCount > 0)
			|| (owner.owner.pendingClose && owner.owner.globalPool.count > 0))
		{
			// call the parent frame to close this window
			owner.owner.parentInterface.doClose(false);
		}

		if (owner.owner.filterPanel != null)
		{
			owner.owner.filterPanel.run();
		}
		owner.owner.userPrefs.setNextAppointment(owner.owner.today, owner.owner.mainPanel, true);

		// check for hidden entry
		if (owner.owner.mainPanel && !owner.owner.userPrefs.isCalendarFolderSelected(
			owner.owner.today.getUserCode(), owner.owner.today.getFolderCode()))
		{
			// The folder name fills %2 and the project name fills %1.
			String warning = StringUtils.replace(StringUtils.replace(LocaleUtils.getString("Resources/LocaleInfo",
				"NewEntryAddedToNonSelectedFolderWarning"), "%2",
				owner.owner.folderSplitPane.getSelectedItem().toString()), "%1",
				owner.owner.projectAccess.getSelectedItem().toString());
			MessagePane.showMessage(MessagePane.getFrameForComponent(owner.owner.userPrefs), warning,
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE, false);
		}
	}
}
