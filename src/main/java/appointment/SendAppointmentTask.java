/*
 * Carries out the send for AppointmentRequestDialog: run checks permissions, sends, and refreshes
 * the calendar when invitations are pending. runSwingUpdate then hides the busy pane and closes
 * the dialog.
 */
package appointment;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.gui.BackgroundTask;

import javax.swing.JComponent;

class SendAppointmentTask implements BackgroundTask
{
	final AppointmentRequestDialog dialog;
	final JComponent busyComponent;

	private boolean sent;

	SendAppointmentTask(AppointmentRequestDialog dialog, JComponent busyComponent)
	{
		this.dialog = dialog;
		this.busyComponent = busyComponent;
		sent = false;
	}

	public void run()
	{
		if (!dialog.panel.checkPermissions(false))
		{
			return;
		}

		sent = dialog.panel.sendInvitations();
		if (dialog.panel.getPendingCount() > 0)
		{
			dialog.parent.refreshScreen(RefreshType.ADD, null);
		}
	}

	public void runSwingUpdate()
	{
		busyComponent.setVisible(false);

		// A failed permission check or send leaves the dialog open.
		if (!sent)
		{
			return;
		}

		dialog.closeWindow(true);
		dialog.showResult();
	}
}
