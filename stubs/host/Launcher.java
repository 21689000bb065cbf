// Stand-in for the host program's start: builds the stand-in server, pool, preferences and session
// from the settings file (host/server.properties on the class path, or the file named as the first
// argument), creates the calendar module in the order the host calls it and shows it in a window
// with its menus and toolbar. Closing the window saves the user properties and cleans the module up.
// The user properties are kept in the folder named by the system property calendar.home
// (default: .calendar-module in the user's home).
package host;

import appointment.CalendarPanel2;

import com.uvc.UserSession;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.ModuleActionComponentsInterface.LoadingPhase;
import com.uvc.module.ModuleActionComponentsInterface.ParentType;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.services.StandInMessenger;
import com.uvc.services.UserPreferenceDataInterface.StoreType;

import common.UserAccessEntry;
import common.UserPreferences;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public final class Launcher {
    public final GroupwareServer server;
    public final ServerPool pool;
    public final UserPreferences preferences;
    public final UserSession session;
    public final JFrame frame = new JFrame("Calendar");
    public CalendarPanel2 module;

    public Launcher(GroupwareServer server, File home) throws IOException {
        this.server = server;
        pool = new ServerPool(server);
        preferences = new UserPreferences();
        UserInfoData me = server.getUser(server.getSignedInUser());
        preferences.userCode = me.getUserCode();
        String[] names = me.getFullName().split(" ", 2);
        preferences.firstName = names[0];
        preferences.lastName = names.length > 1 ? names[1] : "";
        preferences.folders.addAll(Arrays.asList(server.getFolders()));
        preferences.categoryList.addAll(Arrays.asList(server.getCategories()));
        List<UserAccessEntry> access = new ArrayList<>();
        for (UserInfoData user : server.getUsers()) {
            // The access list names who shares with the user; the module adds the user's own calendar.
            if (user.getUserCode() != me.getUserCode()) {
                access.add(new UserAccessEntry(user.getUserCode(), user.getAccessType(), user.getFullName()));
            }
        }
        preferences.accessLists.put(1, access);
        preferences.storeDirectory = home;
        preferences.load();
        session = new UserSession(pool, preferences, new StandInMessenger(server.getUsers()) {
            /** A realtime notice that folders changed (modules 30, 31, 33) makes the host re-read them. */
            @Override
            public boolean sendMessageCmd(int recipientCode, int messageId, MessageType type, MessageStatus status,
                    String subject, String content, Object attachment, int option, boolean flag) {
                boolean sent = super.sendMessageCmd(recipientCode, messageId, type, status, subject, content,
                    attachment, option, flag);
                if (type == MessageType.REALTIMESERVER && content.matches("(?s)V2\r3[013]\r.*")) {
                    reloadFolders();
                }
                return sent;
            }
        }) {
            /** The host stores the preferences and has its module apply them. */
            @Override
            public void savePreferences() {
                preferences.save();
                module.updatePreferences();
            }
        };
    }

    /** The host re-reads the account's folders from the server and tells the module's listeners. */
    private void reloadFolders() {
        synchronized (preferences) {
            preferences.folders.clear();
            preferences.folders.addAll(Arrays.asList(server.getFolders()));
        }
        preferences.updateFolderView(1, null, true, true);
    }

    /** Creates the module and shows it: menus and toolbar before initialize(), then the panel. */
    public void show() {
        module = new CalendarPanel2(frame, pool, session);
        ModuleActionComponentsInterface actions = module.getModuleActionComponentsInterface();
        JMenuBar menuBar = new JMenuBar();
        JMenu view = new JMenu("View");
        JMenu go = new JMenu("Go");
        menuBar.add(hostMenu());
        menuBar.add(view);
        menuBar.add(go);
        listen(actions, view, ParentType.VIEW);
        listen(actions, go, ParentType.GO);
        for (Object o : actions.setupMainMenuItems(LoadingPhase.PHASE1)) {
            ModuleActionComponentData data = (ModuleActionComponentData) o;
            if (data.getParentType() == ParentType.MENUBAR) {
                menuBar.add(data.getComponent());
                if (data.getComponent() instanceof JMenu) {
                    listen(actions, (JMenu) data.getComponent(), ParentType.MENUBAR);
                }
            } else {
                JMenu menu = data.getParentType() == ParentType.GO ? go : view;
                int position = data.getPosition();
                menu.add(data.getComponent(), position < 0 || position > menu.getMenuComponentCount() ? -1 : position);
            }
        }
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        for (Object o : actions.setupToolbarItems(LoadingPhase.PHASE1)) {
            toolBar.add(((ModuleActionComponentData) o).getComponent());
        }
        module.setupTheme(new Properties(), true, false);
        module.initialize();
        frame.setJMenuBar(menuBar);
        frame.add(toolBar, BorderLayout.NORTH);
        frame.add((java.awt.Component) session.getStatusBar(), BorderLayout.SOUTH);
        // The host shows a module by making its panel visible, which the module's listener answers.
        module.getPanel().setVisible(false);
        frame.add(module.getPanel(), BorderLayout.CENTER);
        module.getPanel().addComponentListener(module.getPanelListener());
        module.screenLayoutChanged(PluggableModuleInterface.LayoutType.NORMAL, true);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        frame.setSize(frame.getPreferredSize().width, 800);
        frame.setVisible(true);
        module.getPanel().setVisible(true);
    }

    /** The host's own menu: undo (the module's edits have no redo), the preference dialog, the dashboard and exit. */
    private JMenu hostMenu() {
        JMenu menu = new JMenu("File");
        JMenuItem undo = new JMenuItem("Undo");
        undo.addActionListener(e -> {
            if (session.getUndoManager().canUndo()) {
                session.getUndoManager().undo();
            }
        });
        JMenuItem preferencesItem = new JMenuItem("Preferences...");
        preferencesItem.addActionListener(e -> session.showPreferenceDialog(frame,
            module.getPreferencePanels(PluggableModuleInterface.PreferencePanelType.NORMAL), null));
        JMenuItem dashboard = new JMenuItem("Dashboard...");
        dashboard.addActionListener(e -> showDashboard());
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> exit());
        menu.add(undo);
        menu.addSeparator();
        menu.add(preferencesItem);
        menu.add(dashboard);
        menu.addSeparator();
        menu.add(exit);
        return menu;
    }

    /** The host's dashboard: a window with the module's dashboard panels and its Options button. */
    public JDialog showDashboard() {
        JDialog dialog = new JDialog(frame, "Dashboard", false);
        JTabbedPane tabs = new JTabbedPane();
        for (JPanel panel : module.getDashboardPanels(false)) {
            tabs.addTab(panel.getName() == null ? "Calendar" : panel.getName(), panel);
        }
        dialog.add(tabs);
        JButton options = new JButton("Options...");
        options.addActionListener(e -> session.showPreferenceDialog(frame,
            module.getPreferencePanels(PluggableModuleInterface.PreferencePanelType.DASHBOARD), null));
        dialog.add(options, BorderLayout.SOUTH);
        dialog.setSize(400, 500);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        return dialog;
    }

    /** Syncs a menu's items with the module each time the menu opens, as the host does. */
    private static void listen(ModuleActionComponentsInterface actions, JMenu menu, ParentType type) {
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                actions.updateUIMainMenu(menu, type);
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    /** Saves the user properties, cleans the module up and closes the window. */
    public void exit() {
        module.saveUserProperties(StoreType.LOCALSTORE);
        module.saveUserProperties(StoreType.REMOTESTORE);
        preferences.save();
        module.cleanup();
        frame.dispose();
    }

    /** Reads the settings file named in args, or the one on the class path. */
    public static GroupwareServer loadServer(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : Launcher.class.getResourceAsStream("/host/server.properties")) {
            settings.load(in);
        }
        return new GroupwareServer(settings);
    }

    public static void main(String[] args) throws Exception {
        GroupwareServer server = loadServer(args);
        File home = new File(System.getProperty("calendar.home",
            new File(System.getProperty("user.home"), ".calendar-module").getPath()));
        Launcher launcher = new Launcher(server, home);
        SwingUtilities.invokeAndWait(launcher::show);
    }
}
