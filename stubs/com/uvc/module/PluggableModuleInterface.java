// Stand-in for the host framework's PluggableModuleInterface (com.uvc.module): the life cycle the
// host drives on a module (initialize, menus, preferences, printing, refresh, save, cleanup).
package com.uvc.module;

import com.uvc.core.ApplicationInterface;
import com.uvc.services.UserPreferenceDataInterface;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.util.Calendar;
import java.util.Properties;
import javax.swing.JComponent;
import javax.swing.JPanel;

public interface PluggableModuleInterface {

    enum LayoutType { NORMAL, DUALVIEW }

    enum PreferencePanelType { NORMAL, DASHBOARD, MINIDASHBOARD }

    void initialize();

    void updatePreferences();

    void setupTheme(Properties properties, boolean defaultUI, boolean updateUI);

    void cleanup();

    void screenLayoutChanged(LayoutType layoutType, boolean isShowing);

    PluggablePanelInterface[] getPreferencePanels(PreferencePanelType panelType);

    PluggablePanelInterface[] getPrintingPreferencePanels();

    JComponent createPrintView(int viewType, Calendar date, int startHour, int endHour, boolean flag, Dimension size);

    boolean isViewShowing(int viewType);

    void handleViewTypeChange(int viewType);

    void saveUserProperties(UserPreferenceDataInterface.StoreType storeType);

    void reconnectNotify();

    void onComponentVisibility(ComponentEvent evt, boolean isVisible);

    void onWakeupFromSystray();

    void prepareForOfflineOnline(boolean isGoingOffline);

    void onWorkingOfflineOnline(boolean isGoingOffline);

    ModuleActionComponentsInterface getModuleActionComponentsInterface();

    PluggableModulePanelInterface getModulePanel();

    PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType type);

    JPanel[] getDashboardPanels(boolean showDualView);

    void uninstallModule();

    boolean canCloseAndExit();
}
