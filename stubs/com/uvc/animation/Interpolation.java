// Stand-in for the host framework's Interpolation (com.uvc.animation): the curve of an animation
// (DEFAULT is linear).
package com.uvc.animation;

public enum Interpolation { DEFAULT }
