package appointment;

import java.util.Calendar;

/**
 * MonthData holds a value for every day of a single calendar month for one
 * owner.
 */
class MonthData {

  /**
   * The month that this object represents.  This includes the year, so there
   * is no need to track that separately.
   */
  Calendar month;

  /**
   * The Calendar of the last time this object was read, used for LRU caching.
   */
  Calendar lastAccess;

  /**
   * The owner of the object.
   */
  Object owner;

  /**
   * The array of values for every day in this month.  There are always 31
   * days in this array.
   */
  private short[] dayValues;

  /**
   * Creates a MonthData with a specific month and an owner.
   * @param month The Calendar representing this month.
   * @param owner The object that owns this month.
   */
  MonthData(Calendar month, Object owner) {
    this.month = month;
    this.owner = owner;
    // A new entry counts as accessed now, which affects LRU eviction in CalendarCache.
    lastAccess = Calendar.getInstance();
    // 31 slots cover the longest month. Shorter months leave their trailing slots at 0.
    dayValues = new short[31];
  }

  /**
   * Returns a day value give a particular day.
   * @param day The zero-based day index.  0 is the first day of the month.
   * @return The short value stored for that day.
   */
  short getDayValue(int day) {
    // There is no bounds check. An index outside 0 to 30 throws ArrayIndexOutOfBoundsException.
    return dayValues[day];
  }

  /**
   * Sets the value for a particular day.
   * @param day The zero-based day index. 0 is the first day of the month.
   * @param aValue The value to be assigned.
   */
  void setDayValue(int day, short aValue) {
    dayValues[day] = aValue;
  }
}
