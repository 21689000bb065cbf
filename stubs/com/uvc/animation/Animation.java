// Stand-in for the host framework's Animation (com.uvc.animation): runs a value from 0 to 1 over a
// duration on a Swing timer and hands it to the target's callbacks.
package com.uvc.animation;

import java.lang.reflect.Method;
import javax.swing.Timer;

/**
 * The target's public callbacks are found by name: a start method (no arguments), a step method
 * taking the float value, and an end method (no arguments); missing ones are skipped.
 */
public class Animation extends Animator {
    private static final String[] START = {"animationStarted", "onStart", "fadeOut", "startFade"};
    private static final String[] STEP = {"setFadeAlpha", "setAlpha", "setFade", "setScale", "animateStep"};
    private static final String[] END = {"animationFinished", "onFinish", "finishTransition", "fadeIn", "endFade",
        "reset"};

    private final Object target;
    private final int duration;
    private final boolean smooth;
    private final Method begin;
    private final Method step;
    private final Method end;
    private final Timer timer = new Timer(15, e -> tick());
    private long startTime;

    /** curve is one of AnimationStyle, AnimationType, AnimationCurve, Interpolation. */
    public Animation(int durationMs, Object curve, Object target) {
        this.target = target;
        this.duration = durationMs;
        this.smooth = "SMOOTH".equals(String.valueOf(curve));
        Class<?> c = target.getClass();
        begin = find(c, START);
        step = find(c, STEP, float.class);
        end = find(c, END);
    }

    public Animation start() {
        call(begin);
        startTime = System.currentTimeMillis();
        timer.start();
        return this;
    }

    @Override
    public void cancel() {
        timer.stop();
    }

    @Override
    public void stop() {
        if (timer.isRunning()) {
            timer.stop();
            call(end);
        }
    }

    private void tick() {
        float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) duration);
        call(step, smooth ? t * t * (3 - 2 * t) : t);
        if (t >= 1f) {
            timer.stop();
            call(end);
        }
    }

    private void call(Method m, Object... args) {
        if (m == null) {
            return;
        }
        try {
            m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method find(Class<?> c, String[] names, Class<?>... params) {
        for (String name : names) {
            try {
                Method m = c.getMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // not this name: try the next
            }
        }
        return null;
    }
}
