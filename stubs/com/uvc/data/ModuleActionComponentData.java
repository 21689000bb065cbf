// Stand-in for the host framework's ModuleActionComponentData (com.uvc.data): a menu item, menu or
// toolbar component a module hands to the host, with where it goes and at which position.
package com.uvc.data;

import com.uvc.module.ModuleActionComponentsInterface.ParentType;
import javax.swing.JComponent;

public class ModuleActionComponentData {
    private final ParentType parentType;
    private final int position;
    private final JComponent component;

    /** position -1 appends. */
    public ModuleActionComponentData(ParentType parentType, int position, JComponent component) {
        this.parentType = parentType;
        this.position = position;
        this.component = component;
    }

    public ParentType getParentType() {
        return parentType;
    }

    public int getPosition() {
        return position;
    }

    public JComponent getComponent() {
        return component;
    }
}
