package appointment;

import appointment.db.CalendarQuery;

import com.uvc.database.RemoteProcedureInterface;

import common.UserPreferences;

import host.Launcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Starts the calendar module the way the host's start does (host.Launcher, on the settings file
 * on the class path and a new user-properties folder) and drives it on the Swing thread.
 */
public final class ModuleFixture {
    public final Launcher host;
    public final CalendarPanel2 module;

    private ModuleFixture(Launcher host) {
        this.host = host;
        this.module = host.module;
    }

    public static ModuleFixture start() throws Exception {
        File home = Files.createTempDirectory("calendar-home").toFile();
        return start(home);
    }

    public static ModuleFixture start(File home) throws Exception {
        return start(home, false);
    }

    /**
     * Starts the module; with gold the test (and only a test) sets the host's edition answer to
     * paid before the module is shown, so the Gold jobs can run.
     */
    public static ModuleFixture start(File home, boolean gold) throws Exception {
        Launcher launcher = new Launcher(Launcher.loadServer(new String[0]), home);
        if (gold) {
            java.lang.reflect.Field edition = UserPreferences.class.getDeclaredField("goldEdition");
            edition.setAccessible(true);
            edition.setBoolean(launcher.preferences, true);
        }
        SwingUtilities.invokeAndWait(launcher::show);
        ModuleFixture fixture = new ModuleFixture(launcher);
        fixture.waitFor(() -> fixture.module.getUsers() != null && fixture.module.getUsers().length > 0, 20000);
        fixture.settle();
        return fixture;
    }

    public void stop() throws Exception {
        SwingUtilities.invokeAndWait(host::exit);
    }

    public <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public void onEdt(Runnable run) throws Exception {
        SwingUtilities.invokeAndWait(run);
    }

    /** Sends a command to the module as its menus and toolbar do. */
    public void command(String command) throws Exception {
        onEdt(() -> module.actionPerformed(new ActionEvent(module, ActionEvent.ACTION_PERFORMED, command)));
        settle();
    }

    /** Waits until the condition, checked on the Swing thread, holds. */
    public void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (onEdt(() -> condition.getAsBoolean())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in " + millis + " ms");
    }

    /** Lets background tasks and the Swing updates they post run. */
    public void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(100);
            onEdt(() -> { });
        }
    }

    /** Stores an appointment through the module's own save path, as another client would. */
    public int store(String title, Calendar start, Calendar end, int owner, int folder) {
        AppointmentBaseObject obj = new AppointmentBaseObject(host.session);
        obj.core.userCode = owner;
        obj.core.description = title;
        obj.core.location = "";
        obj.core.startDate = start.getTime();
        obj.core.dueDate = end.getTime();
        obj.core.priority = 1;
        obj.core.category = 7;
        obj.core.appointmentGroupCode = folder;
        obj.core.createdUserCode = owner;
        CalendarQuery.saveAppointment(host.pool, obj, false);
        return obj.core.code;
    }

    /** Hands the module the change notice that the realtime server sends for a user's appointment. */
    public void notifyChange(int owner, int code) throws Exception {
        onEdt(() -> module.refreshCache(8, owner, new String[] {"V2", "8", owner + "\t" + code + "\t0\t0", "1"}));
        settle();
    }

    public static Calendar at(int dayOffset, int hour, int minute) {
        Calendar c = new GregorianCalendar();
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The titles of the items the week card has laid out; call on the Swing thread. */
    public java.util.List<String> weekTitles() {
        java.util.List<String> titles = new java.util.ArrayList<>();
        AppointmentLayout layout = ((DayPlannerPanel) module.weekCard).mainTable.getItemLayout();
        if (layout != null && layout.rowAppointments != null) {
            for (java.util.ArrayList column : layout.rowAppointments) {
                for (Object o : column) {
                    titles.add(((ItemView) o).item.getTitle());
                }
            }
        }
        return titles;
    }

    /** The showing dialog whose title contains the text, waiting for it to open. */
    public static JDialog dialog(String title, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null
                        && ((JDialog) w).getTitle().contains(title)) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Presses the button with the text inside the container. */
    public static void press(Container container, String text) throws Exception {
        AbstractButton button = find(container, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        SwingUtilities.invokeLater(button::doClick);
    }

    private static AbstractButton find(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = find((Container) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The week card's grid. */
    public CalendarTable grid() {
        return ((DayPlannerPanel) module.weekCard).mainTable;
    }

    /** The week's views of the title on the day (offset from today); call on the Swing thread. */
    public java.util.List<ItemView> views(String title, int offset) {
        int doy = at(offset, 0, 0).get(Calendar.DAY_OF_YEAR);
        java.util.List<ItemView> out = new java.util.ArrayList<>();
        for (java.util.ArrayList column : grid().getItemLayout().rowAppointments) {
            for (Object o : column) {
                ItemView v = (ItemView) o;
                if (v.item.getTitle().equals(title) && v.startTime.get(Calendar.DAY_OF_YEAR) == doy) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    /**
     * Clicks the title's occurrence on the day (offset from today) in the week grid, as a person
     * selects it; with popup it is a right click, which opens the item's context menu.
     */
    public void click(String title, int offset, boolean popup) throws Exception {
        waitFor(() -> !views(title, offset).isEmpty(), 5000);
        onEdt(() -> {
            ItemView v = views(title, offset).get(0);
            Rectangle r = grid().getCellRect(v.slotHeight, v.columnCount, true);
            grid().scrollRectToVisible(r);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                boolean down = id == MouseEvent.MOUSE_PRESSED;
                grid().dispatchEvent(new MouseEvent(grid(), id, System.currentTimeMillis(),
                    !down ? 0 : popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
                    r.x + r.width / 2, r.y + r.height / 2, 1, popup && down, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
            }
        });
        settle();
        if (!title.equals(onEdt(() -> module.getActiveAppointment().getTitle()))) {
            throw new AssertionError("not selected: " + title);
        }
    }

    /** Presses the button in the dialog with the title and waits for the dialog to close. */
    public void answer(String title, String button) throws Exception {
        JDialog dialog = dialog(title, 5000);
        press(dialog, button);
        waitFor(() -> !dialog.isShowing(), 5000);
        settle();
    }

    /** File > Undo of the host. */
    public void undo() throws Exception {
        JMenuItem item = (JMenuItem) menuItem(host.frame.getJMenuBar(), "Undo");
        onEdt(() -> item.doClick());
        settle();
    }

    /** The item with the text in the menu bar, menu or popup, at any depth; null when there is none. */
    public static Component menuItem(MenuElement parent, String text) {
        for (MenuElement e : parent.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return (Component) e;
            }
            Component c = menuItem(e, text);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** The shown row of the folder tree whose path ends with the names (", "-joined), or -1. */
    public int treeRow(String names) {
        for (int r = 0; r < module.folderTree.getRowCount(); r++) {
            if (module.folderTree.getPathForRow(r).toString().endsWith(" " + names + "]")) {
                return r;
            }
        }
        return -1;
    }

    /** Right-clicks the tree node whose path ends with the names and returns the tree's popup. */
    public JPopupMenu treePopup(String names) throws Exception {
        clickNode(names, true);
        return onEdt(() -> module.folderTree.getPopupMenu());
    }

    /** Clicks the check box of the tree node whose path ends with the names. */
    public void check(String names) throws Exception {
        clickNode(names, false);
        settle();
    }

    private void clickNode(String names, boolean popup) throws Exception {
        waitFor(() -> treeRow(names) >= 0, 10000);
        onEdt(() -> {
            CalendarTree t = module.folderTree;
            Rectangle b = t.getRowBounds(treeRow(names));
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
                b.x + (popup ? 30 : 5), b.y + 5, 1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
        });
    }

    /** A column of the stored appointment (CQ_SelectAppointment layout), null when none is stored. */
    public Object stored(int code, int column) {
        RemoteProcedureInterface rp = host.pool.getRemoteProcedure("CQ_SelectAppointment", 1, null);
        rp.setParamValue(0, code);
        rp.executeQuery(true);
        Object value = !rp.moveNext() ? null : column == 2 ? rp.getString(column) : (Object) rp.getLong(column);
        rp.close();
        return value;
    }

    /** The first component of the type inside the container, depth first; null when there is none. */
    public static <T> T first(Container c, Class<T> type) {
        java.util.List<T> list = all(c, type);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The button or menu item inside the container (or a menu's items) that sends the command; null when none does. */
    public static AbstractButton button(Container container, String command) {
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
        for (Component c : children) {
            if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
                return (AbstractButton) c;
            }
            AbstractButton b = c instanceof Container ? button((Container) c, command) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** The components of the type inside the container, in depth-first order. */
    public static <T> java.util.List<T> all(Container c, Class<T> type) {
        java.util.List<T> list = new java.util.ArrayList<>();
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) {
                list.add(type.cast(x));
            }
            if (x instanceof Container) {
                list.addAll(all((Container) x, type));
            }
        }
        return list;
    }

    public static Date date(Calendar c) {
        return c.getTime();
    }
}
