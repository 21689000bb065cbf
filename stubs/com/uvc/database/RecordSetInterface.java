// Stand-in for the host framework's RecordSetInterface (com.uvc.database): read access to the
// current row of a record set; columns are numbered from 0.
package com.uvc.database;

import java.util.Date;

public interface RecordSetInterface {

    int getLong(int column);

    short getShort(int column);

    boolean getBoolean(int column);

    Date getDate(int column);

    String getString(int column);

    String getStringNoNull(int column);
}
