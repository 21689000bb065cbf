// Stand-in for the timeline library's period provider (com.dlsc.djt.a.Y): a chart that implements
// it is asked for the shaded periods (Z) of each row between two slots.
package com.dlsc.djt.a;

import java.util.Calendar;

public interface Y {
    Z[] a(a_2 row, long minSlot, long maxSlot, Calendar start, Calendar end);
}
