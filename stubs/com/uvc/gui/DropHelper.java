// Stand-in for the host framework's DropHelper (com.uvc.gui): drop helpers.
package com.uvc.gui;

import java.awt.dnd.DropTargetDropEvent;

public final class DropHelper {

    private DropHelper() {
    }

    public static void rejectDrop(DropTargetDropEvent event) {
        event.rejectDrop();
    }
}
