// Stand-in for the host framework's Animatable (com.uvc.animation): marks a component that
// SystemUtils.startAnimation may drive. Implementers name their callbacks differently, so the
// Animation finds them by name (see Animation).
package com.uvc.animation;

public interface Animatable {
}
