// Stand-in for the timeline library's scale listener (com.dlsc.djt.a.C), registered with E.a(C).
package com.dlsc.djt.a;

public interface C {
    void a(B event);
}
