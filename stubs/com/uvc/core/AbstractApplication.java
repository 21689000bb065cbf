// Stand-in for the host framework's AbstractApplication (com.uvc.core): the session object the module
// holds as `application`: pool, preferences, messenger, thread pool, drag object, module item
// handlers and the host's print dialog.
package com.uvc.core;

import com.uvc.module.ModuleItemInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.StandInThreadPool;
import com.uvc.services.ThreadPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public abstract class AbstractApplication {
    protected GlobalPoolInterface globalPool;
    protected UserPreferenceDataInterface userPreferenceData;
    protected MessengerModuleInterface messengerModule;
    /** Module item handlers registered per table reference (other modules' items: none here). */
    protected final Map<Integer, List<ModuleItemInterface>> itemHandlers = new HashMap<>();
    /** The module panel shown last (modulePanelShown). */
    protected RefreshScreenInterface shownPanel;
    private final ThreadPoolInterface threadPool = new StandInThreadPool();
    private Object dragObject;

    private final DesktopExtensionsInterface desktopExtensions = new DesktopExtensionsInterface() {
        public Frame getActiveFrame() {
            for (Frame f : Frame.getFrames()) {
                if (f.isActive()) {
                    return f;
                }
            }
            return null;
        }

        public JRootPane getGlassPaneParent(Component c) {
            return SwingUtilities.getRootPane(c);
        }
    };

    /** The host's mail program: the mail is only printed to stdout. */
    private final BrowserInterface browser = (to, subject, body, attachments, flag1, flag2) ->
            System.out.println("[mail] to " + to + ", subject: " + subject + ", attachments: "
                    + attachments);

    protected AbstractApplication(GlobalPoolInterface globalPool,
            UserPreferenceDataInterface userPreferenceData, MessengerModuleInterface messengerModule) {
        this.globalPool = globalPool;
        this.userPreferenceData = userPreferenceData;
        this.messengerModule = messengerModule;
    }

    public GlobalPoolInterface getGlobalPool() {
        return globalPool;
    }

    public UserPreferenceDataInterface getUserPreferenceData() {
        return userPreferenceData;
    }

    public MessengerModuleInterface getMessengerModule() {
        return messengerModule;
    }

    public ThreadPoolInterface getThreadPool() {
        return threadPool;
    }

    public DesktopExtensionsInterface getDesktopExtensions() {
        return desktopExtensions;
    }

    public BrowserInterface getBrowserInterface() {
        return browser;
    }

    public MenuBuilder getMenuBuilder() {
        return new MenuBuilder();
    }

    /** No address-book module runs in this host. */
    public Object getAddressBookModule() {
        return null;
    }

    /** No spell checker runs in this host. */
    public Object getSpellCheck() {
        return null;
    }

    public boolean isSandboxRestricted() {
        return false;
    }

    public Object getDragObject() {
        return dragObject;
    }

    public void setDragObject(Object dragObject) {
        this.dragObject = dragObject;
    }

    public ModuleItemInterface[] getModuleItemHandlers(int tableRef) {
        List<ModuleItemInterface> list = itemHandlers.getOrDefault(tableRef, new ArrayList<>());
        return list.toArray(new ModuleItemInterface[0]);
    }

    /** No other module adds panels to the module's windows. */
    public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType type) {
        return new PluggablePanelInterface[0];
    }

    public void modulePanelShown(RefreshScreenInterface panel) {
        shownPanel = panel;
    }

    /** Shows the pages in a modal dialog; OK prints the selected page, then runs onDone. */
    public void showPrintDialog(Frame owner, PluggablePanelInterface[] panels, boolean preview,
            Runnable onDone) {
        new StandInPanelDialog(owner, preview ? "Print Preview" : "Print", panels, true, onDone)
                .setVisible(true);
    }
}
