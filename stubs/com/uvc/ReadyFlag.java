// Stand-in for the host framework's ReadyFlag (com.uvc): a reusable latch. setReady/signal open it,
// awaitReady waits until it is open or the timeout passes.
package com.uvc;

public class ReadyFlag {
    private boolean ready;

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
        if (ready) {
            notifyAll();
        }
    }

    public synchronized void signal() {
        setReady(true);
    }

    /** Returns whether the flag is ready (false after a timeout). */
    public synchronized boolean awaitReady(int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!ready) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ready;
    }
}
