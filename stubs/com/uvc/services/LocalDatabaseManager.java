// Stand-in for the host framework's local (offline) database manager (com.uvc.services; unnamed in
// the module).
package com.uvc.services;

public interface LocalDatabaseManager {

    TableManager getTableManager();
}
