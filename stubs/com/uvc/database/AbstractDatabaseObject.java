// Stand-in for the host framework's AbstractDatabaseObject (com.uvc.database): base of a table
// row object. It knows the row's column names, keeps a dirty flag per column and builds the
// column and value lists of an INSERT from the subclass's fields (matched to the column names
// without regard to case, e.g. "TimeZoneID" -> timeZoneId).
package com.uvc.database;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractDatabaseObject {

    private final String[] fieldNames;
    private final boolean[] dirty;
    private boolean trackDirty = true;

    protected AbstractDatabaseObject(String[] fieldNames) {
        this.fieldNames = fieldNames;
        this.dirty = new boolean[fieldNames.length];
    }

    public int getNumFields() {
        return fieldNames.length;
    }

    /** Stops tracking changes and clears the flags set so far. */
    public void disableDirtyFlags() {
        trackDirty = false;
        java.util.Arrays.fill(dirty, false);
    }

    public void setFieldDirty(String fieldName, boolean isDirty) {
        for (int i = 0; trackDirty && i < fieldNames.length; i++) {
            if (fieldNames[i].equalsIgnoreCase(fieldName)) {
                dirty[i] = isDirty;
            }
        }
    }

    /** Comma-separated column names of an INSERT of this row. */
    public String buildAddQueryFieldNames() {
        return String.join(",", fieldNames);
    }

    /** Comma-separated SQL literals of the row's values, in the order of the column names. */
    public String buildAddQueryFieldValues() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fieldNames.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(literal(valueOf(fieldNames[i])));
        }
        return sb.toString();
    }

    private Object valueOf(String name) {
        for (Class<?> c = getClass(); c != AbstractDatabaseObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        f.setAccessible(true);
                        return f.get(this);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        if (v instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
