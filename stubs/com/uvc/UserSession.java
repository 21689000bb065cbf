// Stand-in for the host framework's UserSession (com.uvc): the signed-in session of the host program,
// handed to the module by the start. Adds the host's detail window, preference dialog, status bar,
// undo manager and module registry calls to AbstractApplication.
package com.uvc;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.StandInDetailWindow;
import com.uvc.core.StandInPanelDialog;
import com.uvc.module.ModuleItemInterface;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.StandInStatusBar;
import com.uvc.services.StatusBarInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.resources.WindowRegistry;
import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

public class UserSession extends AbstractApplication {
    private final StandInStatusBar statusBar = new StandInStatusBar();
    private final UndoManager undoManager = new UndoManager();
    private final Map<ApplicationInterface.ModuleType, ModuleUILinkInterface> linkListeners = new HashMap<>();

    public UserSession(GlobalPoolInterface globalPool, UserPreferenceDataInterface userPreferenceData,
            MessengerModuleInterface messengerModule) {
        super(globalPool, userPreferenceData, messengerModule);
    }

    public void setGlobalPool(GlobalPoolInterface globalPool) {
        this.globalPool = globalPool;
    }

    public void setUserPreferenceData(UserPreferenceDataInterface userPreferenceData) {
        this.userPreferenceData = userPreferenceData;
    }

    public void setMessengerModule(MessengerModuleInterface messengerModule) {
        this.messengerModule = messengerModule;
    }

    /** The status bar; it is a JLabel (StandInStatusBar) the start puts in the main window. */
    public StatusBarInterface getStatusBar() {
        return statusBar;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void addModuleItemHandler(ModuleItemInterface handler, int tableRef) {
        itemHandlers.computeIfAbsent(tableRef, k -> new ArrayList<>()).add(handler);
    }

    /** Only the calendar module runs in this host. */
    public boolean isModuleActive(ApplicationInterface.ModuleType type) {
        return type == ApplicationInterface.ModuleType.CALENDAR;
    }

    /** Keeps the module's link items for another module's windows (inbox, tasks, contacts). */
    public void registerModuleUILinkListener(ModuleUILinkInterface listener,
            ApplicationInterface.ModuleType type) {
        linkListeners.put(type, listener);
    }

    /** The link listener registered for the other module's windows, as that module asks for it. */
    public ModuleUILinkInterface getModuleUILinkListener(ApplicationInterface.ModuleType type) {
        return linkListeners.get(type);
    }

    /** This host has no swipe gestures, so the listener is not kept. */
    public void register(JScrollPane pane, PropertyChangeListener swipeListener) {
    }

    /** Broadcasts a refresh to the module screens; the only one in this host is the source's. */
    public void sendRefresh(int module, int action, int code, RefreshScreenInterface source,
            RefreshScreenInterface.RefreshType type, Object value) {
        SwingUtilities.invokeLater(() -> source.refreshScreen(type, value));
    }

    /** The preferences live in memory for the run; a start that stores them overrides this. */
    public void savePreferences() {
    }

    /** Reloads the shown module panel. */
    public void reload() {
        if (shownPanel != null) {
            shownPanel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
    }

    /** Opens the detail panel in its own window, listed in registry while it is open. */
    public void showWindowDetailPanel(Frame owner, JComponent panel, WindowRegistry registry) {
        new StandInDetailWindow(owner, panel, registry).setVisible(true);
    }

    /** Shows the pages in a modal dialog; OK saves every page and the preferences, then runs onDone. */
    public void showPreferenceDialog(Frame owner, PluggablePanelInterface[] panels, Runnable onDone) {
        new StandInPanelDialog(owner, "Preferences", panels, false, () -> {
            savePreferences();
            if (onDone != null) {
                onDone.run();
            }
        }).setVisible(true);
    }
}
