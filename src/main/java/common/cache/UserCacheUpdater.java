package common.cache;

import com.uvc.services.GlobalPoolInterface;

/**
 * Keeps the offline copy of another user's table in step with the server, for sessions that cache
 * data locally to work offline.
 */
public final class UserCacheUpdater {

    private UserCacheUpdater() {
    }

    /**
     * Brings the local copy of userCode's table tableRef (1 = calendar) up to date. Only a pool with
     * local caching keeps such a copy; this host's pool works online only and keeps none, so there
     * is nothing to refresh.
     */
    public static void refresh(GlobalPoolInterface pool, int userCode, int tableRef) {
    }
}
