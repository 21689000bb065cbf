// Stand-in for the host framework's KeyBindings (com.uvc.h): which keys mean what.
package com.uvc.h;

import java.awt.event.KeyEvent;

public final class KeyBindings {

    private KeyBindings() {
    }

    public static boolean isDeleteKey(int keyCode) {
        return keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE;
    }
}
