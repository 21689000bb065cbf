// Stand-in for the host framework's thread pool (com.uvc.services; unnamed in the module): runs tasks
// off the Swing thread and schedules timers.
package com.uvc.services;

import java.util.concurrent.ScheduledFuture;

public interface ThreadPoolInterface {

    /** Runs task.run() in the background; a BackgroundTask's runSwingUpdate() then runs on the EDT. */
    void invokeInBackground(Runnable task);

    /** Runs task after delayMs, then every periodMs if repeat; off the EDT if background, else on it. */
    ScheduledFuture<?> scheduleTimer(Runnable task, long delayMs, long periodMs, boolean repeat,
            boolean background);
}
