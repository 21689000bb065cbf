// Stand-in for the host framework's DialogCallback (com.uvc.gui): told which button the user chose
// in a message dialog shown by DialogUtils.show.
package com.uvc.gui;

public interface DialogCallback {

    /** type is the caller's dialog kind, choice the JOptionPane option the user picked. */
    void handleEvent(int type, int choice);
}
