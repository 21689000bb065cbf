/*
 * Holds the data for one drag of an appointment, or of a folder, inside a CalendarPanel2. As a
 * DragProgressListener, it hands itself to a background ActionTask once the progress value reaches
 * an end of its range. Three constructors fill different subsets of the fields: a folder-only
 * form, a form with the appointment, its copy and a cursor task, and a form with explicit start
 * and end dates, a new time zone and an undo flag.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.gui.DragProgressListener;

import java.awt.Cursor;
import java.util.Calendar;

/** Maintains the state of a drag state for appointments. */
class AppointmentDragState implements DragProgressListener {
	Calendar refDate, startDate, endDate;
	int newTimeZone;
	/**
	 * Holds one of the MODE_ constants below; the folder-only constructor leaves it at 0, which
	 * matches none of them.
	 */
	int mode;
	Appointment appointment, copy;
	GroupFolderData folderData;
	final CalendarPanel2 owner;
	Runnable cursorTask;
	boolean recordUndo;
	boolean done;

	static final int MODE_MOVE = 1;
	static final int MODE_COPY = 2;
	static final int MODE_RESIZE_START = 3;
	static final int MODE_RESIZE_END = 4;
	static final int MODE_RESIZE = 5;
	static final int MODE_FOLDER_MOVE = 6;

	static final int SCROLL_MARGIN = 20;
	static final int MAX_PROGRESS = 100;
	boolean dragging = false;

	AppointmentDragState(final CalendarPanel2 owner, final GroupFolderData folderData) {
		this.owner = owner;
		this.folderData = folderData;
	}

	AppointmentDragState(final CalendarPanel2 owner,
			final Appointment appointment, final Appointment copy, final Calendar refDate,
			final int mode, final Runnable cursorTask) {
		this.owner = owner;
		this.appointment = appointment;
		this.copy = copy;
		this.refDate = refDate;
		this.mode = mode;
		this.cursorTask = cursorTask;
		this.recordUndo = true;
	}

	AppointmentDragState(final CalendarPanel2 owner,
			final Appointment appointment, final Calendar refDate,
			final int mode, final Calendar startDate, final Calendar endDate, final int newTimeZone,
			final boolean recordUndo) {
		this.owner = owner;
		this.appointment = appointment;
		this.startDate = startDate;
		this.endDate = endDate;
		this.newTimeZone = newTimeZone;
		this.refDate = refDate;
		this.recordUndo = recordUndo;
		this.mode = mode;
	}

	/**
	 * Starts the background action when the progress is at 0 or at its maximum.
	 */
	@Override
	public void onDragProgress(final int x, final int y) {
		// For example, y of 0 or 100 starts one ActionTask, while y of 50 starts none. x is passed
		// to ActionTask unchanged.
		if (y == 0 || y == MAX_PROGRESS) {
			/* show the wait cursor while the background action runs */
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			owner.application.getThreadPool().invokeInBackground(new ActionTask(this,x));
		}
	}
}
