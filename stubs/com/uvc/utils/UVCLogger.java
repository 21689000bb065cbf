// Stand-in for the host framework's UVCLogger (com.uvc.utils): writes the module's messages and
// exceptions to java.util.logging (stack traces when asked).
package com.uvc.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class UVCLogger {
    private static final Logger LOG = Logger.getLogger("com.uvc");

    private UVCLogger() {
    }

    public static void log(String message) {
        LOG.info(message);
    }

    /** Logs the message (or the exception's text when null), with the stack trace when trace is set. */
    public static void log(Throwable t, String message, boolean trace) {
        LOG.log(Level.WARNING, message != null ? message : String.valueOf(t), trace ? t : null);
    }

    public static void logError(Throwable t, String message, boolean trace) {
        log(t, message, trace);
    }

    public static void logException(Throwable t, String message, boolean trace) {
        log(t, message, trace);
    }
}
