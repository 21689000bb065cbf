// Stand-in for the host framework's AnimationListener (com.uvc.animation): marks an object told of an
// animation's start, steps and end. Implementers name these differently, so the Animation finds them
// by name (see Animation).
package com.uvc.animation;

public interface AnimationListener {
}
