/*
 * Built with the failing folder and its error. reportFailure posts a localized notice to the
 * status bar with this object as the click listener. Two notices compare equal when their folders
 * are equal.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.services.StatusBarInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Status bar notice for a failed publish. Clicking it calls showFolderDialog for the folder.
 */
class PublishFailureAction
implements ActionListener {
    GroupFolderData folder;
    String errorMessage;
    final CalendarPanel2 frame;

    PublishFailureAction(CalendarPanel2 frame, GroupFolderData folder, Throwable error) {
        this.frame = frame;
        this.folder = folder;
        if (error != null) {
            // With an error given, the message is the folder description, a space and the error's
            // message.
            errorMessage = folder.getDescription() + " " + error.getMessage();
        }
    }

    void reportFailure() {
        frame.application.getStatusBar().updateStatusBar(StatusBarInterface.ActionType.NOTIFYMESSAGE, 6, LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "PublishCalendarFailed") + " " + errorMessage, StatusBarInterface.Status.NOCHANGE, this);
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends only on the folder, not on the error text.
        if (other instanceof PublishFailureAction) {
            return folder.equals(((PublishFailureAction) other).folder);
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The folder is made the frame's selected folder before showFolderDialog is called.
        frame.selectedFolder = folder;
        frame.showFolderDialog(false, true);
    }
}
