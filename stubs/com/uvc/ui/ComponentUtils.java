// Stand-in for the host framework's ComponentUtils (com.uvc.ui): component tree helpers.
package com.uvc.ui;

import java.awt.Component;

public final class ComponentUtils {

    private ComponentUtils() {
    }

    /** The top-most ancestor of c (its window once shown); c itself when it has no parent. */
    public static Component getRoot(Component c) {
        while (c.getParent() != null) {
            c = c.getParent();
        }
        return c;
    }
}
