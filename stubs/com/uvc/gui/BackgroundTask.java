// Stand-in for the host framework's BackgroundTask (com.uvc.gui): the canonical background task.
// The thread pool runs run() off the Swing thread, then runSwingUpdate() on it.
package com.uvc.gui;

import com.uvc.ui.SwingUpdateTask;

public interface BackgroundTask extends SwingUpdateTask {
}
