/*
 * Downloads one subscribed calendar over HTTP through Sardine and turns each block read by
 * AppointmentTransfer.readVCalendarBlock into an Appointment that is added to the source schedule.
 * Credentials are sent only when the folder has a user name. After the fetch, whether it succeeded
 * or failed, the task increments the cache's shared pendingTasks counter under the foldersReady
 * lock. It signals when the count reaches the number of sources, so the waiter resumes only after
 * every parallel fetch has ended.
 */
package appointment;

import com.googlecode.sardine.SardineFactory;
import com.uvc.ui.UIHelper;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.TimeZoneUtils;
import com.uvc.utils.UVCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

import common.Recurrence;

class SubscriptionFetchTask
implements Runnable {
    final AppointmentSchedule source;
    final ArrayList sources;
    final CalendarDataCache manager;

    SubscriptionFetchTask(CalendarDataCache manager, AppointmentSchedule source, ArrayList sources) {
        this.manager = manager;
        this.source = source;
        this.sources = sources;
    }

    public void run() {
        BufferedReader reader = null;
        try {
            // The webcal: scheme is replaced with http:, so the address is fetched as an ordinary
            // HTTP resource.
            String url = source.getFolder().getURL().replaceAll("webcal:", "http:");
            reader = source.getFolder().getUserName().length() == 0 ? new BufferedReader(new InputStreamReader(SardineFactory.begin().getInputStream(url), "UTF-8")) : new BufferedReader(new InputStreamReader(SardineFactory.begin(source.getFolder().getUserName(), source.getFolder().getUserPassword()).getInputStream(url), "UTF-8"));
            String block = AppointmentTransfer.readVCalendarBlock(reader);
            // One VEvent, one Recurrence and one pair of Calendars are reused for every block;
            // each Appointment takes its dates through getTime, which yields a new Date each time.
            VEvent event = new VEvent();
            Calendar start = new GregorianCalendar(1970, 1, 1);
            Calendar end = new GregorianCalendar(1970, 1, 1);
            Recurrence recurrence = new Recurrence();
            while (block != null) {
                event.parse(block);
                event.parseRecurrence(recurrence);
                // Blocks without a start time are skipped, and the next block is read.
                if (event.dtStart == null) {
                    block = AppointmentTransfer.readVCalendarBlock(reader);
                    continue;
                }
                // A missing summary, location or description becomes an empty string before the
                // Appointment is built.
                if (event.summary == null) {
                    event.summary = "";
                }
                if (event.location == null) {
                    event.location = "";
                }
                if (event.description == null) {
                    event.description = "";
                }
                int timeZone = 0;
                // A start in UTC form with no TZID gets the GMT zone index; otherwise the zone
                // index stays 0.
                if (event.tzid == null && StringUtils.isUtcDateTime(event.dtStart)) {
                    timeZone = TimeZoneUtils.getTimeZoneIndex("GMT");
                }
                start.setTime(StringUtils.parseDateTime(event.dtStart, null));
                // With no end time, the end starts at the start time and the event's duration is
                // added to it.
                if (event.dtEnd == null) {
                    end.setTime(start.getTime());
                    event.applyDuration(end);
                } else {
                    end.setTime(StringUtils.parseDateTime(event.dtEnd, null));
                }
                // An all-day event's end is moved back one day, so the last day counts as
                // included.
                if (Appointment.isAllDay(start, end)) {
                    // A whole-day end on the 11th becomes the 10th.
                    end.add(Calendar.DATE, -1);
                }
                // Hashing the uid gives the same code on every fetch; without a uid, a random code
                // below 32000 is used.
                int code = event.uid == null ? new Random().nextInt(32000) : event.uid.hashCode();
                // Priority is masked to its low two bits (for example, 5 gives 1), and the source
                // folder's code ties the item to this subscription.
                Appointment appointment = new Appointment(code, 0, 36, event.summary, event.location, 0, 0, event.getPriority() & 3, event.getCategory(), recurrence.type, 0, start.getTime(), end.getTime(), timeZone, 0, source.getFolder().getFolderCode(), 0, 0, "", "", null);
                appointment.note = event.description;
                appointment.repeatType = recurrence.type;
                appointment.interval = recurrence.interval;
                appointment.weekdayMask = recurrence.dayMask;
                appointment.weekInterval = recurrence.monthInterval;
                appointment.hasRepeatEnd = recurrence.hasEndDate;
                appointment.setRepeatUntil(recurrence.patternEndDate);
                source.addAppointment(appointment, true);
                block = AppointmentTransfer.readVCalendarBlock(reader);
            }
        } catch (Throwable e) {
            UVCLogger.log(e, "retreiveSubscriptionData: " + e, true);
            // Only IOExceptions are shown to the user, as a warning naming the URL; other errors
            // are only logged.
            if (e instanceof IOException) {
                UIHelper.showMessage(null, source.getFolder().getURL() + ' ' + LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Subscrition_file_could_not_be_opened."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 1);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The increment and the check run under the foldersReady lock, so exactly one finishing
        // task sees the final count; with 3 sources, the third task to finish signals.
        synchronized (manager.foldersReady) {
            manager.pendingTasks++;
            if (manager.pendingTasks == sources.size()) {
                manager.foldersReady.signal();
            }
        }
    }
}
