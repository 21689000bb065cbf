// Stand-in for the host framework's BaseDialog (com.uvc.ui): a JDialog whose close box goes through
// closeDialog() and whose OK (see ButtonPanel) goes through getCurrentUser().
package com.uvc.ui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class BaseDialog extends JDialog {

    private boolean accepted;
    private boolean busy;
    private Runnable task;

    public BaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });
    }

    /** Shows the dialog centred on the given component; the flag is accepted and has no effect. */
    public void showDialog(Component parent, boolean flag) {
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /** Shows the dialog as showDialog(parent, flag) does and runs task once it has closed. */
    public void showDialog(Component parent, Runnable task, boolean flag) {
        this.task = task;
        showDialog(parent, flag);
    }

    /**
     * The OK action: subclasses override it. Here it closes the dialog as accepted, unless the
     * dialog is busy (see setBusy).
     */
    public boolean getCurrentUser() {
        if (!busy) {
            closeWindow(true);
        }
        return true;
    }

    /** Cancel and the close box: closes the dialog as not accepted. */
    public void closeDialog() {
        closeWindow(false);
    }

    public void closeWindow(boolean accepted) {
        this.accepted = accepted;
        setVisible(false);
        dispose();
        if (task != null) {
            Runnable t = task;
            task = null;
            t.run();
        }
    }

    /** A busy dialog does its OK work in the background and closes itself with closeWindow. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** After the dialog has closed as accepted, brings its owner window back to the front. */
    public void showResult() {
        if (accepted) {
            getOwner().toFront();
        }
    }
}
