package appointment;

import com.uvc.utils.LocaleUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * An appointment in the day planner.
 */
public final class Appointment
  extends common.slot.Slot
{
  /* package */ String location;
  /* package */ short timeZone;
  /* package */ short kind;
  /* package */ int folderId;
  /* package */ int ownerId;
  
  
  /* package */ short interval;
  /* package */ short weekdayMask; // weekday mask (repeat type 1) or weekday (repeat type 2)
  /* package */ short weekInterval; // month interval for repeat type 2
  
  public static final int FLAG_1 = 1;  

  

  /**
   * Bit tested by belongsToFolder so an appointment whose identifier differs from its folder ID
   * still counts as part of that folder.
   */
  public static final int FLAG_2 = 2;
  public static final int FLAG_16 = 16;
  public static final int FLAG_128 = 128;
  
  /* package */ boolean hasRepeatEnd;

  private Date repeatUntil;
  
  /* package */ String note;
  
  
  
  /* package */ Appointment(int id, int uriIdentifier, int status, int priority, int timeZone)
  {
    // Empty subject and location let toString and getDetails call length() and build on them;
    // start and end dates begin as null.
    this(id, uriIdentifier, status, "", "", 0, 0, 1, 0, 0, 0, null, null, 0, 0, 0, 0, 0, null, null, null);
  }
  


  /* package */ Appointment(int id, int uriIdentifier, int status,
    String subject, String location, int flags, int options, int timeSlot, int color,
    int repeatType, int category, Date startDate, Date endDate, int timeZone,
    int kind, int folderId, int contactId, int replyDate, String autoSubject,
    String roomInfo, String notes)
  {
    super(id, uriIdentifier, status, subject, flags, options, timeSlot, color,
      repeatType, category, startDate, endDate,
      contactId, replyDate, autoSubject, roomInfo, notes);

    this.location = location;
    // Time zone and kind are narrowed to short, so values outside the short range wrap.
    this.timeZone = (short)timeZone;
    this.kind = (short)kind;
    this.folderId = folderId;
  }
  
  /**
   * Returns the slot type of an appointment.
   * 
   * @return  slot type
   */
  @Override
  public int getSlotType()
  {
    return 1;
  }

  
  /* package */ Appointment(Appointment appointment)
  {
    super(appointment.id, appointment.uriIdentifier, appointment.status, appointment.subject,
      appointment.flags, appointment.options, appointment.timeSlot, appointment.color,
      appointment.repeatType, appointment.category, appointment.getStartDate(), appointment.getEndDate(),
      appointment.contactId, appointment.replyDate, appointment.autoSubject, appointment.roomInfo, appointment.notes);
    
    location = appointment.location;
    timeZone = appointment.timeZone;
    kind = appointment.kind;
    folderId = appointment.folderId;
    
    
    interval = appointment.interval;
    weekdayMask = appointment.weekdayMask;
    weekInterval = appointment.weekInterval;
    hasRepeatEnd = appointment.hasRepeatEnd;
    // The repeat fields are copied here because the superclass constructor carries none of them;
    // the same Date object is then shared with the source.
    repeatUntil = appointment.repeatUntil;
  }
  
  /**
   * Returns repeat end date.
   *
   */
  /* package */ Date getRepeatUntil()
  {
    return repeatUntil;
  }
  
  /**
   * Sets repeat end date.
   *
   */
  /* package */ void setRepeatUntil(Date repeatUntil)
  {
    this.repeatUntil = repeatUntil;
  }
  
  /**
   * Returns kind of the appointment.
   * 
   * @return  appointment kind
   */
  @Override
  public int getKind()
  {
    return kind;
  }

  /**
   * Returns whether the appointment is private, so that its
   * subject and details are hidden.
   *
   * @return  true if the appointment is private
   */
  @Override
  public boolean isPrivate()
  {
    // Low four status bits equal to 1 mark the appointment private, except that kind 1 is never
    // private. For example, status 0x21 is private unless kind is 1.
    return (status & 0xf) == 1
      && getKind() != 1;
  }

  
  /**
   * Returns whether the appointment belongs to its folder. 
   *
   */
  public boolean belongsToFolder()
  {
    // A folderId of 0 means no folder and always gives false. Otherwise the appointment belongs
    // when its identifier equals the folder ID or when the FLAG_2 bit is set.
    return folderId != 0
      && (getIdentifier() == folderId || (flags & FLAG_2) > 0);
  }

  /**
   * Returns location of this appointment.
   *
   * @return  location of this appointment
   */
  @Override
  public String getLocation()
  {
    return location;
  }
  
  /**
   * Returns time zone.
   *
   * @return  time zone
   */
  @Override
  public int getTimeZone()
  {
    return timeZone;
  }

  /**
   * Returns folder ID.
   *
   * @return  folder ID or 0
   */
  @Override
  public int getFolderId()
  {
    return folderId;
  }

  /**
   * Returns folder ID.
   *
   */
  @Override
  public int getGroupFolderId()
  {
    return folderId;
  }
  
  //----------------------------------------------------------
  
  /**
   * Returns subject of this slot.
   * If this slot is private,
   * then no subject is returned and empty string is returned instead.
   * 
   * @return  subject of this slot
   */
  @Override
  public String getVisibleSubject()
  {
    return isPrivate() ? "" : subject;
  }

  /**
   * Returns notes of this slot.
   * If this slot is private,
   * then no notes are returned and empty string is returned instead.
   * 
   * @return  notes of this slot
   */
  @Override
  public String getVisibleNotes()
  {
    return isPrivate() ? "" : notes;
  }

  /**
   * Returns slot description.
   * 
   * @return slot description
   */
  @Override
  public String toString()
  {
    if (isPrivate())
    {
      return "";
    } else
    {
      StringBuilder sb = new StringBuilder(subject);
  
      // Location must not be null here; an empty string leaves out the location part.
      if ((location.length() > 0))
      {
        sb.append(" ").append('(').append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
          "Location:")).append(' ').append(location).append(')');
      }
  
      DateFormat df = getDateFormat(true, false);
      // Only the start date is shown in this short form; getDetails shows both ends.
      sb.append(" ").append(df.format(getStartDate()));
  
      return sb.toString();
    }
  }

  /**
   * Returns a multi-line description with location, dates and time zone.
   *
   * @return  textual representation of the slot
   */
  @Override
  public String getDetails()
  {
    if (isPrivate())
    {
      return "";
    } else
    {
      DateFormat df = LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM);
      StringBuilder sb = new StringBuilder(super.subject);
  
      if ((location.length() > 0))
      {
        sb.append("\r\n").append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
          "Location:")).append(' ').append(location);
      }
  
      sb.append("\r\n").append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
        "Start_Date:")).append(' ').append(df.format(getStartDate()));
      sb.append("\r\n").append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
        "End_Date:")).append(' ').append(df.format(getEndDate()));
      sb.append("\r\n").append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
        "Time_Zone:")).append(' ').append(
        locale.DateFormats.getStringArray("TimeZoneText")[timeZone]);
      sb.append("\r\n");
      
      return sb.toString();
    }
  }
  

}
