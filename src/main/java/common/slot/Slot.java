package common.slot;

import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.TimeZoneUtils;

import model.data.FieldValue;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A slot of time in the day planner: the base of every planner item. The constructor slots keep
 * the columns of a calendar row: id is the item code, uriIdentifier its owner, flags the status
 * bits, options the access type, timeSlot the priority, color the category index, repeatType the
 * recurrence frequency, category the reminder type, contactId the folder, autoSubject the
 * category names, roomInfo the linked contacts and notes the custom field values.
 */
public abstract class Slot implements Comparable
{
  private static DateFormat timeFormat;
  private static DateFormat dateTimeFormat;

  public int id;
  public int uriIdentifier;
  public int status;
  public String subject;
  public int flags;
  public int options;
  public int timeSlot;
  public int color;
  public int repeatType;
  public int category;
  private Date startDate;
  private Date endDate;
  public int contactId;
  public int replyDate;
  public String autoSubject;
  public String roomInfo;
  public String notes;

  /** Code of the user who created the item. */
  public int priority;
  /** Access of the signed-in user to the item's folder. */
  public int userAccess;
  public String ownerName;
  public int sourceType;
  public int startMark;
  public int endMark;

  protected Slot(int id, int uriIdentifier, int status, String subject, int flags, int options,
    int timeSlot, int color, int repeatType, int category, Date startDate, Date endDate,
    int contactId, int replyDate, String autoSubject, String roomInfo, String notes)
  {
    this.id = id;
    this.uriIdentifier = uriIdentifier;
    this.status = status;
    this.subject = subject;
    this.flags = flags;
    this.options = options;
    this.timeSlot = timeSlot;
    this.color = color;
    this.repeatType = repeatType;
    this.category = category;
    this.startDate = startDate;
    this.endDate = endDate;
    this.contactId = contactId;
    this.replyDate = replyDate;
    this.autoSubject = autoSubject;
    this.roomInfo = roomInfo;
    this.notes = notes;
  }

  /**
   * Orders items by start; when either recurs only the time of day counts, so the items of one
   * day sort by the time they occur there. Equal starts are ordered by title.
   */
  public int compareTo(Object other)
  {
    Slot right = (Slot)other;
    long left = startDate.getTime();
    long pivot = right.startDate.getTime();
    if (isRecurring() || right.isRecurring())
    {
      Calendar c = Calendar.getInstance();
      c.setTime(startDate);
      left = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
      c.setTime(right.startDate);
      pivot = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
    if (left != pivot)
      return left < pivot ? -1 : 1;
    return String.valueOf(subject).compareTo(String.valueOf(right.subject));
  }

  public abstract int getSlotType();

  public abstract int getKind();

  public abstract boolean isPrivate();

  public abstract String getLocation();

  public abstract int getTimeZone();

  public abstract int getFolderId();

  public abstract int getGroupFolderId();

  public abstract String getVisibleSubject();

  public abstract String getVisibleNotes();

  public abstract String getDetails();

  /**
   * Forgets the date formats, so that the next item text uses the current locale.
   */
  public static void resetDefaults()
  {
    timeFormat = null;
    dateTimeFormat = null;
  }

  /**
   * Returns whether a range runs from a midnight to a midnight (or to the last minute of a day),
   * the form an all-day event is stored in.
   */
  public static boolean isAllDay(Calendar start, Calendar end)
  {
    return start.get(Calendar.HOUR_OF_DAY) == 0 && start.get(Calendar.MINUTE) == 0
      && ((end.get(Calendar.HOUR_OF_DAY) == 0 && end.get(Calendar.MINUTE) == 0)
      || (end.get(Calendar.HOUR_OF_DAY) == 23 && end.get(Calendar.MINUTE) == 59));
  }

  /**
   * Returns the contacts linked to an item of another module; a planner item links none.
   */
  public static ContactInfoData[] toContacts(Object links)
  {
    return new ContactInfoData[0];
  }

  /**
   * Returns whether a row's access type stands for a group folder rather than a user (bit 0x20).
   */
  public static boolean isFolderAccess(int accessType)
  {
    return (accessType & 0x20) != 0;
  }

  public int getIdentifier()
  {
    return id;
  }

  public int getId()
  {
    return id;
  }

  public int getOwnerCode()
  {
    return uriIdentifier;
  }

  public int getFolderCode()
  {
    return contactId;
  }

  public GroupFolderData.RecordType getRecordType()
  {
    return GroupFolderData.RecordType.CALENDAR;
  }

  /** True when the item lies in that folder: same owner, folder code and record type. */
  public boolean belongsTo(GroupFolderData folder)
  {
    return folder.getUserCode() == getOwnerCode() && folder.getFolderCode() == getFolderCode()
      && folder.getRecordType() == getRecordType();
  }

  public String getTitle()
  {
    return subject;
  }

  public String getCategories()
  {
    return autoSubject;
  }

  public String getLinkedContacts()
  {
    return roomInfo;
  }

  public boolean hasContacts()
  {
    return roomInfo != null && roomInfo.length() > 0;
  }

  public String getCustomValue()
  {
    return notes;
  }

  public String getPrefixText()
  {
    return "";
  }

  public FieldValue getField(int field)
  {
    return field == 1 ? new FieldValue(getVisibleNotes()) : null;
  }

  public Date getStartDate()
  {
    return startDate;
  }

  public Date getEndDate()
  {
    return endDate;
  }

  public void setStart(Date start)
  {
    startDate = start;
  }

  public void setEnd(Date end)
  {
    endDate = end;
  }

  public boolean isAllDay()
  {
    if (startDate == null || endDate == null)
      return false;
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();
    start.setTime(startDate);
    end.setTime(endDate);
    return isAllDay(start, end);
  }

  public boolean hasTimeOfDay()
  {
    return !isAllDay();
  }

  /** Only the busy time is shown, not the details (a restricted folder). */
  public boolean showsTimeOnly()
  {
    return isRestricted();
  }

  public boolean isRecurring()
  {
    return repeatType > 0;
  }

  /** A detached occurrence of a series or a modified copy (status bit 0). */
  public boolean isException()
  {
    return (flags & 0x1) != 0;
  }

  public boolean isCopy()
  {
    return isException();
  }

  public boolean isDeleted()
  {
    return status == 2;
  }

  /** Items of a subscribed calendar live only in this client. */
  public boolean isLocal()
  {
    return (status & 0x20) != 0;
  }

  public boolean isGroupItem()
  {
    return getFolderId() != 0 && !isLocal();
  }

  /** Only busy times of a restricted folder are shown. */
  public boolean isRestricted()
  {
    return (userAccess & 0xf) == 1;
  }

  public boolean isReadOnly()
  {
    return isLocal() || isRestricted() || (userAccess & 0xf) == 4;
  }

  public boolean isDetailHidden()
  {
    return isPrivate() || (isRestricted() && getKind() != 1);
  }

  /** Tentative items are drawn outlined. */
  public boolean isOutlined()
  {
    return getKind() == 1;
  }

  public boolean hasAttachments()
  {
    return false;
  }

  public int getOccurrenceIndex()
  {
    return 0;
  }

  public boolean isVisible(int view, Object filter)
  {
    return !isDeleted();
  }

  /**
   * Returns whether the item covers the day of the given date; a recurring series may occur on
   * any day from its start on, and the schedule finds its occurrences.
   */
  public boolean occursOn(int mode, Date date)
  {
    if (startDate == null || date == null)
      return false;
    Calendar day = Calendar.getInstance();
    day.setTime(date);
    Calendar start = Calendar.getInstance();
    start.setTime(startDate);
    Calendar end = Calendar.getInstance();
    end.setTime(endDate == null ? startDate : endDate);
    int d = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
    return d >= start.get(Calendar.YEAR) * 1000 + start.get(Calendar.DAY_OF_YEAR)
      && (isRecurring() || d <= end.get(Calendar.YEAR) * 1000 + end.get(Calendar.DAY_OF_YEAR));
  }

  /**
   * Returns whether the item is shown on the day of the date under the task view options (view
   * mode, next seven days, start date only without a due date, completed items); a plain slot
   * is shown on the days it covers.
   */
  public boolean isShownOn(int mode, boolean sevenDays, boolean startOnly, boolean completed, Date date)
  {
    return occursOn(mode, date);
  }

  /**
   * Returns the minutes to add to a time of the item's zone to show it in the given zone.
   */
  public int getTimeZoneOffset(int viewZone, Calendar at)
  {
    if (getTimeZone() == 0 || getTimeZone() == viewZone)
      return 0;
    return TimeZoneUtils.getOffsetMinutes(TimeZoneUtils.zoneIds[getTimeZone()],
      TimeZoneUtils.zoneIds[viewZone], at);
  }

  /**
   * Returns the format of the item's times: with the date when date is set (a range over several
   * days), the time alone otherwise. The second argument is not used.
   */
  public DateFormat getDateFormat(boolean date, boolean time)
  {
    if (date)
    {
      if (dateTimeFormat == null)
        dateTimeFormat = LocaleUtils.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.SHORT);
      return dateTimeFormat;
    }
    if (timeFormat == null)
      timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    return timeFormat;
  }

  public DateFormat getTimeFormat(boolean withDate, boolean unused)
  {
    return getDateFormat(withDate, true);
  }
}
