// Stand-in for the host framework's LoadingMonitor (com.uvc): a reusable latch. setDone(false) arms it,
// complete() opens it, await(ms) waits until it is open or the timeout passes.
package com.uvc;

public class LoadingMonitor {
    private boolean done;

    public synchronized void setDone(boolean done) {
        this.done = done;
        if (done) {
            notifyAll();
        }
    }

    public synchronized void complete() {
        setDone(true);
    }

    public synchronized void await(int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!done) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
