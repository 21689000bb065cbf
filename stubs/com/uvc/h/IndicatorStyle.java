// Stand-in for the host framework's IndicatorStyle (com.uvc.h): kinds of indicator.
package com.uvc.h;

public enum IndicatorStyle {
    BUSY
}
