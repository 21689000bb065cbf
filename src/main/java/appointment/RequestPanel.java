/*
 * Wraps a single CalendarView in a horizontal layout and forwards each panel callback to it.
 * Settings go to loadUserSettings, reapplySettings and storeSettings, dates go to scrollToDate,
 * activation goes to onFocusChanged and screen refreshes go to refresh. Action commands are
 * dispatched by name to the view's New, New Event, New Group Meeting, Open and Delete handlers.
 */
package appointment;

import common.UserPreferences;
import appointment.Appointment;

import com.uvc.borders.SideBorder;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;

import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.BoxLayout;

public class RequestPanel extends BaseCalendarView {
  private CalendarView calendarView;
  private CalendarView2 owner;
  private GlobalPoolInterface globalPool;
  private AbstractApplication application;

  public RequestPanel(String title, CalendarView2 owner0, GlobalPoolInterface globalPool0, AbstractApplication application0) {
    initLayout();
    owner = owner0;
    application = application0;
    globalPool = globalPool0;
    calendarView = new CalendarView(title, owner, globalPool, application);
    calendarView.setBorder(new SideBorder(true, false, false, false, null));
    add(calendarView);
  }

  @Override
  public void refreshView() {
    calendarView.a_3();
  }

  @Override
  public void setModel(UserPreferences userSettings) {
    calendarView.loadUserSettings(userSettings);
  }

  @Override
  public void reset() {
    calendarView.reapplySettings();
  }

  @Override
  public void onStoreTypeChanged(StoreType storetype) {
    // Only the local store triggers saving, matching the store CalendarView reads its layout keys
    // from.
    if (storetype == StoreType.LOCALSTORE) {
      calendarView.storeSettings();
    }
  }

  @Override
  Appointment getItem() {
    return calendarView.getSelectedRequest();
  }

  @Override
  void setDate(Calendar calendar) {
    calendarView.scrollToDate(calendar);
  }

  @Override
  public void setActive(boolean active) {
    calendarView.onFocusChanged(active);
  }

  @Override
  public void refreshScreen(RefreshType refreshType) {
    calendarView.refresh(refreshType);
  }

  @Override
  void handleAction(ActionEvent e) {
    String cmd = e.getActionCommand();
    // Commands other than the five listed are ignored.
    if (cmd == "NewAction") {
      calendarView.onNew(e);
    } else if (cmd == "NewEventAction") {
      calendarView.onNewEvent(e);
    } else if (cmd == "NewGroupMeetingAction") {
      calendarView.onNewGroupMeeting(e);
    } else if (cmd == "OpenAction") {
      calendarView.onOpen(e);
    } else if (cmd == "DeleteAction") {
      calendarView.onDelete(e);
    }
  }

  private void initLayout() {
    // Axis 0 is BoxLayout.X_AXIS, so children are laid out left to right.
    setLayout(new BoxLayout(this, 0));
  }

  @Override
  void setItem(Appointment appointment, boolean flag) {
  }

  /**
   * Always false; selection lives in CalendarView and is read through getItem.
   */
  @Override
  boolean isSelected(Appointment appointment) {
    return false;
  }
}
