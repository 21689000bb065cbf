// Stand-in for the host framework's RemoteProcedureInterface (com.uvc.database): one named server
// procedure. Set the parameters, execute, read the rows through the cursor, close.
package com.uvc.database;

public interface RemoteProcedureInterface extends ParamInterface, ResultSetInterface, RecordSetInterface {

    /** Sets parameter index to SQL NULL; typeCode names the column type (3 = small integer). */
    void setParamNullValue(int index, int typeCode);

    void setShowWarningMessage(boolean show);

    /** Runs a selecting procedure; 0 = OK, the rows are then read through this object. */
    int executeQuery(boolean singleResult);

    /** Runs a changing procedure; 0 = OK. */
    int executeSql(int mode);

    /** Runs a changing procedure and returns the key it assigned or touched, 0 on failure. */
    int executeSqlWithPKey();
}
