// Stand-in for the host framework's DialogUtils (com.uvc.ui): JOptionPane questions that hand the
// answer to a callback, and message boxes; getFrameForComponent comes from JOptionPane.
package com.uvc.ui;

import com.uvc.gui.DialogCallback;
import com.uvc.gui.DragProgressListener;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.function.IntConsumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The questions take (optionType, messageType, code): optionType is a JOptionPane option type, and
 * any other value (the callers also pass 20) asks Yes/No; messageType is a JOptionPane message type;
 * code is handed back with the answer (a JOptionPane result: 0 yes, 1 no, -1 closed).
 */
public class DialogUtils extends JOptionPane {

    public static void show(Component parent, String message, String title, int optionType, int messageType,
            int code, DialogCallback callback, boolean modal) {
        ask(parent, message, title, optionType, messageType, modal, answer -> callback.handleEvent(code, answer));
    }

    public static void showConfirm(Component parent, String message, String title, int optionType,
            int messageType, int code, DragProgressListener callback, boolean modal) {
        ask(parent, message, title, optionType, messageType, modal, answer -> callback.onDragProgress(code, answer));
    }

    public static void showMessage(Component parent, String message, String title, int type, boolean modal) {
        MessageBox.show(parent, message, title, type, modal);
    }

    /** Modal: waits for the answer. Not modal: returns at once and answers when the box closes. */
    private static void ask(Component parent, String message, String title, int optionType, int messageType,
            boolean modal, IntConsumer answer) {
        if (optionType < DEFAULT_OPTION || optionType > OK_CANCEL_OPTION) {
            optionType = YES_NO_OPTION;
        }
        if (modal) {
            answer.accept(showConfirmDialog(parent, message, title, optionType, messageType));
            return;
        }
        JOptionPane pane = new JOptionPane(message, messageType, optionType);
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setModal(false);
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                Object value = pane.getValue();
                dialog.dispose();
                answer.accept(value instanceof Integer ? (Integer) value : CLOSED_OPTION);
            }
        });
        dialog.setVisible(true);
    }
}
