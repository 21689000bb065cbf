// Stand-in for the timeline library's selection event (com.dlsc.djt.a.o): the chart's bar
// selection changed; the source is the chart.
package com.dlsc.djt.a;

import java.util.EventObject;

public class o extends EventObject {
    o(Object source) {
        super(source);
    }
}
