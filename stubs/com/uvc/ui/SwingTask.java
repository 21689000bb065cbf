// Stand-in for the host framework's SwingTask (com.uvc.ui): another name for a BackgroundTask.
package com.uvc.ui;

import com.uvc.gui.BackgroundTask;

public interface SwingTask extends BackgroundTask {
}
