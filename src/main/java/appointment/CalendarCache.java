package appointment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Cache of per-month day data used by the calendar views.
 */
public final class CalendarCache {

  /**
   * The year for this calendar cache.
   */
  private int year;

  /**
   * The month for this calendar cache.
   */
  private int month;

  /**
   * True if the weekdays are to be shown in this cache.
   */
  private boolean showWeekdays;

  /**
   * True if this cache is valid.
   */
  private boolean valid;

  /**
   * The cache list.
   */
  private ArrayList items = new ArrayList();

  /**
   * The 10 month entries stored by this CalendarCache.
   */
  private MonthData entries[] = new MonthData[10];

  /**
   * Creates a Calendar cache matching all of the data in this object.
   * @param year The year requested.
   * @param month The month requested.
   * @param showWeekdays True if weekdays are to be displayed.
   */
  CalendarCache(int year, int month, boolean showWeekdays) {

    this.year = year;
    this.month = month;
    this.showWeekdays = showWeekdays;
    // A new cache starts valid. invalidate only clears this flag and leaves entries and items in
    // place.
    valid = true;
  }

  /**
   * Marks the cache as invalid.
   */
  void invalidate() {
    valid = false;
  }

  /**
   * Returns true if this cache has not been invalidated.
   * @return true if this cache is valid.
   * @see #invalidate
   */
  boolean isValid() {
    return valid;
  }

  /**
   * Returns true if this cache matches the parameters provided.
   * @param year The cache year to match against.
   * @param month The cache month to match against.
   * @param showWeekdays True if the weekdays are to be shown.
   * @return true if this object matches the provided data.
   */
  boolean matches(int year, int month, boolean showWeekdays) {

    // All three fields must match exactly. A different showWeekdays flag means a different cache.
    return this.year == year &&
        this.month == month &&
        this.showWeekdays == showWeekdays;
  }

  /**
   * Returns true if weekdays are to be displayed in this cache.
   * @return The showWeekdays flag.
   */
  boolean isShowWeekdays() {
    return showWeekdays;
  }

  /**
   * Returns the year associated with this cache.
   * @return The year this cache represents.
   */
  int getYear() {
    return year;
  }

  /**
   * Returns the month associated with this cache.
   * @return The month this cache represents.
   */
  int getMonth() {
    return month;
  }

  /**
   * Returns the item list of this cache.
   * @return The ArrayList that holds this cache's entries.
   */
  ArrayList getItems() {
    return items;
  }

  /**
   * Adds an entry to the MonthData array of entries, replacing an empty slot
   * or the least recently accessed entry.  The reference month and
   * owner are stored in the MonthData.
   * @param month The Calendar object representing the month.
   * @param owner The owner of the month.
   * @return The newly created MonthData object.
   */
  MonthData addEntry(Calendar month, Object owner) {
    // loop over all and look for the minimum LRU value
    Calendar minimum = Calendar.getInstance();
    // index stays 0 if no slot qualifies, so slot 0 is then replaced.
    int i = 0, index = 0;
    // The first empty slot wins at once. Otherwise the entry with the oldest lastAccess is
    // evicted: with all 10 slots full and slot 3 read longest ago, slot 3 is replaced. Entries
    // whose lastAccess is not before now never become the minimum.
    for(; i < 10; i++) {
      if(entries[i] == null) {
        index = i;
        break;
      }
      else if(entries[i].lastAccess.before(minimum)) {
        minimum = entries[i].lastAccess;
        index = i;
      }
    }

    // create a new MonthData that will take the place of the old
    entries[index] = new MonthData(month, owner);
    // No duplicate check is made. Adding a month that is already cached creates a second entry,
    // and findEntry returns whichever sits in the lower slot.
    return entries[index];
  }

  /**
   * Finds the MonthData for a given month and owner.
   * @param month The Calendar object representing the month.
   * @param owner The owner of the month.
   * @return The MonthData, or null if none matches.
   */
  MonthData findEntry(Calendar month, Object owner) {
    for(int i = 0; i < 10; i++) {
      // Owners are compared by identity, not equals.
      if(entries[i] != null && entries[i].owner == owner) {
        // Only year and month are compared. Day and time in the Calendar are ignored.
        if(entries[i].month.get(Calendar.YEAR) == month.get(Calendar.YEAR) &&
           entries[i].month.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
          // update access and break out of loop
          entries[i].lastAccess = Calendar.getInstance();
          // Reading refreshes lastAccess, so frequently read months survive eviction in addEntry.
          return entries[i];
        }
      }
    }
    return null;
  }

  /**
   * Removes all entries for a given owner.
   * @param owner The owner of the month data to be removed.
   */
  void removeEntries(Object owner) {
    // Cleared slots are empty again and are reused first by addEntry.
    for(int i = 0; i < 10; i++) {
      if(entries[i] != null && entries[i].owner == owner)
        entries[i] = null;
    }
  }

}
