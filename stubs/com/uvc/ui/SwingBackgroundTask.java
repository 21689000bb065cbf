// Stand-in for the host framework's SwingBackgroundTask (com.uvc.ui): another name for a BackgroundTask.
package com.uvc.ui;

import com.uvc.gui.BackgroundTask;

public interface SwingBackgroundTask extends BackgroundTask {
}
