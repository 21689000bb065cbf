// Stand-in for the host framework's WindowRegistry (com.uvc.ui.resources): the open detail windows
// of one kind. The host adds a window when it opens one (add) and takes it out when it closes
// (remove); the last window's bounds are kept under the registry's key in the properties given to
// loadPositions, and the next window opens there.
package com.uvc.ui.resources;

import com.uvc.services.WindowInterface;

import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

public class WindowRegistry {

    private final String key;
    private final List<WindowInterface> windows = new ArrayList<>();
    private Properties positions;

    /** key names the saved window bounds ("x,y,width,height"). */
    public WindowRegistry(String key) {
        this.key = key;
    }

    /** The live list of open windows. */
    public List getWindows() {
        return windows;
    }

    public void loadPositions(Properties properties) {
        positions = properties;
    }

    /** Registers an opened window and moves it to the saved bounds, if any. */
    public void add(WindowInterface window) {
        windows.add(window);
        String saved = positions == null ? null : positions.getProperty(key);
        Window frame = frameOf(window);
        if (saved != null && frame != null) {
            String[] p = saved.split(",");
            frame.setBounds(new Rectangle(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                    Integer.parseInt(p[2].trim()), Integer.parseInt(p[3].trim())));
        }
    }

    /** Unregisters a closing window and saves its bounds. */
    public void remove(WindowInterface window) {
        windows.remove(window);
        Window frame = frameOf(window);
        if (positions != null && frame != null) {
            Rectangle r = frame.getBounds();
            positions.setProperty(key, r.x + "," + r.y + "," + r.width + "," + r.height);
        }
    }

    public void applyOrientation(ComponentOrientation orientation) {
        for (WindowInterface w : windows) {
            Window frame = frameOf(w);
            if (frame != null) {
                frame.applyComponentOrientation(orientation);
                frame.validate();
            }
        }
    }

    /** Re-applies the current look and feel to every open window. */
    public void refreshLook() {
        for (WindowInterface w : windows) {
            Window frame = frameOf(w);
            if (frame != null) {
                SwingUtilities.updateComponentTreeUI(frame);
            }
        }
    }

    private static Window frameOf(WindowInterface window) {
        return SwingUtilities.getWindowAncestor(window.getDetailPanel());
    }
}
