/*
 * run checks permissions and sends invitations. runSwingUpdate then hides the glass pane and, if
 * sending reported a change, closes the dialog and refreshes the calendar.
 */
package appointment;

import com.uvc.core.RefreshScreenInterface;

import javax.swing.JComponent;

class BackgroundRefreshTask implements com.uvc.gui.BackgroundTask {

    /**
     * Stays false when the permission check fails, so nothing is closed or refreshed.
     */
    private boolean refreshNeeded;
    final JComponent glassPane;
    final DialogResultHandler parentHandler;

    BackgroundRefreshTask(DialogResultHandler parent, JComponent component) {
        parentHandler = parent;
        glassPane = component;
        refreshNeeded = false;
    }

    @Override
    public void run() {
        if (!parentHandler.owner.attendeesPanel.checkPermissions(false)) {
            return;
        }
        refreshNeeded = parentHandler.owner.attendeesPanel.sendInvitations();
    }

    @Override
    public void runSwingUpdate() {
        // The glass pane is hidden whatever the outcome, so the dialog takes input again after a
        // failed or refused send.
        glassPane.setVisible(false);
        if (refreshNeeded) {
            parentHandler.owner.parentInterface.doClose(false);
            parentHandler.owner.calendarController.refreshScreen(RefreshScreenInterface.RefreshType.ADD, null);
        }
    }

}
