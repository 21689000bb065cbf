/*
 * Keeps calendar appointments in memory and fills gaps from the server on background threads.
 * Dated spans are keyed by owner and folder, and repeat spans cover 1900–2100. Each loader finds
 * what is missing and queues AppointmentSchedule spans. It clears a ReadyFlag, starts a task on
 * the application thread pool, and blocks in waitOnRead until the flag is set again or times out.
 * Only then does storeSpans register the new spans in the soft-referenced cache list, and the
 * caller's result list is filled from both the cached and the new spans. Subscribed folders follow
 * a separate URL-keyed path through requestNewFolders and requestedCaches.
 */
package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import common.UserPreferences;
import appointment.db.CalendarQuery;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Objects;

/**
 * The loaders and editors are synchronized on this instance and hold the monitor while they wait
 * on the ready flags. runLoadItems and runLoadRepeats reach loadItems and loadRepeats without
 * taking that monitor.
 */
public final class CalendarDataCache {

    /**
     * Each awaitReady call gets this limit on its own, so one waitOnRead with waitOnRange can
     * block for up to twice this, records and then repeats.
     */
    private static final int WAIT_TIMEOUT_MS = 60000;

    /**
     * Holds SoftReference wrappers around CalendarCache objects, so the garbage collector may
     * clear any of them under memory pressure. Entries are added only by storeSpans. Cleared
     * references are pruned whenever findCache, getSpansByUser, removeStaleUsers or removeUser
     * walks the list.
     */
    private ArrayList softCaches = new ArrayList();
    /**
     * AppointmentSchedule objects for subscribed folders, matched by folder URL.
     * loadFoldersForRange and loadFoldersForDay add to it, and removeStaleFolders trims it.
     */
    private ArrayList requestedCaches = new ArrayList();

    /**
     * A request sets its flags ready first and clears them only when it actually queues background
     * work. A request with nothing to fetch therefore lets waitOnRead return at once.
     */
    final com.uvc.ReadyFlag recordsReady = new com.uvc.ReadyFlag();
    final com.uvc.ReadyFlag repeatsReady = new com.uvc.ReadyFlag();
    final com.uvc.ReadyFlag usersReady = new com.uvc.ReadyFlag();
    final com.uvc.ReadyFlag foldersReady = new com.uvc.ReadyFlag();

    /**
     * requestNewFolders resets this to 0 before launching a batch of SubscriptionFetchTask
     * objects; nothing else in this class reads or writes it.
     */
    int pendingTasks;
    /**
     * fetchAllRange sets this to true. The loaders check it again after waiting, and only then
     * store or use the repeat spans from that call.
     */
    boolean hasRepeatData;

    private AbstractApplication application;
    private UserPreferences options;

    public CalendarDataCache(AbstractApplication app, UserPreferences options) {
        this.application = app;
        this.options = options;
    }

    public void init() {
    }

    /**
     * Returns the first live cache whose matches(...) accepts the key, or null. Along the way it
     * drops references the collector has already cleared.
     */
    private CalendarCache findCache(int userCode, int folderCode, boolean showWeekdays) {
        Iterator iter = softCaches.iterator();
        while (iter.hasNext()) {
            SoftReference ref = (SoftReference) iter.next();
            CalendarCache cache = (CalendarCache) ref.get();
            if (cache == null) {
                iter.remove();
                continue;
            }
            if (cache.matches(userCode, folderCode, showWeekdays)) {
                return cache;
            }
        }
        return null;
    }

    /**
     * Copies the cache's items into an array while holding the lock on the items list. Callers can
     * then loop without holding the lock, but the elements are the same span objects, so edits
     * through them change the cache. Returns an empty array when no cache matches.
     */
    private AppointmentSchedule[] getSpans(int userCode, int folderCode, boolean showWeekdays) {
        AppointmentSchedule[] result = new AppointmentSchedule[0];
        CalendarCache cache = findCache(userCode, folderCode, showWeekdays);
        if (cache != null) {
            synchronized (cache.getItems()) {
                result = (AppointmentSchedule[]) cache.getItems().toArray(new AppointmentSchedule[cache.getItems().size()]);
            }
        }
        return result;
    }

    /**
     * Gathers spans from every cache of one owner, across all folders, that has the requested
     * flag. findMatchingItem uses this when the item's folder is not known to be current.
     */
    private AppointmentSchedule[] getSpansByUser(int userCode, boolean showWeekdays) {
        ArrayList result = new ArrayList();
        Iterator iter = softCaches.iterator();
        while (iter.hasNext()) {
            SoftReference ref = (SoftReference) iter.next();
            CalendarCache cache = (CalendarCache) ref.get();
            if (cache == null) {
                iter.remove();
                continue;
            }
            // The cache's getYear() value is what gets compared with the user code here and in
            // removeStaleUsers, removeUser, usersOf and foldersOf.
            if (cache.getYear() == userCode
                    && cache.isShowWeekdays() == showWeekdays) {
                synchronized (cache.getItems()) {
                    result.addAll(cache.getItems());
                }
            }
        }
        return (AppointmentSchedule[]) result.toArray(new AppointmentSchedule[result
                .size()]);
    }

    /**
     * A calendar folder counts as covered only when it has at least one true-flag span and a dated
     * span that contains month. Folders of other record types are skipped, so an empty or
     * calendar-free folders array yields true.
     */
    synchronized boolean isRangeCovered(Calendar month, UserInfoData[] users,
            GroupFolderData[] folders) {
        for (int i = 0; i < folders.length; i++) {
            if (folders[i].getRecordType() == GroupFolderData.RecordType.CALENDAR) {
                boolean repeatCovered = false;
                AppointmentSchedule[] times = getSpans(folders[i].getUserCode(),
                        folders[i].getFolderCode(), true);
                if (times.length > 0)
                    repeatCovered = true;

                if (!repeatCovered)
                    return false;

                boolean rangeCovered = false;
                times = getSpans(folders[i].getUserCode(),
                        folders[i].getFolderCode(), false);
                for (int j = 0; j < times.length; j++) {
                    // Half-open test: month may equal the span start but must be strictly before
                    // the span end.
                    if (!month.before(times[j].getRangeStart())
                            && month.before(times[j].getRangeEnd())) {
                        rangeCovered = true;
                        break;
                    }
                }
                if (!rangeCovered)
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns one Calendar per day that has an event in any calendar folder. It returns null as
     * soon as a day reaches a folder that has no repeat spans or no dated span covering that day.
     */
    synchronized ArrayList getDaysWithEvents(Calendar month,
            UserInfoData[] users, GroupFolderData[] folders) {
        ArrayList result = new ArrayList();
        // The clone keeps the caller's month untouched. The loop runs until the MONTH field
        // changes, so it starts at month's own day rather than at day 1.
        Calendar cal = (Calendar) month.clone();
        while (cal.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            boolean hasEvent = false;
            for (int i = 0; i < folders.length; i++) {
                if (folders[i].getRecordType() == GroupFolderData.RecordType.CALENDAR) {
                    boolean repeatCovered = false;
                    boolean rangeCovered = false;

                    AppointmentSchedule[] times = getSpans(folders[i].getUserCode(),
                            folders[i].getFolderCode(), true);
                    for (int j = 0; j < times.length; j++) {
                        repeatCovered = true;
                        if (times[j].checkDay(cal, options.weekStartDay,
                                options.timeZoneIndex)) {
                            hasEvent = true;
                            break;
                        }
                    }
                    // The first folder with an event ends the folder scan for this day, so later
                    // folders are not checked for coverage on a day that already has an event.
                    if (hasEvent)
                        break;

                    times = getSpans(folders[i].getUserCode(),
                            folders[i].getFolderCode(), false);
                    for (int j = 0; j < times.length; j++) {
                        if (!cal.before(times[j].getRangeStart())
                                && cal.before(times[j].getRangeEnd())) {
                            rangeCovered = true;
                        }
                        // checkDay is asked of every dated span, including spans that do not cover
                        // cal; coverage only decides whether a day without events returns null.
                        if (times[j].checkDay(cal, options.weekStartDay,
                                options.timeZoneIndex)) {
                            hasEvent = true;
                            break;
                        }
                    }
                    if (hasEvent)
                        break;

                    // the month is not fully cached for this folder
                    if (!repeatCovered || !rangeCovered)
                        return null;
                }
            }
            if (hasEvent) {
                // cal is advanced in place below, so a clone is stored for each day.
                result.add(cal.clone());
            }
            cal.add(Calendar.DATE, 1);
        }
        return result;
    }

    /**
     * Walks a month at a time from start toward end for each calendar folder. It merges
     * consecutive uncached months into one new AppointmentSchedule, puts spans that already cover
     * a month into cached without duplicates, and returns the new spans after handing them to a
     * RangeLoadTask.
     */
    private ArrayList queueMissingSpans(UserInfoData[] users,
            GroupFolderData[] folders, CalendarPanel2 controller,
            Calendar start, Calendar end, ArrayList cached, boolean showWeekdays) {
        usersReady.setReady(true);
        ArrayList result = new ArrayList();
        int newFolderCount = 0;

        for (int i = 0; i < folders.length; i++) {
            if (folders[i].getRecordType() == GroupFolderData.RecordType.CALENDAR) {
                // Built from year, month and date only, so the walk starts at midnight of start's
                // day.
                Calendar currentCal = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
                Calendar endCal = new GregorianCalendar(1970, 1, 1);
                // With showWeekdays and start == end on 15 March, the walk runs from 1 February up
                // to, but not including, 1 April, so February and March are tested.
                if (showWeekdays) {
                    currentCal.set(Calendar.DATE, 1);
                    currentCal.add(Calendar.MONTH, -1);
                }
                if (showWeekdays && start == end) {
                    endCal.setTime(currentCal.getTime());
                    endCal.add(Calendar.MONTH, 2);
                } else
                    endCal.setTime(end.getTime());

                Calendar rangeStart = null;
                Calendar rangeEnd = null;
                int newRangeCount = 0;

                // Dated spans always go to the false-flag cache. A newly built cache is not in
                // softCaches yet, so a second call before storeSpans builds another one.
                CalendarCache cache = findCache(folders[i].getUserCode(),
                        folders[i].getFolderCode(), false);
                if (cache == null) {
                    cache = new CalendarCache(folders[i].getUserCode(),
                            folders[i].getFolderCode(), false);
                }
                // walk month by month and collect the gaps that are not cached yet
                while (currentCal.before(endCal)) {
                    boolean isCached = false;

                    // Uses the same lock as getSpans and storeSpans so the items list is not
                    // changed during the scan.
                    synchronized (cache.getItems()) {
                        Iterator resIterator = cache.getItems().iterator();
                        CheckCachedRanges: while (resIterator.hasNext()) {
                            AppointmentSchedule res = (AppointmentSchedule) resIterator
                                    .next();
                            Calendar cachedStart = res.getRangeStart();
                            Calendar cachedEnd = res.getRangeEnd();

                            // A month counts as cached when one span holds the instant of its
                            // first moment: start <= t < end.
                            if (cachedStart.getTimeInMillis() <= currentCal.getTimeInMillis()
                                    && cachedEnd.getTimeInMillis() > currentCal.getTimeInMillis()) {
                                isCached = true;
                                if (!cached.contains(res)) {
                                    cached.add(res);
                                }
                                break CheckCachedRanges;
                            }
                        }
                    }

                    // If February and March are both missing, rangeStart stays at 1 February while
                    // rangeEnd moves to 1 March and then 1 April, giving a single span.
                    if (!isCached) {
                        if (rangeStart == null) {
                            rangeStart = new GregorianCalendar(1970, 1, 1);
                            rangeStart.setTime(currentCal.getTime());
                        }
                        rangeEnd = new GregorianCalendar(1970, 1, 1);

                        if (showWeekdays) {
                            rangeEnd.setTime(currentCal.getTime());
                            rangeEnd.add(Calendar.MONTH, 1);
                        } else
                            rangeEnd.setTime(end.getTime());

                    } else if (rangeStart != null) {
                        result.add(new AppointmentSchedule(cache, rangeStart,
                                rangeEnd));
                        if (newRangeCount == 0)
                            newFolderCount++;
                        newRangeCount++;
                        rangeStart = null;
                    }

                    currentCal.add(Calendar.MONTH, 1);
                }
                // Emits a gap that is still open when the walk reaches endCal.
                if (rangeStart != null) {
                    result.add(new AppointmentSchedule(cache, rangeStart, rangeEnd));
                    if (newRangeCount == 0)
                        newFolderCount++;
                }
            }
        }

        // usersReady is cleared before the task is started, so waitOnRead(true, ...) blocks until
        // it is set ready again or the timeout passes.
        if (result.size() > 0) {
            usersReady.setReady(false);
            AppointmentSchedule[] times = new AppointmentSchedule[result.size()];
            result.toArray(times);
            application.getThreadPool().invokeInBackground(
                    new RangeLoadTask(this, times, controller, users, folders, result));
        }
        return result;
    }

    /**
     * For each calendar folder without a true-flag cache, it queues a 1900–2100 span. For folders
     * that already have one, it copies the cached spans into cached. The new spans are returned
     * unstored.
     */
    private ArrayList fetchAllRange(CalendarPanel2 controller,
            UserInfoData[] users, GroupFolderData[] folders, ArrayList cached) {
        ArrayList result = new ArrayList();
        recordsReady.setReady(true);
        repeatsReady.setReady(true);
        hasRepeatData = true;

        for (int i = 0; i < folders.length; i++) {
            if (folders[i].getRecordType() == GroupFolderData.RecordType.CALENDAR) {
                CalendarCache cache = findCache(folders[i].getUserCode(),
                        folders[i].getFolderCode(), true);
                if (cache == null) {
                    cache = new CalendarCache(folders[i].getUserCode(),
                            folders[i].getFolderCode(), true);
                    // Java months are zero-based, so month 1 is February of each bound year.
                    Calendar start = new GregorianCalendar(1900, 1, 1);
                    Calendar end = new GregorianCalendar(2100, 1, 1);
                    result.add(new AppointmentSchedule(cache, start, end));
                } else {
                    cached.addAll(cache.getItems());
                }
            }
        }

        // Both flags are cleared before either task starts. The two tasks receive the same array
        // of span objects.
        if (result.size() > 0) {
            recordsReady.setReady(false);
            repeatsReady.setReady(false);
            AppointmentSchedule[] times = new AppointmentSchedule[result.size()];
            result.toArray(times);
            application.getThreadPool().invokeInBackground(
                    new DefaultRangeLoadTask(this, controller, times, users,
                            folders));
            application.getThreadPool()
                    .invokeInBackground(
                            new FullRangeLoadTask(this, controller, times,
                                    users, folders));
        }
        return result;
    }

    /**
     * Returns false if the users wait or either range wait times out, and shows an error alert in
     * that case. The folders wait does not affect the result.
     */
    private boolean waitOnRead(boolean waitOnUsers, boolean waitOnRange,
            boolean waitOnFolders) {
        boolean success = true;
        if (waitOnUsers)
            success = usersReady.awaitReady(WAIT_TIMEOUT_MS);

        if (waitOnRange) {
            boolean t1 = recordsReady.awaitReady(WAIT_TIMEOUT_MS);
            boolean t2 = repeatsReady.awaitReady(WAIT_TIMEOUT_MS);
            if (!t1 || !t2)
                success = false;
        }

        if (waitOnFolders)
            foldersReady.awaitReady(WAIT_TIMEOUT_MS);

        if (!success)
            new com.uvc.ui.MessageAlert(
                            null,
                            LocaleUtils.getString(
                                    "Resources/MainPackage/LocaleInfo",
                                    "Failed_to_receive_response_from_server"),
                            "CalendarDataCache waitOnRead failed",
                            LocaleUtils.getString(
                                    "Resources/MainPackage/LocaleInfo",
                                    "Error"), 2);
        return success;
    }

    /**
     * Builds one AppointmentSchedule for each folder whose URL has no entry in requestedCaches yet
     * and starts a SubscriptionFetchTask for each. The new schedules are returned; they are not
     * added to requestedCaches here. Folders of every record type are considered.
     */
    synchronized ArrayList requestNewFolders(CalendarPanel2 controller,
            GroupFolderData[] folders) {
        foldersReady.setReady(true);
        ArrayList result = new ArrayList();

        for (int i = 0; i < folders.length; i++) {
            boolean matchFound = false;
            Iterator resIterator = requestedCaches.iterator();
            CheckCachedRanges: while (resIterator.hasNext()) {
                AppointmentSchedule res = (AppointmentSchedule) resIterator.next();
                // Objects.equals lets two null URLs match each other without throwing.
                if (Objects.equals(res.getFolder().getURL(), folders[i].getURL())) {
                    matchFound = true;
                    break CheckCachedRanges;
                }
            }

            if (!matchFound) {
                result.add(new AppointmentSchedule(folders[i]));
            }
        }

        if (result.size() > 0) {
            foldersReady.setReady(false);
            AppointmentSchedule[] times = new AppointmentSchedule[result.size()];
            result.toArray(times);
            pendingTasks = 0;
            for (int i = 0; i < times.length; i++) {
                AppointmentSchedule arrayItem = times[i];
                application.getThreadPool().invokeInBackground(
                        new SubscriptionFetchTask(this, arrayItem, result));
            }
        }
        return result;
    }

    /**
     * Adds each span to its owning cache's item list. isValid() is checked and invalidate() is
     * called when a cache is registered, so several spans of one cache in the same list add only
     * one SoftReference.
     */
    private void storeSpans(ArrayList times) {
        Iterator it = times.iterator();
        while (it.hasNext()) {
            AppointmentSchedule times2 = (AppointmentSchedule) it.next();
            CalendarCache cache = times2.getOwner();
            if (cache.isValid()) {
                cache.invalidate();
                softCaches.add(new SoftReference(cache));
            }
            synchronized (cache.getItems()) {
                cache.getItems().add(times2);
            }
        }
    }

    /**
     * Fills result with the appointments for start..end. Dated spans are always queued month by
     * month, repeat spans only when showWeekdays is set. Both kinds are stored after the wait, and
     * each span then adds its appointments to result.
     */
    synchronized void loadCalendarRange(UserInfoData[] users,
            GroupFolderData[] folders, CalendarPanel2 controller,
            Calendar start, Calendar end, boolean showWeekdays, ArrayList result) {
        ArrayList cached = new ArrayList();
        ArrayList selectedRepeats = null;

        // The literal true makes gaps month-sized and starts the walk at the first of the month
        // before start.
        ArrayList queued = queueMissingSpans(users, folders, controller, start,
                end, cached, true);

        if (showWeekdays) {
            selectedRepeats = fetchAllRange(controller, users, folders, cached);
        }

        // The return value is not checked; spans are stored and read even after a timeout.
        waitOnRead(true, showWeekdays, false);
        // Spans enter softCaches only after the wait, so other callers see a span only once its
        // load has been waited on.
        storeSpans(queued);

        if (showWeekdays && hasRepeatData)
            storeSpans(selectedRepeats);

        cached.addAll(queued);

        if (showWeekdays && hasRepeatData)
            cached.addAll(selectedRepeats);

        Iterator it = cached.iterator();
        while (it.hasNext()) {
            AppointmentSchedule times2 = (AppointmentSchedule) it.next();
            // Repeat spans contribute every appointment they hold; only dated spans are filtered
            // by collectBetween.
            if (showWeekdays && times2.getOwner().isShowWeekdays()) {
                result.addAll(Arrays.asList(times2.getAppointments()));
                continue;
            }
            if (!times2.getOwner().isShowWeekdays()) {
                times2.collectBetween(start, end, options.weekStartDay,
                        options.timeZoneIndex, result);
            }
        }
    }

    /**
     * Waits for the subscription fetches from requestNewFolders, then adds their schedules to
     * requestedCaches. Appointments from every schedule whose URL matches one of folders go into
     * result.
     */
    synchronized void loadFoldersForRange(GroupFolderData[] folders, CalendarPanel2 controller,
            Calendar start, Calendar end, ArrayList folderResults, ArrayList result) {
        waitOnRead(false, false, true);

        // Schedules are appended without checking for the same URL, so a folder passed in twice
        // through folderResults is matched twice by the loop below.
        requestedCaches.addAll(folderResults);
        for (int i = 0; i < folders.length; i++) {
            Iterator resIterator = requestedCaches.iterator();
            while (resIterator.hasNext()) {
                AppointmentSchedule item = (AppointmentSchedule) resIterator.next();
                if (Objects.equals(item.getFolder().getURL(), folders[i].getURL())) {
                    // If either bound is null, the whole schedule is returned unfiltered.
                    if (start != null && end != null) {
                        item.collectBetween(start, end, options.weekStartDay, options.timeZoneIndex, result);
                    } else {
                        result.addAll(Arrays.asList(item.getAppointments()));
                    }
                }
            }
        }
    }

    /**
     * Same flow as loadFoldersForRange, but each matching schedule contributes only what
     * collectOnDay finds for day.
     */
    synchronized void loadFoldersForDay(GroupFolderData[] folders, CalendarPanel2 controller,
            Calendar day, ArrayList folderResults, ArrayList result) {
        waitOnRead(false, false, true);

        requestedCaches.addAll(folderResults);
        for (int i = 0; i < folders.length; i++) {
            Iterator resIterator = requestedCaches.iterator();
            while (resIterator.hasNext()) {
                AppointmentSchedule item = (AppointmentSchedule) resIterator.next();
                if (Objects.equals(item.getFolder().getURL(), folders[i].getURL())) {
                    item.collectOnDay(day, options.weekStartDay, options.timeZoneIndex, result);
                }
            }
        }
    }

    /**
     * Fills result with the appointments on day. Repeat spans are always requested. Dated spans
     * cover day−1 to day+1 for a plain day, or the month before and the month of day when
     * isRepeatDay is set.
     */
    synchronized void loadDayItems(UserInfoData[] users, GroupFolderData[] folders,
            CalendarPanel2 controller, Calendar day, ArrayList result,
            boolean isRepeatDay) {
        ArrayList cached = new ArrayList();
        ArrayList selectedRepeats = null;

        selectedRepeats = fetchAllRange(controller, users, folders, cached);
        Calendar start = day;
        Calendar end = day;
        // With day = 10 May 14:00, start becomes 9 May 14:00 and end 11 May 14:00. The walk then
        // begins at 9 May 00:00 and runs one step.
        if (! isRepeatDay) {
            start = (Calendar)day.clone();
            start.add(Calendar.DATE, -1);
            end = (Calendar)day.clone();
            end.add(Calendar.DATE, 1);
        }

        ArrayList queued = queueMissingSpans(users, folders, controller, start,
                end, cached, isRepeatDay);
        // Users are awaited before the dated spans are stored and ranges afterwards; neither
        // result is checked.
        waitOnRead(true, false, false);

        // For a plain day the dated spans are used for this call only and never enter softCaches.
        if (isRepeatDay)
            storeSpans(queued);
        waitOnRead(false, true, false);

        if (hasRepeatData && isRepeatDay)
            storeSpans(selectedRepeats);

        cached.addAll(queued);

        // Repeat spans are read even when not stored, provided the repeat load did not clear
        // hasRepeatData.
        if (hasRepeatData)
            cached.addAll(selectedRepeats);

        Iterator it = cached.iterator();
        while (it.hasNext()) {
            AppointmentSchedule times2 = (AppointmentSchedule) it.next();
            times2.collectOnDay(day, options.weekStartDay, options.timeZoneIndex, result);
        }
    }

    /**
     * The old copy is removed through findMatchingItem, and only when isRepeatDay is false;
     * otherwise the return value is null. A change of folder moves the item's exceptions from the
     * old repeat spans to the new ones.
     */
    synchronized Appointment updateItem(Appointment item, boolean isRepeatDay) {
        Appointment currentAppt = null;

        if (!isRepeatDay) {
            currentAppt = findMatchingItem(item, true);
            if (currentAppt != null
                    && currentAppt.getFolderCode() != item.getFolderCode()) {
                // move the exceptions of the old item over to its new folder
                ArrayList exceptions = new ArrayList();
                // Exceptions for the old item id are taken out of every repeat span of its former
                // folder.
                AppointmentSchedule[] cached = getSpans(currentAppt.getOwnerCode(),
                        currentAppt.getFolderCode(), true);
                for (int i = 0; i < cached.length; i++) {
                    exceptions.addAll(cached[i].takeExceptions(
                            currentAppt.getId(), true));
                }

                // The taken exceptions are then added to every repeat span of the item's new
                // folder.
                if (exceptions.size() > 0) {
                    cached = getSpans(item.getOwnerCode(), item.getFolderCode(), true);
                    for (int i = 0; i < cached.length; i++) {
                        cached[i].addExceptions(exceptions);
                    }
                }
            }
        }

        // A repeating item goes into the first repeat span of its folder only.
        if (item.repeatType > 0) {
            AppointmentSchedule[] cached = getSpans(item.getOwnerCode(),
                    item.getFolderCode(), true);
            if (cached.length > 0)
                cached[0].addAppointment(item, false);

        } else {
            AppointmentSchedule[] cached = getSpans(item.getOwnerCode(),
                    item.getFolderCode(), false);
            for (int i = 0; i < cached.length; i++) {
                // A single item goes into the first dated span whose half-open range holds its
                // start instant. If no span holds it, the item is not added.
                if (cached[i].getRangeStart().getTimeInMillis() <= item
                        .getStartDate().getTime()
                        && cached[i].getRangeEnd().getTimeInMillis() > item
                                .getStartDate().getTime()) {
                    cached[i].addAppointment(item, false);
                    break;
                }
            }
        }
        return currentAppt;
    }

    /**
     * Despite the name, this removes the item from every span searched and returns the first copy
     * removed, or null. With isRepeatDay it searches all of the owner's folders, otherwise only
     * the item's own folder.
     */
    synchronized Appointment findMatchingItem(Appointment item,
            boolean isRepeatDay) {
        Appointment result = null;

        AppointmentSchedule[] cached;
        if (isRepeatDay) {
            cached = getSpansByUser(item.getOwnerCode(), true);
        } else {
            cached = getSpans(item.getOwnerCode(), item.getFolderCode(), true);
        }

        // Every span is still visited after a hit, so copies held by other spans are removed too.
        for (int i = 0; i < cached.length; i++) {
            if (result == null) {
                result = cached[i].removeAppointment(item);
            } else {
                cached[i].removeAppointment(item);
            }
        }

        // Dated spans are searched only when no repeat span held the item.
        if (result == null) {
            if (isRepeatDay) {
                cached = getSpansByUser(item.getOwnerCode(), false);
            } else {
                cached = getSpans(item.getOwnerCode(), item.getFolderCode(), false);
            }
            for (int i = 0; i < cached.length; i++) {
                if (result == null) {
                    result = cached[i].removeAppointment(item);
                } else {
                    cached[i].removeAppointment(item);
                }
            }
        }
        return result;
    }

    /**
     * Returns true when any repeat span of the item's folder reports the item's id as excluded on
     * d.
     */
    synchronized boolean hasItemAt(Appointment item, Calendar d) {
        AppointmentSchedule[] cached = getSpans(item.getOwnerCode(), item.getFolderCode(),
                true);
        for (int i = 0; i < cached.length; i++) {
            if (cached[i].isExcluded(d, item.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records markAs for one occurrence in the first repeat span whose addException accepts it.
     */
    synchronized void markOccurrence(Appointment item, Date occurrenceTime,
            int markAs) {
        AppointmentSchedule[] cached = getSpans(item.getOwnerCode(), item.getFolderCode(),
                true);
        for (int i = 0; i < cached.length; i++) {
            if (cached[i].addException(item.getId(), occurrenceTime, markAs,
                    false))
                break;
        }
    }

    /**
     * Drops each subscribed schedule whose URL is not among folders.
     */
    synchronized void removeStaleFolders(GroupFolderData[] folders) {
        Iterator resIterator = requestedCaches.iterator();
        while (resIterator.hasNext()) {
            AppointmentSchedule item = (AppointmentSchedule) resIterator.next();
            String url = item.getFolder().getURL();
            boolean matchFound = false;
            for (int i = 0; i < folders.length; i++) {
                if (Objects.equals(folders[i].getURL(), url)) {
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) {
                requestedCaches.remove(item);
                // requestedCaches.remove is a change made outside the iterator, so the scan
                // restarts with a fresh iterator. Schedules already kept are checked again, which
                // is harmless.
                resIterator = requestedCaches.iterator();
            }
        }
    }

    /**
     * Drops every live cache whose getYear() value is not a user code in users. It also clears the
     * query-side cache for that value once for each dropped cache.
     */
    synchronized void removeStaleUsers(UserInfoData[] users) {
        Iterator iter = softCaches.iterator();
        while (iter.hasNext()) {
            SoftReference ref = (SoftReference) iter.next();
            CalendarCache cache = (CalendarCache) ref.get();
            if (cache == null) {
                iter.remove();
                continue;
            }
            int year = cache.getYear();
            boolean userFound = false;
            for (int i = 0; i < users.length; i++) {
                if (users[i].getUserCode() == year) {
                    userFound = true;
                    break;
                }
            }
            if (!userFound) {
                CalendarQuery.invalidateUserCache(application.getGlobalPool(),
                        year);
                iter.remove();
            }
        }
    }

    /**
     * Drops every host and clears the query cache of each host's user, so the next lookup loads
     * from the server again.
     */
    synchronized void reload() {
        // An empty user array means no cache finds its user, so all live caches go.
        removeStaleUsers(new UserInfoData[0]);
    }

    /**
     * Clears the query-side cache for userId first, then drops that user's live caches. It returns
     * true only if at least one live cache was removed.
     */
    synchronized boolean removeUser(int userId) {
        CalendarQuery.invalidateUserCache(application.getGlobalPool(), userId);
        boolean collected = false;
        Iterator iter = softCaches.iterator();
        while (iter.hasNext()) {
            SoftReference ref = (SoftReference) iter.next();
            CalendarCache cache = (CalendarCache) ref.get();
            if (cache == null) {
                iter.remove();
                continue;
            }
            if (cache.getYear() == userId) {
                iter.remove();
                collected = true;
            }
        }
        return collected;
    }

    /**
     * Returns the first span whose owner matches. The date is checked only for dated spans, which
     * is why loadRepeats may pass null for eventCal.
     */
    private AppointmentSchedule findSpanAt(AppointmentSchedule[] times,
            int userCode, int folderCode, boolean isRepeatDay, Date eventCal) {
        for (int i = 0; i < times.length; i++) {
            // && binds tighter than ||, so this reads isRepeatDay || (start <= eventCal &&
            // eventCal < end).
            if (times[i].getOwner().matches(userCode, folderCode, isRepeatDay)
                    && (isRepeatDay || !eventCal.before(times[i].getRangeStart()
                            .getTime())
                            && eventCal.before(times[i].getRangeEnd().getTime())))
                return times[i];
        }
        return null;
    }

    /**
     * Runs the repeat-exception query for start..end and attaches each row to the repeat span of
     * its owner and folder. It returns false only when the query yields no result set.
     */
    private boolean loadRepeats(CalendarPanel2 controller,
            AppointmentSchedule[] input, UserInfoData[] users,
            GroupFolderData[] folders, Calendar start, Calendar end) {
        ResultSetInterface resultSet = null;

        {
            CalendarQuery query = new CalendarQuery(
                    2, start.getTime(),
                    end.getTime(), users, folders, application);
            resultSet = query.execute();

            if (resultSet == null)
                return false;
        }

        // A row that throws is logged and skipped, so one bad row does not stop the rest.
        while (resultSet.moveNext()) {
            try {
                int i = 0;
                int item_id = (int) resultSet.getLong(i++);
                int folder_owner = (int) resultSet.getLong(i++);
                Date occurrence_time = resultSet.getDate(i++);
                short exception_type = resultSet.getShort(i++);
                int folder_id = (int) resultSet.getLong(i++);

                // Rows whose owner and folder have no span in input are ignored.
                AppointmentSchedule rcRange = findSpanAt(input, folder_owner,
                        folder_id, true, null);
                if (rcRange != null)
                    rcRange.addException(item_id, occurrence_time,
                            exception_type, true);

            } catch (Throwable exc) {
                UVCLogger.logException(exc,
                        "SelectUserCalendarRepeatItems: " + exc, false);
            }
        }
        resultSet.close();
        return true;
    }

    /**
     * Linear search; the first user with the code wins, null if none.
     */
    private UserInfoData findUser(UserInfoData[] users, int userCode) {
        for (int i = 0; i < users.length; i++)
            if (users[i].getUserCode() == userCode)
                return users[i];
        return null;
    }

    /**
     * Only folders of CALENDAR record type can match; the first match wins.
     */
    private GroupFolderData findFolder(GroupFolderData[] folders, int userCode,
            int folderCode) {
        for (int i = 0; i < folders.length; i++)
            if (folders[i].getUserCode() == userCode
                    && folders[i].getFolderCode() == folderCode
                    && folders[i].getRecordType() == GroupFolderData.RecordType.CALENDAR)
                return folders[i];
        return null;
    }

    /**
     * Builds the distinct owners of the spans as query parameters. An owner missing from users is
     * sent as a new UserInfoData with that code and empty fields.
     */
    private UserInfoData[] usersOf(AppointmentSchedule[] times, UserInfoData[] users) {
        ArrayList aList = new ArrayList(times.length);
        for (int i = 0; i < times.length; i++) {
            UserInfoData user = findUser(users, times[i].getOwner().getYear());
            if (user == null)
                user = new UserInfoData(0, times[i].getOwner().getYear(), "",
                        "", "", "", 0, "", 0, 0);
            // contains relies on UserInfoData.equals, so this only removes duplicates that equals
            // treats as the same user.
            if (!aList.contains(user))
                aList.add(user);
        }
        return (UserInfoData[]) (UserInfoData[]) aList
                .toArray(new UserInfoData[aList.size()]);
    }

    /**
     * Returns one folder per span, in span order and without removing duplicates. A
     * GroupFolderData with the span's codes is built when no calendar folder matches.
     */
    private GroupFolderData[] foldersOf(AppointmentSchedule[] times,
            GroupFolderData[] folders) {
        GroupFolderData[] result = new GroupFolderData[times.length];
        for (int i = 0; i < times.length; i++) {
            result[i] = findFolder(folders, times[i].getOwner().getYear(),
                    times[i].getOwner().getMonth());
            if (result[i] == null)
                result[i] = new GroupFolderData(times[i].getOwner().getMonth(),
                        times[i].getOwner().getYear(), 0, "", false, false, 0,
                        0, 0, 0, GroupFolderData.RecordType.CALENDAR, 0, false,
                        0, 0);
        }
        return result;
    }

    /**
     * Runs the item query and adds each row's Appointment to the matching span in times. For
     * repeat loads the query starts at 1970 with no end; otherwise it uses start..end. Returns
     * false only when the query yields no result set.
     */
    private boolean loadItems(CalendarPanel2 controller,
            AppointmentSchedule[] times, UserInfoData[] users,
            GroupFolderData[] folders, Calendar start, Calendar end,
            boolean isRepeatDay) {
        ResultSetInterface resultSet = null;
        UserInfoData[] usersParam = usersOf(times, users);
        GroupFolderData[] foldersParam = foldersOf(times, folders);

        {
            CalendarQuery query = null;

            if (isRepeatDay)
                query = new CalendarQuery(1,
                        new GregorianCalendar(1970, 1, 1).getTime(), null,
                        usersParam, foldersParam, application);
            else
                query = new CalendarQuery(0,
                        start.getTime(), end.getTime(), usersParam,
                        foldersParam, application);

            resultSet = query.execute();
            if (resultSet == null)
                return false;
        }

        while (resultSet.moveNext()) {
            try {
                // columns are read in the order the query selects them
                int i = 0;
                int itemID = (int) resultSet.getLong(i++);
                String title = resultSet.getStringNoNull(i++);
                String description = resultSet.getStringNoNull(i++);
                Date startDate = resultSet.getDate(i++);
                Date endDate = resultSet.getDate(i++);
                short status = resultSet.getShort(i++);
                short priority = resultSet.getShort(i++);
                short category = resultSet.getShort(i++);

                short contactID = resultSet.getShort(i++);
                int relatedID = (int) resultSet.getLong(i++);
                short timeZone = resultSet.getShort(i++);

                short repeatInterval = resultSet.getShort(i++);
                short weekdays = resultSet.getShort(i++);
                short daysPerWeek = resultSet.getShort(i++);
                boolean hasRepeatEnd = resultSet.getBoolean(i++);
                Date repeatUntil = resultSet.getDate(i++);
                short exceptionType = resultSet.getShort(i++);
                int folderOwner = (int) resultSet.getLong(i++);

                short folderType = resultSet.getShort(i++);
                int folder_id = (int) resultSet.getLong(i++);
                short userAccess = resultSet.getShort(i++);
                short subscription = resultSet.getShort(i++);

                String place = resultSet.getStringNoNull(i++);
                String location = resultSet.getStringNoNull(i++);

                String tag = resultSet.getString(i++);

                int applDataOne = (int) resultSet.getLong(i++);

                // The lookup uses the caller's folders, not foldersParam, so rows for folders
                // built by foldersOf are skipped.
                GroupFolderData folder = findFolder(folders, folderOwner,
                        folder_id);
                if (folder == null)
                    continue;

                // status & 3 keeps only the low two bits of the stored status.
                Appointment rcItem = new Appointment(itemID, folderOwner, 0,
                        title, description, priority, userAccess,
                        status & 3, category,
                        timeZone, exceptionType, startDate, endDate,
                        folderType, contactID, relatedID, folder_id,
                        subscription, place, location, tag);
                // The priority and access passed to the constructor are replaced here, by the
                // applDataOne column and by the folder's own access.
                rcItem.priority = applDataOne;
                rcItem.userAccess = folder.getUserAccess();
                rcItem.interval = repeatInterval;
                rcItem.weekdayMask = weekdays;
                rcItem.weekInterval = daysPerWeek;
                rcItem.hasRepeatEnd = hasRepeatEnd;
                rcItem.setRepeatUntil(repeatUntil);

                // Exception rows whose status is 2 are dropped before they reach a span.
                if (rcItem.isException()
                        && rcItem.status == 2)
                    continue;

                // For repeat loads any span of the folder takes the item; for dated loads only the
                // span holding its start date does.
                AppointmentSchedule rcRange = findSpanAt(times, folderOwner,
                        folder_id, isRepeatDay, startDate);
                if (rcRange != null)
                    rcRange.addAppointment(rcItem, true);

            } catch (Throwable exc) {
                UVCLogger.logException(exc, "SelectUserCalendar: " + exc, false);
            }
        }

        resultSet.close();
        return true;
    }

    /**
     * Static entry point to the private item loader; it takes no lock on cache.
     */
    static boolean runLoadItems(CalendarDataCache cache, CalendarPanel2 controller,
            AppointmentSchedule[] times, UserInfoData[] users,
            GroupFolderData[] folders, Calendar start, Calendar end,
            boolean isRepeatDay) {
        return cache.loadItems(controller, times, users, folders, start, end, isRepeatDay);
    }

    /**
     * Static entry point to the private repeat-exception loader; like runLoadItems it takes no
     * lock on cache.
     */
    static boolean runLoadRepeats(CalendarDataCache cache, CalendarPanel2 controller,
            AppointmentSchedule[] input, UserInfoData[] users,
            GroupFolderData[] folders, Calendar start, Calendar end) {
        return cache.loadRepeats(controller, input, users, folders, start, end);
    }

}
