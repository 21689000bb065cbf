// Stand-in for the host's thread pool (com.uvc.services): a cached pool of daemon threads for
// background tasks and a scheduler for timers.
package com.uvc.services;

import com.uvc.gui.BackgroundTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

public class StandInThreadPool implements ThreadPoolInterface {
    private static final ThreadFactory DAEMONS = r -> {
        Thread t = new Thread(r, "background-task");
        t.setDaemon(true);
        return t;
    };

    private final ExecutorService workers = Executors.newCachedThreadPool(DAEMONS);
    private final ScheduledExecutorService timers = Executors.newScheduledThreadPool(1, DAEMONS);

    public void invokeInBackground(Runnable task) {
        workers.execute(() -> {
            task.run();
            if (task instanceof BackgroundTask) {
                SwingUtilities.invokeLater(((BackgroundTask) task)::runSwingUpdate);
            }
        });
    }

    public ScheduledFuture<?> scheduleTimer(Runnable task, long delayMs, long periodMs, boolean repeat,
            boolean background) {
        Runnable step = background ? task : () -> SwingUtilities.invokeLater(task);
        if (repeat) {
            return timers.scheduleAtFixedRate(step, delayMs, periodMs, TimeUnit.MILLISECONDS);
        }
        return timers.schedule(step, delayMs, TimeUnit.MILLISECONDS);
    }
}
