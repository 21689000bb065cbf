/*
 * Acts on the user's answer to the editor's confirmation dialogs according to the dialog type.
 * Close and save prompts either close the window or start background work behind a glass pane.
 * Primary and secondary prompts either return to the remembered tab or start a background save.
 */
package appointment;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

class DialogResultHandler implements com.uvc.gui.DialogCallback {

    final AppointmentView owner;
    /**
     * The tab to return to when the user declines a primary or secondary prompt, set through
     * setSelectedTab.
     */
    private int selectedTab;
    final static int TYPE_PRIMARY = 0;
    final static int TYPE_SECONDARY = 1;
    final static int TYPE_CLOSE = 2;
    final static int TYPE_SAVE = 3;
    /**
     * 100 lies outside the JOptionPane option values, so it cannot clash with YES_OPTION or
     * NO_OPTION.
     */
    final static int RESULT_OK_ALL = 100;

    DialogResultHandler(AppointmentView container) {
        owner = container;
        selectedTab = 0;
    }

    final void setSelectedTab(int tab) {
        selectedTab = tab;
    }

    @Override
    public void handleEvent(int type, int userChoice) {
        if (type == TYPE_CLOSE) {
            if (userChoice == JOptionPane.YES_OPTION) {
                // Yes on a close prompt goes through validateAndSave with the secondary type.
                owner.validateAndSave(TYPE_SECONDARY, true);
            }
            else {
                owner.parentInterface.doClose(false);
            }
        }
        else if (type == TYPE_SAVE) {
            if (userChoice == JOptionPane.NO_OPTION) {
                owner.parentInterface.doClose(false);
            }
            else if (userChoice == JOptionPane.YES_OPTION || userChoice == RESULT_OK_ALL) {
                // The glass pane blocks input while the invitations are sent, and
                // BackgroundRefreshTask hides it when done. Any other answer to a save prompt does
                // nothing.
                JComponent glassPane = com.uvc.gui.GlassPaneFactory.create(owner.parentFrame, false);
                owner.parentInterface.setGlassPane(glassPane);
                glassPane.setVisible(true);
                owner.application.getThreadPool().invokeInBackground(new BackgroundRefreshTask(this, glassPane));
            }
        }
        else if (type == TYPE_PRIMARY || type == TYPE_SECONDARY) {
            if (userChoice == JOptionPane.NO_OPTION) {
                owner.tabbedPane.setSelectedIndex(selectedTab);
            }
            else if (userChoice == JOptionPane.YES_OPTION || userChoice == RESULT_OK_ALL) {
                JComponent glassPane = com.uvc.gui.GlassPaneFactory.create(owner.parentFrame, false);
                owner.parentInterface.setGlassPane(glassPane);
                glassPane.setVisible(true);
                owner.application.getThreadPool().invokeInBackground(new SaveAppointmentTask(this, glassPane, type));
            }
        }
    }

}
