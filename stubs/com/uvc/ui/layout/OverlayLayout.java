// Stand-in for the host framework's OverlayLayout (com.uvc.ui.layout): wraps another layout and
// centres the components added with the constraint "overlay" over the container, at their own size.
package com.uvc.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

public class OverlayLayout implements LayoutManager {

    private final LayoutManager inner;
    private final List<Component> overlays = new ArrayList<>();

    public OverlayLayout(LayoutManager inner) {
        this.inner = inner;
    }

    public void addLayoutComponent(String name, Component comp) {
        if ("overlay".equals(name)) {
            overlays.add(comp);
        } else {
            inner.addLayoutComponent(name, comp);
        }
    }

    public void removeLayoutComponent(Component comp) {
        if (!overlays.remove(comp)) {
            inner.removeLayoutComponent(comp);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return inner.preferredLayoutSize(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return inner.minimumLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        inner.layoutContainer(parent);
        for (Component c : overlays) {
            c.setLocation((parent.getWidth() - c.getWidth()) / 2,
                    (parent.getHeight() - c.getHeight()) / 2);
        }
    }
}
