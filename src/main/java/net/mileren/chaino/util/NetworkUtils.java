package net.mileren.chaino.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check and the load limits the web views work with.
 */
public class NetworkUtils {

    /**
     * Milliseconds a page load may take before it counts as timed out.
     */
    public static final int LOAD_TIMEOUT = 10000;

    /**
     * Reloads tried before a load counts as failed.
     */
    public static int maxReloads = 3;

    /**
     * True when the active network is connected; no active network (or no context) is false.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service available, the device is treated as offline.
        if (manager == null) {
            return false;
        }

        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
