// Stand-in for the host framework's SystemUtils (com.uvc.utils): platform and look-and-feel checks,
// and the entry points that start animations (com.uvc.animation.Animation) on a target.
package com.uvc.utils;

import javax.swing.UIManager;

import com.uvc.animation.Animation;

public final class SystemUtils {
    /** Set by the host when it runs in a restricted (sandboxed) mode. */
    public static boolean restricted;

    private SystemUtils() {
    }

    public static boolean isMac() {
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }

    public static boolean isMacOS() {
        return isMac();
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static boolean isNativeLook() {
        return UIManager.getLookAndFeel().isNativeLookAndFeel();
    }

    /** Menus show disabled items greyed out rather than hiding them (the Swing convention). */
    public static boolean keepDisabledItemsVisible() {
        return true;
    }

    /** An animation of the target over ms milliseconds with the given curve, started at once when start is set. */
    public static Animation startAnimation(int ms, Object curve, Object target, boolean start) {
        Animation animation = new Animation(ms, curve, target);
        return start ? animation.start() : animation;
    }

    public static Animation animate(int ms, Object curve, Object target, boolean start) {
        return startAnimation(ms, curve, target, start);
    }
}
