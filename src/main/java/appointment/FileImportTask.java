package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.MessageBox;
import com.uvc.utils.CSVParser;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.UVCLogger;
import common.Recurrence;
import common.Reminder;
import common.UserPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Imports the files in order. Progress goes through d.reportProgress. runSwingUpdate shows the
 * totals and calls setImportRunning(false, 0).
 */
class FileImportTask implements BackgroundTask
{				
	boolean importFailed;
	int importedCount;
	int skippedCount;
	final CalendarImportDialog d;
	final GlobalPoolInterface globalPool;
	final int folderCode;
	final int dataCode;
	final RefreshScreenInterface refreshCallback;
	final File[] files;
	final AbstractApplication application;
	final String dateFormat;
	final AppointmentTransfer importer;
	
	FileImportTask(AppointmentTransfer importer, String dateFormat, AbstractApplication application, File[] files, CalendarImportDialog d, GlobalPoolInterface globalPool, int folderCode, int dataCode, RefreshScreenInterface refreshCallback)
	{
		this.importer = importer;
		this.dateFormat = dateFormat;
		this.application = application;
		this.files = files;
		this.d = d;
		this.globalPool = globalPool;
		this.folderCode = folderCode; 
		this.dataCode = dataCode;
		this.refreshCallback = refreshCallback;
		this.importFailed = false;
		this.importedCount = 0;
		this.skippedCount = 0;
	}
	
	public void run() 
	{
 		// Bytes of files already finished, so the progress bar keeps climbing across files.
 		int totalFileSize = 0;
	    SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateFormat);
 		final UserPreferences userPreferences = (UserPreferences) this.application.getUserPreferenceData();
 		boolean isCsv;
		// Checked before each file, so Stop or a lost connection prevents the remaining files from
		// being opened.
		for (int j = 0; j < this.files.length && !d.isStopRequested() && !globalPool.isDisconnected(); j++) {
			final FileInputStream in = importer.openAndDetectEncoding(this.files[j]);
    		
			if (in != null) { // Only continue if the file was opened successfully!
		    	// Any ".csv" name, in any letter case, is parsed as CSV; everything else goes to
		    	// the vCalendar reader.
		    	isCsv = this.files[j].getName().toLowerCase().endsWith(".csv");
			    final CSVParser parser = new CSVParser();
		        // One appointment object is refilled for every entry of the file. Folder and data
		        // codes are set once here.
		        final AppointmentBaseObject appointMent = new AppointmentBaseObject(this.application);
		        final AppointmentRecord detail = appointMent.core;
		        final Recurrence recurrence = appointMent.status;
		        final Reminder alarm = appointMent.organizer;
		        detail.userCode = this.folderCode;
		        detail.appointmentGroupCode = this.dataCode;
		        
		        // Define RPs here so that they are used over and over again
      			final RemoteProcedureInterface procedure = this.globalPool.getRemoteProcedure("GV_AppointmentExists_380", 4, null);
        		// Slot 0, then detail, recurrence and alarm fields in that order, matching the
        		// offsets used with setParamValues below.
        		final RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("GV_Appointment_Trx_550", 1 + detail.getNumFields() + recurrence.getNumFields() + alarm.getNumFields(), null);
        		rp.setShowWarningMessage(false); // Suppress warning dialogs from the procedure

        		try { // Need to check the field names only for CSV import
        			if (isCsv) {
            			// The first CSV line is the header, read with a limit of 1,000,000. A
            			// missing or field-less header marks the import failed, and no rows are
            			// read.
            			final String headerString = NetworkUtils.readLine(importer.reader, 1000000);
            			if (headerString == null || parser.parse(headerString) == 0) {
            				this.importFailed = true;
            			}
            		}
        		} // end try
        		catch(Throwable any) {
        			UVCLogger.log(any, "Calendar doImport: " + any, false);
        			this.importFailed = true;
        		}
        		if (this.importFailed) {
        			d.reportProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Invalid_Header._Import_failed."), totalFileSize, this.importedCount + this.skippedCount);
        		}
        		else {
        			d.reportProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_in_progress._Please_wait..."), totalFileSize, this.importedCount + this.skippedCount);
        		}
        		
        		// Ends at end of input, when space runs out, or on Stop. Header failure skips it
        		// entirely.
        		while(!this.importFailed)
        		{
        			if (!d.isStopRequested())
        			{
	        			String logMessage = null;
	        			ArrayList<String> errors = new ArrayList<String>(1);
	        			try
	        			{
	        				boolean endReached;
	        				if (isCsv  == false) {
	        					endReached = !importer.readVCalendarEntry(appointMent, this.folderCode, this.application);
	        				}
	            			else {
	            				endReached = !importer.readCsvRow(appointMent, this.folderCode, parser, dateFormat, this.dateFormat, errors, this.application);
	            				if (errors.size() > 0)
	            					logMessage = errors.get(0).toString();
	            			}
	    					
				            if (endReached)
				            	break;
				            
				            // An entry counts as existing when start, due date, description and
				            // folder all match; such entries are counted as skipped.
				            procedure.setParamValue(0, detail.startDate, false);
				            procedure.setParamValue(1, detail.dueDate, false);
				            procedure.setParamValue(2, detail.description);

				            // Check if the entry already exists. If so skip...
				            procedure.setParamValue(3, this.folderCode);
				            procedure.executeQuery(true);
				        	if (procedure.moveNext()) {
				        		logMessage = importer.localeInfo.getString("Appointment_exists:") + ' ' + detail.description;
				        		this.skippedCount++;
				        	}
				        	else {
				        		// With no space left, the rest of this file is not imported.
				        		if (!userPreferences.checkAvailableSpace(8, this.folderCode, true, true)) {
				        			break;
				        		}
	
							    rp.setParamValue(0, (short) 0);
							    detail.setParamValues(rp, 1);
							    recurrence.setParamValues(rp, 1 + detail.getNumFields());
							    alarm.setParamValues(rp, 1 + detail.getNumFields() + recurrence.getNumFields());
	
							    final int erc = rp.executeSql(2);
							    // A nonzero result is logged and the loop goes on to the next
							    // entry; neither counter changes.
							    if (erc == 0)
							    {
							    	userPreferences.updateUsedSpace(8, this.folderCode, false); // update used quota
							    	this.importedCount++;
							    }
							    else {
							    	logMessage = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_failed_for:") + ' ' + detail.description;
							    }
				        	}
	
        				} // end try
	        			catch (Throwable any) {
	        				// One failing entry is logged and the import continues. A collected
	        				// CSV error takes priority over the generic message.
	        				UVCLogger.log(any, "Calendar doImport: " + any, false);
	            			if (errors.size() > 0)
	            				logMessage = errors.get(0).toString();
	        				if (logMessage == null)
	        					logMessage = importer.localeInfo.getString("Exception_in_appointment_entry:") + ' ' + detail.description;
	        			}
	        			
	        			try {
	        				// Bytes done in earlier files plus bytes consumed in this one. For
	        				// example, 4000 done, a 1000-byte file with 600 left gives 4400.
	        				d.reportProgress(logMessage, (int) (totalFileSize + this.files[j].length() - in.available()), this.importedCount + this.skippedCount);
	        			}
	        			catch (Throwable any) { /* io unlikely */ };
        			} // end if (!d.isStopRequested())
        			else {
        				// The bar is reset to 0 and no further entries of this file are read.
        				d.reportProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_cancelled..."), 0, this.importedCount + this.skippedCount);
        				break;
        			}
        			
        		} // end while true

    			// Added however the loop ended, so the next file's progress starts after this
    			// file's full size.
    			totalFileSize += this.files[j].length();
    			
        		importer.closeReader();
        		procedure.close();
        		rp.close();
			} // end if (in != null)
			else {
				totalFileSize += this.files[j].length();
				// FIXME I18N
				d.reportProgress("Failed to open file: " + this.files[j].getName(), totalFileSize, this.importedCount + this.skippedCount);
			}
		} // end for j
	}

	public void runSwingUpdate() 
	{
		// The summary is shown only when no header failed. setImportRunning always runs so the
		// controls come back.
		if (!this.importFailed) {
			final String message = Integer.toString(this.skippedCount) + ' ' + importer.localeInfo.getString("Entries_Skipped_(Appointment_exists)") + '\n' + Integer.toString(this.importedCount) + ' ' + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Entries_Imported_Successfully...");
			MessageBox.show(d, message, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, false);
			this.refreshCallback.refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
	    }
        d.setImportRunning(false, 0);
	}
}
