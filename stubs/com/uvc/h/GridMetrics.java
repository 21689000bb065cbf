// Stand-in for the host framework's GridMetrics (com.uvc.h): grid settings shared by all day grids.
package com.uvc.h;

public final class GridMetrics {

    /** Rows per hour in the day grids. */
    public static int rowsPerHour = 2;

    private GridMetrics() {
    }
}
