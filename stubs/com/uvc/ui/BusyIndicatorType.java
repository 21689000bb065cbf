// Stand-in for the host framework's BusyIndicatorType (com.uvc.ui): kinds of busy indicator.
package com.uvc.ui;

public enum BusyIndicatorType {
    DEFAULT
}
