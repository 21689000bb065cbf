// Stand-in for the host framework's local table manager (com.uvc.services; unnamed in the module):
// the offline tables and whether a user has rows in one.
package com.uvc.services;

public interface TableManager {

    void initializeTables(String[] tableNames);

    boolean isUserCodeInTable(int userCode, String tableName);
}
