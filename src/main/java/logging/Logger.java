/*
 * Two-level logging contract that takes a tag and a message; each call returns an int from the
 * implementation.
 */
package logging;

public interface Logger {
    int info(String tag, String message);

    int debug(String tag, String message);
}
