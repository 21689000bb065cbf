// Stand-in for the timeline library's scale event (com.dlsc.djt.a.B): the chart's visible time
// range or zoom level changed; the source is the chart.
package com.dlsc.djt.a;

import java.util.EventObject;

public class B extends EventObject {
    B(Object source) {
        super(source);
    }
}
