/*
 * Implements Logger by forwarding to android.util.Log at info and debug level, returning Log's
 * result, which is the number of bytes written.
 */
package logging;

import android.util.Log;

public class AndroidLogger implements Logger {

    @Override
    public int info(String tag, String message) {
        return Log.i(tag, message);
    }

    @Override
    public int debug(String tag, String message) {
        return Log.d(tag, message);
    }
}
