package client.connection;

import com.uvc.services.GlobalPoolInterface;

/**
 * A global pool that can lose its connection to the server and be reconnected.
 */
public interface OfflineConnectionHelper extends GlobalPoolInterface {

    Connector getConnector();

    /** The pool's connection to the server. */
    interface Connector {

        /** Connects again; with interactive the user sees the progress and any failure. */
        void reconnect(boolean interactive);
    }
}
