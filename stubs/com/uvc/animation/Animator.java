// Stand-in for the host framework's Animator (com.uvc.animation): handle of a running animation.
package com.uvc.animation;

public abstract class Animator {

    /** Stops the animation where it is, without its end callback. */
    public abstract void cancel();

    /** Ends a running animation at once, with its end callback. */
    public abstract void stop();
}
