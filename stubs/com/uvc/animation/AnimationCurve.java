// Stand-in for the host framework's AnimationCurve (com.uvc.animation): the curve of an animation
// (SMOOTH eases in and out).
package com.uvc.animation;

public enum AnimationCurve { SMOOTH }
