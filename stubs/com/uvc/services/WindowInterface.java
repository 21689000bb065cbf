// Stand-in for the host framework's WindowInterface (com.uvc.services): a detail window that holds
// one module panel with its own menus and toolbar.
package com.uvc.services;

import com.uvc.data.ModuleActionComponentData;
import java.awt.Component;
import javax.swing.JComponent;

public interface WindowInterface {

    void activate();

    /** Closes the window; with askPanel the panel may first keep it open (unsaved changes). */
    void doClose(boolean askPanel);

    JComponent getDetailPanel();

    /** Puts a busy overlay over the window (a JFrame's own setGlassPane). */
    void setGlassPane(Component glassPane);

    void setMenuItems(ModuleActionComponentData[] items);

    void setTitle(String title);

    /** Called once the panel has built its controls; the window may place and size itself. */
    void setupWindowLocation(boolean flag, int index);

    void setToolbarItems(ModuleActionComponentData[] items);
}
