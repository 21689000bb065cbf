// Stand-in for the host framework's ResultSetInterface (com.uvc.database): a forward cursor over
// the rows a query returned; columns are numbered from 0.
package com.uvc.database;

import java.util.Date;

public interface ResultSetInterface {

    boolean moveNext();

    /** Whole-number columns come back as int, as the callers assign them. */
    int getLong(int column);

    short getShort(int column);

    boolean getBoolean(int column);

    Date getDate(int column);

    /** A date column stored in UTC. */
    Date getUTCDate(int column);

    String getString(int column);

    /** As getString, but "" for a null value. */
    String getStringNoNull(int column);

    void close();
}
