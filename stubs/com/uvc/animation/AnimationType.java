// Stand-in for the host framework's AnimationType (com.uvc.animation): the curve of an animation
// (FADE is linear).
package com.uvc.animation;

public enum AnimationType { FADE }
