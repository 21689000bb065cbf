/*
 * Carries one progress snapshot to the Swing thread. run appends the message to the dialog's log
 * when it is non-null, sets the progress bar to the byte count and shows the record count in the
 * status label.
 */
package appointment;

import com.uvc.utils.LocaleUtils;

class ImportProgressUpdate implements Runnable
{
	final String s;
	final int totalBytes;
	final int recordsProcessed;
	final CalendarImportDialog d;
	
	ImportProgressUpdate(CalendarImportDialog d, String s, int totalBytes, int recordsProcessed)
	{
		this.d = d;
		this.s = s;
		this.totalBytes = totalBytes;
		this.recordsProcessed = recordsProcessed;
	}
	
	public void run()
	{
		if (this.s != null)
			d.logArea.append(this.s + '\n');
		d.progressBar.setValue(this.totalBytes);
		d.statusLabel.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Records_processed:") + ' ' + this.recordsProcessed);				
	}
}
