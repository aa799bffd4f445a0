package logging.util;

import logging.LoggerProvider;

/**
 * One-argument logging under a shared tag, written through the shared logger.
 */
public final class AppLog {

    private static final String TAG = "AppLog";

    public static void log(String message) {
        LoggerProvider.getInstance().debug(TAG, message);
    }
}
