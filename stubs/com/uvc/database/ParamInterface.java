// Stand-in for the host framework's ParamInterface (com.uvc.database): the parameter sink of a
// remote procedure call; parameters are numbered from 0.
package com.uvc.database;

import java.util.Date;

public interface ParamInterface {

    void setParamValue(int index, int value);

    void setParamValue(int index, short value);

    void setParamValue(int index, String value);

    /** The only three-argument form, so setParamValue(i, null, false) means a null date. */
    void setParamValue(int index, Date value, boolean utc);
}
