/*
 * Moves calendar appointments between the database and files in three formats: comma-separated
 * values, an appointment XML and vCalendar text. The export methods open the shared writer field,
 * run a stored procedure, turn each result row into an AppointmentBaseObject and write one record
 * per appointment; recurrent rows can be expanded into dated copies first. Import works one record
 * per call: openAndDetectEncoding must run first to set the shared reader field, then readCsvRow
 * or readVCalendarEntry fill one AppointmentBaseObject each time until they return false, and
 * closeReader releases the file. importFiles only confirms and hands the files to a background
 * FileImportTask. The CSV and XML recurrence codes are a fixed table over the internal
 * Recurrence.type values, and the export table and the import table are inverses.
 */
package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.database.DatabaseUtils;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.editor.NoteEditor;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.text.xml.XMLHelper;
import com.uvc.utils.CSVParser;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.TimeZoneUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

import common.CustomField;
import common.CustomFieldXml;
import common.Recurrence;
import common.Reminder;
import common.UserPreferences;
import locale.DateFormats;

public class AppointmentTransfer {
	/**
	 * Shared import source: openAndDetectEncoding sets it, and readCsvRow and readVCalendarEntry
	 * consume it, so one instance can read only one file at a time.
	 */
	BufferedReader reader;

	/**
	 * Replaced at the start of each export and closed at its end, so one instance can run only one
	 * export at a time.
	 */
	private BufferedWriter writer;

	/**
	 * Built lazily from the first CSV row that has a Start Time and reused for every later row, so
	 * the whole file must follow that first row's time style; for example, a first time of "9:30
	 * PM" fixes the pattern " h:mm a".
	 */
	private DateFormat dateTimeFormat = null;

	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Supplies the localized message that readCsvRow adds to its error list for a row with bad
	 * dates.
	 */
	ResourceBundle localeInfo = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");

	/**
	 * Writes the appointments in the startDate to endDate range to theFile, as XML when exportType
	 * is 2 and as CSV rows when it is 1. Returns false only if the file or its header cannot be
	 * written. A record that fails later is logged and skipped, so the other records are still
	 * written and the result is still true.
	 */
	public boolean exportCsvXml(GlobalPoolInterface pool, int resourceCode, int viewType, int userCode,
			GroupFolderData[] visibleResources, int exportType, boolean isRecurrent, File theFile, Date startDate,
			Date endDate, Object[] headers, boolean includeHeader, boolean exportCustomFields, String encoding,
			AbstractApplication owner) {
		RemoteProcedureInterface select;
		StringBuilder line = new StringBuilder();
		// Set only while the CSV header is written; later CSV rows add custom cells only when it
		// was filled there, which keeps those cells under the header's custom columns.
		List customFields = null;
		try {
			if (encoding != null) {
				writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(theFile), encoding));
				// U+FEFF is written first, which UTF-8 encodes as EF BB BF; openAndDetectEncoding
				// looks for exactly those bytes to pick UTF-8 on import.
				if (encoding.equals("UTF-8")) {
					writer.write(0xFEFF);
				}
			}
			else {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(theFile)));
			}

			if (exportType == 2) {
				// The declared encoding is the one the writer actually uses, falling back to the
				// platform default; the root element opened here is closed after the last record.
				writer.write("<?xml version=\"1.0\" encoding=\""
						+ (encoding != null ? encoding : Charset.defaultCharset().name()) + "\"?> <UVCAppointments>");
			}
			else {
				if (includeHeader) {
					// Header cells are quoted and comma-joined in the order of headers; the row
					// loop walks the same array, so each value lands under its column.
					for (int i = 0; i < headers.length; i++) {
						if (i != 0) {
							line.append(',');
						}
						line.append(CSVParser.quote(headers[i].toString()));
					}
					if (exportCustomFields) {
						// Custom field names follow the standard headers in template order, and
						// rows later emit their values in the same order.
						String template = owner.getUserPreferenceData().getModuleCustomFieldsTemplate(
								2, viewType);
						if (template != null) {
							customFields = CustomFieldXml.parseTemplate(template);
						}
						if (customFields != null && customFields.size() > 0) {
							for (Iterator it = customFields.iterator(); it.hasNext();) {
								CustomField cf = (CustomField) it.next();
								line.append(',');
								line.append(CSVParser.quote(cf.name));
							}
						}
					}
					line.append("\r\n");
					writer.write(line.toString());
					writer.flush();
				}
			}
		}
		catch (Throwable t) {
			UVCLogger.log(t, "Export: ", true);
			return false;
		}

		// The fixed constructor date is overwritten at once by setTime; start and finish bound the
		// day-by-day walk over recurrent appointments below.
		Calendar start = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
		Calendar finish = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
		start.setTime(startDate);
		finish.setTime(endDate);

		AppointmentSchedule theSchedule = new AppointmentSchedule(null, start, finish);
		// Builds two parallel comma lists; for example, resources (user 5, folder 10) and (user 7,
		// folder 12) give "5,7" and "10,12", so entries at the same position come from the same
		// resource.
		StringBuilder userListString = new StringBuilder();
		StringBuilder folderListString = new StringBuilder();
		if (visibleResources != null) {
			for (int i = 0; i < visibleResources.length; i++) {
				if (i > 0) {
					userListString.append(',');
					folderListString.append(',');
				}
				userListString.append(visibleResources[i].getUserCode());
				folderListString.append(visibleResources[i].getFolderCode());
			}
		}

		ArrayList list = new ArrayList();
		// A nonzero resourceCode queries a single folder with no date parameters, and every row it
		// returns is kept as is, without recurrence expansion.
		if (resourceCode != 0) // single folder active
		{
			select = pool.getRemoteProcedure("GV_SelectCalendar_550", 4, null);
			select.setParamValue(0, (short) 0);
			select.setParamValue(1, resourceCode);
			select.setParamValue(2, userCode);
			select.setParamValue(3, viewType);
			select.executeQuery(true);
		}
		else {
			if (isRecurrent == false) {
				select = pool.getRemoteProcedure("GV_SelectUserCalendarDetails_550", 5, null);
				select.setParamValue(0, (short) 0);
				select.setParamValue(1, userListString.toString());
				select.setParamValue(2, folderListString.toString());
				select.setParamValue(3, startDate, false);
				// Moves the end to one second before the next day, so an endDate at 00:00 becomes
				// 23:59:59 of that same day and the last day is included in full.
				Calendar fin = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
				fin.setTime(endDate);
				fin.add(Calendar.DAY_OF_MONTH, 1);
				fin.add(Calendar.SECOND, -1);
				select.setParamValue(4, fin.getTime(), false);
				select.executeQuery(false);
			}
			else // use recurrents if necessary
			{
				// The RepeatItemsQuery gets the same theSchedule that hasOccurrence is asked
				// below, and it is started on the thread pool before the detail query runs.
				RepeatItemsQuery query = new RepeatItemsQuery(this, pool, viewType, startDate, endDate, theSchedule);
				owner.getThreadPool().invokeInBackground(query);
				select = pool.getRemoteProcedure("GV_SelectUserCalendarDetails_550", 5, null);
				select.setParamValue(0, (short) 0);
				select.setParamValue(1, userListString.toString());
				select.setParamValue(2, folderListString.toString());
				select.setParamValue(3, startDate, false);
				Calendar fin = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
				fin.setTime(endDate);
				fin.add(Calendar.DAY_OF_MONTH, 1);
				fin.add(Calendar.SECOND, -1);
				select.setParamValue(4, fin.getTime(), false);
				select.executeQuery(false);
			}
		}

		AppointmentBaseObject baseObject;
		while (select.moveNext()) {
			baseObject = new AppointmentBaseObject(owner, true);
			// Rows that parseResultSet rejects are dropped without being counted.
			if (baseObject.parseResultSet(select, visibleResources) == false) {
				continue;
			}
			// A row is kept unchanged for a single-folder query, a non-recurrent export or a row
			// whose status.type is 0; every other row is expanded into one copy per occurrence.
			if (resourceCode != 0 || !isRecurrent || baseObject.status.type == 0) {
				list.add(baseObject);
			}
			else // recurrent
			{
				// Each day from start through finish inclusive is tested; a day that hasOccurrence
				// accepts produces a copy of core whose start and end are the occurrence times
				// that nextOccurrence wrote into startPos and endPos.
				Appointment app = baseObject.toTransfer(null);
				Calendar pos = (Calendar) start.clone();
				int count = 0;
				Calendar startPos = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
				Calendar endPos = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
				UserPreferences preferences = (UserPreferences) owner.getUserPreferenceData();
				do {
					if (theSchedule.hasOccurrence(app, pos, preferences.weekStartDay, -1)) {
						AppointmentSchedule.nextOccurrence(app, pos, preferences.weekStartDay, -1, startPos, endPos);
						// A copy is made on the first day, and on any later day only when the
						// occurrence found starts on the day of the month being visited; this
						// drops occurrences that nextOccurrence placed on some other day.
						if (pos.equals(start) || startPos.get(Calendar.DAY_OF_MONTH) == pos.get(Calendar.DAY_OF_MONTH)) {
							AppointmentBaseObject duplicate = new AppointmentBaseObject(owner, true);
							duplicate.core.copyFrom(baseObject.core);
							duplicate.core.startDate = startPos.getTime();
							duplicate.core.dueDate = endPos.getTime();
							list.add(duplicate);
						}
					}
					count++;
					pos.add(Calendar.DAY_OF_MONTH, 1);
				}
				while (pos.after(finish) == false);
			}
		}

		// The query is closed once every row is read, because list now holds its own objects built
		// from the rows.
		select.close();
		String lineString;

		AppointmentRecord nv;
		Recurrence pr;
		Reminder rm;
		// Dates use pattern 3 from DateFormats and times use the default locale time style, so
		// reading such a file back needs a matching datePattern in readCsvRow.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormats.getPattern(3));
		DateFormat timeFormat = DateFormat.getTimeInstance();

		boolean allDay;
		// Sorting uses the natural ordering of AppointmentBaseObject, which mixes expanded
		// occurrences and plain rows into one order before writing.
		Collections.sort(list);
		Iterator it = list.iterator();
		while (it.hasNext()) {
			try {
				baseObject = (AppointmentBaseObject) it.next();
				nv = baseObject.core;
				pr = baseObject.status;
				rm = baseObject.organizer;
				// One builder is reused for every record and emptied here first.
				line.delete(0, line.length());
				GregorianCalendar calStart = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
				GregorianCalendar calEnd = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
				calStart.setTime(nv.startDate);
				calEnd.setTime(nv.dueDate);

				if (exportType == 1) {
					// Each header name selects one field; a name with no branch, or a field that
					// is null, leaves an empty cell, so every row has as many cells as the header.
					for (int c = 0; c < headers.length; c++) {
						lineString = headers[c].toString();
						String recordValue = null;
						if (lineString.equals("UID")) {
							recordValue = Integer.toString(nv.code);
						}
						else if (lineString.equals("Subject")) {
							recordValue = nv.description;
						}
						else if (lineString.equals("Location")) {
							recordValue = nv.location;
						}
						else if (lineString.equals("All day event")) {
							recordValue = Appointment.isAllDay(calStart, calEnd) ? "True" : "False";
						}
						else if (lineString.equals("Start Date")) {
							recordValue = dateFormat.format(nv.startDate);
						}
						else if (lineString.equals("End Date")) {
							// All-day ends are written exclusive, as readCsvRow expects.
							Calendar calDate = (Calendar) calEnd.clone();
							if (Appointment.isAllDay(calStart, calEnd)) {
								calDate.add(Calendar.DAY_OF_MONTH, 1);
							}
							recordValue = dateFormat.format(calDate.getTime());
						}
						else if (lineString.equals("Start Time")) {
							recordValue = timeFormat.format(nv.startDate);
						}
						else if (lineString.equals("End Time")) {
							recordValue = timeFormat.format(nv.dueDate);
						}
						else if (lineString.equals("Priority")) {
							// Priority is written as the localized text at index priority;
							// readCsvRow recognizes only the words Low and High and reads any
							// other text back as priority 1.
							recordValue = DateFormats.getStringArray("AppointmentPriorityText")[((nv.priority))];
						}
						else if (lineString.equals("Status")) {
							// Takes bits 8 to 10 of status, so a status of 0x0500 is written as
							// "5"; readCsvRow shifts the number back left by 8.
							recordValue = Integer.toString(((nv.status >> 8) & 0x00000007));
						}
						else if (lineString.equals("Type")) {
							recordValue = Integer.toString(nv.category);
						}
						else if (lineString.equals("Description")) {
							recordValue = nv.notes;
						}
						else if (lineString.equals("Show time as")) {
							recordValue = DateFormats.getStringArray("ShowTimeAsText")[(nv.showTimeAsFlag)];
						}
						else if (lineString.equals("Private")) {
							// Private reflects only bit 0 of accessType, the same bit readCsvRow
							// sets.
							recordValue = (nv.accessType & 1) > 0 ? "True" : "False";
						}
						else if (lineString.equals("Categories")) {
							recordValue = nv.categoryLinks;
						}
						else if (lineString.equals("ContactLinks")) {
							recordValue = nv.contactLinks;
						}
						else if (lineString.equals("TimeZoneID")) {
							recordValue = Integer.toString(nv.timeZoneId);
						}
						else if (lineString.equals("IsRecurring")) {
							recordValue = pr.type > 0 ? "True" : "False";
						}
						else if (lineString.equals("RecurrenceType")) {
							// Maps internal types to file codes as 1 to "1", 2 to "3", 3 to "2", 4
							// to "5" and 5 to "0"; readCsvRow applies the reverse table, and any
							// other type leaves the cell empty.
							if (pr.type == 1) {
								recordValue = "1";
							}
							else if (pr.type == 2) {
								recordValue = "3";
							}
							else if (pr.type == 3) {
								recordValue = "2";
							}
							else if (pr.type == 4) {
								recordValue = "5";
							}
							else if (pr.type == 5) {
								recordValue = "0";
							}
						}
						else if (lineString.equals("Interval")) {
							if (pr.type == 1 || pr.type == 3 || pr.type == 4 || pr.type == 5) {
								// Type 4 is written in months, so an interval of 2 becomes "24";
								// readCsvRow divides code 5 intervals by 12.
								recordValue = Integer.toString(pr.type == 4 ? pr.interval * 12 : pr.interval);
							}
							else if (pr.type == 2) {
								recordValue = Integer.toString(pr.monthInterval);
							}
						}
						else if (lineString.equals("Instance")) {
							if (pr.type == 2) {
								// Instance is one-based in the file and zero-based in interval, so
								// an interval of 1 is written as "2".
								recordValue = Integer.toString(pr.interval + 1);
							}
						}
						else if (lineString.equals("DayOfWeekMask")) {
							if (pr.type == 1) {
								recordValue = Integer.toString(pr.dayMask);
							}
							else if (pr.type == 2) {
								// For type 2, dayMask holds a weekday index and is written as a
								// single bit, so index 3 becomes "8"; readCsvRow searches for that
								// bit to get the index back.
								recordValue = Integer.toString(1 << pr.dayMask);
							}
						}
						else if (lineString.equals("NoEndDate")) {
							recordValue = (pr.hasEndDate ? "False" : "True");
						}
						else if (lineString.equals("PatternEndDate")) {
							if (pr.hasEndDate) {
								Calendar calDate = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
								calDate.setTime(pr.patternEndDate);
								// readCsvRow removes a trailing "00:00:00" from this value before
								// parsing it back.
								recordValue = StringUtils.formatDateTime(calDate, true);
							}
						}

						// A comma precedes every cell except the first, including empty ones,
						// which keeps the column positions fixed.
						if (c != 0) {
							line.append(',');
						}
						if (recordValue != null) {
							line.append(CSVParser.quote(recordValue));
						}
					}
					// A row whose customFieldValues is null gets no custom cells at all.
					if (customFields != null && customFields.size() > 0 && nv.customFieldValues != null) {
						// fillCustomFields first blanks every field, so values from the previous
						// row do not carry over into this one.
						fillCustomFields(nv.customFieldValues, customFields);
						for (Iterator it2 = customFields.iterator(); it2.hasNext();) {
							CustomField cf = (CustomField) it2.next();
							String fieldValue = cf.getValue();
							line.append(',');
							if (fieldValue != null) {
								line.append(CSVParser.quote(fieldValue));
							}
						}
					}
				}
				else {
					if (exportCustomFields) {
						// For XML the template is parsed again for every record, giving each
						// record fresh CustomField objects to fill.
						String template = owner.getUserPreferenceData().getModuleCustomFieldsTemplate(
								2, viewType);
						if (template == null) {
							customFields = null;
						}
						else {
							customFields = CustomFieldXml.parseTemplate(template);
						}
					}
					allDay = Appointment.isAllDay(calStart, calEnd);
					appendXmlAppointment(line, nv, pr, allDay, customFields);
				}

				// Every record, CSV or XML, ends with CRLF and is flushed at once.
				line.append("\r\n");
				writer.write(line.toString());
				writer.flush();
			}
			catch (Throwable e2) {
				// A failing record is logged and skipped; the loop goes on with the next record.
				UVCLogger.log(e2, "Calendar doExportCSV_XML: " + e2, false);
			}
		}

		try {
			if (exportType == 2) {
				writer.write("</UVCAppointments>");
			}
			writer.close();
		}
		catch (Throwable e3) {
			UVCLogger.log(e3, "Calendar doExportCSV_XML: " + e3, false);
		}

		return true;
	}

	/**
	 * Writes every appointment that the vCalendar procedure returns for the range into one
	 * calendar in theFile. Returns false if the file cannot be opened or any later step throws.
	 * With isPrivate, the summary shows the busy label instead of the subject unless
	 * showTimeAsFlag is 1, and location, priority, category and notes are left blank.
	 */
	public boolean exportVCalendar(GlobalPoolInterface pool, int resourceCode, int viewType, File theFile,
			Date startDate, Date endDate, boolean isPrivate, String encoding, AbstractApplication owner) {
		try {
			if (encoding != null) {
				writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(theFile), encoding));
				if (encoding.equals("UTF-8")) {
					writer.write(0xFEFF);
				}
			}
			else {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(theFile)));
			}
		}
		catch (Throwable t) {
			UVCLogger.log(t, "Export: ", true);
			return false;
		}

		// One obj and one vEvent are reused for every row, so each field that vEvent writes is
		// reassigned or reset inside the loop.
		AppointmentBaseObject obj = new AppointmentBaseObject(owner, true);
		RemoteProcedureInterface select = pool.getRemoteProcedure("GV_SelectVCalendar_410", 4, null);
		select.setParamValue(0, startDate, false);
		Calendar tempFin = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
		tempFin.setTime(endDate);
		// Moves the end to one second before the next day, the same inclusive end-of-day rule
		// exportCsvXml uses.
		tempFin.add(Calendar.DAY_OF_MONTH, 1);
		tempFin.add(Calendar.SECOND, -1);
		select.setParamValue(1, tempFin.getTime(), false);
		select.setParamValue(2, resourceCode);
		select.setParamValue(3, viewType);
		select.executeQuery(false);
		VEvent vEvent = new VEvent();
		NoteEditor doc = new NoteEditor();

		GregorianCalendar dtStart = new GregorianCalendar();
		GregorianCalendar dtEnd = new GregorianCalendar();
		GregorianCalendar dtCreated = new GregorianCalendar();
		GregorianCalendar rEnd = new GregorianCalendar();
		GregorianCalendar rStart = new GregorianCalendar();

		AppointmentRecord a = obj.core;
		Recurrence pr = obj.status;
		try {
			writer.write(VEvent.calendarHeader());

			while (select.moveNext()) {
				obj.parseRecordSet(select);

				dtStart.setTime(a.startDate);
				dtEnd.setTime(a.dueDate);
				dtCreated.setTime(obj.startTime);
				rStart.setTime(obj.endTime);
				if (pr.patternEndDate != null) {
					rEnd.setTime(pr.patternEndDate);
				}

				// All-day events are written as dates only, with the end moved one day later so it
				// is exclusive; a one-day event on day D gets DTEND D+1.
				if (Appointment.isAllDay(dtStart, dtEnd)) {
					vEvent.dtStart = StringUtils.formatDate(dtStart);
					dtEnd.add(Calendar.DAY_OF_MONTH, 1);
					vEvent.dtEnd = StringUtils.formatDate(dtEnd);
				}
				else {
					// Timed events with a zone index are shifted by the minute offset between the
					// default zone and the event's zone, evaluated at the start time; index 0
					// leaves the times as stored.
					if (a.timeZoneId > 0) {
						int diff = TimeZoneUtils.getOffsetMinutes(TimeZone.getDefault().getID(),
								TimeZoneUtils.zoneIds[a.timeZoneId], dtStart);
						dtStart.add(Calendar.MINUTE, diff);
						dtEnd.add(Calendar.MINUTE, diff);
					}

					vEvent.dtStart = StringUtils.formatDateTime(dtStart, true);
					vEvent.dtEnd = StringUtils.formatDateTime(dtEnd, true);
				}

				// Reset on every row because vEvent is reused; in private mode these stay blank
				// rather than keeping the previous row's values.
				vEvent.location = "";
				vEvent.priority = 1;
				vEvent.categories = "";
				vEvent.reserved = "";
				if (isPrivate == false) {
					vEvent.summary = a.description;
					vEvent.location = a.location;
					vEvent.setPriority(a.priority);
					vEvent.setCategory(a.category);
				}
				else {
					if (a.showTimeAsFlag == 1) {
						vEvent.summary = a.description;
					}
					else {
						// The summary becomes the localized ShowTimeAsText label chosen by
						// showTimeAsFlag.
						vEvent.summary = DateFormats.getStringArray("ShowTimeAsText")[a.showTimeAsFlag];
					}
				}
				vEvent.description = null;
				if (!isPrivate && a.notes != null && a.notes.length() > 0) {
					// The stored notes are loaded into a NoteEditor, and the description becomes
					// the plain text of that editor's document.
					doc.setNoteText(a.notes);
					vEvent.description = doc.getDocument().getText(0, doc.getDocument().getLength());
				}
				vEvent.created = StringUtils.formatDateTime(dtCreated, true);

				vEvent.buildRule(pr.type, pr.interval, pr.dayMask, pr.monthInterval, pr.hasEndDate, rEnd, dtStart, false);
				// The UID is "UVC" followed by the record code, so exporting the same appointment
				// again gives the same UID.
				vEvent.uid = "UVC" + Integer.toString(a.code);
				vEvent.dtStamp = StringUtils.formatDateTime(Calendar.getInstance(), true);
				vEvent.classification = (a.accessType & 1) > 0 ? "PRIVATE" : "PUBLIC";
				String theEntry = vEvent.serialize(false, false);
				writer.write(theEntry);
				writer.flush();
			}
			// Closes the calendar that calendarHeader opened, after the last event.
			writer.write("END:VCALENDAR\r\n\r\n");
			writer.close();
		}
		catch (Throwable t) {
			// Any failure is logged, the writer is closed quietly and false is returned; the
			// finally block closes select on both outcomes.
			UVCLogger.log(t, "Calendar doExport: " + t, false);
			try {
				writer.close();
			}
			catch (Throwable t2) {
			}
			return false;
		}
		finally {
			select.close();
		}
		return true;
	}

	/**
	 * Loads one appointment by id and serializes it as a single VEvent text with method and
	 * organizer set, returning "" when the load fails. Unlike exportVCalendar it applies no
	 * privacy masking. If serialization throws, the error is logged and an empty string is
	 * returned, because sb is only appended to at the very end.
	 */
	public static String buildVEvent(AbstractApplication owner, int userCode, int dbCode, int eventCode, String method,
			String organizer) {
		StringBuilder sb = new StringBuilder();
		AppointmentBaseObject obj = new AppointmentBaseObject(owner, true);
		if (!obj.loadById(eventCode, userCode, dbCode)) {
			return "";
		}
		VEvent vEvent = new VEvent();
		NoteEditor doc = new NoteEditor();
		GregorianCalendar dtStart = new GregorianCalendar();
		GregorianCalendar dtEnd = new GregorianCalendar();
		GregorianCalendar dtCreated = new GregorianCalendar();
		GregorianCalendar rStart = new GregorianCalendar();
		GregorianCalendar rEnd = new GregorianCalendar();
		AppointmentRecord a = obj.core;
		Recurrence pr = obj.status;
		try {
			dtStart.setTime(a.startDate);
			dtEnd.setTime(a.dueDate);
			dtCreated.setTime(obj.startTime);
			rStart.setTime(obj.endTime);
			if (pr.patternEndDate != null) {
				rEnd.setTime(pr.patternEndDate);
			}

			vEvent.summary = a.description;
			vEvent.location = a.location;
			if (Appointment.isAllDay(dtStart, dtEnd)) {
				vEvent.dtStart = StringUtils.formatDate(dtStart);
				dtEnd.add(Calendar.DAY_OF_MONTH, 1);
				vEvent.dtEnd = StringUtils.formatDate(dtEnd);
			}
			else {
				if (a.timeZoneId > 0) {
					int diff = TimeZoneUtils.getOffsetMinutes(TimeZone.getDefault().getID(),
							TimeZoneUtils.zoneIds[a.timeZoneId], dtStart);
					dtStart.add(Calendar.MINUTE, diff);
					dtEnd.add(Calendar.MINUTE, diff);
				}

				vEvent.dtStart = StringUtils.formatDateTime(dtStart, true);
				vEvent.dtEnd = StringUtils.formatDateTime(dtEnd, true);
			}
			vEvent.setPriority(a.priority);
			vEvent.reserved = "";
			vEvent.setCategory(a.category);
			vEvent.description = null;
			if (a.notes != null && a.notes.length() > 0) {
				doc.setNoteText(a.notes);
				vEvent.description = doc.getDocument().getText(0, doc.getDocument().getLength());
			}
			vEvent.created = StringUtils.formatDateTime(dtCreated, true);
			vEvent.buildRule(pr.type, pr.interval, pr.dayMask, pr.monthInterval, pr.hasEndDate, rEnd, dtStart, false);
			vEvent.uid = "UVC" + Integer.toString(a.code);
			vEvent.dtStamp = StringUtils.formatDateTime(Calendar.getInstance(), true);
			vEvent.classification = (a.accessType & 1) > 0 ? "PRIVATE" : "PUBLIC";
			vEvent.method = method;
			vEvent.organizer = organizer;
			String theEntry = vEvent.serialize(true, true);
			sb.append(theEntry);
		}
		catch (Throwable t) {
			UVCLogger.log(t, "Calendar doExport: " + t, false);
		}
		return sb.toString();
	}

	/**
	 * Rewrites meridiem markers into a form that the " a" pattern letter can parse: "9:30 a.m."
	 * and "9:30a.m." both become "9:30 AM", and ".PD" or ".MD" become " PD" or " MD".
	 */
	private static String normalizeMeridiem(String time) {
		time = StringUtils.replace(time, ".PD", " PD");
		time = StringUtils.replace(time, ".MD", " MD");
		time = time.replaceAll(" ?a\\.m\\.", " AM");
		time = time.replaceAll(" ?p\\.m\\.", " PM");
		return time;
	}

	/**
	 * Derives the time part of a parse pattern from a sample time. The separator is ':' or else
	 * '.', and an exception is thrown if neither is present. A space means a 12-hour clock with a
	 * marker, and a last separator beyond index 2 adds seconds. For example, "14:05" gives "
	 * H:mm", "09.30" gives " H.mm" and "9:30:15 PM" gives " h:mm:ss a". The leading space matches
	 * the one readCsvRow puts between the date and the time.
	 */
	private static String buildTimePattern(String time) throws Exception {
		char separator = ':';
		if (time.indexOf(separator) == -1) {
			separator = '.';
			if (time.indexOf(separator) == -1) {
				throw new Exception("Time invalid");
			}
		}

		String timePattern = " H";
		boolean hasMeridiem = false;
		if (time.indexOf(' ') != -1) {
			timePattern = " h";
			hasMeridiem = true;
		}
		timePattern = timePattern + separator + "mm";
		if (time.lastIndexOf(separator) > 2) {
			timePattern = timePattern + separator + "ss";
		}
		if (hasMeridiem) {
			timePattern = timePattern + " a";
		}
		return timePattern;
	}

	/**
	 * Opens theFile into reader and returns the underlying stream, or null if opening fails.
	 * ISO-8859-1 maps each byte to a char of the same value, so the first three reads are raw
	 * bytes. A zero first byte or an FE FF or FF FE pair reopens the file as UTF-16, and EF BB BF
	 * reopens it as UTF-8. Anything else keeps ISO-8859-1 from the start of the file, as does any
	 * file of five bytes or fewer.
	 */
	public FileInputStream openAndDetectEncoding(File theFile) {
		try {
			FileInputStream fileInput = new FileInputStream(theFile);
			reader = new BufferedReader(new InputStreamReader(fileInput, "ISO-8859-1"), 1024);
			if (fileInput.available() > 5) {
				reader.mark(5);
				int b1 = reader.read();
				int b2 = reader.read();
				int b3 = reader.read();
				// A zero first byte catches big-endian UTF-16 text without a mark, and Java's
				// UTF-16 decoder uses a mark when there is one and reads big-endian otherwise.
				if (b1 == 0 || (b1 == 0xFE && b2 == 0xFF) || (b1 == 0xFF && b2 == 0xFE)) {
					reader.close();
					fileInput = new FileInputStream(theFile);
					reader = new BufferedReader(new InputStreamReader(fileInput, "UTF-16"), 1024);
				}
				else if (b1 == 0xEF && b2 == 0xBB && b3 == 0xBF) { // utf-8
					reader.close();
					fileInput = new FileInputStream(theFile);
					reader = new BufferedReader(new InputStreamReader(fileInput, "UTF-8"), 1024);
					// Java's UTF-8 decoder returns the mark as a U+FEFF character, so a single
					// read drops it before the first record.
					reader.read(); // skips the byte-order mark
				}
				else {
					// Returns to the mark so the three bytes read while probing are read again as
					// data.
					reader.reset();
				}
			}
			return fileInput;
		}
		catch (Throwable t) {
			UVCLogger.log(t, "setupInputStream: ", true);
			return null;
		}
	}

	/**
	 * Any error on close is ignored, including the case where no reader was ever opened.
	 */
	public void closeReader() {
		try {
			reader.close();
		}
		catch (Throwable t) {
		}
	}

	/**
	 * Reads the next event block from reader and fills the core fields and recurrence of
	 * baseObject, returning false when the input ends first. A UTC start with no TZID is parsed in
	 * GMT and tagged with the default zone's index; every other event gets timeZoneId 0 and is
	 * parsed with no zone.
	 */
	public boolean readVCalendarEntry(AppointmentBaseObject baseObject, int userCode, AbstractApplication owner) {
		VEvent vEvent = new VEvent();
		String vCal = readVCalendarBlock(reader);
		if (vCal == null) {
			return false;
		}
		vEvent.parse(vCal);

		AppointmentRecord a = baseObject.core;
		Recurrence pr = baseObject.status;
		Reminder rm = baseObject.organizer;

		Calendar dtStart = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
		Calendar dtEnd = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
		a.description = vEvent.summary;
		a.location = vEvent.location;
		String tzString = null;

		if (vEvent.tzid == null && StringUtils.isUtc(vEvent.dtStart)) {
			tzString = "GMT";
			a.timeZoneId = TimeZoneUtils.getZoneIndex(TimeZone.getDefault().getID());
		}
		else {
			a.timeZoneId = 0;
		}

		dtStart.setTime(StringUtils.parseDate(vEvent.dtStart, tzString));

		// With no DTEND, the end is the start plus the event's duration, applied by applyDuration.
		if (vEvent.dtEnd == null) {
			dtEnd.setTime(dtStart.getTime());
			vEvent.applyDuration(dtEnd);
		}
		else {
			dtEnd.setTime(StringUtils.parseDate(vEvent.dtEnd, tzString));
		}
		// The exclusive all-day end is stored inclusive, so DTSTART D with DTEND D+1 is stored as
		// D to D; an end equal to the start is left alone so the end never falls before the start.
		if (Appointment.isAllDay(dtStart, dtEnd) && !dtStart.equals(dtEnd)) {
			dtEnd.add(Calendar.DAY_OF_MONTH, -1);
		}
		a.startDate = dtStart.getTime();
		a.dueDate = dtEnd.getTime();
		a.priority = vEvent.getPriority();
		a.status = 0;
		a.category = vEvent.getCategory();
		a.notes = vEvent.description;
		// Notes longer than the note size limit for module 1 are cut to that length.
		if (a.notes != null && a.notes.length() > owner.getUserPreferenceData().getNoteSizeLimit(1)) {
			a.notes = a.notes.substring(0, owner.getUserPreferenceData()
					.getNoteSizeLimit(1));
		}

		a.createdUserCode = userCode;

		vEvent.parseRecurrence(pr);
		return true;
	}

	/**
	 * Reads one record through parser and maps the columns, found by header name, into baseObject;
	 * returns false at end of input. Bad or out-of-range dates add a localized message naming the
	 * subject to errorList, when one is given, and rethrow. Every exception escapes through
	 * sneakyThrow with its original type, even though the method declares no checked exceptions.
	 */
	public boolean readCsvRow(AppointmentBaseObject baseObject, int userCode, CSVParser parser, DateFormat checkDate,
			String datePattern, ArrayList errorList, AbstractApplication owner) {
		String line;
		try {
			line = parser.readRecord(reader);
			if (line == null) {
				return false;
			}
			AppointmentRecord a = baseObject.core;
			Recurrence pr = baseObject.status;
			Reminder rm = baseObject.organizer;
			Calendar dtStart = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
			Calendar dtEnd = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);

			a.description = parser.getValue(line, "Subject", null);
			a.location = parser.getValue(line, "Location", null);
			// A missing Location becomes an empty string, while a missing Subject leaves
			// description null.
			if (a.location == null) {
				a.location = "";
			}

			boolean allDayEvent = false;
			String date_str = parser.getValue(line, "All day event", null);
			if ("True".equalsIgnoreCase(date_str)) {
				allDayEvent = true;
			}

			try {
				date_str = parser.getValue(line, "Start Date", null);
				String finish_str = parser.getValue(line, "End Date", null);
				if (date_str == null || finish_str == null) {
					throw new Exception("Invalid start/end date");
				}
				// All-day End Date is exclusive in the file and moved back one day, so Start D
				// with End D+1 becomes a one-day event on D.
				if (allDayEvent) {
					a.startDate = checkDate.parse(date_str);
					dtEnd.setTime(checkDate.parse(finish_str));
					dtEnd.add(Calendar.DAY_OF_MONTH, -1);
					a.dueDate = dtEnd.getTime();
				}
				else { // non all day event
					String startTime = parser.getValue(line, "Start Time", null);
					// With no Start Time column, a date longer than 10 characters is read as a
					// full database date-time, and End Date is read the same way.
					if (startTime == null && date_str.length() > 10) {
						a.startDate = DatabaseUtils.parseDbDateString(date_str);
						a.dueDate = DatabaseUtils.parseDbDateString(finish_str);
					}
					else {
						if (dateTimeFormat == null) {
							dateTimeFormat = new SimpleDateFormat(datePattern + buildTimePattern(normalizeMeridiem(startTime)));
						}
						// Date and time are joined with a space, which matches the leading space
						// of the pattern that buildTimePattern returns.
						date_str = date_str + ' ' + normalizeMeridiem(startTime);
						a.startDate = dateTimeFormat.parse(date_str);

						String finishTime = parser.getValue(line, "End Time", null);
						finish_str = finish_str + ' ' + normalizeMeridiem(finishTime);
						a.dueDate = dateTimeFormat.parse(finish_str);
					}
				}

				dtStart.setTime(a.startDate);
				dtEnd.setTime(a.dueDate);
				// Dates that parse but fall outside the range Utils.isValidDate accepts are
				// rejected like unparseable ones.
				if (!Utils.isValidDate(dtStart) || !Utils.isValidDate(dtEnd)) {
					throw new Exception("Date out of range");
				}
			}
			catch (Exception e) {
				if (errorList != null) {
					errorList.add(localeInfo.getString("Invalid_start_or_end_date_for:") + ' ' + a.description);
				}
				throw e;
			}

			String data = parser.getValue(line, "Priority", null);
			// Priority defaults to 1; only Low (0) and High (2) change it, case-insensitively.
			a.priority = 1;
			if ("Low".equalsIgnoreCase(data)) {
				a.priority = 0;
			}
			else if ("High".equalsIgnoreCase(data)) {
				a.priority = 2;
			}

			a.accessType = 0;
			data = parser.getValue(line, "Private", null);
			if ("1".equals(data) || "True".equalsIgnoreCase(data)) {
				a.accessType = 1;
			}

			// optional fields
			a.status = 0;
			data = parser.getValue(line, "Status", null);
			// Numeric columns are read only when they start with a digit; Status is shifted back
			// into bits 8 and up, so "5" becomes 0x0500.
			if (data != null && data.length() > 0 && Character.isDigit(data.charAt(0))) {
				a.status = NumberUtils.parseInt(data, 0) << 8;
			}

			a.category = 0;
			data = parser.getValue(line, "Type", null);
			if (data != null && data.length() > 0 && Character.isDigit(data.charAt(0))) {
				a.category = NumberUtils.parseInt(data, 0);
			}

			data = parser.getValue(line, "TimeZoneID", null);
			// A missing or non-numeric TimeZoneID leaves whatever timeZoneId baseObject already
			// holds.
			if (data != null && data.length() > 0 && Character.isDigit(data.charAt(0))) {
				a.timeZoneId = NumberUtils.parseInt(data, 0);
			}

			a.notes = parser.getValue(line, "Description", null);
			if (a.notes != null
					&& a.notes.length() > owner.getUserPreferenceData().getNoteSizeLimit(1)) {
				a.notes = a.notes.substring(0, owner.getUserPreferenceData().getNoteSizeLimit(
						1));
			}
			a.categoryLinks = parser.getValue(line, "Categories", null);
			a.contactLinks = parser.getValue(line, "ContactLinks", null);

			// recurrences

			pr.type = 0;
			data = parser.getValue(line, "IsRecurring", null);
			if ("1".equals(data) || "True".equalsIgnoreCase(data)) {
				String rType = parser.getValue(line, "RecurrenceType", null);
				String interval = parser.getValue(line, "Interval", null);
				String dayOfMask = parser.getValue(line, "DayOfWeekMask", null);
				String instance = parser.getValue(line, "Instance", null);
				String PEdate = parser.getValue(line, "PatternEndDate", null);
				// A missing Interval defaults to 1, and a missing DayOfWeekMask defaults to 127,
				// all seven day bits.
				if (interval == null) {
					interval = "1";
				}
				if (dayOfMask == null) {
					dayOfMask = "127";
				}
				// Reverses the export table: "0" to type 5, "1" to 1, "2" to 3, "5" to 4, and "3"
				// or "6" to 2; any other code leaves type 0 even though IsRecurring is set.
				if ("0".equals(rType)) {
					pr.type = 5;
					pr.interval = (short) (Integer.parseInt(interval));
				}
				else if ("1".equals(rType)) {
					pr.type = 1;
					pr.interval = (short) Integer.parseInt(interval);
					pr.dayMask = (short) Integer.parseInt(dayOfMask);
				}
				else if ("2".equals(rType)) {
					pr.type = 3;
					pr.interval = (short) Integer.parseInt(interval);
				}
				else if ("5".equals(rType)) {
					pr.type = 4; // interval given in months
					// Code 5 intervals are given in months and divided by 12 with integer
					// division, so "24" gives 2 and "18" gives 1.
					pr.interval = (short) (Integer.parseInt(interval) / 12);
				}
				else if ("3".equals(rType) || "6".equals(rType))
				{
					pr.type = 2;
					pr.monthInterval = (short) Integer.parseInt(interval);
					if ("6".equals(rType)) {
						pr.monthInterval /= 12; // interval given in months
					}
					int dm = Integer.parseInt(dayOfMask);
					pr.dayMask = 0;
					// Finds the bit index of the mask, so a mask of 8 gives dayMask 3; a mask that
					// is not a single low bit ends the search at 7.
					while (pr.dayMask < 7 && (1 << pr.dayMask) != dm) {
						pr.dayMask++;
					}
					// Instance is one-based in the file; a missing Instance gives interval 0.
					pr.interval = (short) ((instance == null) ? 0 : Integer.parseInt(instance) - 1);
				}

				pr.hasEndDate = false;
				if (PEdate != null) {
					// A trailing "00:00:00" is cut off so that only the date part is parsed;
					// hasEndDate is set only if that parse yields a date.
					if (PEdate.endsWith("00:00:00")) {
						PEdate = PEdate.substring(0, PEdate.length() - 8);
					}
					pr.patternEndDate = StringUtils.parseDate(PEdate, null);
					if (pr.patternEndDate != null) {
						pr.hasEndDate = true;
					}
				}
			}

			rm.enabled = 0;
			// The reminder is enabled only when ReminderSet is "1" or "True", and its time comes
			// from the Reminder Date column.
			data = parser.getValue(line, "ReminderSet", null);
			if ("1".equals(data) || "True".equalsIgnoreCase(data)) {
				rm.alertTime = StringUtils.parseDate(parser.getValue(line, "Reminder Date", null), null);
				rm.enabled = 1;
			}
			a.createdUserCode = userCode;
			return true;
		}
		catch (Throwable t) {
			// Rethrows t unchanged; sneakyThrow never returns, and the throw statement only
			// satisfies the compiler.
			throw sneakyThrow(t);
		}
	}
	
	
		
	
    /**
     * Confirms CSV imports, judged by the first file's extension, then marks the dialog as running
     * with the files' summed byte length as its total and starts a FileImportTask on the thread
     * pool, returning at once. An empty array skips the question and still starts a task with a
     * total of 0.
     */
    public void importFiles(GlobalPoolInterface pool, int resourceCode, int viewType, File[] theFiles, CalendarImportDialog itd, String encoding, AbstractApplication owner, RefreshScreenInterface theOwner)
    {
        File[] files;
        String temp = null;
        boolean isCSV = false;
        int toContinue;
        FileImportTask task;

        if (theFiles.length > 0 && theFiles[0].getName().toLowerCase().endsWith(".csv")) {
            isCSV = true;
        }
        if (isCSV) {
            temp = "This import assumes the following headers are defined in the file : \nSubject, Location, All day event, Start Date, Start Time, End Date, End Time, Priority, Private, Description\nBefore exporting from Outlook make sure that the headers described above are included " + "with the proper name." + "\nWould you like to proceed with the import?";
            toContinue = JOptionPane.showConfirmDialog(itd, temp, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.YES_NO_OPTION);
            if (toContinue != JOptionPane.YES_OPTION) {
                return;
            }
        }

        toContinue = 0;
        files = new File[theFiles.length];
        for (int i = 0; i < theFiles.length; i++) {
            // The task gets its own copy of the array, so later changes to the caller's array do
            // not reach it.
            files[i] = theFiles[i];
            toContinue += files[i].length();
        }
        itd.setImportRunning(true, toContinue);
        task = new FileImportTask(this, encoding, owner, files, itd, pool, resourceCode, viewType, theOwner);
        owner.getThreadPool().invokeInBackground(task);
    }
    
    /**
     * Collects lines up to and including END:VEVENT plus the line after it, or up to
     * END:VCALENDAR, and drops VTIMEZONE blocks together with their BEGIN and END lines. Returns
     * null when the input ends first, discarding any partial block. Each call resumes where the
     * last one stopped, so the first block also carries the calendar's header lines.
     */
    static String readVCalendarBlock(BufferedReader reader) {
		StringBuilder sb = new StringBuilder();

		boolean eatBlock = false;
		while (true) {
			String line = NetworkUtils.readLine(reader, 100000);
			if (line == null) {
				return null;
			}
			if (eatBlock) {
				if (line.indexOf("END:VTIMEZONE") != -1) {
					eatBlock = false;
				}
			}
			else {
				if (line.indexOf("BEGIN:VTIMEZONE") != -1) {
					eatBlock = true;
				}
				else {
					sb.append(line).append('\n');
					if (line.indexOf("END:VCALENDAR") != -1) {
						break;
					}
					else if (line.indexOf("END:VEVENT") != -1) {
						// also take the line following END:VEVENT
						sb.append(NetworkUtils.readLine(reader, 100000)).append('\n');
						break;
					}
				}
			}
		}
		return sb.toString();
	}
    
    /**
     * Blanks the value of every field, then applies the values found in the XML string; if that
     * XML cannot be parsed, every field stays "". Does nothing for an empty list or a null string.
     */
    private void fillCustomFields(String customFields, List fields) {
		if (fields == null || fields.size() <= 0 || customFields == null) {
			return;
		}
		Iterator it = fields.iterator();
		while (it.hasNext()) {
			CustomField cf = (CustomField) it.next();
			cf.setValue("");
		}
		Document doc = CustomFieldXml.parseXml(customFields);
		if (doc != null) {
			CustomFieldXml.applyValues(fields, doc);
		}
	}

	/**
	 * Appends one appointment element to parent and returns all of parent's contents, not just the
	 * part added here. All-day End is the stored inclusive date, unlike the exclusive End Date in
	 * CSV. BusyStatus maps showTimeAsFlag 0 to 2, 3 to 1 and any other value to 0, and Sensitivity
	 * is "2" for private records and "0" otherwise.
	 */
	public String appendXmlAppointment(StringBuilder parent, AppointmentRecord a, Recurrence pr, boolean allDay,
			List customFields) {
		parent.append("<appointment>");
		GregorianCalendar dtStart = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);

		appendXmlElement(parent, "AllDayEvent", (allDay ? "True" : "False"));
		appendXmlElement(parent, "Subject", a.description);
		appendXmlElement(parent, "Location", a.location);

		if (allDay) {
			dtStart.setTime(a.startDate);
			appendXmlElement(parent, "Start", StringUtils.formatDate(dtStart));
			dtStart.setTime(a.dueDate);
			appendXmlElement(parent, "End", StringUtils.formatDate(dtStart));
		}
		else {
			dtStart.setTime(a.startDate);
			appendXmlElement(parent, "Start", StringUtils.formatDateTime(dtStart, true));
			dtStart.setTime(a.dueDate);
			appendXmlElement(parent, "End", StringUtils.formatDateTime(dtStart, true));
		}
		appendXmlElement(parent, "Body", a.notes);
		int busyStatus = 0;
		if (a.showTimeAsFlag == 0) {
			busyStatus = 2;
		}
		else if (a.showTimeAsFlag == 3) {
			busyStatus = 1;
		}
		appendXmlElement(parent, "BusyStatus", Integer.toString(busyStatus));
		appendXmlElement(parent, "Categories", a.categoryLinks);
		appendXmlElement(parent, "Importance", Integer.toString(a.priority));
		appendXmlElement(parent, "Sensitivity", (a.accessType & 1) > 0 ? "2" : "0");

		parent.append(buildRecurrenceXml(pr));

		if (customFields != null && customFields.size() > 0 && a.customFieldValues != null) {
			fillCustomFields(a.customFieldValues, customFields);
			Iterator it = customFields.iterator();
			while (it.hasNext()) {
				CustomField cf = (CustomField) it.next();
				String value = cf.getValue();
				if (value == null) {
					// Null values are skipped, while an empty value still produces an empty
					// element.
					continue;
				}
				// Characters not allowed in an element name become '_': "Room no." gives Room_no_.
				appendXmlElement(parent, cf.name.replaceAll("(?U)\\W|^(?=\\d)", "_"), value);
			}
		}

		parent.append("</appointment>");
		return parent.toString();
	}

	/**
	 * Uses the same type-to-code table as the CSV export; a non-recurring record yields only
	 * IsRecurring False, and the end-date elements are added only for recurring types.
	 */
	private String buildRecurrenceXml(Recurrence pr) {
		StringBuilder sb = new StringBuilder();
		appendXmlElement(sb, "IsRecurring", pr.type > 0 ? "True" : "False");
		if (pr.type == 1) {
			appendXmlElement(sb, "RecurrenceType", "1");
			appendXmlElement(sb, "Interval", "" + pr.interval);
			appendXmlElement(sb, "DayOfWeekMask", "" + pr.dayMask);
		}
		else if (pr.type == 3) {
			appendXmlElement(sb, "RecurrenceType", "2");
			appendXmlElement(sb, "Interval", "" + pr.interval);
		}
		else if (pr.type == 4) {
			appendXmlElement(sb, "RecurrenceType", "5");
			appendXmlElement(sb, "Interval", "" + pr.interval);
		}
		else if (pr.type == 5) {
			appendXmlElement(sb, "RecurrenceType", "0");
			appendXmlElement(sb, "Interval", "" + pr.interval);
		}
		else if (pr.type == 2) {
			appendXmlElement(sb, "RecurrenceType", "3");
			appendXmlElement(sb, "Interval", "" + pr.monthInterval);
			appendXmlElement(sb, "Instance", "" + (pr.interval + 1));
			appendXmlElement(sb, "DayOfWeekMask", "" + (1 << pr.dayMask));
		}
		if (pr.type > 0) {
			appendXmlElement(sb, "NoEndDate", pr.hasEndDate ? "False" : "True");

			if (pr.hasEndDate) {
				Calendar tempCal = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
				tempCal.setTime(pr.patternEndDate);
				appendXmlElement(sb, "PatternEndDate", StringUtils.formatDateTime(tempCal, true));
			}
		}
		return sb.toString();
	}

	/**
	 * Omits the element for null data, writes a self-closing tag for empty data, and otherwise
	 * escapes the text through XMLHelper.
	 */
	private void appendXmlElement(StringBuilder parent, String tag, String data) {
		if (data == null) {
			return;
		}
		if (data.length() > 0) {
			parent.append('<').append(tag).append('>');
			parent.append(XMLHelper.escape(data));
			parent.append("</").append(tag).append('>');
		}
		else {
			parent.append('<').append(tag).append("/>");
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
