// Stand-in for the host framework's SwingUpdateTask (com.uvc.ui): a task whose run() does the work
// and whose runSwingUpdate() then shows the result on the Swing thread. Root of the task family.
package com.uvc.ui;

public interface SwingUpdateTask extends Runnable {

    /** Called on the event dispatch thread after run() has finished. */
    void runSwingUpdate();
}
