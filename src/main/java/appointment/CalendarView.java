/*
 * Shows a scrollable calendar timeline for appointments and builds its scale, header and selection
 * panel through the factory overrides. It also applies the user's stored preferences for grid
 * lines, colours, fonts and timeline level. updateFont and buildPeriods read userSettings without
 * a null check, so loadUserSettings must run before reapplySettings or any period request. Reloads
 * go through refresh: a hidden view only sets refreshPending, which onFocusChanged honours later,
 * and reloadData hands the work to a RefreshTask on the application's thread pool. stateChanged
 * watches scrolling and reloads when the visible range leaves viewStart to viewEnd.
 */
package appointment;

import common.UserPreferences;
import appointment.Appointment;
import view.gantt.scale.CalendarTimeScale;

import com.dlsc.djt.a.B;
import com.dlsc.djt.a.C;
import com.dlsc.djt.a.E;
import com.dlsc.djt.a.L;
import com.dlsc.djt.a.Y;
import com.dlsc.djt.a.Z;
import com.dlsc.djt.a.a_2;
import com.dlsc.djt.a.o;
import com.dlsc.djt.a.q;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.LocaleUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CalendarView extends E implements q, C, Y, ChangeListener {
  /**
   * While true, stateChanged ignores every change event; reloadData sets it before starting a
   * load.
   */
  boolean updating;
  boolean loaded;
  ScheduleBar selection;
  UserPreferences userSettings;
  Calendar defaultDate;
  Calendar selectionStart;
  Calendar selectionEnd;
  boolean settingsAvailable;
  /**
   * Set when a refresh arrives while the view is hidden, so the reload is owed until focus
   * returns.
   */
  private boolean refreshPending;
  /**
   * Bounds that stateChanged compares the visible range against; moving past either one triggers a
   * refresh.
   */
  Calendar viewStart;
  Calendar viewEnd;
  /**
   * A slot is 15 minutes, so hour h of a day starts at slot 4h within that day.
   */
  private static final int SLOTS_PER_DAY = 96; // 24 * 4;
  private static final int SLOTS_PER_HOUR = 4; // 60 / 15;
  int scrollOffset;
  /**
   * Result of the last buildPeriods call, reused while the requested min and max equal cachedStart
   * and cachedEnd.
   */
  private Z[] periods;
  private long cachedStart, cachedEnd;
  CalendarView2 owner;
  private  AbstractApplication application;
  private GlobalPoolInterface globalPool;

  public CalendarView(String title, CalendarView2 owner0, GlobalPoolInterface globalPool0, AbstractApplication application0) {
    super(title, null, null, 0L, 960L, 96L);
    updating = false;
    loaded = false;
    defaultDate = Calendar.getInstance();
    selectionStart = null;
    selectionEnd = null;
    settingsAvailable = false;
    scrollOffset = 0;
    periods = null;
    owner = owner0;
    application = application0;
    globalPool = globalPool0;
    Calendar currentMonth = Calendar.getInstance();
    // The range covers the current month: for March the start is 1 March, and the end becomes 1
    // April minus one day, which is 31 March.
    Calendar startDate = new GregorianCalendar(currentMonth.get(Calendar.YEAR), currentMonth.get(Calendar.MONTH), 1);
    a().b(startDate);
    startDate.add(Calendar.MONTH, 1);
    startDate.add(Calendar.DATE, -1);
    a().d(startDate);
    if (owner0 instanceof CalendarPanel2)
      a().a(true, 60000);
    a().a(true);
    getTimeLineHeader().a(getTimeLineHeader().c()).b(200);
    getTimeLineHeader().c(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "User_Name"));
    a((q) this);
    a((C) this);
  }

  @Override
  public void a_3() {
    super.a_3();
  }

  /**
   * Stored keys fall back to level 3, width 28 and row height 0, and a stored height of 0 is not
   * passed on to the header. The width is applied together with the other two values read back
   * from the scale, so only the width changes.
   */
  public void loadUserSettings(UserPreferences userSettings) {
    boolean flag = false;
    this.userSettings = userSettings;
    updateFont(flag, 100);
    applySettings();
    a().a(LocaleUtils.getDateFormat(2));
    getTimeLineHeader().a(LocaleUtils.getDateFormat(2));
    L timeScale = a();
    timeScale.d(userSettings.getUserProperties(StoreType.LOCALSTORE).getInt(null, "CalendarTimeLineLevel", 3));
    int i = userSettings.getUserProperties(StoreType.LOCALSTORE).getInt(null, "CalendarTimeLineLevelWidth", 28);
    timeScale.a(timeScale.b(), timeScale.b(timeScale.b()), i, timeScale.c(timeScale.b()));
    int j = userSettings.getUserProperties(StoreType.LOCALSTORE).getInt(null, "CalendarGanttRowHeight", 0);
    if (j != 0) {
      getTimeLineHeader().f(j);
    }
  }

  final InputPanel getTimeLineHeader() {
    return (InputPanel) b();
  }

  boolean hasSettings() {
    return settingsAvailable;
  }

  /**
   * Returns null when nothing is selected, otherwise the appointment behind the selected bar.
   */
  Appointment getSelectedRequest() {
    if (selection == null) {
      return null;
    }
    return selection.item;
  }

  /**
   * Does nothing until preferences are loaded. Colour slots 4 and 5 fall back to white and slot 8
   * falls back to a light grey, and that one line colour goes to three targets.
   */
  final void applySettings() {
    if (userSettings == null)
      return;
    // gridLines 3 turns on both line kinds, while 1 and 2 each turn on one.
    b().a(userSettings.gridLines == 1 || userSettings.gridLines == 3, userSettings.gridLines == 2 || userSettings.gridLines == 3);
    a().f(userSettings.gridLines == 2 || userSettings.gridLines == 3);
    Color backgroundColor = UserPreferences.getColor(userSettings.colorSettings, 4);
    if (backgroundColor == null) {
      backgroundColor = Color.white;
    }
    Color foregroundColor = UserPreferences.getColor(userSettings.colorSettings, 5);
    if (foregroundColor == null) {
      foregroundColor = Color.white;
    }
    a(backgroundColor, foregroundColor);
    Color lineColor = UserPreferences.getColor(userSettings.colorSettings, 8);
    if (lineColor == null) {
      lineColor = new Color(224, 224, 224);
    }
    b().d(lineColor);
    a().c(lineColor);
    a().d(lineColor);
  }

  /**
   * Requires loaded preferences, because updateFont dereferences userSettings even though
   * applySettings tolerates null.
   */
  public void reapplySettings() {
    applySettings();
    updateFont(false, 100);
    a().a(LocaleUtils.getDateFormat(2));
    getTimeLineHeader().a(LocaleUtils.getDateFormat(2));
  }

  /**
   * Outside editor mode the font comes from the shared font table and is also set on the header,
   * which gets the font size plus 12 through f; a 12 point font gives 24.
   */
  private Font updateFont(boolean isEditor, int zoom) {
    Font baseFont;
    int i = userSettings.fontSize;
    // In editor mode fontSize must be 0 to 2. The size is scaled by zoom percent, so index 1
    // at zoom 150 gives 18.
    int sizes[] = { 10, 12, 14 };
    if (!isEditor)
      baseFont = com.uvc.ui.Fonts.getFont(i);
    else
      baseFont = new Font("Dialog", 0, sizes[i] * zoom / 100);
    if (!isEditor) {
      getTimeLineHeader().setFont(baseFont);
      getTimeLineHeader().f(baseFont.getSize() + 12);
    }
    return baseFont;
  }

  /**
   * Writes the same three keys loadUserSettings reads, so layout round-trips through LOCALSTORE;
   * skipped unless settingsAvailable is true.
   */
  public void storeSettings() {
    if (!hasSettings())
      return;
    userSettings.getUserProperties(StoreType.LOCALSTORE).setInt(null, "CalendarGanttRowHeight", b().i());
    userSettings.getUserProperties(StoreType.LOCALSTORE).setInt(null, "CalendarTimeLineLevel", a().b());
    userSettings.getUserProperties(StoreType.LOCALSTORE).setInt(null, "CalendarTimeLineLevelWidth", a().a(a().b()));
  }

  protected com.dlsc.djt.b.f a_7() {
    com.dlsc.djt.b.f tiemLineHeader = new InputPanel(this);
    tiemLineHeader.h(false);

    return tiemLineHeader;
  }

  /**
   * With a null start the scale begins at today's midnight and spans (endSlot - startSlot) /
   * slotsPerUnit days with integer division, so 0 to 1000 at 96 per unit gives 10 days.
   */
  protected L a(Calendar start, Calendar end, long startSlot, long endSlot, long slotsPerUnit) {
    CalendarTimeScale timeScale;
    if (start != null) {
      timeScale = new CalendarTimeScale(start, end, slotsPerUnit);
    } else {
      Calendar now = Calendar.getInstance();
      Calendar defaultStart = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
      Calendar defaultEnd = (Calendar) defaultStart.clone();
      defaultEnd.add(Calendar.DATE, (int) ((endSlot - startSlot) / slotsPerUnit));
      timeScale = new CalendarTimeScale(defaultStart, defaultEnd, slotsPerUnit);
    }
    timeScale.a(this);
    return timeScale;
  }

  protected com.dlsc.djt.a.f a(L timeScale, com.dlsc.djt.b.f timeLine, E header) {
    return new SelectionPanel(this, timeScale, timeLine, header);
  }

  Calendar getSelectionStart() {
    return selectionStart;
  }

  Calendar getSelectionEnd() {
    return selectionEnd;
  }

  /**
   * Uses the selection only when selectionEnd is set; otherwise both ends are the same defaultDate
   * object. Clearing the menu path first closes any open popup menu before the editor opens.
   */
  void onNew(ActionEvent actionEvent) {
    MenuSelectionManager.defaultManager().clearSelectedPath();
    Calendar start = defaultDate;
    Calendar end = defaultDate;
    if (selectionEnd != null) {
      start = selectionStart;
      end = selectionEnd;
    }
    owner.createAppointmentView(null, false, false, false, owner.getCurrentUser().getUserCode(), start, end, null, null, false);
  }

  /**
   * The event starts at midnight of defaultDate and ends on the same Calendar instance; the
   * current selection is not consulted.
   */
  void onNewEvent(ActionEvent actionEvent) {
    MenuSelectionManager.defaultManager().clearSelectedPath();
    Calendar start = new GregorianCalendar(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DATE));
    Calendar end = start;
    owner.createAppointmentView(null, true, false, false, owner.getCurrentUser().getUserCode(), start, end, null, null, false);
  }

  /**
   * Same as onNew except the group-meeting flag is set.
   */
  void onNewGroupMeeting(ActionEvent actionEvent) {
    MenuSelectionManager.defaultManager().clearSelectedPath();
    Calendar start = defaultDate;
    Calendar end = defaultDate;
    if (selectionEnd != null) {
      start = selectionStart;
      end = selectionEnd;
    }
    owner.createAppointmentView(null, false, true, false, owner.getCurrentUser().getUserCode(), start, end, null, null, false);
  }

  /**
   * Without a selection this behaves like New; otherwise the selected appointment is reopened with
   * its own all-day flag and owner code.
   */
  void onOpen(ActionEvent actionEvent) {
    if (selection == null) {
      onNew(actionEvent);
    } else {
      owner.createAppointmentView(selection.item, selection.item.isAllDay(), false, false, selection.item.getOwnerCode(), a().g(), a().g(), null, null, false);
    }
  }

  /**
   * Does nothing when no bar is selected.
   */
  void onDelete(ActionEvent actionEvent) {
    if (selection == null) {
      return;
    } else {
      owner.scheduleAt(selection.item, selection.a(), null);
      return;
    }
  }

  /**
   * Drops the time of day so the scroll target is midnight of the given date.
   */
  void scrollToDate(Calendar date) {
    Calendar dayDate = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
    a().e(dayDate);
  }

  public void refresh(RefreshType refreshType) {
    if (!isShowing()) {
      refreshPending = true;
      return;
    }
    reloadData();
  }

  /**
   * A deferred reload runs only when focus is gained and one is pending.
   */
  public void onFocusChanged(boolean hasFocus) {
    if (hasFocus && refreshPending) {
      reloadData();
    }
    b().requestFocusInWindow();
  }

  /**
   * Clears the pending flag first so a later focus change does not reload again. It then shows the
   * wait cursor and hands the load to a background RefreshTask, and because updating is set from
   * here on, stateChanged ignores scroll events.
   */
  void reloadData() {
    refreshPending = false;
    updating = true;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    getTimeLineHeader().q();
    application.getThreadPool().invokeInBackground(new RefreshTask(this));
  }

  /**
   * Rebuilds only when min or max differ from the cached pair; identical requests get the same
   * array back.
   */
  public Z[] a(a_2 granularity, long min, long max, Calendar start, Calendar end) {
    if (periods == null || cachedStart != min || cachedEnd != max) {
      cachedStart = min;
      cachedEnd = max;
      buildPeriods(min, max, start, end);
    }
    return periods;
  }

  // Marks non-working days and the off-hours of every day as inactive periods.
  private void buildPeriods(long min, long max, Calendar start, Calendar end) {
    // Starts at the day boundary two days (192 slots) before min, so the off-hours gap reaching
    // into the first visible day is covered; min 250 gives 250 - 58 - 192 = 0.
    long i = (min - min % SLOTS_PER_DAY) - 192L;
    // Evening boundary within a day: lastRow 18 and lastRowMinutes 30 give 72 + 2 = 74. Minutes
    // convert by integer division, so 10 minutes add nothing.
    long j = (userSettings.lastRow * SLOTS_PER_HOUR) + (userSettings.lastRowMinutes * SLOTS_PER_HOUR) / 60;
    // Morning boundary of the following day: firstRow 8 with 0 minutes gives 96 + 32 = 128, so
    // each gap runs from 18:30 to 08:00 the next day.
    long k = SLOTS_PER_DAY + (userSettings.firstRow * SLOTS_PER_HOUR) + (userSettings.firstRowMinutes * SLOTS_PER_HOUR) / 60;
    ArrayList periodList = new ArrayList();
    // Walks whole days from midnight of start until end is reached.
    Calendar cal = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
    while (cal.before(end)) {
      int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
      Calendar from = (Calendar) cal.clone();
      cal.add(Calendar.DATE, 1);
      // dayMask holds one bit per weekday, from Sunday at 64 down to Saturday at 1; a cleared bit
      // greys out the whole day.
      if ((userSettings.dayMask & (64 >> dayOfWeek)) == 0) {
        Z daysWork = new Z(a().a(from), a().a(cal), Color.LIGHT_GRAY);
        periodList.add(daysWork);
        daysWork.a(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "NonActiveTimePeriod")); 
      }
    }
    while (i < max) {
      Z period = new Z(i + j, i + k);
      period.a(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "NonActiveTimePeriod")); 
      periodList.add(period);
      i += SLOTS_PER_DAY;
    }
    // periods is only replaced when at least one period was built.
    int p = periodList.size();
    if (p > 0) {
      periods = new Z[p];
      periodList.toArray(periods);
    }
  }

  /**
   * Ignored while updating. For the values 0 and 1 the update is queued to a UiUpdater on the
   * event thread, and the range check is skipped.
   */
  public void stateChanged(ChangeEvent changeEvent) {
    if (updating)
      return;
    if (changeEvent.getSource() == super.a()) {
      if (super.a().b() == 0 || super.a().b() == 1) {
        SwingUtilities.invokeLater(new UiUpdater(this));
        return;
      }
      // Probes the date at 75% of the width, for example pixel 600 of 800. It reloads when that
      // date passes viewEnd or the start date lies before viewStart, but waits while the scroll
      // value is still adjusting so only the final position reloads.
      Calendar viewDate = super.a().a((int) (0.75D * super.a().getWidth()));
      if (super.a().g().before(viewStart) || viewDate.after(viewEnd)) {
        if (super.a().a().getValueIsAdjusting()) {
          return;
        }
        refresh(RefreshType.NORMAL);
      }
    }
  }

  public void a(o event) {
  }

  public void a(B event) {
  }
}
