// Stand-in for the timeline library's selection listener (com.dlsc.djt.a.q), registered with E.a(q).
package com.dlsc.djt.a;

public interface q {
    void a(o event);
}
