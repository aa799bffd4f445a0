/*
 * Single-method callback for reporting the end of asynchronous work; clearAllCookies passes null
 * as the result.
 */
package net.mileren.chaino.util;

public interface ResultCallback {
    void onResult(Object result);
}
