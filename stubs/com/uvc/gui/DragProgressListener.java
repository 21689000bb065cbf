// Stand-in for the host framework's DragProgressListener (com.uvc.gui): told the caller's code and a
// progress value or answer (e.g. by DialogUtils.showConfirm, with the JOptionPane result).
package com.uvc.gui;

public interface DragProgressListener {

    void onDragProgress(int code, int value);
}
