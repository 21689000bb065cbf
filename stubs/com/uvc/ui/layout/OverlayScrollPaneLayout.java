// Stand-in for the host framework's OverlayScrollPaneLayout (com.uvc.ui.layout): a ScrollPaneLayout
// that also takes components added with the constraint "overlay" and centres them over the
// viewport, at their own size.
package com.uvc.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ScrollPaneLayout;

public class OverlayScrollPaneLayout extends ScrollPaneLayout {

    private final List<Component> overlays = new ArrayList<>();

    @Override
    public void addLayoutComponent(String name, Component comp) {
        if ("overlay".equals(name)) {
            overlays.add(comp);
        } else {
            super.addLayoutComponent(name, comp);
        }
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        if (!overlays.remove(comp)) {
            super.removeLayoutComponent(comp);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        super.layoutContainer(parent);
        Rectangle view = viewport.getBounds();
        for (Component c : overlays) {
            c.setLocation(view.x + (view.width - c.getWidth()) / 2,
                    view.y + (view.height - c.getHeight()) / 2);
        }
    }
}
