// Stand-in for the host framework's ModuleActionComponentsInterface (com.uvc.module): a module's
// menus, toolbar and dashboard quick links, which the host places in its own window.
package com.uvc.module;

import java.awt.ComponentOrientation;
import java.util.List;
import javax.swing.JMenu;
import javax.swing.JPanel;

public interface ModuleActionComponentsInterface {

    /** Where a contributed component goes. */
    enum ParentType { DEFAULT, MENUBAR, VIEW, GO, MAIN_TOOLBAR, TOOLBARS }

    enum LoadingPhase { PHASE1 }

    /** A list of ModuleActionComponentData for the menu bar and the View and Go menus. */
    List setupMainMenuItems(LoadingPhase phase);

    /** A list of ModuleActionComponentData for the main toolbar. */
    List setupToolbarItems(LoadingPhase phase);

    /** Called when one of the host's menus opens. */
    void updateUIMainMenu(JMenu source, ParentType parentType);

    void setupQuickLinks(JPanel panel, int index);

    void updateTexts();

    void applyOrientation(ComponentOrientation orientation);
}
