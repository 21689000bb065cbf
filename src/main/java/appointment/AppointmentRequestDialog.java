/*
 * Shows the invitation panel for an appointment, with a wrapped header text above it and a button
 * panel below, and sends the invitations when getCurrentUser is called. With no recipients it
 * closes at once. Otherwise it covers itself with a busy glass pane and hands the send to
 * SendAppointmentTask on the application's thread pool, which closes the dialog once sending
 * succeeds.
 */
package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.BaseDialog;
import com.uvc.ui.GlassPanes;
import com.uvc.ui.WindowUtils;
import com.uvc.ui.components.ButtonPanel;
import com.uvc.ui.HeaderLabel;
import locale.DateFormats;
import common.UserPreferences;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class AppointmentRequestDialog extends BaseDialog
{
	InvitationDialog panel;
	CalendarPanel2 parent;

	private ResourceBundle localeBundle;
	private UserPreferences appointment;
	private AbstractApplication application2;

	public AppointmentRequestDialog(Frame owner, boolean modal,
		UserPreferences appointment, Appointment task,
		CalendarPanel2 parent, AbstractApplication ae)
	{
		super(owner, modal);
		// The bundle must be loaded before initTitle runs, because initTitle reads the title text
		// from it.
		localeBundle = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
		initTitle();
		application2 = ae;
		this.parent = parent;
		this.appointment = appointment;
		panel = new InvitationDialog(owner, appointment, task, parent, application2);
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN));

		String s = localeBundle.getString("You_can_view_the_list_of_contacts_you_sent_this_appointment_to_and_view_their_approval_status");
		HeaderLabel hl = new HeaderLabel(null, s, null);
		hl.setWrapped(true);
		getContentPane().add(hl, BorderLayout.NORTH);

		setBusy(true);
		ButtonPanel ol = new ButtonPanel(this, false);
		getContentPane().add(ol, BorderLayout.SOUTH);
		WindowUtils.initWindow(this, true, true);
	}

	private void initTitle()
	{
		setTitle(localeBundle.getString("Appointment_Request_Detail"));
	}

//=======================================================================
// actions
//=======================================================================
	public boolean getCurrentUser()
	{
		// simulate OK for no recipients
		if (!panel.hasRecipients())
		{
			closeWindow(true);
			showResult();
			return true;
		}

		// The same glass pane is passed to the task, which hides it again whether or not sending
		// succeeded.
		JComponent glass = GlassPanes.createBusyPane(appointment, false);
		setGlassPane(glass);
		glass.setVisible(true);
		application2.getThreadPool().invokeInBackground(new SendAppointmentTask(this, glass));
		// Returns true before the send has finished, and the task applies the result later.
		return true;
	}
}
