// Stand-in for the host framework's AnimationStyle (com.uvc.animation): the curve of an animation
// (SMOOTH eases in and out, DEFAULT and FADE are linear).
package com.uvc.animation;

public enum AnimationStyle { DEFAULT, FADE, SMOOTH }
