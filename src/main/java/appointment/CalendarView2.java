/*
 * Declares the operations a calendar view offers to its cells, menus and dialogs. It covers the
 * current user and visible dates, per-date appointment lists, popup menus and appointment editor
 * views. It also covers moving, copying, rescheduling and status changes, grid-slot availability
 * checks, and lookups of users, group folders and categories. Through RefreshScreenInterface it
 * also takes part in screen refreshes.
 */
package appointment;

import appointment.Appointment;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPopupMenu;

public interface CalendarView2 extends RefreshScreenInterface {
   UserInfoData getCurrentUser();

   Calendar getSelectedDate();

   Calendar[] getVisibleDates();

   void reload();

   void scrollToToday();

   void closeDialogs();

   boolean isReadOnly2();

   UserInfoData[] getUsers();

   GroupFolderData[] getGroupFolders();

   /**
    * The signature returns an untyped ArrayList, so only implementations fix the element type.
    */
   ArrayList getAppointmentsOn(Calendar date);

   JPopupMenu createPopupMenu(Appointment appointment);

   void handleMouse(MouseEvent event);

   boolean isEditable(Appointment appointment);

   void updateSelection();

   AppointmentView createAppointmentView(Appointment appointment, boolean editable, boolean showDetails, boolean modal, int mode, Calendar start, Calendar end, ContactInfoData[] contacts, Runnable onClose, boolean focus);

   void scheduleAt(Appointment appointment, Calendar date, Runnable onDone);

   void moveAppointment(Calendar date, Appointment appointment, boolean copy);

   Appointment getActiveAppointment();

   GroupFolderData getGroupFolder(int id, boolean create);

   void setStatus(Appointment appointment, String text, int status);

   void rescheduleAppointment(Appointment appointment, Calendar date, Calendar start, Calendar end, int mode);

   void showAppointments(Appointment[] appointments, Date start, Date end, int mode, int count);

   /**
    * Row and column address a cell of the view's grid; the two flags widen what the check
    * considers.
    */
   boolean isSlotFree(int row, int column, boolean includeAllDay, boolean checkUsers);

   void applyFilter(ItemView view, boolean enabled, boolean refresh);

   GroupFolderData getGroupFolderAt(int row, int column);

   UserInfoData getUser(int id);

   GroupFolderData findGroupFolder(int id, GroupFolderData.RecordType recordType);

   CategoryData[] getCategories();
}
