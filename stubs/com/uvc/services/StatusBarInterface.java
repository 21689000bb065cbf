// Stand-in for the host framework's StatusBarInterface (com.uvc.services): a message in the main
// window's status bar, optionally clickable.
package com.uvc.services;

import java.awt.event.ActionListener;

public interface StatusBarInterface {

    enum ActionType { NOTIFYMESSAGE }

    enum Status { NOCHANGE }

    /** Shows text (empty clears it); onClick, if not null, runs when the message is clicked. */
    void updateStatusBar(ActionType type, int iconCode, String text, Status status,
            ActionListener onClick);
}
