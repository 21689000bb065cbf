/*
 * Prepares the appointment editor through the owning view's fields. run loads the stored
 * appointment and its attachments, and in read-only mode moves it to the selected day as an
 * unsaved record. runSwingUpdate builds the owner list, the tabs and the pluggable panels, loads
 * the form, and applies the reminder defaults.
 */
package appointment;

import com.uvc.data.UserInfoData;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ImageIcon;

class AppointmentSetupTask implements com.uvc.gui.BackgroundTask {

    final AppointmentView owner;

    AppointmentSetupTask(AppointmentView container) {
        owner = container;
    }

    @Override
    public void runSwingUpdate() {
        // A local appointment fills the model from the transfer object. Otherwise, zero codes mark
        // the appointment, its recurrence or its reminder as new or changed.
        owner.setupControls();
        if (owner.appointment != null && owner.appointment.isLocal()) {
            owner.appointmentModel.fromTransfer(owner.appointment);
        }
        else {
            if (owner.appointment == null || owner.appointmentData.code == 0) owner.newAppointment = true;
            if (owner.appointmentData.code == 0 || owner.recurrence.code == 0) owner.recurrenceChanged = true;
            if (owner.appointmentData.code == 0 || owner.reminder.code == 0) owner.reminderChanged = true;
        }
        // For a new appointment, users with no folders are skipped. Each kept user is copied with
        // its name set to its full name, so the renaming does not touch the calendarList entries.
        ArrayList<UserInfoData> cviable = new ArrayList<UserInfoData>();
        for (UserInfoData user : (List<UserInfoData>) owner.calendarList) {
            if (owner.newAppointment) {
                if (owner.getFolderList(user).isEmpty()) {
                    continue;
                }
            }
            UserInfoData duplicated = new UserInfoData(user);
            duplicated.setName(duplicated.getFullName());
            cviable.add(duplicated);
        }
        owner.ownerUsers = new UserInfoData[cviable.size()];
        cviable.toArray(owner.ownerUsers);
        owner.ownerCombo.setModel(new com.uvc.gui.UserComboModel(owner.ownerUsers, true));
        // An existing or local appointment keeps its owner: the owner name comes from the model's
        // note and the owner combo is disabled.
        if (owner.appointment != null && (owner.appointmentData.code != 0 || owner.appointment.isLocal())) {
            owner.ownerName = owner.appointmentModel.note;
            owner.ownerCombo.setEnabled(false);
        }
        // The Alert and Repeat tabs are always added first. Attendees and Available_Time follow
        // only for a non-local appointment while online, and Available_Time needs a schedule
        // panel, which is built only outside sandbox restriction.
        owner.scheduleRulePanel = new common.ScheduleRulePanel(owner.reminderChanged, owner.reminder, true);
        owner.tabbedPane.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Alert"), new ImageIcon(AppointmentSetupTask.class.getResource("/Icons/alarm.gif")), owner.scheduleRulePanel);
        owner.recurrencePanel = new common.RecurrencePanel(owner.recurrenceChanged, owner.recurrence, false);
        owner.tabbedPane.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Repeat"), new ImageIcon(AppointmentSetupTask.class.getResource("/Icons/Repeat.png")), owner.recurrencePanel);
        owner.attendeesPanel = new InvitationDialog(owner.parentFrame, owner.userPrefs, owner.appointment, owner.calendarController, owner.application);
        if (!owner.application.isSandboxRestricted()) {
            owner.schedulePanel = new AttendeeSchedulePanel(owner.parentFrame, owner.globalPool, owner.userPrefs, owner.attendeesPanel, owner, owner.calendarList, owner.calendarController, owner.application);
        }
        if (owner.appointment == null || !owner.appointment.isLocal()) {
            if (!owner.globalPool.isWorkingOffline()) {
                owner.tabbedPane.addTab(owner.localeResources.getString("Attendees"), new ImageIcon(AppointmentSetupTask.class.getResource("/Icons/Recipient.png")), owner.attendeesPanel);
                if (owner.schedulePanel != null) {
                    owner.tabbedPane.addTab(owner.localeResources.getString("Available_Time"), null, owner.schedulePanel);
                }
            }
        }
        owner.addDateListener();
        // Null entries are skipped, and each other panel is initialized before its tab is added.
        for (int i = 0; i < owner.pluggablePanels.length; i++) {
            if (owner.pluggablePanels[i] != null) {
                owner.pluggablePanels[i].initialize(owner.parentFrame, owner);
                String title = owner.pluggablePanels[i].getTitle();
                owner.tabbedPane.addTab(title, null, owner.pluggablePanels[i].getPanel());
            }
        }
        // contactLinks is taken from pendingContacts after loadFromData has run.
        owner.loadFromData();
        owner.contactLinks = owner.pendingContacts;
        owner.setAllDayMode(owner.allDayCheckBox.isSelected());
        // Outside a group calendar the invite panel is hidden. From a group calendar, both auto
        // options are ticked and invitations are sent at once.
        if (!owner.fromGroupCalendar) {
            owner.invitePanel.setVisible(false);
        }
        else {
            owner.autoSendBox.setSelected(true);
            owner.autoCreateBox.setSelected(true);
            owner.sendInvitations();
        }
        DateFormat fmt = LocaleUtils.getDateTimeFormat();
        // Each field shows the model's startTime or endTime, or stays empty when that value is
        // null.
        owner.createdDateField.setText((owner.appointmentModel.startTime == null) ? "" : fmt.format(owner.appointmentModel.startTime));
        owner.modifiedDateField.setText((owner.appointmentModel.endTime == null) ? "" : fmt.format(owner.appointmentModel.endTime));
        owner.createdByField.setText(owner.ownerName);
        ((com.uvc.gui.WideComboBox) owner.ownerCombo).setPopupWidth(250);
        ((com.uvc.gui.WideComboBox) owner.folderCombo).setPopupWidth(250);
        if (owner.startTimePicker.getEditor() != null) {
            // Both pickers get the start editor's preferred width plus 5, so their fields match.
            int maxWidth = 5 + owner.startTimePicker.getEditor().getPreferredSize().width;
            owner.startTimePicker.getEditor().setFieldWidth(maxWidth);
            owner.endTimePicker.getEditor().setFieldWidth(maxWidth);
        }
        owner.parentInterface.setupWindowLocation(true, 0);
        owner.saveAllDay();
        // The reminder lead minutes apply only to new appointments and are 0 otherwise. The 1 and
        // 2 bits of reminderFlags give the two boolean options.
        owner.scheduleRulePanel.applyDefaults((owner.newAppointment ? owner.userPrefs.reminderLeadMinutes : 0), (owner.userPrefs.reminderFlags & 1) > 0, owner.userPrefs.reminderSoundName, owner.userPrefs.defaultAlertUnit, (owner.userPrefs.reminderFlags & 2) > 0, owner.userPrefs.reminderSoundFile, owner.userPrefs.defaultAlertMessage);
        ((common.ExtraPanel) owner.extraPanel).setupSplitPane(owner.userPrefs.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE), "AppointmentFileAttachmentSplitPane", owner.notesEditor, owner.attachmentsPanel);
    }

    /**
     * Fills the model from the store by id, folder code and owner code, then loads the attachments
     * for the same id and folder.
     */
    @Override
    public void run() {
        // appointment is dereferenced here without a null check, so it must be set.
        owner.appointmentModel.loadById(owner.appointment.getId(), owner.appointment.getFolderCode(), owner.appointment.getOwnerCode());
        owner.attachmentsPanel.loadAttachments(owner.appointment.getId(), owner.appointment.getFolderCode(), 0);
        
        // In read-only mode the loaded record becomes an unsaved one: parentCode keeps the old
        // code, the 1 bit of status is set, code becomes 0 and recurrence is cleared.
        if (owner.readOnly) {
            owner.appointmentData.parentCode = owner.appointmentData.code;
            owner.appointmentData.status |= 1;
            owner.appointmentData.code = 0;
            owner.recurrence.type = 0;
            // move the appointment to the selected day, keeping its time of day
            Calendar newStart = (Calendar) owner.startDate.clone();
            GregorianCalendar oldStart = new GregorianCalendar();
            oldStart.setTime(owner.appointmentData.startDate);
            newStart.set(GregorianCalendar.HOUR_OF_DAY, oldStart.get(GregorianCalendar.HOUR_OF_DAY));
            newStart.set(GregorianCalendar.MINUTE, oldStart.get(GregorianCalendar.MINUTE));
            newStart.set(GregorianCalendar.SECOND, 0);
            // The alert keeps its offset from the start, so an alert 15 minutes before the old
            // start lands 15 minutes before the new one.
            if (owner.reminder.enabled > 0 && owner.reminder.alertTime != null) {
                long shift = owner.reminder.alertTime.getTime() - owner.appointmentData.startDate.getTime();
                owner.reminder.alertTime = new Date(newStart.getTimeInMillis() + shift);
            }
            // The length is measured before startDate changes. An old 14:00 to 15:00 gives an end
            // one hour after the new start.
            long apptLength = owner.appointmentData.dueDate.getTime() - owner.appointmentData.startDate.getTime();
            owner.appointmentData.startDate = newStart.getTime();
            owner.appointmentData.dueDate = new Date(newStart.getTimeInMillis() + apptLength);
        }
    }
}
