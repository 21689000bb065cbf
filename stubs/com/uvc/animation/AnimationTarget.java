// Stand-in for the host framework's AnimationTarget (com.uvc.animation): marks a panel that
// SystemUtils.startAnimation may drive; its callbacks are found by name (see Animation).
package com.uvc.animation;

public interface AnimationTarget {
}
