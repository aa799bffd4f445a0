/*
 * Holds the Logger that callers such as the gesture detector use; the field is private with no
 * setter, so it is always an AndroidLogger.
 */
package logging;

public final class LoggerProvider {

    private static Logger instance = new AndroidLogger();

    public static Logger getInstance() {
        return instance;
    }
}
