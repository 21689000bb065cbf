package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.utils.TimeSpan;
import com.uvc.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Class that contains schedule information for a folder: appointments and exceptions.
 * Day states are cached by the owner: 1 means free, 2 means busy.
 */
public final class AppointmentSchedule
{
  /**
   * Folder this schedule represents.
   */
  private GroupFolderData folder;
  
  /**
   * Owner of the information.
   */
  private CalendarCache owner;
  
  /**
   * Start of the range for which data is stored.
   */
  private Calendar rangeStart;

  /**
   * End of the range for which data is stored.
   */
  private Calendar rangeEnd;
  
  /**
   * Collection of appointments in the folder.
   */
  private final ArrayList appointments = new ArrayList();
  
  /**
   * Exceptions of the appointments.
   */
  private final ArrayList exceptions = new ArrayList();
  
  /**
   * Creation time.
   */
  private Calendar createdAt;
  
  /**
   * Last modification time.
   */
  private Calendar modifiedAt;
  
  /**
   * Last access time.
   */
  private Calendar checkedAt;
  
  /**
   * Constructs a schedule for an owner and range.
   *
   * @param owner  owner of the schedule
   * @param rangeStart  start date
   * @param rangeEnd end date
   */
  public AppointmentSchedule(CalendarCache owner, Calendar rangeStart, Calendar rangeEnd)
  {
    this.owner = owner;
    this.createdAt = Calendar.getInstance();
    this.rangeStart = rangeStart;
    this.rangeEnd = rangeEnd;
  }
  
  /**
   * Constructs a schedule for a folder.
   *
   * @param folder  folder to represent
   */
  /* package */ AppointmentSchedule(GroupFolderData folder)
  {
    this.folder = folder;
    this.createdAt = Calendar.getInstance();
  }
  
  /**
   * Returns folder to represent.
   *
   * @return  folder or null
   */
  /* package */ GroupFolderData getFolder()
  {
    return folder;
  }
  
  /**
   * Returns an owner, if any, of this schedule.
   *
   * @return  owner or null
   */
  /* package */ CalendarCache getOwner()
  {
    return owner;
  }

	/**
	 * Returns start of range for which this schedule was created.
	 *
	 * @return  start of the range
	 */
	/* package */ Calendar getRangeStart()
	{
		return rangeStart;
	}

	/**
	 * Returns end of range for which this schedule was created.
	 *
	 * @return  end of the range
	 */
	/* package */ Calendar getRangeEnd()
	{
		return rangeEnd;
	}

  /**
   * Returns when this schedule was created.
   *
   * @return  creation time stamp
   */
  /* package */ Calendar getCreatedAt()
  {
    return createdAt;
  }
  
  /**
   * Returns when this schedule was last modified.
   *
   * @return  modification time stamp
   */
  /* package */ Calendar getModifiedAt()
  {
    return modifiedAt;
  }

  /**
   * Returns when this schedule was last accessed for get-operation.
   *
   * @return  check time stamp
   */
  /* package */ Calendar getCheckedAt()
  {
    return checkedAt;
  }

  /**
   * Returns array of all appointments.
   *
   * @return  appointments
   */
  Appointment[] getAppointments()
  {
    synchronized (appointments)
    {
      // The array is built under the lock, so callers iterate over it without holding the lock.
      return (Appointment[])appointments.toArray(
        new Appointment[appointments.size()]);
    }
  }
  
  /**
   * Notifies owner about change within this schedule.
   */
  private void notifyChanged()
  {
    if ((owner != null))
    {
      owner.removeEntries(this);
    }
  }
  
  private short getDayState(Calendar start)
  {
    if (owner != null)
    {
      MonthData md = owner.findEntry(start, this);
      if (md != null)
      {
        // Day values are zero-based: the 1st is index 0 and the 31st is index 30.
        return md.getDayValue(start.get(Calendar.DATE) - 1);
      }
    }
    
    return -1;
  }

  private void setDayState(Calendar start, int state)
  {
    if (owner != null)
    {
      MonthData md = owner.findEntry(start, this);
      if (md == null)
      {
        Calendar c = (Calendar)start.clone();
        // Month data is created keyed by the first day of the month.
        c.set(Calendar.DATE, 1);
        md = owner.addEntry(c, this);
      }

      md.setDayValue(start.get(Calendar.DATE) - 1, (short)state);
    }
  }

  /**
   * Adds an exception to the list.
   *
   * @param type  first value of the exception key
   * @param dt  date of the exception
   * @param timeZone  time zone of the exception
   * @param quiet  if {@code true}, then the modification time is not updated
   *
   * @return  always {@code true}
   */
  public boolean addException(int type, Date dt, int timeZone, boolean quiet)
  {
    synchronized (exceptions)
    {
      exceptions.add(new SlotKey(type, dt, timeZone));
      // The owner is notified even when quiet; quiet only leaves the modification time unchanged.
      notifyChanged();

      if (!quiet)
      {
        modifiedAt = Calendar.getInstance();
      }
    }
    
    return true;
  }

  /**
   * Adds exceptions to the list.
   *
   * @param exceptions  list of exceptions to add
   *
   * @return  always {@code true}
   */
  public boolean addExceptions(List exceptions)
  {
    synchronized (this.exceptions)
    {
      this.exceptions.addAll(exceptions);
      notifyChanged();
      // Unlike addException, adding a list always updates the modification time.
      modifiedAt = Calendar.getInstance();
    }
    
    return true;
  }

  /**
   * Removes an appointment with the same identifier from this schedule.
   *
   * @param appointment  appointment to remove
   *
   * @return  removed appointment or {@code null} if not found
   */
  Appointment removeAppointment(Appointment appointment)
  {
    synchronized (appointments)
    {
      for (Iterator it = appointments.iterator(); it.hasNext();)
      {
        Appointment existing = (Appointment)it.next();
        
        if (existing.getIdentifier() == appointment.getIdentifier())
        {
          // Matching is by identifier only, and at most the first match is removed.
          it.remove();
          notifyChanged();
          modifiedAt = Calendar.getInstance();
          return existing;
        }
      }
      
      return null;
    }
  }
  
  /**
   * Adds an appointment to this schedule.
   *
   * @param appointment  appointment
   * @param quiet  if {@code true}, then the modification time is not updated
   *
   * @return  always {@code true}
   */
  boolean addAppointment(Appointment appointment, boolean quiet)
  {
    synchronized (appointments)
    {
      // Copies are always added; other appointments are added only if not already present
      // according to equals.
      if (appointment.isCopy()
        || !appointments.contains(appointment))
      {
        appointments.add(appointment);
      }
      
      notifyChanged();
      
      if (!quiet)
      {
        modifiedAt = Calendar.getInstance();
      }
    }
    
    return true;
  }

  /**
   * Determines whether the appointment occurs at the given time.
   *
   * @param appointment  appointment to check
   * @param start  time to check
   * @param startOffset  first day of week (0-6)
   * @param durationOffset  time zone to shift to, or {@code -1}
   *
   * @return  if the appointment occurs
   */
  public boolean hasOccurrence(Appointment appointment, Calendar start,
    int startOffset, int durationOffset)
  {
    // Both buffers are set by nextOccurrence before they are read, so their initial date has no
    // effect.
    Calendar occurrenceEnd = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
    Calendar occurrenceStart = nextOccurrence(appointment, start, startOffset,
      durationOffset, new GregorianCalendar(1970, Calendar.FEBRUARY, 1),
      occurrenceEnd);

    if (appointment.repeatType != 0)
    {
      if (occurrenceStart == null)
      {
        return false;
      }

      // Exceptions match on the occurrence's calendar day at midnight, together with the
      // appointment identifier.
      Calendar lastDay = new GregorianCalendar(occurrenceStart.get(Calendar.YEAR),
        occurrenceStart.get(Calendar.MONTH), occurrenceStart.get(Calendar.DATE));
      if (isExcluded(lastDay, appointment.getIdentifier()))
      {
        return false;
      }
      
      return true;
    }

    if (Utils.isSameDay(start, occurrenceStart))
    {
      return true;
    }

    if (TimeSpan.spanInDays(occurrenceStart, occurrenceEnd) > 0)
    {
      // When the end is inclusive, a time exactly at the end still counts as inside the
      // occurrence.
      if (Appointment.isAllDay(occurrenceStart, occurrenceEnd))
      {
        if ((start.after(occurrenceStart))
          && (start.getTimeInMillis() <= occurrenceEnd.getTimeInMillis()))
        {
          return true;
        }
      } else
      {
        if ((start.after(occurrenceStart))
          && (start.before(occurrenceEnd)))
        {
          return true;
        }
      }
    }
    
    return false;
  }

  /**
   * Returns whether any appointment occurs on the given day.
   * The result is cached as the state of the day.
   *
   * @param start  day to check
   * @param startOffset  first day of week (0-6)
   * @param durationOffset  time zone to shift to, or {@code -1}
   *
   * @return  whether some appointment occurs on the day
   */
  /* package */ boolean checkDay(Calendar start, int startOffset, int durationOffset)
  {
    // Cached state 1 is free and 2 is busy; any other value, including -1 with no owner, means
    // unknown and is computed below.
    short state = getDayState(start);
    
    if (state == 1)
    {
      return false;
    }
    
    if (state == 2)
    {
      return true;
    }

    // Days outside the loaded range give false and are not cached.
    if (!isCachedFor(start))
    {
      return false;
    }
    
    checkedAt = Calendar.getInstance();

    synchronized (appointments)
    {
      for (Iterator it = appointments.iterator(); it.hasNext();)
      {
        if (hasOccurrence((Appointment)it.next(), start, startOffset, durationOffset))
        {
          setDayState(start, 2);
          return true;
        }
      }
    }
    
    setDayState(start, 1);
    return false;
  }
  
  /**
   * Checks if occurrence is inside the check range (or starts inside the range).
   *
   * @param occurrence  occurrence to check
   * @param start  start of the range to check
   * @param end  end
   * @param timeZoneOffset  timezone or {@code -1} for slot's timezone
   *
   * @return  whether occurrence occurs between the given time points
   */
  boolean occursBetween(Appointment occurrence, Calendar start, Calendar end, int timeZoneOffset)
  {
    if (!isInRange(start, end))
    {
      return false;
    }
    
    GregorianCalendar occurrenceStart = new GregorianCalendar(1970,
      Calendar.FEBRUARY, 1);
    GregorianCalendar occurrenceEnd = new GregorianCalendar(1970,
      Calendar.FEBRUARY, 1);
    
    occurrenceStart.setTime(occurrence.getStartDate());
    occurrenceEnd.setTime(occurrence.getEndDate());

    // Shift to the given time zone, if any.
    if (timeZoneOffset != -1)
    {
      // The offset is in minutes and is applied equally to start and end, so the duration is kept.
      int offset = occurrence.getTimeZoneOffset(timeZoneOffset, occurrenceStart);
      occurrenceStart.add(Calendar.MINUTE, offset);
      occurrenceEnd.add(Calendar.MINUTE, offset);
    }

    // Occurs if starts inside.
    if (!occurrenceStart.before(start)
      && occurrenceStart.before(end))
    {
      return true;
    }

    int span = TimeSpan.spanInDays(occurrenceStart, occurrenceEnd);
      
    if (span > 0)
    {
      if (Appointment.isAllDay(occurrenceStart, occurrenceEnd))
      {
        // Occurs if ends inside.
        if ((!occurrenceEnd.before(start))
          && (occurrenceEnd.before(end)))
        {
          return true;
        }
      } else
      {
        // Occurs if ends inside.
        if ((occurrenceEnd.after(start))
          && (occurrenceEnd.before(end)))
        {
          return true;
        }
      }
    }
    
    // Repeats and starts before the end of the range, unless the repeat ended before the range.
    if ((occurrence.repeatType > 0)
      && (occurrenceStart.before(end))
      && ((!occurrence.hasRepeatEnd)
        || (!start.getTime().after(occurrence.getRepeatUntil()))))
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Collects occurrences for the given day.
   *
   * @param day  day to collect
   * @param startOffset  first day of week (0-6)
   * @param durationOffset  time zone to shift to, or {@code -1}
   * @param occurrences  collection of occurrences
   */
  /* package */ void collectOnDay(Calendar day, int startOffset, int durationOffset,
    ArrayList occurrences)
  {
    short state = getDayState(day);

    if (state == 1)
    {
      return;
    }

    // Nothing is known about days outside the cached range.
    
    if (!isCachedFor(day))
    {
      return;
    }
    
    boolean hasFoundAny = false;
    checkedAt = Calendar.getInstance();
    int dayState;

    synchronized (appointments)
    {
      for (Iterator it = appointments.iterator(); it.hasNext();)
      {
        Appointment t = (Appointment)it.next();
        
        if (hasOccurrence(t, day, startOffset, durationOffset))
        {
          occurrences.add(t);
          hasFoundAny = true;
        }
      }
      
      // The state is cached for empty days too, so later calls return early.
      dayState = hasFoundAny ? 2 : 1;
    }

    setDayState(day, dayState);
  }

  /**
   * Collects occurrences between the given time points.
   *
   * @param start  start of the range
   * @param end  end of the range
   * @param startOffset  first day of week (0-6)
   * @param durationOffset  time zone to shift to, or {@code -1}
   * @param occurrences  collection of occurrences
   */
  /* package */ void collectBetween(Calendar start, Calendar end, int startOffset,
    int durationOffset, ArrayList occurrences)
  {
    if (!isInRange(start, end))
    {
      return;
    }
    
    checkedAt = Calendar.getInstance();

    synchronized (appointments)
    {
      for (Iterator it = appointments.iterator(); it.hasNext();)
      {
        Appointment t = (Appointment)it.next();
        
        if (occursBetween(t, start, end, durationOffset))
        {
          occurrences.add(t);
        }
      }
    }
  }
  
  /**
   * Returns whether the start - end range overlaps the range this schedule holds.
   * 
   * @param start  start time to check
   * @param end  end time
   * 
   * @return {@code true} if cache is valid between the given parameters
   */
  boolean isInRange(Calendar start, Calendar end)
  {
    // Only an owner's schedule without folder is limited to its range.

    if ((owner != null)
      && (folder == null))
    {
      if (owner.isShowWeekdays())
      {
        return true;
      }

      Calendar ms = (Calendar)rangeStart.clone();
      Calendar me = (Calendar)rangeEnd.clone();
      
      // The stored range is widened by one day before and one month after. For example, 1-31 March
      // becomes 28/29 February to 30 April.
      ms.add(Calendar.DATE, -1);
      me.add(Calendar.MONTH, 1);

      // Overlap test: the widened start must not be after end, and the widened end must be after
      // start.
      if (   ms.getTimeInMillis() <= end.getTimeInMillis()
          && me.getTimeInMillis() > start.getTimeInMillis())
      {
        return true;
      }

      return false;
    }


    // In other modes, we always store everything.

    return true;
  }

  /**
   * Returns whether schedule has information
   * for the specified date.
   *
   * @param start  start time to check
   * 
   * @return {@code true} if has
   */
  boolean isCachedFor(Calendar start)
  {
    // Only an owner's schedule without folder is limited to its range.

    if ((owner != null)
      && (folder == null))
    {
      if (owner.isShowWeekdays())
      {
        return true;
      }

      Calendar ms = (Calendar)rangeStart.clone();
      Calendar me = (Calendar)rangeEnd.clone();
      
      ms.add(Calendar.DATE, -1);
      me.add(Calendar.MONTH, 1);

      // Unlike isInRange, only the single given time is tested against the widened range.
      if (   ms.getTimeInMillis() <= start.getTimeInMillis()
          && me.getTimeInMillis() > start.getTimeInMillis())
      {
        return true;
      }

      return false;
    }


    // In other modes, we always store everything.

    return true;
  }

  /**
   * Returns occurrence end time, given occurrence start.
   * This method does not take repeat into account -- the duration of
   * the first occurrence is used.
   *
   * @param occurrence  occurrence
   * @param start  start time
   *
   * @return  end time
   */
  static Calendar occurrenceEnd(Appointment occurrence, Calendar start)
  {
    long duration = occurrence.getEndDate().getTime()
      - occurrence.getStartDate().getTime();
    GregorianCalendar end = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
    end.setTimeInMillis(start.getTimeInMillis() + duration);
    
    return end;
  }
  
  /**
   * Returns number of weeks in the month, according to the month
   * given and the start day of week (0-6).
   *
   * @param date  calendar date
   * @param week  start of week (0-6)
   *
   * @return  number of weeks
   */
  public static int weeksInMonth(Calendar date, int week)
  {
    int weeks = date.getActualMaximum(Calendar.WEEK_OF_MONTH);
    Calendar endDate = (Calendar)date.clone();
    endDate.set(Calendar.DATE, date.getActualMaximum(Calendar.DATE));

    // Positions of date and of the month's last day within a week that starts at week (0-6). When
    // the last day falls earlier in the week than date, one week is subtracted from Calendar's
    // count.
    int weekNoFirst = date.get(Calendar.DAY_OF_WEEK) - 1 - week;

    if (weekNoFirst < 0)
    {
      weekNoFirst += 7;
    }

    int weekNoLast = endDate.get(Calendar.DAY_OF_WEEK) - 1 - week;

    if (weekNoLast < 0)
    {
      weekNoLast += 7;
    }

    if (weekNoLast < weekNoFirst)
    {
      --weeks;
    }

    return weeks;
  }

  /**
   * Calculates the start of the occurrence that covers the given time.
   * The resulting start and end are written to the output 
   * arguments. 
   * 
   * @param occurrence  occurrence to check
   * @param current  time to search from
   * @param startOffset  first day of week (0-6)
   * @param durationOffset  time zone to shift to, or {@code -1}
   * @param occurrenceStart  buffer for occurrence start
   * @param occurrenceEnd  buffer for occurrence end
   * 
   * @return {@code null} if occurrence could not be found or start time of
   *   found occurrence.
   */
  public static Calendar nextOccurrence(Appointment occurrence,
    Calendar current, int startOffset, int durationOffset,
    Calendar occurrenceStart, Calendar occurrenceEnd)
  {
    // occurrenceEnd may be null, but occurrenceStart must not be.
    if ((occurrenceEnd == null))
    {
      occurrenceEnd = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
    }

    occurrenceStart.setTime(occurrence.getStartDate());
    occurrenceEnd.setTime(occurrence.getEndDate());
    
    // Shift to the given time zone, if any.
    if (durationOffset != -1)
    {
      int offset = occurrence.getTimeZoneOffset(durationOffset, occurrenceStart);
      occurrenceStart.add(Calendar.MINUTE, offset);
      occurrenceEnd.add(Calendar.MINUTE, offset);
    }

    int span = TimeSpan.spanInDays(occurrenceStart, occurrenceEnd);
    
    // A non-repeating appointment returns its first start whether or not it covers current;
    // callers compare the result themselves.
    if (occurrence.repeatType == 0)
    {
      return occurrenceStart;
    }

    if (Utils.isSameDay(current, occurrenceStart))
    {
      return occurrenceStart;
    }

    if (span > 0)
    {
      if (Appointment.isAllDay(occurrenceStart, occurrenceEnd))
      {
        if ((current.after(occurrenceStart))
          && (current.getTimeInMillis() <= occurrenceEnd.getTimeInMillis()))
        {
          return occurrenceStart;
        }
      } else
      {
        if ((current.after(occurrenceStart))
          && (current.before(occurrenceEnd)))
        {
          return occurrenceStart;
        }
      }
    }
    
    Calendar date = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);

    // startOffset counts from 0, while Calendar's first day of week counts from 1 (SUNDAY), so 0
    // means Sunday.
    date.setFirstDayOfWeek(startOffset + 1);

    // Step back day by day over the length of one occurrence.

    for (int days = 0; days <= span; days++)
    {
      // Take one day to work with.
      date.setTime(current.getTime());
      date.add(Calendar.DATE, -days);
      
      // After end of repeat means it is not the occurrence.
      if ((occurrence.hasRepeatEnd)
        && (date.getTime().after(occurrence.getRepeatUntil())))
      {
        continue;
      }

      // If it is before the first occurrence, nah.
      if (date.after(occurrenceStart))
      {
        // Use the time of day of the first occurrence.
        date.set(Calendar.HOUR_OF_DAY,
          occurrenceStart.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE,
          occurrenceStart.get(Calendar.MINUTE));
        date.set(Calendar.SECOND,
          occurrenceStart.get(Calendar.SECOND));
        date.set(Calendar.MILLISECOND,
          occurrenceStart.get(Calendar.MILLISECOND));

        if (occurrence.repeatType == 1)
        {
          if (occurrence.weekdayMask == 0)
          {
            // A zero mask defaults to the first occurrence's weekday and is stored back into the
            // appointment. Bit n stands for DAY_OF_WEEK - 1, so Wednesday gives 1 << 3 = 8.
            occurrence.weekdayMask = (short)(1 << (occurrenceStart.get(
              Calendar.DAY_OF_WEEK) - 1));
          }

          if ((occurrence.weekdayMask & (1 << (date.get(Calendar.DAY_OF_WEEK) - 1))) == 0)
          {
            continue;
          }
          
          // Count days between the starts of both weeks.
          Calendar checkStart = (Calendar)date.clone();
          Calendar first = (Calendar)occurrenceStart.clone();
          
          // Days back to the week start given by startOffset. For Wednesday (DAY_OF_WEEK 4) with
          // startOffset 1: 4 - 1 - 1 = 2, so two days back to Monday.
          int weekNo = checkStart.get(Calendar.DAY_OF_WEEK) - 1 - startOffset;

          if (weekNo < 0)
          {
            weekNo += 7;
          }

          checkStart.add(Calendar.DATE, -weekNo);
          weekNo = first.get(Calendar.DAY_OF_WEEK) - 1 - startOffset;

          if (weekNo < 0)
          {
            weekNo += 7;
          }

          first.add(Calendar.DATE, -weekNo);
          
          int weeksCount = TimeSpan.daysBetween(first.getTime(), checkStart.getTime());

          if (occurrence.interval == 0)
          {
            // A zero interval is written back into the appointment as 1, so this method changes
            // the appointment it is given.
            occurrence.interval = 1;
          }
          
          // weeksCount holds days between the two week starts; divided by 7 it gives weeks. For
          // example, 21 days is 3 weeks, and with interval 2, 3 % 2 = 1 skips the week.
          if (weeksCount / 7 % occurrence.interval != 0)
          {
            continue;
          }
        } else if (occurrence.repeatType == 2)
        {
          // For repeat type 2, weekdayMask holds one weekday (0-6), not a bit mask.
          if (occurrence.weekdayMask != date.get(
            Calendar.DAY_OF_WEEK) - 1)
          {
            continue;
          }

          // Week index 4 stands for the last week of the month.
          if ((occurrence.interval == 4)
            && (date.get(Calendar.WEEK_OF_MONTH)
              != weeksInMonth(date, startOffset)))
          {
            continue;
          }

          // interval is the zero-based week of the month from the day number: days 1-7 give 0,
          // 8-14 give 1, and 29-31 give 4. The value 4 is taken above to mean the last week
          // instead.
          if ((occurrence.interval != 4)
            && ((date.get(Calendar.DATE) - 1) / 7 != occurrence.interval))
          {
            continue;
          }

          // Check the month interval.
          if (occurrence.weekInterval == 0)
          {
            occurrence.weekInterval = 1;
          }

          // Months are counted from the first of the starting month, so the day of month does not
          // change the count.
          Calendar first = (Calendar)occurrenceStart.clone();
          first.set(Calendar.DATE, 1);

          if (TimeSpan.unitsBetween(
            Calendar.MONTH, date.getTime(), first.getTime())
              % occurrence.weekInterval != 0)
          {
            continue;
          }
        } else if (occurrence.repeatType == 3)
        {
          // Monthly by day of month: a start on the 31st gives no occurrence in shorter months.
          if (date.get(Calendar.DAY_OF_MONTH) != occurrenceStart.get(Calendar.DAY_OF_MONTH))
          {
            continue;
          }

          if (occurrence.interval == 0)
          {
            occurrence.interval = 1;
          }

          if (TimeSpan.unitsBetween(Calendar.MONTH,
            date.getTime(), occurrenceStart.getTime())
              % occurrence.interval != 0)
          {
            continue;
          }
        } else if (occurrence.repeatType == 4)
        {
          // Yearly on the same month and day: a start on 29 February occurs only in leap years.
          if ((date.get(Calendar.MONTH) != occurrenceStart.get(Calendar.MONTH))
            || (date.get(Calendar.DAY_OF_MONTH) != occurrenceStart.get(Calendar.DAY_OF_MONTH)))
          {
            continue;
          }

          if (occurrence.interval == 0)
          {
            occurrence.interval = 1;
          }

          // Get number of years
          int years = TimeSpan.unitsBetween(Calendar.YEAR, date.getTime(),
            occurrenceStart.getTime());

          // This is not it, no occurrence.
          if (years % occurrence.interval != 0)
          {
            continue;
          }
        } else if (occurrence.repeatType == 5)
        {
          // Repeat type 5 occurs every interval days counted from the first occurrence.
          if (occurrence.interval == 0)
          {
            occurrence.interval = 1;
          }

          // Get number of days
          int dayCount = TimeSpan.unitsBetween(Calendar.DATE, date.getTime(),
            occurrenceStart.getTime());

          // Check the day interval.
          if (dayCount % occurrence.interval != 0)
          {
            continue;
          }
        }
        
        // The output buffers are overwritten with the found start; the end keeps the first
        // occurrence's duration.
        occurrenceStart.setTime(date.getTime());

        occurrenceEnd.setTime(occurrenceEnd(occurrence, date).getTime());

        return occurrenceStart;
      }
    }

    // No occurrence found.
    return null;
  }

  /**
   * Determines if the occurrence of specified day is excluded
   * for the given identifier.
   *
   * @param date  day to check
   * @param folderId  identifier to match
   *
   * @return  {@code true} if excluded
   */
  public boolean isExcluded(Calendar date, int folderId)
  {
    synchronized (exceptions)
    {
      for (Iterator it = exceptions.iterator(); it.hasNext();)
      {
        if (((SlotKey)it.next()).matches(folderId, date))
        {
          return true;
        }
      }
    }
    
    return false;
  }

  /**
   * Returns exceptions with the given type.
   *
   * @param id  type to match
   * @param remove  if {@code true} then remove
   *
   * @return  list of exceptions
   */
  ArrayList takeExceptions(int id, boolean remove)
  {
    ArrayList result = new ArrayList();
    
    synchronized (exceptions)
    {
      for (Iterator it = exceptions.iterator(); it.hasNext();)
      {
        SlotKey skey = (SlotKey)it.next();
        
        if (skey.getType() == id)
        {
          result.add(skey);
          
          if (remove)
          {
            // Removal goes through the iterator so the loop can continue without a concurrent
            // modification error.
            it.remove();
          }
        }
      }
    }
    
    return result;
  }
  
  
}
